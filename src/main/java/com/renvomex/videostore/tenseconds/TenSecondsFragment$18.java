package com.renvomex.videostore.tenseconds;

import android.text.Editable;
import android.text.TextWatcher;

import com.renvomex.videostore.R;

final class TenSecondsFragment$18 implements TextWatcher {
    final TenSecondsFragment this$0;

    TenSecondsFragment$18(TenSecondsFragment this$0) {
        this.this$0 = this$0;
    }

    public final void afterTextChanged(Editable editable) {
    }

    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    /**
     * Reads the input field rather than charSequence, so the state reflects the whole trimmed
     * text. Whitespace-only input counts as empty and keeps the default background.
     */
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        if (this.this$0.commentInput.getText().toString().trim().length() > 0) {
            this.this$0.sendButton.setBackgroundResource(R.drawable.corner_danmuku_ok_change_definition);
        } else {
            this.this$0.sendButton.setBackgroundResource(R.drawable.corner_danmuku_ok_default_definition);
        }
    }
}
