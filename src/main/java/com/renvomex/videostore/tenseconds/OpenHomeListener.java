/*
 * Success-dialog button that opens HomeActivity with the go10Seconds extra set to true; the dialog
 * and this activity are left as they are.
 */
package com.renvomex.videostore.tenseconds;

import android.content.Intent;
import android.view.View;

import com.renvomex.videostore.home.HomeActivity;

final class OpenHomeListener implements View.OnClickListener {
	final TenSecondsAddActivity activity;

    OpenHomeListener(TenSecondsAddActivity activity) 
    {
      this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
      Intent intent = new Intent(this.activity, HomeActivity.class);
      intent.putExtra("go10Seconds", true);
      this.activity.startActivity(intent);
    }

}
