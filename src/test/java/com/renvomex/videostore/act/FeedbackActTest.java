/*
 * Robolectric tests of the feedback form. setUp resets the process and opens the form, and type
 * fills the message and contact fields. Each test presses send and reads the resulting toast
 * through MeFragmentTest. One test covers a sent message closing the screen; the other covers a
 * blank message being refused and back asking for confirmation.
 */
package com.renvomex.videostore.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.widget.EditText;
import android.widget.TextView;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.fragment.MeFragmentTest;

/** Feedback to /feedback/add. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActTest {

	private FeedbackAct act;

	@Before
	public void setUp() throws Exception {
		// Resets shared process state before the form opens.
		MeFragmentTest.freshProcess();
		act = AppHost.start(FeedbackAct.class, null, 200);
	}

	private void type(String message, String contact) {
		((EditText) act.findViewById(R.id.et_message)).setText(message);
		((EditText) act.findViewById(R.id.et_contact)).setText(contact);
	}

	@Test
	public void sendsTheMessageAndCloses() {
		type("画面卡顿", "qq123");
		// Four characters typed leave 136, so the counter counts down from 140.
		assertEquals("您还可以输入136字", ((TextView) act.findViewById(R.id.tv_input_number)).getText().toString());
		act.findViewById(R.id.btn_send).performClick();
		// Lets the send request complete and the thank-you toast appear.
		AppHost.settle(1000);
		assertEquals("非常感谢您的反馈，我们会尽快回复", MeFragmentTest.toast());
		// The screen finishes only after a further delay, not right after the toast.
		AppHost.settle(1200);
		assertTrue(act.isFinishing());
	}

	@Test
	public void anEmptyMessageIsNotSentAndTypedTextAsksBeforeLeaving() {
		// A message of spaces only counts as empty.
		type("   ", "qq123");
		act.findViewById(R.id.btn_send).performClick();
		AppHost.settle(500);
		assertEquals("请填写您的宝贵建议", MeFragmentTest.toast());
		assertFalse(act.isFinishing());
		// Text is still in the fields, so back opens a confirmation dialog instead of finishing.
		act.onBackPressed();
		assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains("您输入的内容尚未发送，返回后将不能保存"));
		assertFalse(act.isFinishing());
	}
}
