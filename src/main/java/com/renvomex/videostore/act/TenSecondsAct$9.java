/*
 * Shows the refresh indicator of refreshLayout first and then calls reload on the activity.
 */
package com.renvomex.videostore.act;

class TenSecondsAct$9 implements Runnable {

	final TenSecondsAct act;
	
	TenSecondsAct$9(TenSecondsAct act) {
		this.act = act;
	}

	public void run() {
		act.refreshLayout.setRefreshing(true);
		act.reload();
	}
}
