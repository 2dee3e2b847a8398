/*
 * Exercises the theme picker: shown finds which single selection mark is visible, and the test
 * clicks themes and checks that the mark moves, that ThemeManager's index follows, and that a
 * newly started picker shows the stored choice.
 */
package com.renvomex.videostore.act;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.db.ThemeManager;
import com.renvomex.videostore.fragment.MeFragmentTest;

/** The theme picker. */
@RunWith(RobolectricTestRunner.class)
public class ThemeSelectActTest {

	private static final int[] SELECT = {R.id.iv_select1, R.id.iv_select2, R.id.iv_select3, R.id.iv_select4};

	/**
	 * Returns the index of the one visible mark, or -1 when none is visible; a second visible mark
	 * fails the test, so marks 0 and 2 both visible fails when the loop reaches 2.
	 */
	private static int shown(ThemeSelectAct act) {
		int shown = -1;
		for (int i = 0; i < SELECT.length; i++) {
			if (act.findViewById(SELECT[i]).getVisibility() == View.VISIBLE) {
				assertEquals(-1, shown);
				shown = i;
			}
		}
		return shown;
	}

	@Test
	public void thePickedThemeIsMarkedAndKept() throws Exception {
		// Starts from a fresh process state, after which the first mark is expected.
		MeFragmentTest.freshProcess();
		ThemeSelectAct act = AppHost.start(ThemeSelectAct.class, null, 200);
		assertEquals(0, shown(act));
		// The theme views are numbered from 1 and SELECT is indexed from 0, so clicking iv_theme3
		// expects mark 2.
		act.findViewById(R.id.iv_theme3).performClick();
		assertEquals(2, shown(act));
		act.findViewById(R.id.iv_theme2).performClick();
		assertEquals(1, shown(act));
		assertEquals(1, ThemeManager.getInstance().getThemeIndex());
		// A new activity with nothing passed in shows the stored index 1.
		assertEquals(1, shown(AppHost.start(ThemeSelectAct.class, null, 200)));
	}
}
