/*
 * Implements a bottom action sheet laid over a dimmed backdrop. Callers add MenuItems with addItem
 * and then call show. Because addItem sets needsRebuild, show rebuilds a bottom-anchored vertical
 * container of item rows and dividers, ending with a cancel row, and slides it in. hide slides the
 * container out before setting GONE, and a touch that reaches the backdrop, or a tap on cancel,
 * calls hide. setData and getData hold an arbitrary caller object for the items' listeners.
 */
package com.renvomex.videostore.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.player.util.ViewAnimator;
import com.renvomex.videostore.service.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class MenuMoreBottomView extends FrameLayout {

	/**
	 * Sizes are converted from dp once at class load using the application context; textSize is
	 * already in pixels, hence COMPLEX_UNIT_PX later.
	 */
	private static final int itemHeight = CommonUtil.dpToPx(SokuApp.appContext, 50);
	private static final int iconPadding = CommonUtil.dpToPx(SokuApp.appContext, 10);
	private static final int horizontalPadding = CommonUtil.dpToPx(SokuApp.appContext, 10);
	private static final int textColor = Color.parseColor("#ff333333");
	private static final int dividerColor = Color.parseColor("#fff5f5f5"); // lightgray
	private static final int dividerMargin = CommonUtil.dpToPx(SokuApp.appContext, 15);
	private static final float textSize = SokuApp.appContext.getResources().getDimensionPixelSize(
			R.dimen.textsize_middle);
	private static final int cancelHeight = CommonUtil.dpToPx(SokuApp.appContext, 45);
	private static final int cancelBackground = Color.parseColor("#fff5f5f5"); // lightgray
	private static final int separatorColor = Color.parseColor("#ffdddddd"); // lightgray

	private List<MenuItem> items = new ArrayList<MenuItem>(3);
	private LinearLayout container;
	/**
	 * Set by addItem, so items added after a show appear on the next show, which rebuilds every
	 * view.
	 */
	private boolean needsRebuild = false;
	private Object data;

	public static final class MenuItem {
		public int iconRes = 0;
		public CharSequence text;
		public View.OnClickListener listener;

		public MenuItem(int iconRes, String text, View.OnClickListener listener) {
			this.iconRes = iconRes;
			this.text = text;
			this.listener = listener;
		}

	}

	public MenuMoreBottomView(Context context) {
		super(context);
		// The half-transparent black fills the whole frame and dims the content behind the sheet.
		setBackgroundResource(R.color.half_tran_black);
	}

	public MenuMoreBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.color.half_tran_black);
	}

	public MenuMoreBottomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setBackgroundResource(R.color.half_tran_black);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches not consumed by a child, such as on the dimmed area or a divider, close the menu
		// and are swallowed.
		if (getVisibility() == View.VISIBLE) {
			hide();
			return true;
		}
		return super.onTouchEvent(event);
	}

	public final void addItem(MenuItem item) {
		items.add(item);
		needsRebuild = true;
	}

	public final void show() {
		// Only acts from GONE; a newly constructed view is VISIBLE, so it must be set GONE before
		// show has any effect.
		if (getVisibility() == View.GONE) {
			if (needsRebuild) {
				needsRebuild = false;
				// Drops the previous container so a rebuild does not stack a second sheet.
				this.removeAllViews();

				LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.BOTTOM;

				container = new LinearLayout(getContext());
				container.setOrientation(LinearLayout.VERTICAL);
				container.setBackgroundColor(0xffffffff);
				this.addView(container, params);

				for (int i = 0; i < items.size(); i++) {
					MenuItem item = items.get(i);
					TextView itemView = new TextView(getContext());
					itemView.setHeight(itemHeight);
					// An iconRes of 0 means the row has no icon.
					if (item.iconRes > 0) {
						itemView.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
						itemView.setCompoundDrawablePadding(iconPadding);
					}
					itemView.setTextColor(textColor);
					itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					itemView.setText(item.text);
					itemView.setOnClickListener(item.listener);
					itemView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, itemHeight);
					// Each row is inset 10 + 15 = 25 dp on both sides.
					itemParams.leftMargin = itemParams.rightMargin = horizontalPadding
							+ dividerMargin;
					container.addView(itemView, itemParams);

					View divider = new View(getContext());
					LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, 1);
					// Dividers between items are light and inset 15 dp; the one after the last
					// item is a darker full-width separator above the cancel row.
					if (i != items.size() - 1) {
						divider.setBackgroundColor(dividerColor);
						dividerParams.leftMargin = dividerParams.rightMargin = dividerMargin;
					} else {
						divider.setBackgroundColor(separatorColor);
					}
					container.addView(divider, dividerParams);
				}

				TextView cancelView = new TextView(getContext());
				cancelView.setText("取消");
				cancelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				cancelView.setGravity(Gravity.CENTER);
				cancelView.setBackgroundColor(cancelBackground);
				cancelView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MenuMoreBottomView.this.hide();
					}
				});
				LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, cancelHeight);
				container.addView(cancelView, cancelParams);
			}
			// Made visible before the slide-in so the animation can be seen.
			setVisibility(View.VISIBLE);
			ViewAnimator.slideIn(container, new ViewAnimator.AnimationEndListener() {

				@Override
				public void onAnimationEnd() {
				}
			});
		}
	}

	public final void hide() {
		if (this.getVisibility() == View.VISIBLE) {
			// GONE is set only after the slide-out ends, so the backdrop keeps catching touches
			// during the animation.
			ViewAnimator.slideOut(container, new ViewAnimator.AnimationEndListener() {

				@Override
				public void onAnimationEnd() {
					MenuMoreBottomView.this.setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	public boolean isShown() {
		// Checks only this view's own visibility, unlike View.isShown, which also checks its
		// ancestors.
		return getVisibility() == View.VISIBLE;
	}

	public final void setData(Object data) {
		this.data = data;
	}

	public final Object getData() {
		return data;
	}

	public final void setFirstItemText(String text) {
		if (items.size() > 0) {
			MenuItem item = items.get(0);
			item.text = text;
			// 菜单尚未构建时，文字会在 show() 时使用
			if (container != null) {
				// Child 0 is the first item row. With one item built, there are 3 children (row,
				// divider, cancel), so 3 - 1 = 2 and the text is updated. If items were added
				// after the last build, only the cancel row exists, so 1 - 1 = 0 and this is
				// skipped.
				int childCount = container.getChildCount() - 1;
				if (childCount > 0) {
					((TextView) container.getChildAt(0)).setText(text);
				}
			}
		}
	}
}
