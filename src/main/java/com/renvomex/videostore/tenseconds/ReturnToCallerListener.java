/*
 * Success-dialog return button: closes the dialog if it is still showing, hands the edited photo
 * back to the caller under the photo extra with result code 0, then finishes the activity.
 */
package com.renvomex.videostore.tenseconds;

import android.content.Intent;
import android.view.View;

final class ReturnToCallerListener implements View.OnClickListener {
	final TenSecondsAddActivity activity;

    ReturnToCallerListener(TenSecondsAddActivity activity) 
    {
      this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
      if ((this.activity.successDialog != null) && (this.activity.successDialog.isShowing())) {
    	  this.activity.successDialog.dismiss();
      }
      Intent intent = new Intent();
      intent.putExtra("photo", this.activity.photoInfo);
      this.activity.setResult(0, intent);
      this.activity.finish();
    }
}
