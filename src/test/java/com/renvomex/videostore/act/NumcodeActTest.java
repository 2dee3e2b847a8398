/*
 * Robolectric tests of the short-code keypad screen. Digits are entered by clicking keypad
 * buttons, and OK looks the code up against the test server that AppHost starts. The same activity
 * then switches in place between the keypad, a programme confirmation step and an episode list,
 * and the title bar text shows which step is on screen. Each lookup or list load is followed by
 * AppHost.settle so the server's reply is applied before the assertions run.
 */
package com.renvomex.videostore.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class NumcodeActTest {

	/**
	 * Indexed by digit value, so DIGITS[3] is the id of the "3" button; the entries must stay in 0
	 * to 9 order.
	 */
	private static final int[] DIGITS = {R.id.btn_num_0, R.id.btn_num_1, R.id.btn_num_2, R.id.btn_num_3,
			R.id.btn_num_4, R.id.btn_num_5, R.id.btn_num_6, R.id.btn_num_7, R.id.btn_num_8, R.id.btn_num_9};

	/**
	 * Clicks one keypad button per character. Only the digits 0 to 9 work: for any other
	 * character, c - '0' falls outside the array (for example 'a' gives 49) and throws.
	 */
	private static void type(NumcodeAct act, String code) {
		for (char c : code.toCharArray()) {
			act.findViewById(DIGITS[c - '0']).performClick();
		}
	}

	/**
	 * The title bar text tells the tests which step is showing: keypad, confirmation, or the
	 * programme name over its episodes.
	 */
	private static String title(NumcodeAct act) {
		return ((TextView) act.findViewById(R.id.tv_numcode_titlebar_title)).getText().toString();
	}

	@Test
	public void aShortCodeLeadsToItsProgrammeAndEpisodes() {
		AppHost.startServer();
		NumcodeAct act = AppHost.start(NumcodeAct.class, null, 300);
		// Five digits followed by one delete: "30029" loses its last digit and leaves "3002",
		// which shows that delete removes from the end.
		type(act, "30029");
		act.findViewById(R.id.btn_num_delete).performClick();
		assertEquals("3002", ((TextView) act.findViewById(R.id.tv_numcode_input)).getText().toString());
		act.findViewById(R.id.btn_num_ok).performClick();
		AppHost.settle(1500);
		assertEquals("确认视频信息", title(act));
		assertEquals("笑声工厂", ((TextView) act.findViewById(R.id.tv_numcode_program)).getText().toString());
		act.findViewById(R.id.btn_numcode_episodes).performClick();
		AppHost.settle(1500);
		assertEquals("笑声工厂", title(act));
		ListView episodes = (ListView) act.findViewById(R.id.lv_numcode_episodes);
		assertEquals(2, episodes.getAdapter().getCount());
		// Position 1 is the second of the two episode rows. The clicked view is null, so the
		// activity's handler can only use the position.
		episodes.performItemClick(null, 1, 1);
		Intent play = shadowOf(act).getNextStartedActivity();
		assertEquals(SmallScreenAct.class.getName(), play.getComponent().getClassName());
		assertEquals("XMTAwMDAwMDA3", play.getStringExtra("video_id"));
		assertEquals(3002L, play.getLongExtra("video_group_id", 0));
		// Back from the episode list returns to the confirmation step instead of closing the
		// activity.
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("确认视频信息", title(act));

		// A second instance looks up another code to show that the episode list follows the
		// programme: 3001 has three episodes, while 3002 has two.
		NumcodeAct other = AppHost.start(NumcodeAct.class, null, 300);
		type(other, "3001");
		other.findViewById(R.id.btn_num_ok).performClick();
		AppHost.settle(1500);
		other.findViewById(R.id.btn_numcode_episodes).performClick();
		AppHost.settle(1500);
		assertEquals("长街旧事", title(other));
		assertEquals(3, ((ListView) other.findViewById(R.id.lv_numcode_episodes)).getAdapter().getCount());
	}

	@Test
	public void aCodeTypedWithALeadingZeroFindsItsProgramme() {
		AppHost.startServer();
		NumcodeAct act = AppHost.start(NumcodeAct.class, null, 300);
		// The leading zero is typed as a real digit, so the lookup has to resolve "03002" to the
		// same programme as "3002".
		type(act, "03002");
		act.findViewById(R.id.btn_num_ok).performClick();
		AppHost.settle(1500);
		assertEquals("确认视频信息", title(act));
		assertEquals("笑声工厂", ((TextView) act.findViewById(R.id.tv_numcode_program)).getText().toString());
	}

	@Test
	public void anUnknownCodeStaysOnTheKeypad() {
		AppHost.startServer();
		NumcodeAct act = AppHost.start(NumcodeAct.class, null, 300);
		type(act, "42");
		act.findViewById(R.id.btn_num_ok).performClick();
		AppHost.settle(1500);
		// The lookup fails with a toast, and the title still reads as the keypad's, so no step
		// change happened.
		assertEquals("没有找到这个短码对应的视频", ShadowToast.getTextOfLatestToast());
		assertEquals("输入视频短码", title(act));
	}
}
