package com.renvomex.videostore;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiServer;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The host's part, for the launcher and the tests: starts the stand-in API server and points the
 * app's hosts at it, starts activities as the host would, lets time pass while answers arrive,
 * and reads the screen (its texts, a PNG of it).
 */
public final class AppHost {

	private static ApiServer server;
	/** The application (one per test) that the server's state belongs to. */
	private static Object servedApp;

	private AppHost() {
	}

	/**
	 * Starts the stand-in server once and points the app at it; later calls give each test the
	 * server's first state again. Returns its base URL.
	 */
	public static synchronized String startServer() {
		if (server == null) {
			server = ApiServer.start(0);
			System.setProperty("videostore.host", server.baseUrl());
		} else if (servedApp != RuntimeEnvironment.getApplication()) {
			server.reset();
		}
		servedApp = RuntimeEnvironment.getApplication();
		return server.baseUrl();
	}

	/** Serves, until the next test, the catalogue as {@code edit} changes it, from a data folder named {@code name}. */
	public static void serveCatalogue(String name, Consumer<JSONObject> edit) throws IOException {
		File data = new File(System.getProperty("java.io.tmpdir"), name);
		data.mkdirs();
		JSONObject catalogue = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/data/catalogue.json")), "UTF-8"));
		edit.accept(catalogue);
		Files.write(new File(data, "catalogue.json").toPath(), catalogue.toJSONString().getBytes("UTF-8"));
		Files.copy(Paths.get("stubs/server/data/update.apk"), new File(data, "update.apk").toPath(), StandardCopyOption.REPLACE_EXISTING);
		System.setProperty("stubserver.data", data.getPath());
		servedApp = null;
		startServer();
		System.clearProperty("stubserver.data");
	}

	/**
	 * Lets {@code ms} of time pass on the main looper (and in real time, for network threads),
	 * starting the app's own services that it asks the host to start.
	 */
	public static void settle(long ms) {
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			startServices();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private static void startServices() {
		Application app = RuntimeEnvironment.getApplication();
		for (Intent next = shadowOf(app).getNextStartedService(); next != null; next = shadowOf(app).getNextStartedService()) {
			ResolveInfo info = app.getPackageManager().resolveService(next, 0);
			if (info == null || !info.serviceInfo.packageName.equals(app.getPackageName())) {
				continue;
			}
			try {
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
				Robolectric.buildService(cls, next).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Starts an activity from its intent as the host does, and lets it settle. */
	public static <T extends Activity> T start(Class<T> cls, Intent intent, long settleMs) {
		if (intent == null) {
			intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		}
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		settle(settleMs);
		return activity;
	}

	/** Starts the activity the app last asked the host to start, if any, and lets it settle. */
	@SuppressWarnings("unchecked")
	public static Activity followNext(long settleMs) throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		Intent next = shadowOf(app).getNextStartedActivity();
		if (next == null || next.getComponent() == null) {
			return null;
		}
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return start(cls, next, settleMs);
	}

	/** The texts of the visible TextViews under {@code view}, in drawing order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				out.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** Draws the activity's window into target/screens/NAME.png. */
	public static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 1080, 1920);
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(System.getProperty("screens.dir", "target/screens"), name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return file;
	}
}
