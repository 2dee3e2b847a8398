package com.renvomex.videostore.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import android.app.ActivityManager;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.entity.TenSecondsEntity;
import com.renvomex.videostore.fragment.MeFragmentTest;
import com.renvomex.videostore.home.HomeActivity;
import com.renvomex.videostore.utils.SokuApi;

/** The widget provider, its click router, the list widget and the paged widget. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SokuWidgetTest.HostWidgets.class)
public class SokuWidgetTest {

	/** The launcher's part: an update for the provider reaches each of its widgets. */
	@Implements(AppWidgetManager.class)
	public static class HostWidgets extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private Application app;
	private AppWidgetManager awm;

	@Before
	public void setUp() throws Exception {
		MeFragmentTest.freshProcess();
		MeFragmentTest.setStatic(WidgetDataCache.class, "instance", null);
		app = RuntimeEnvironment.getApplication();
		awm = AppWidgetManager.getInstance(app);
	}

	/** The clips the server offers, in order, as the app reads them. */
	private static List<TenSecondsEntity> serverClips() throws Exception {
		InputStream in = new URL(SokuApi.shortVideoUrl(1, 0)).openStream();
		String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		List<TenSecondsEntity> all = TenSecondsEntity.parse(JSON.parseObject(body), false);
		for (int i = all.size() - 1; i >= 0; i--) {
			if (all.get(i).mDataType != 1) {
				all.remove(i);
			}
		}
		return all;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The list rows as the launcher reads them through WidgetSetService. */
	private String row(int position) {
		WidgetSetService service = Robolectric.setupService(WidgetSetService.class);
		RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(new Intent(app, WidgetSetService.class));
		factory.onDataSetChanged();
		RemoteViews rv = factory.getViewAt(position);
		return text(rv.apply(app, new FrameLayout(app)), R.id.tv_title1);
	}

	/** Sends the widget's PendingIntent with this request code, as the launcher does on a tap. */
	private void tap(int requestCode, Intent fillIn) throws Exception {
		PendingIntent pi = PendingIntent.getService(app, requestCode, new Intent(app, SokuWidgetService.class),
				PendingIntent.FLAG_NO_CREATE);
		pi.send(app, 0, fillIn);
		AppHost.settle(500);
	}

	private int rows() {
		WidgetSetService service = Robolectric.setupService(WidgetSetService.class);
		return service.onGetViewFactory(new Intent(app, WidgetSetService.class)).getCount();
	}

	@Test
	public void updateAndBootFillTheListWidgetWithClips() throws Exception {
		int id = shadowOf(awm).createWidget(SokuWidget.class, R.layout.widget_listview);
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(new ComponentName(app, SokuWidget.class)));
		AppHost.settle(4000);
		View widget = shadowOf(awm).getViewFor(id);
		assertEquals("十秒高潮", text(widget, R.id.tv_title));
		assertEquals(View.GONE, widget.findViewById(R.id.rl_empty).getVisibility());
		List<TenSecondsEntity> clips = serverClips();
		assertTrue(clips.size() >= 2);
		assertEquals(clips.size(), rows());
		assertEquals(clips.get(0).title, row(0));
		assertEquals(clips.get(1).title, row(1));

		// After boot the list is loaded again, 5 s later.
		WidgetDataCache.getInstance().getTenSeconds().clear();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setComponent(new ComponentName(app, SokuWidget.class)));
		AppHost.settle(3000);
		assertEquals(0, rows());
		AppHost.settle(3000);
		assertEquals(clips.size(), rows());

		// The last widget removed: the running list service is stopped.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, SokuUpdateListService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(new ComponentName(app, SokuWidget.class)));
		AppHost.settle(100);
		assertEquals(SokuUpdateListService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void widgetTapsSwitchTabsOpenARowAndSearch() throws Exception {
		int id = shadowOf(awm).createWidget(SokuWidget.class, R.layout.widget_listview);
		AppHost.settle(4000);
		View widget = shadowOf(awm).getViewFor(id);
		List<TenSecondsEntity> clips = serverClips();

		// Right arrow: the downloads tab, empty here.
		tap(1, null);
		widget = shadowOf(awm).getViewFor(id);
		assertEquals("我的缓存", text(widget, R.id.tv_title));
		assertEquals("没有缓存任何剧集，快来添加离线视频吧", text(widget, R.id.tv_empty_tips));
		assertEquals(0, rows());
		// The empty panel's "去找片儿" opens search in the app.
		tap(4, null);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("search", false));

		// Left arrow: back to the clips; a row tap opens that clip.
		tap(0, null);
		AppHost.settle(1000);
		assertEquals("十秒高潮", text(shadowOf(awm).getViewFor(id), R.id.tv_title));
		for (int i = 0; i < 2; i++) {
			tap(3, new Intent().putExtra("position", i));
			next = shadowOf(app).getNextStartedActivity();
			assertTrue(next.getBooleanExtra("tenseconds", false));
			assertEquals(clips.get(i).title, ((TenSecondsEntity) next.getParcelableExtra("entity")).title);
		}
		// A row past the list opens nothing.
		tap(3, new Intent().putExtra("position", clips.size()));
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aTapOpensSearchOnceHoweverOftenTheListServiceWasStarted() throws Exception {
		// Android hands each start of a running service to the same instance: here a tap on the
		// right arrow, twice.
		Intent arrow = new Intent(app, SokuUpdateListService.class).putExtra("clickType", 1).putExtra("position", 1);
		Robolectric.buildService(SokuUpdateListService.class, arrow).create().startCommand(0, 1).startCommand(0, 2);
		AppHost.settle(300);
		// The router broadcasts a tap on the empty downloads panel to the running service.
		app.sendBroadcast(new Intent(SokuWidget.clickAction));
		AppHost.settle(300);
		assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("search", false));
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void pagedWidgetShowsThreeClipsAPage() throws Exception {
		int id = shadowOf(awm).createWidget(SokuWidget.class, R.layout.widget_layout);
		AppHost.settle(4000); // the list service the provider starts leaves the clips in the cache
		SokuUpdateService paged = Robolectric.buildService(SokuUpdateService.class,
				new Intent(app, SokuUpdateService.class)).create().startCommand(0, 1).get();
		AppHost.settle(1500);
		List<TenSecondsEntity> clips = serverClips();
		assertEquals(3, clips.size());
		View widget = shadowOf(awm).getViewFor(id);
		assertEquals("十秒高潮", text(widget, R.id.tv_title));
		assertEquals(clips.get(0).title, text(widget, R.id.tv_title1));
		assertEquals(clips.get(2).title, text(widget, R.id.tv_title3));

		// "Next page" and "previous page" (the click router sends page broadcasts): three clips
		// fill one page, so both stay on it.
		paged.sendBroadcast(new Intent(SokuWidget.pageAction).putExtra("position", 1));
		paged.sendBroadcast(new Intent(SokuWidget.pageAction).putExtra("position", 0));
		AppHost.settle(300);
		assertEquals(clips.get(0).title, text(shadowOf(awm).getViewFor(id), R.id.tv_title1));
		// The tab arrow shows the (empty) downloads.
		paged.sendBroadcast(new Intent(SokuWidget.switchAction).putExtra("position", 1));
		AppHost.settle(300);
		widget = shadowOf(awm).getViewFor(id);
		assertEquals("我的缓存", text(widget, R.id.tv_title));
		assertEquals("去找片儿", text(widget, R.id.tv_control));
	}
}
