/*
 * Forwards each click to the activity's actionHandler by calling its handle method.
 */
package com.renvomex.videostore.act;

import android.view.View;

final class TenSecondsAct$3
    implements View.OnClickListener
{
	
    final TenSecondsAct act;

    TenSecondsAct$3(TenSecondsAct tensecondsact){
        act = tensecondsact;
    }

    public final void onClick(View view){
        act.actionHandler.handle();
    }
}
