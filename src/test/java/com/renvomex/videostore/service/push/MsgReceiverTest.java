/*
 * Checks how MsgReceiver turns pushed messages into notifications and what those notifications do.
 * Each message is sent as an explicit broadcast that carries a MiPushMessage whose content is JSON
 * with a type and a data object. In these cases the notification id equals the type. The tests
 * send the content and delete intents of the notifications and read the activity that was started,
 * or find that none was. The last test checks content that produces no notification at all.
 */
package com.renvomex.videostore.service.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.act.SmallScreenAct;
import com.renvomex.videostore.db.SettingsManager;
import com.renvomex.videostore.fragment.MeFragmentTest;
import com.renvomex.videostore.home.HomeActivity;
import com.renvomex.videostore.search.VideoMode;
import com.xiaomi.mipush.sdk.MiPushMessage;

/** Push messages become notifications; their tap and dismiss actions. */
@RunWith(RobolectricTestRunner.class)
public class MsgReceiverTest {

	private Application app;
	private NotificationManager nm;
	private String server;

	@Before
	public void setUp() throws Exception {
		// The process is reset first, so the server address must be read afterwards for the image
		// URLs built from it.
		MeFragmentTest.freshProcess();
		server = AppHost.startServer();
		app = RuntimeEnvironment.getApplication();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Delivers a message as the push stand-in does. */
	private void push(String mid, String title, String desc, String content) {
		// The explicit component makes only MsgReceiver get the broadcast. The long settle leaves
		// time for the work the receiver starts.
		app.sendBroadcast(new Intent().setComponent(new ComponentName(app, MsgReceiver.class))
				.putExtra(MiPushMessage.KEY_MESSAGE, new MiPushMessage(mid, title, desc, content)));
		AppHost.settle(1500);
	}

	private static String title(Notification n) {
		// If the title extra is missing, String.valueOf returns "null", so the assertion fails
		// instead of throwing.
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
	}

	@Test
	public void messagesBecomeNotificationsThatOpenTheApp() throws Exception {
		// For type 1 the notification title comes from data.title, not from the push title "t".
		push("m1", "t", "d", "{\"type\":1,\"data\":{\"title\":\"新功能上线\",\"desc\":\"快来看看\"}}");
		Notification text = shadowOf(nm).getNotification(1);
		assertEquals("新功能上线", title(text));
		// For type 4 the title comes from the push title, and the image URLs point at the local
		// server.
		push("m2", "好剧更新", "第二集", "{\"type\":4,\"icon\":1,\"data\":{\"cateId\":97,\"programmeId\":12,\"name\":\"好剧\","
				+ "\"vpic\":\"" + server + "/img/p.png\",\"showVideo\":{\"encodeVid\":\"XV12\",\"logo\":\"" + server + "/img/p.png\"}}}");
		Notification program = shadowOf(nm).getNotification(4);
		assertEquals("好剧更新", title(program));

		// Tapping them.
		text.contentIntent.send();
		AppHost.settle(300);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("from_push", false));
		assertEquals("m1", open.getStringExtra("mid"));
		// The program opens SmallScreenAct with programmeId 12 as the group id, cateId 97 as the
		// group type and showVideo.encodeVid as the video.
		program.contentIntent.send();
		AppHost.settle(300);
		open = shadowOf(app).getNextStartedActivity();
		assertEquals(SmallScreenAct.class.getName(), open.getComponent().getClassName());
		assertEquals(12L, open.getLongExtra("video_group_id", 0));
		assertEquals(97, open.getIntExtra("video_group_type", 0));
		assertEquals("XV12", open.getStringExtra("video_id"));
		// Dismissing one opens nothing.
		program.deleteIntent.send();
		AppHost.settle(300);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void clipAndTopicPushesOpenTheirVideo() throws Exception {
		String img = server + "/img/c.png";
		// A type 2 clip carries its play count in total_pv. The notification text is that count
		// followed by "次播放", which here is "1234次播放".
		push("m7", "热门短片", "d", "{\"type\":2,\"data\":{\"title\":\"猫咪\",\"encodeVid\":\"XC7\",\"logo\":\"" + img
				+ "\",\"total_pv\":1234,\"seconds\":\"15\"}}");
		push("m8", "专题更新", "d", "{\"type\":3,\"data\":{\"name\":\"萌宠合集\",\"id\":88,\"headImg\":\"" + img
				+ "\",\"showVideo\":{\"encodeVid\":\"XT8\",\"logo\":\"" + img + "\"}}}");
		Notification clip = shadowOf(nm).getNotification(2);
		assertEquals("热门短片", title(clip));
		assertEquals("1234次播放", String.valueOf(clip.extras.getCharSequence(Notification.EXTRA_TEXT)));
		clip.contentIntent.send();
		AppHost.settle(300);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals("XC7", open.getStringExtra("video_id"));
		// The clip's data title reaches the player inside the parcelable VideoMode extra.
		assertEquals("猫咪", ((VideoMode) open.getParcelableExtra("videomode")).getTitle());
		// The type 3 topic opens with its id 88 as the group id and its name as the group name.
		shadowOf(nm).getNotification(3).contentIntent.send();
		AppHost.settle(300);
		open = shadowOf(app).getNextStartedActivity();
		assertEquals("XT8", open.getStringExtra("video_id"));
		assertEquals(88L, open.getLongExtra("video_group_id", 0));
		assertEquals("萌宠合集", open.getStringExtra("video_group_name"));
	}

	@Test
	public void messagesThatTheCodeRefusesShowNothing() {
		// An empty title, content that is not JSON, and the unknown type 9 each produce no
		// notification.
		push("m3", "t", "d", "{\"type\":1,\"data\":{\"title\":\"\",\"desc\":\"无标题\"}}");
		push("m4", "t", "d", "not json");
		push("m5", "t", "d", "{\"type\":9,\"data\":{}}");
		assertEquals(0, shadowOf(nm).size());
		// With push receiving turned off, even a valid message shows nothing. The setting is
		// turned back on after the check.
		SettingsManager.getInstance().setReceivePush(false);
		push("m6", "t", "d", "{\"type\":1,\"data\":{\"title\":\"关了推送\",\"desc\":\"x\"}}");
		assertEquals(0, shadowOf(nm).size());
		SettingsManager.getInstance().setReceivePush(true);
	}
}
