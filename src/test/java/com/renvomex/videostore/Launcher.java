package com.renvomex.videostore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;

/**
 * The start command (see README): runs the app under Robolectric as the host would. It starts the
 * stand-in server, starts the manifest's launcher activity (or -Dactivity=CLASS with
 * -Dextras=k=v,k2=v2), -Dlaunches=N times (a later launch of the same install skips the first-launch
 * intro), follows the activities the app starts (at most -Dhops, default 3), then
 * writes target/screens/launcher.png and prints the screen's visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Launcher {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		AppHost.startServer();
		String name = System.getProperty("activity", "");
		Intent intent;
		if (name.length() == 0) {
			String pkg = RuntimeEnvironment.getApplication().getPackageName();
			intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
			name = intent.getComponent().getClassName();
		} else {
			intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(name));
		}
		for (String pair : System.getProperty("extras", "").split(",")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		long settle = Long.getLong("settle", 4000);
		Activity top = AppHost.start((Class<? extends Activity>) Class.forName(name), intent, settle);
		for (int launch = Integer.getInteger("launches", 1); launch > 1; launch--) {
			// the user leaves and starts the app again from the launcher
			top.finish();
			AppHost.settle(500);
			top = AppHost.start((Class<? extends Activity>) Class.forName(name), new Intent(intent), settle);
		}
		for (int hop = Integer.getInteger("hops", 3); hop > 0; hop--) {
			Activity next = AppHost.followNext(settle);
			if (next == null) {
				break;
			}
			top = next;
		}
		System.out.println("== top activity: " + top.getClass().getName());
		System.out.println("== screenshot: " + AppHost.screenshot(top, "launcher").getAbsolutePath());
		for (String text : AppHost.texts(top.getWindow().getDecorView())) {
			System.out.println("   " + text);
		}
	}
}
