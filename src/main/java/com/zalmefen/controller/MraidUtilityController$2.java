package com.zalmefen.controller;

import android.content.Intent;

class MraidUtilityController$2 implements Runnable {
  final MraidUtilityController this$0;

  final Intent val$sendIntent;

  MraidUtilityController$2(MraidUtilityController controller, Intent intent) {
    super();
    this$0 = controller;
    val$sendIntent = intent;
  }

  public void run() {
    this$0.context.startActivity(val$sendIntent);
  }
}
