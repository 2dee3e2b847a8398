/*
 * Keeps the description counter current: on every text change it writes the description field's
 * length over 30, so twelve characters show as 12/30.
 */
package com.renvomex.videostore.tenseconds;

import android.text.Editable;
import android.text.TextWatcher;

final class TagTextWatcher implements TextWatcher {
    final TenSecondsAddActivity activity;

    TagTextWatcher(TenSecondsAddActivity activity) 
    {
      this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count)
    {
      this.activity.textCountView.setText(this.activity.descEdit.length() + "/30");
    }

    @Override
    public final void afterTextChanged(Editable editable)
    {
    }
}
