/*
 * Forwards each click to TenSecondsAct.access$5700 together with the owning activity.
 */
package com.renvomex.videostore.act;

import android.view.View;

final class TenSecondsAct$2 implements View.OnClickListener{

    final TenSecondsAct act;

    TenSecondsAct$2(TenSecondsAct act){
        this.act = act;
    }

    public final void onClick(View v){
        TenSecondsAct.access$5700(act);
    }

}
