/*
 * Builds a dialog window's content from settings gathered beforehand. Callers set the title,
 * message, icon, buttons and custom view through the setters, then call setupContent once.
 * setupContent puts the dialog layout into the window, fills or hides each panel and sizes the
 * center panel. Both buttons share one click listener, which sends the button's Message and then a
 * dismiss message to the inner ButtonHandler; that handler runs the
 * DialogInterface.OnClickListener or dismisses the dialog. The custom view, custom title and
 * buttons only take effect if set before setupContent. AlertParams holds the same kinds of
 * settings in public fields.
 */
package com.renvomex.videostore.view;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.service.util.CommonUtil;

import java.lang.ref.WeakReference;

public final class PluginAlertController {
	/**
	 * 弹出框预布局文件ID
	 */
	public static int layoutId = R.layout.plugin_alert_dialog;
	/**关闭或confirm按钮的文字色*/
	private final int buttonTextColor;
	protected final Context context;
	final DialogInterface dialog;
	private final Window window;
	private CharSequence title;
	private CharSequence message;
	private View customView;
	private int viewSpacingLeft;
	private int viewSpacingTop;
	private int viewSpacingRight;
	private int viewSpacingBottom;
	private boolean viewSpacingSpecified;
	private Button negativeButton;
	private CharSequence negativeButtonText;
	private Message negativeButtonMessage;
	private View customTitleView;
	/**
	 * Icon resource; -1 (the default) means unset and 0 asks for no icon.
	 */
	private int iconId;
	private Drawable iconDrawable;
	/**
	 * Runs button listeners and dismisses the dialog; the no-argument Handler constructor binds it
	 * to the looper of the thread that builds the controller.
	 */
	private Handler messageHandler;
	/**
	 * Every click ends with a message whose what is 1, which ButtonHandler answers by dismissing
	 * the dialog, so any button press closes it.
	 */
	View.OnClickListener buttonClickListener;
	private TextView messageView;
	private TextView titleView;
	private ImageView iconView;
	/**
	 * Row of the list to show checked and scrolled to; -1 means none.
	 */
	int checkedItem;
	/**
	 * Package-private; the list panel is built only when listView is set before setupContent, and
	 * listAdapter is attached only when both are set.
	 */
	ListAdapter listAdapter;
	ListView listView;
	private ScrollView scrollView;
	protected boolean inverseBackgroundForced;

	/**
	 * When true, setupContent gives the negative button a custom background and buttonTextColor.
	 */
	public boolean buttonStyleCustom;

	/**
	 * When true and the device is in landscape, setupContent sets the center panel to 60% of the
	 * screen width.
	 */
	public boolean wideLayout;

	public PluginAlertController(Context context, DialogInterface dialogInterface, Window window) {
		iconId = -1;
		checkedItem = -1;
		viewSpacingSpecified = false;
		buttonStyleCustom = false;
		wideLayout = false;
		// Read through the application context, so the color comes from the app's resources rather
		// than the dialog's context.
		buttonTextColor = SokuApp.appContext.getResources().getColor(R.color.dialog_btn_text_color);
		buttonClickListener = new android.view.View.OnClickListener() {

			public final void onClick(View view) {
				Message message = null;
				// Message.obtain copies the stored message, so sending the copy leaves the stored
				// one usable for the next click.
				if (view == positiveButton && positiveButtonMessage != null)
					message = Message.obtain(positiveButtonMessage);
				else if (view == negativeButton && negativeButtonMessage != null)
					message = Message.obtain(negativeButtonMessage);
				if (message != null)
					message.sendToTarget();
				messageHandler.obtainMessage(1, dialog).sendToTarget();
			}

		};
		this.context = context;
		dialog = dialogInterface;
		this.window = window;
		messageHandler = new ButtonHandler(dialogInterface);
	}

	/**
	 * Searches depth first, children from last to first, and stops at the first view that reports
	 * itself as a text editor.
	 */
	private static boolean hasTextEditor(View view) {
		if (view.onCheckIsTextEditor())
			return true;

		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = group.getChildCount(); --i >= 0;)
				if (hasTextEditor(group.getChildAt(i)))
					return true;
		}
		return false;
	}

	/**
	 * Reads the custom view, custom title, buttons and list only here, so those must be set first;
	 * meant to run once per window.
	 */
	public final void setupContent() {
		// Window features must be requested before the setContentView below, or the platform
		// throws.
		window.requestFeature(1);
		// without a text editor in the custom view the window need not take the input method
		if (customView == null || !hasTextEditor(customView))
			window.setFlags(0x20000, 0x20000);

		window.setContentView(layoutId);
		LinearLayout linearLayout = (LinearLayout) window.findViewById(R.id.contentPanel);
		scrollView = (ScrollView) window.findViewById(R.id.scrollView);
		scrollView.setFocusable(false);
		messageView = (TextView) window.findViewById(R.id.message);
		// Without a message the message view is dropped. A list, if present, then takes the scroll
		// view's place with weight 1 so it fills the spare height; without a list the whole
		// content panel is hidden.
		if (messageView != null)
			if (message != null) {
				messageView.setText(message);
			} else {
				messageView.setVisibility(View.GONE);
				scrollView.removeView(messageView);
				if (listView != null) {
					linearLayout.removeView(window.findViewById(R.id.scrollView));
					linearLayout.addView(listView, new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					linearLayout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F));
				} else {
					linearLayout.setVisibility(View.GONE);
				}
			}
		positiveButton = (Button) window.findViewById(R.id.positiveButton);
		positiveButton.setOnClickListener(buttonClickListener);
		// Records whether any button has text; with none, the button panel is hidden further down.
		boolean hasButtonText = false;
		if (TextUtils.isEmpty(positiveButtonText)) {
			positiveButton.setVisibility(View.GONE);
			hasButtonText = false;
		} else {
			positiveButton.setText(positiveButtonText);
			positiveButton.setVisibility(View.VISIBLE);
			hasButtonText = true;
		}
		negativeButton = (Button) window.findViewById(R.id.negativeButton);
		negativeButton.setOnClickListener(buttonClickListener);
		if (TextUtils.isEmpty(negativeButtonText)) {
			negativeButton.setVisibility(View.GONE);
		} else {
			negativeButton.setText(negativeButtonText);
			negativeButton.setVisibility(View.VISIBLE);
			hasButtonText |= true;
		}
		if (buttonStyleCustom) {
			negativeButton.setBackgroundResource(R.drawable.custom_dialog_sure_btn);
			negativeButton.setTextColor(buttonTextColor);
		}
		hasButtonText = hasButtonText ? true : false;

		RelativeLayout topPanel = (RelativeLayout) window.findViewById(R.id.topPanel);
		// A custom title view replaces the whole title template, so title text and icon are
		// ignored and titleView stays null.
		if (customTitleView != null) {
			android.widget.RelativeLayout.LayoutParams titleParams = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			topPanel.addView(customTitleView, titleParams);
			window.findViewById(R.id.title_template).setVisibility(View.GONE);
		} else {

			boolean hasTitle = !TextUtils.isEmpty(title) ? true : false;
			iconView = (ImageView) window.findViewById(R.id.icon);
			if (hasTitle) {
				window.findViewById(R.id.titleDivider).setVisibility(View.VISIBLE);
				titleView = (TextView) window.findViewById(R.id.alertTitle);
				titleView.setText(title);
				// Icon order: a resource id above 0, then the drawable, then id 0, which hides the
				// icon and moves its padding onto the title. With the default -1 and no drawable,
				// the layout's own icon stays.
				if (iconId > 0)
					iconView.setImageResource(iconId);
				else if (iconDrawable != null)
					iconView.setImageDrawable(iconDrawable);
				else if (iconId == 0) {
					titleView.setPadding(iconView.getPaddingLeft(), iconView.getPaddingTop(), iconView.getPaddingRight(), iconView.getPaddingBottom());
					iconView.setVisibility(View.GONE);
				}
			} else {

				window.findViewById(R.id.title_template).setVisibility(View.GONE);
				iconView.setVisibility(View.GONE);
			}
		}
		View buttonPanel = window.findViewById(R.id.buttonPanel);
		if (!hasButtonText)
			buttonPanel.setVisibility(View.GONE);

		// The custom view fills the custom frame; when a list is also present, the custom panel's
		// weight is set to 0 so the list keeps the spare height.
		if (customView != null) {
			FrameLayout customPanel = (FrameLayout) window.findViewById(R.id.customPanel);
			FrameLayout customFrame = (FrameLayout) window.findViewById(R.id.custom);
			customFrame.addView(customView, new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			if (viewSpacingSpecified)
				customFrame.setPadding(viewSpacingLeft, viewSpacingTop, viewSpacingRight, viewSpacingBottom);
			if (listView != null)
				((android.widget.LinearLayout.LayoutParams) customPanel.getLayoutParams()).weight = 0.0F;
		} else {
			window.findViewById(R.id.customPanel).setVisibility(View.GONE);
		}

		LinearLayout centerPanel = (LinearLayout) window.findViewById(R.id.pcenterPanel);
		if (centerPanel != null)
			centerPanel.setBackgroundResource(R.color.transparent);

		// A non-negative checkedItem is checked and scrolled into view after the adapter is
		// attached.
		if (listView != null && listAdapter != null) {
			listView.setAdapter(listAdapter);
			window.findViewById(R.id.line).setVisibility(View.VISIBLE);
			if (checkedItem >= 0) {
				listView.setItemChecked(checkedItem, true);
				listView.setSelection(checkedItem);
			}
		}
		// Long content gets a fixed center-panel height via setListPanelSize: a list of more than
		// 3 items, a message over 200 characters with a text title, or over 250 without one.
		// Example: a 220-character message with a custom title leaves titleView null, and 220 ≤
		// 250, so there is no resize.
		if (listView != null) {
			if (listView.getAdapter() != null && listView.getAdapter().getCount() > 3)
				setListPanelSize(centerPanel);
		} else if (messageView != null) {
			String messageText = messageView.getText().toString();
			if (titleView != null) {
				if (messageText.length() > 200)
					setListPanelSize(centerPanel);
			} else if (messageText.length() > 250) {
				setListPanelSize(centerPanel);
			}
		}
		if (wideLayout && CommonUtil.isLandscape(context)) {
			// Example: a screen 1920 px wide gives a width of 1152. A positive current height is
			// kept; otherwise -2, which is WRAP_CONTENT, is used.
			int width = (int) ((double) context.getResources().getDisplayMetrics().widthPixels * 0.59999999999999998D);
			int h = centerPanel.getLayoutParams().height;
			centerPanel.setLayoutParams(new android.widget.LinearLayout.LayoutParams(width, h > 0 ? h : -2));
		}
	}

	/**
	 * Stored for setupContent; once the view exists it is updated directly.
	 */
	public final void setTitle(CharSequence text) {
		title = text;
		if (titleView != null)
			titleView.setText(text);
	}

	public final void setCustomTitle(View view) {
		customTitleView = view;
	}

	public final void setMessage(CharSequence text) {
		message = text;
		if (messageView != null)
			messageView.setText(text);
	}

	/**
	 * Also clears any padding given earlier through setViewWithPadding.
	 */
	public final void setView(View view) {
		customView = view;
		viewSpacingSpecified = false;
	}

	public final void setViewWithPadding(View view, int left, int top, int right, int bottom) {
		customView = view;
		viewSpacingSpecified = true;
		viewSpacingLeft = left;
		viewSpacingTop = top;
		viewSpacingRight = right;
		viewSpacingBottom = bottom;
	}

	/**
	 * which is -2 for the negative button and -1 for the positive; other values throw. Given a
	 * listener but no Message, this builds a message to messageHandler with what = which and the
	 * listener as obj. ButtonHandler turns that message into listener.onClick(dialog, which). With
	 * neither a listener nor a message, a click only dismisses.
	 */
	public final void setButton(int which, CharSequence text, DialogInterface.OnClickListener listener, Message message) {
		if (message == null && listener != null)
			message = messageHandler.obtainMessage(which, listener);
		switch (which) {
		case -2:
			negativeButtonText = text;
			negativeButtonMessage = message;
			break;

		case -1:
			positiveButtonText = text;
			positiveButtonMessage = message;
			break;

		default:
			throw new IllegalArgumentException("Button does not exist");
		}
	}

	/**
	 * Updates an icon view that already exists: above 0 it shows the resource, 0 hides the view,
	 * and a negative id leaves it unchanged.
	 */
	public final void setIconId(int id) {
		iconId = id;
		if (iconView == null)
			return;
		if (id > 0)
			iconView.setImageResource(iconId);
		else if (id == 0)
			iconView.setVisibility(View.GONE);
	}

	public final void setIconDrawable(Drawable drawable) {
		iconDrawable = drawable;
		if (iconView != null && iconDrawable != null)
			iconView.setImageDrawable(iconDrawable);
	}

	public final void setInverseBackgroundForced(boolean forced) {
		inverseBackgroundForced = forced;
	}

	public final ListView getListView() {
		return listView;
	}

	/**
	 * Returns null before setupContent, because the buttons are looked up there, and for codes
	 * other than -2 and -1.
	 */
	public final Button getButton(int which) {
		switch (which) {
		case -2:
			return negativeButton;
		case -1:
			return positiveButton;
		default:
			break;
		}
		return null;
	}

	/**
	 * Passes keys to the message scroll view; returns false before setupContent or when the scroll
	 * view does not use the key.
	 */
	public final boolean handleKeyEvent(KeyEvent event) {
		return scrollView != null && scrollView.executeKeyEvent(event);
	}

	public final boolean handleKeyShortcut(KeyEvent event) {
		return scrollView != null && scrollView.executeKeyEvent(event);
	}

	private Button positiveButton;
	private CharSequence positiveButtonText;
	private Message positiveButtonMessage;
	/**
	 * Landscape height is 80% of screen height, portrait height 60% of screen height, e.g. 1920 px
	 * gives 1152. Width wraps content.
	 */
	private void setListPanelSize(LinearLayout linearLayout) {
		// Landscape example: a screen 1080 px high gives 864.
		if(CommonUtil.isLandscape(context)){
			linearLayout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					(int)(context.getResources().getDisplayMetrics().heightPixels * 0.8D)));
		}else{
			linearLayout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					(int)(context.getResources().getDisplayMetrics().heightPixels * 0.6D)));
		}
	}
	
	/**
	 * Button codes call the listener in obj with the dialog taken from the weak reference, which
	 * is null once the dialog is no longer reachable. what 1 dismisses the dialog carried in obj,
	 * and other codes are ignored.
	 */
	private static final class ButtonHandler extends Handler {

		/**
		 * Held weakly, so queued messages do not keep the dialog reachable.
		 */
		private WeakReference<DialogInterface> dialogRef;

		public ButtonHandler(DialogInterface dialog) {
			dialogRef = new WeakReference<DialogInterface>(dialog);
		}

		public final void handleMessage(Message message) {
			switch (message.what) {
			case DialogInterface.BUTTON_POSITIVE:
			case DialogInterface.BUTTON_NEGATIVE:
			case DialogInterface.BUTTON_NEUTRAL:
				((DialogInterface.OnClickListener) message.obj).onClick(dialogRef.get(), message.what);
				break;

			case 1:
				((DialogInterface) message.obj).dismiss();
				break;
			}
		}
	}

	/**
	 * Constructor defaults: iconId and checkedItem -1, cancelable and useRecycleList true; the
	 * layout inflater is the system service of the given context.
	 */
	public static final class AlertParams {

		public final Context context;
		public final LayoutInflater inflater;
		public Drawable icon;
		public int iconId;
		public CharSequence title;
		public View customTitleView;
		public CharSequence message;
		public CharSequence positiveButtonText;
		public android.content.DialogInterface.OnClickListener positiveButtonListener;
		public CharSequence negativeButtonText;
		public android.content.DialogInterface.OnClickListener negativeButtonListener;
		public boolean cancelable;
		public android.content.DialogInterface.OnCancelListener cancelListener;
		public android.content.DialogInterface.OnKeyListener keyListener;
		public CharSequence items[];
		public android.content.DialogInterface.OnClickListener itemClickListener;
		public Cursor cursor;
		public String labelColumn;
		public AdapterView.OnItemSelectedListener onItemSelectedListener;
		public View view;
		public int viewSpacingLeft;
		public int viewSpacingTop;
		public int viewSpacingRight;
		public int viewSpacingBottom;
		public boolean checkable2;
		public int checkedItem;
		public boolean dismissOnItemClick;
		public ListAdapter adapter;
		public boolean reversed;
		public boolean fullWidth;
		public boolean reverseBackground;
		public boolean useRecycleList;

		public AlertParams(Context context) {
			iconId = -1;
			checkable2 = false;
			checkedItem = -1;
			cancelable = true;
			reversed = false;
			fullWidth = false;
			this.context = context;
			useRecycleList = true;
			inflater = (LayoutInflater) context.getSystemService("layout_inflater");
		}
	}
	
	public static class RecycleListView extends ListView {

		boolean recycleEnabled = true;

		public RecycleListView(Context context, AttributeSet attrset) {
			super(context, attrset);
		}

		public RecycleListView(Context context, AttributeSet attrset, int defStyle) {
			super(context, attrset, defStyle);
		}
	}
}
