package com.renvomex.videostore.view;

import android.view.View;
import android.widget.AdapterView;

/**
 * The clicked position reaches itemClickListener before the dismiss check, so the listener always
 * runs first. Only the single-choice setters set dismissOnItemClick: such a list stays open for its
 * buttons, and any other list closes on a tap.
 */
final class AlertParamsItemClickListener implements AdapterView.OnItemClickListener {

	final PluginAlertController.AlertParams params;
	final PluginAlertController controller;

	AlertParamsItemClickListener(PluginAlertController.AlertParams params, PluginAlertController controller) {
		this.params = params;
		this.controller = controller;

	}

	@Override
	public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
		params.itemClickListener.onClick(controller.dialog, i);
		if (!params.dismissOnItemClick)
			controller.dialog.dismiss();
	}
}
