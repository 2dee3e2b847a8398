/*
 * Builds the content of a dialog window from values stored beforehand. Callers set the title,
 * message, icon, buttons, list or custom view, then call setup once; setup inflates the shared
 * layout and shows, hides or rearranges its panels to match. Button clicks become Messages on a
 * Handler: the button's stored message is copied and sent, and a dismiss message always follows.
 * Setters that touch views only change the screen after setup has looked those views up; before
 * that they just store values. AlertParams is a plain holder of dialog options.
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
import android.view.WindowManager;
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

public final class CustomAlertController {


	/**
	 * Handler that runs button listeners and dismissals; created in the constructor with the same
	 * dialog that dismiss messages carry.
	 */
	private Handler eventHandler;

	protected final Context context;
	final DialogInterface dialog;
	private final Window window;

	private CharSequence title;
	private CharSequence message;
	ListView listView;
	private View customView;
	private ScrollView scrollView;

	View.OnClickListener buttonListener;
	private Button grayButton;
	private Button redButton;
	private CharSequence grayText;
	private CharSequence redText;
	private TextView messageView;
	private TextView titleView;
	private ImageView iconView;
	private Drawable icon;

	protected boolean flag;
	private int iconId = -1;
	private Message grayMessage;
	private Message redMessage;
	private View customTitleView;

	/**
	 * Index of the list item to check; -1 means none, and setup only applies values of 0 or more.
	 */
	int checkedItem = -1;
	/**
	 * When true, setup restyles the negative button with the custom background and text color.
	 */
	public boolean useCustomButton = false;
	private final int buttonTextColor = SokuApp.appContext.getResources()
			.getColor(R.color.dialog_btn_text_color);

	/**
	 * Static, so a change applies to every controller set up afterwards.
	 */
	public static int layoutRes = R.layout.custom_alert_dialog;

	ListAdapter adapter;
	public boolean useWideLayout = false;

	public CustomAlertController(Context context, DialogInterface dialogInterface, Window window) {
		// For the positive or negative button, sends a copy of its stored message so the stored
		// one stays usable for later clicks. It then posts a dismiss on every click, so even a
		// button with no message closes the dialog.
		buttonListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = null;
				if ((v == redButton) && (redMessage != null)) {
					msg = Message.obtain(redMessage);
				} else if ((v == grayButton) && (grayMessage != null)) {
					msg = Message.obtain(grayMessage);
				}
				if (msg != null) {
					msg.sendToTarget();
				}
				eventHandler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG,
						dialog).sendToTarget();
			}
		};
		this.context = context;
		this.dialog = dialogInterface;
		this.window = window;
		eventHandler = new ButtonHandler(dialogInterface);
	}

	/**
	 * Depth-first search for any view that accepts text input, walking each group's children from
	 * last to first and returning true at the first hit. Example: a layout holding a TextView and
	 * then an EditText returns true as soon as the EditText is reached.
	 */
	private static boolean hasTextEditor(View v) {
		if (v.onCheckIsTextEditor())
			return true;
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			int i = vg.getChildCount();
			do {
				if (i <= 0)
					return false;
				i--;
			} while (!hasTextEditor(vg.getChildAt(i)));			
			return true;
		}
		else
			return false;
	}

	public void setup() {
		// requestFeature must run before setContentView, or the window throws; dropping the
		// platform title leaves the layout's own title panel.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		// Without a text field in the custom view, the window is flagged so that it does not take
		// input-method focus and no soft keyboard comes up for it.
		if ((customView == null) || (!hasTextEditor(customView))) {
			window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
					WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		}
		
		window.setContentView(layoutRes);

		LinearLayout contentPanel = (LinearLayout) window
				.findViewById(R.id.contentPanel);
		scrollView = (ScrollView) window.findViewById(R.id.scrollView);
		scrollView.setFocusable(false);
		messageView = (TextView) window.findViewById(R.id.message);
		if (messageView != null) {
			if (message != null) {
				messageView.setText(message);
			} else {
				// With no message the text view is removed. A list then takes the scroll view's
				// place, with height 0 and weight 1 so that it fills the height left over by the
				// other panels. With no list either, the whole content panel is hidden.
				messageView.setVisibility(View.GONE);
				scrollView.removeView(messageView);
				if (listView != null) {
					contentPanel.removeView(window
							.findViewById(R.id.scrollView));
					contentPanel.addView(listView, new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT));
					contentPanel.setLayoutParams(new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							0, 1));
				} else {
					contentPanel.setVisibility(View.GONE);
				}
			}
		}

		// Set when either button has text; if it stays false, the button panel is hidden further
		// down.
		boolean hasButton = false;
		redButton = (Button) window.findViewById(R.id.positiveButton);
		redButton.setOnClickListener(buttonListener);
		// An empty or null label hides the button, so a button counts as present only when
		// setButton gave it text.
		if (TextUtils.isEmpty(redText)) {
			redButton.setVisibility(View.GONE);
		} else {
			redButton.setText(redText);
			redButton.setVisibility(View.VISIBLE);
			hasButton = true;
		}

		grayButton = (Button) window.findViewById(R.id.negativeButton);
		grayButton.setOnClickListener(buttonListener);
		if (TextUtils.isEmpty(grayText)) {
			grayButton.setVisibility(View.GONE);
		} else {
			grayButton.setText(grayText);
			grayButton.setVisibility(View.VISIBLE);
			hasButton = true;
		}

		if (useCustomButton) {
			grayButton
					.setBackgroundResource(R.drawable.custom_dialog_sure_btn);
			grayButton.setTextColor(buttonTextColor);
		}

		boolean hasTitle = false;
		RelativeLayout topPanel = (RelativeLayout) window.findViewById(R.id.topPanel);
		// A custom title view replaces the built-in title template entirely and does not assign
		// titleView, which later selects the 250-character threshold.
		if (customTitleView != null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			topPanel.addView(customTitleView, params);

			window.findViewById(R.id.title_template).setVisibility(View.GONE);
		} else {
			hasTitle = !TextUtils.isEmpty(title);
			iconView = (ImageView) window.findViewById(R.id.icon);
			if (hasTitle) {
				window.findViewById(R.id.titleDivider).setVisibility(
						View.VISIBLE);
				titleView = (TextView) window.findViewById(R.id.alertTitle);
				titleView.setText(title);
				// Icon choice: a positive resource id wins, then a drawable. With neither and an
				// id of exactly 0, the icon is hidden and its padding is moved onto the title. The
				// default of -1 leaves the icon view as the layout defines it.
				if (iconId > 0) {
					iconView.setImageResource(iconId);
				} else {
					if (icon != null) {
						iconView.setImageDrawable(icon);
					} else {
						if (iconId == 0) {
							titleView.setPadding(iconView.getPaddingLeft(),
									iconView.getPaddingTop(),
									iconView.getPaddingRight(),
									iconView.getPaddingBottom());
							iconView.setVisibility(View.GONE);
						}
					}
				}
			} else {
				window.findViewById(R.id.title_template).setVisibility(
						View.GONE);
				iconView.setVisibility(View.GONE);
			}
		}

		View buttonPanelView = window.findViewById(R.id.buttonPanel);
		if (!hasButton) {
			buttonPanelView.setVisibility(View.GONE);
		}

		if (customView != null) {
			FrameLayout customPanel = ((FrameLayout) window.findViewById(R.id.customPanel));
			FrameLayout frameLayout = (FrameLayout) window
					.findViewById(R.id.custom);
			frameLayout.addView(customView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			if (customPadding) {
				frameLayout.setPadding(paddingLeft, paddingTop, paddingRight,
						paddingBottom);
			}
			// With a list present, zero weight on the custom panel leaves the spare height to the
			// list.
			if (listView != null) {
				((LinearLayout.LayoutParams) customPanel.getLayoutParams()).weight = 0;
			}
		} else {
			window.findViewById(R.id.customPanel).setVisibility(View.GONE);
		}

		LinearLayout pcenterPanel = (LinearLayout) window
				.findViewById(R.id.pcenterPanel);
		if (pcenterPanel != null) {
			pcenterPanel
					.setBackgroundResource(R.drawable.custom_dialog_background);
		}

		// The divider line is shown only when an adapter was supplied here, and a checked item is
		// also scrolled into view.
		if ((listView != null)) {
			 if ((adapter != null)) {
			    	listView.setAdapter(adapter);
			    	window.findViewById(R.id.line).setVisibility(View.VISIBLE);
			        if (checkedItem >= 0) {
			            listView.setItemChecked(checkedItem, true);
			            listView.setSelection(checkedItem);
			        }
			 }
		}

		// Caps the panel height for long content: a list with more than 3 items, or, without a
		// list, a message over 200 characters when a title is shown or over 250 otherwise.
		// Example: a 220-character message caps the height with a title but not without one.
		if (listView != null) {
			if(listView.getAdapter() != null) {
				if (listView.getAdapter().getCount() > 3) {
					setDialogSize(pcenterPanel);
				}
			}
		} else {
			if (messageView != null) {
				String messageText = messageView.getText().toString();

				if (titleView != null) {
					if (messageText.length() > 200) {
						setDialogSize(pcenterPanel);
					}
				} else {
					if (messageText.length() > 250) {
						setDialogSize(pcenterPanel);
					}
				}
			}
		}
		// In landscape, the wide layout sets the panel to 60% of the screen width, e.g. 1920 px
		// gives 1152 px, with a height that wraps its content.
		if (useWideLayout) {
			if (CommonUtil.isLandscape(context)) {
				pcenterPanel.setLayoutParams(new LinearLayout.LayoutParams(
						(int) (context.getResources().getDisplayMetrics().widthPixels * .6), ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
	}

	/**
	 * Stores the title for setup, and once setup has found the title view, also updates it on
	 * screen.
	 */
	public void setTitle(CharSequence text) {
		title = text;
		if (titleView != null) {
			titleView.setText(text);
		}
	}

	public void setCustomTitle(View view) {
		customTitleView = view;
	}

	public void setMessage(CharSequence text) {
		message = text;
		if (messageView != null) {
			messageView.setText(text);
		}
	}

	public ListView getListView() {
		return listView;
	}

	private boolean customPadding = false;
	private int paddingLeft;
	private int paddingTop;
	private int paddingRight;
	private int paddingBottom;

	public void setCustomView(View view) {
		customView = view;
		customPadding = false;
	}

	public void setCustomViewPadded(View view, int left, int top, int right, int bottom) {
		customView = view;
		customPadding = true;
		paddingLeft = left;
		paddingTop = top;
		paddingRight = right;
		paddingBottom = bottom;
	}

	/**
	 * With no explicit message but a listener, builds one on the handler with the button id as
	 * what and the listener as obj, so that ButtonHandler can call it. Only the positive and
	 * negative buttons are accepted; any other id, neutral included, throws
	 * IllegalArgumentException.
	 */
	public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener,
			Message message1) {
		Message message = message1;
		if ((message1 == null) && (listener != null)){
			message = eventHandler.obtainMessage(whichButton, listener);
		}
			 switch(whichButton) {
			 default:
				 throw new IllegalArgumentException("Button does not exist");
			 case DialogInterface.BUTTON_POSITIVE:
				 redText = text;
				 redMessage = message;
				 break;
			 case DialogInterface.BUTTON_NEGATIVE:
				 grayText = text;
				 grayMessage = message;
				 break;
			 }
	}


	 /**
	  * After setup, a positive id shows that image and 0 hides the icon; before setup the id is
	  * only stored for setup to apply.
	  */
	 public void setIconId(int id) {
	        this.iconId = id;
	        if (iconView != null) {
	            if (id > 0) {
	                iconView.setImageResource(this.iconId);
	            }  else if (id == 0) {
	                iconView.setVisibility(View.GONE);
	            }
	        }
	 }

	 public void setIconDrawable(Drawable icon) {
	        this.icon = icon;
	        if (iconView != null && icon != null) {
	            iconView.setImageDrawable(icon);
	        }
	    }

	 /**
	  * Returns null for other positions, or before setup has looked up the buttons.
	  */
	 public Button getButton(int position) {
		 Button button = null;
		 switch(position) {
		 case DialogInterface.BUTTON_POSITIVE:
			 button = redButton;
			 break;
		 case DialogInterface.BUTTON_NEGATIVE:
			 button = grayButton;
			 break;
		 }
		 return button;

	 }

	 /**
	  * Both key handlers pass the event to the message scroll view, so keys can scroll long text;
	  * they return false before setup.
	  */
	 public boolean scrollOnKeyDown(KeyEvent event) {
	        return scrollView != null && scrollView.executeKeyEvent(event);
	    }

	 public boolean scrollOnKeyUp(KeyEvent event) {
	        return scrollView != null && scrollView.executeKeyEvent(event);
	    }

	public void setFlag(boolean forceInverseBackground) {
		this.flag = forceInverseBackground;
	}

	/**
	 * Holds the dialog through a weak reference and passes it to listeners, so a listener gets
	 * null once the dialog has been collected. Dismiss messages carry their own dialog in obj.
	 */
	private static final class ButtonHandler extends Handler {

		private static final int MSG_DISMISS_DIALOG = 1;
		private WeakReference<DialogInterface> dialogRef;

		public ButtonHandler(DialogInterface dialogInterface) {
			dialogRef = new WeakReference<DialogInterface>(dialogInterface);
		}

		public final void handleMessage(Message message) {
			 switch(message.what) {
			 case DialogInterface.BUTTON_POSITIVE:
	            case DialogInterface.BUTTON_NEGATIVE:
	            case DialogInterface.BUTTON_NEUTRAL:
	                 ((DialogInterface.OnClickListener)message.obj).onClick(dialogRef.get(), message.what);
	                 break;
			 case MSG_DISMISS_DIALOG:
				 ((DialogInterface) message.obj).dismiss();
			 }
		}

	}

	public static class RecycleListView
	    extends ListView {
	        boolean recycleEnabled = true;

	        public RecycleListView(Context context) {
	            super(context);
	        }

	        public RecycleListView(Context context, AttributeSet attributeset) {
	            super(context, attributeset);
	        }

	        public RecycleListView(Context context, AttributeSet attributeset, int i) {
	            super(context, attributeset, i);
	        }
	 }


	public static final class AlertParams
	{
		public final Context context;
		public final LayoutInflater inflater;
		 public ListAdapter adapter;
		 public Cursor cursor;
		 public Drawable icon;
		 public int iconId;
		 public CharSequence[] items;
		 public CharSequence message;
		 public DialogInterface.OnClickListener itemClickListener;
		 public DialogInterface.OnKeyListener keyListener;
		 public DialogInterface.OnClickListener negativeListener;
		 public DialogInterface.OnClickListener positiveListener;
		 public CharSequence negativeText;
		 public CharSequence positiveText;
		 public DialogInterface.OnCancelListener cancelListener;
		 public View customView;
		 public boolean useRecycleList;
		 public boolean checkable;
		 public boolean closeOnItemClick;
		 public View headerView;
		 public CharSequence title;
		 public boolean titleRequested;
		 public int checkedItem;
		 public boolean cancelable;
		 public boolean multiChoice;
		 public boolean singleChoice;
		 public int paddingLeft;
		 public int paddingTop;
		 public int paddingRight;
		 public int paddingBottom;
		 public AdapterView.OnItemSelectedListener itemSelectedListener;
		 public String tag;

		 /**
		  * Defaults: icon id and checked item both -1, cancelable, no choice mode, and a recycling
		  * list. The inflater comes from the context's layout inflater service.
		  */
		 public AlertParams(Context context) {
			 iconId = -1;
			 titleRequested = false;
			 checkedItem = -1;
			 cancelable = true;
			 multiChoice = false;
			 singleChoice = false;
			this.context = context;
			useRecycleList = true;
			inflater = (LayoutInflater)context.getSystemService("layout_inflater");
		}
	}

	/**
	 * Fixes the panel height while its width wraps its content. In landscape the height is 80% of
	 * the screen width, e.g. 1280 px gives 1024 px; in portrait it is 60% of the screen height,
	 * e.g. 1920 px gives 1152 px.
	 */
	private void setDialogSize(LinearLayout panel) {
		if (CommonUtil.isLandscape(context)) {
			panel.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					(int) (context.getResources().getDisplayMetrics().widthPixels * 0.8)));
		} else {
			panel.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					(int) (context.getResources().getDisplayMetrics().heightPixels * 0.6)));
		}
	}
}
