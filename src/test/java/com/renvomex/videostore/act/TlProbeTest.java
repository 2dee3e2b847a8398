package com.renvomex.videostore.act;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.renvomex.videostore.AppHost;

@RunWith(RobolectricTestRunner.class)
public class TlProbeTest {
	@Test
	@SuppressWarnings("unchecked")
	public void probe() throws Exception {
		AppHost.startServer();
		android.app.Application app = RuntimeEnvironment.getApplication();
		ActivityInfo[] infos = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		for (ActivityInfo info : infos) {
			try {
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.name);
				Robolectric.buildActivity(cls, new Intent(app, cls)).setup();
				AppHost.settle(300);
				System.out.println("PROBE OK " + info.name);
			} catch (Throwable e) {
				System.out.println("PROBE FAIL " + info.name + " " + e);
				StackTraceElement[] st = e.getStackTrace();
				for (int i = 0; i < st.length && i < 40; i++) {
					if (st[i].getClassName().startsWith("com.renvomex")) { System.out.println("   at " + st[i]); }
				}
				Throwable c = e.getCause();
				if (c != null) { System.out.println("   cause " + c); for (StackTraceElement s : c.getStackTrace()) if (s.getClassName().startsWith("com.renvomex")) System.out.println("     at " + s); }
			}
		}
	}
}
