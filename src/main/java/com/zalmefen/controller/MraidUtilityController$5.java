package com.zalmefen.controller;

import android.content.Intent;

class MraidUtilityController$5 implements Runnable {
  final MraidUtilityController this$0;

  final Intent val$intent;

  MraidUtilityController$5(MraidUtilityController controller, Intent intent) {
    super();
    this$0 = controller;
    val$intent = intent;
  }

  public void run() {
    this$0.context.startActivity(Intent.createChooser(val$intent, "share to "));
  }
}
