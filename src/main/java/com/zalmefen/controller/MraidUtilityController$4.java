package com.zalmefen.controller;

import android.content.Intent;

class MraidUtilityController$4 implements Runnable {
  final MraidUtilityController this$0;

  final Intent val$intent;

  MraidUtilityController$4(MraidUtilityController controller, Intent intent) {
    super();
    this$0 = controller;
    val$intent = intent;
  }

  public void run() {
    this$0.context.startActivity(val$intent);
  }
}
