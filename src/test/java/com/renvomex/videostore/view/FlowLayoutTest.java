package com.renvomex.videostore.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.MarginLayoutParams;

/** Issue 12: a flow layout wraps its children into rows. */
@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

	private static View child(FlowLayout flow, int width) {
		View v = new View(RuntimeEnvironment.getApplication());
		MarginLayoutParams lp = new MarginLayoutParams(width, 40);
		lp.rightMargin = 10;
		flow.addView(v, lp);
		return v;
	}

	@Test
	public void childrenWrapIntoRows() {
		FlowLayout flow = new FlowLayout(RuntimeEnvironment.getApplication(), null);
		View a = child(flow, 100), b = child(flow, 100), c = child(flow, 100), d = child(flow, 300), e = child(flow, 50);
		flow.measure(MeasureSpec.makeMeasureSpec(250, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		flow.layout(0, 0, 250, flow.getMeasuredHeight());
		// Two 110-wide cells fit in 250; the third wraps; the 310-wide one has a row to itself.
		assertEquals(0, a.getLeft());
		assertEquals(110, b.getLeft());
		assertEquals(0, b.getTop());
		assertEquals(0, c.getLeft());
		assertEquals(40, c.getTop());
		assertEquals(80, d.getTop());
		assertEquals(0, e.getLeft());
		assertEquals(120, e.getTop());
		assertEquals(160, flow.getMeasuredHeight());
		// A hidden child takes no place.
		d.setVisibility(View.GONE);
		flow.measure(MeasureSpec.makeMeasureSpec(250, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		flow.layout(0, 0, 250, flow.getMeasuredHeight());
		assertEquals(110, e.getLeft());
		assertEquals(40, e.getTop());
		assertEquals(80, flow.getMeasuredHeight());
	}
}
