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
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		params.itemClickListener.onClick(controller.dialog, position);
		if (!params.dismissOnItemClick)
			controller.dialog.dismiss();
	}
}
