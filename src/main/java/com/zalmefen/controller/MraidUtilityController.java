/*
 * Wires an MRAID utility layer onto an MraidView. The constructor builds assets, display,
 * location, network and sensor controllers that all share the same view and context. It registers
 * them as JavaScript bridges only when CompatUtils.isSupported() holds. fireDefaultChangeEvent
 * reads state from those controllers, the view's geometry and the app's granted permissions, and
 * injects one change-event script into the view. setDisplaySize and loadAssets forward to single
 * controllers, closeControllers tears all five down, and the nested runnables start activities
 * through the inherited context.
 */
package com.zalmefen.controller;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.zalmefen.utils.CompatUtils;
import com.zalmefen.view.MraidView;

public final class MraidUtilityController extends MraidController {
  private DisplayController displayController;
  private LocationController locationController;
  private NetworkController networkController;
  private SensorController sensorController;
  private AssetsController assetsController;

  /**
   * Starts as UNKNOWN and changes only through setAssetStatus.
   */
  private AssetStatus assetStatus;

  public MraidUtilityController(MraidView view, Context context) {
    super(view, context);
    this.assetStatus = AssetStatus.UNKNOWN;
    assetsController = new AssetsController(view, context);
    displayController = new DisplayController(view, context);
    locationController = new LocationController(view, context);
    networkController = new NetworkController(view, context);
    sensorController = new SensorController(view, context);
    // When this check fails, the controllers still exist on the Java side but page scripts cannot
    // reach them under the bridge names.
    if (CompatUtils.isSupported()) {
      view.addJavascriptInterface(assetsController, "MRAIDAssetsControllerBridge");
      view.addJavascriptInterface(displayController, "MRAIDDisplayControllerBridge");
      view.addJavascriptInterface(locationController, "MRAIDLocationControllerBridge");
      view.addJavascriptInterface(networkController, "MRAIDNetworkControllerBridge");
      view.addJavascriptInterface(sensorController, "MRAIDSensorControllerBridge");
    }
  }

  public enum AssetStatus {
    UNKNOWN,
    VALID,
    INVALID
  }

  public final NetworkController getNetworkController() {
    return networkController;
  }

  // Builds the default-state change event, including the supported features, and injects it into the view.
  public final void fireDefaultChangeEvent(final float density) {
    // Pixel values are divided by density and truncated, so a 721 px wide view at density 2.0
    // reports width 360. The controller getters are concatenated as-is, so their strings become
    // JavaScript source inside the object literal.
    String injection = "window.mraidview.fireChangeEvent({ " + "state: 'default',"
        + " network: '" + networkController.getNetwork() + "',"
        + " size: " + displayController.getSize() + ","
        + " maxSize: " + displayController.getMaxSize() + ","
        + " screenSize: " + displayController.getScreenSize() + "," + " defaultPosition: { "
        + "x:" + (int) ((view.getLocationX()) / density) + "," + " y: " + (int) ((view.getLocationY()) / density) + ","
        + " width: " + (int) (view.getWidth() / density) + ","
        + " height: " + (int) (view.getHeight() / density) + " },"
        + " orientation:" + displayController.getOrientation() + ",";
    String supports = "supports: [ 'level-1', 'level-2', 'screen', 'orientation', 'network'";

    // Location is advertised only if the controller reports it enabled and at least one of the
    // coarse or fine permissions is granted.
    boolean hasLocationPermission = locationController.isLocationEnabled()
        && (context.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED
        || context.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED);
    if (hasLocationPermission) {
      supports += ", 'location'";
    }

    boolean hasSmsPermission = context.checkCallingOrSelfPermission("android.permission.SEND_SMS") == PackageManager.PERMISSION_GRANTED;
    if (hasSmsPermission) {
      supports += ", 'sms'";
    }

    boolean hasPhonePermission = context.checkCallingOrSelfPermission("android.permission.CALL_PHONE") == PackageManager.PERMISSION_GRANTED;
    if (hasPhonePermission) {
      supports += ", 'phone'";
    }

    // Calendar needs both read and write permission; holding only one leaves it out.
    boolean hasCalendarPermission = context.checkCallingOrSelfPermission("android.permission.WRITE_CALENDAR") == PackageManager.PERMISSION_GRANTED
        && context.checkCallingOrSelfPermission("android.permission.READ_CALENDAR") == PackageManager.PERMISSION_GRANTED;
    if (hasCalendarPermission) {
      supports += ", 'calendar'";
    }

    // Video, audio, map and email are always advertised, with no permission check.
    supports += ", 'video'";

    supports += ", 'audio'";

    supports += ", 'map'";

    supports += ", 'email'";

    supports += " ]";
    Log.d("MraidUtilityController", "getSupports: " + supports);

    // Closing brace and parenthesis complete the single call window.mraidview.fireChangeEvent({
    // ... supports: [...] }).
    injection += supports + " });";
    Log.d("MraidUtilityController", "init: injection: " + injection);
    // The posted runnable only logs the view's top once the UI thread runs it; the injection below
    // does not wait for it.
    view.post(new Runnable() {
      @Override
      public void run() {
        Log.d("MraidUtilityController", "init: injection: " + view.getTop());
      }
    });
    view.injectJs(injection);
  }

  public final void setDisplaySize(int width, int height) {
    displayController.setDisplaySize(width, height);
  }

  public final void loadAssets() {
    assetsController.load();
  }

  /**
   * All five teardown calls share one try block, so an exception in any of them skips the calls
   * after it and is silently swallowed.
   */
  public final void closeControllers() {
    try {
      assetsController.unload();
      displayController.reset();
      locationController.stop();
      networkController.stop();
      sensorController.stop();
    } catch (Exception e) {

    }

  }

  public final void setAssetStatus(AssetStatus status) {
    this.assetStatus = status;
  }

  /**
   * Wraps startActivity in a Runnable so a caller can hand it to the view or a handler and have it
   * run on that thread.
   */
  final class IntentStarter implements Runnable {
    final Intent intent;

    IntentStarter(Intent intent) {
      this.intent = intent;
    }

    public void run() {
      context.startActivity(intent);
    }
  }

  final class ShareChooserStarter implements Runnable {
    final Intent intent;

    ShareChooserStarter(Intent intent) {
      this.intent = intent;
    }

    public void run() {
      // Wraps the intent in the system chooser titled "share to ", so the user picks the target
      // app instead of the intent resolving directly.
      context.startActivity(Intent.createChooser(intent, "share to "));
    }
  }
}
