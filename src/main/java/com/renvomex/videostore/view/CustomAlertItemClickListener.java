package com.renvomex.videostore.view;

import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards list item clicks to params.itemClickListener together with the controller's dialog.
 * Only the single-choice setters set closeOnItemClick: such a list stays open for its buttons, and
 * any other list closes on a tap.
 */
final class CustomAlertItemClickListener
  implements AdapterView.OnItemClickListener
{
  final CustomAlertController.AlertParams params;
  final CustomAlertController controller;

  CustomAlertItemClickListener(CustomAlertController.AlertParams params, CustomAlertController controller)
  {
    this.params = params;
    this.controller = controller;
  }

  @Override
  public final void onItemClick(AdapterView parent, View view, int position, long id)
  {
    // itemClickListener must be non-null. The clicked position is passed as the "which" argument.
    this.params.itemClickListener.onClick(this.controller.dialog, position);
    if (!this.params.closeOnItemClick)
      this.controller.dialog.dismiss();
  }
}
