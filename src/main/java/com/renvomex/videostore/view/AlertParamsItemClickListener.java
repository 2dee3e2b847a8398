package com.renvomex.videostore.view;

import android.view.View;
import android.widget.AdapterView;

/**
 * The clicked position reaches itemClickListener before the dismiss check, so the listener always
 * runs first. Only the single-choice setters set dismissOnItemClick: such a list stays open for its
 * buttons, and any other list closes on a tap.
 */
final class AlertParamsItemClickListener implements AdapterView.OnItemClickListener {

	final PluginAlertController.AlertParams this$0;
	final PluginAlertController val$controller;

	AlertParamsItemClickListener(PluginAlertController.AlertParams alertparams, PluginAlertController pluginalertcontroller) {
		this$0 = alertparams;
		val$controller = pluginalertcontroller;

	}

	@Override
	public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
		this$0.itemClickListener.onClick(val$controller.dialog, i);
		if (!this$0.dismissOnItemClick)
			val$controller.dialog.dismiss();
	}
}
