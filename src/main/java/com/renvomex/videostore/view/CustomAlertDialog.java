/*
 * Provides an AlertDialog whose title, message, buttons, list and custom view are all handled by a
 * CustomAlertController, which the constructor makes from the dialog's window. The nested builder
 * extends the platform AlertDialog.Builder but writes every setting into its own AlertParams.
 * create() then copies those params onto a fresh dialog's controller, and onCreate hands layout to
 * controller.setup() without calling super.onCreate. Setters called on the dialog itself forward
 * to the controller, and key events reach the controller before the default handling.
 */
package com.renvomex.videostore.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.renvomex.videostore.R;

public final class CustomAlertDialog extends AlertDialog implements DialogInterface {

	/**
	 * Created in the private constructor, so it is set in every instance; it owns all the content
	 * state that the setters below change.
	 */
	private CustomAlertController alertController;

	public static final class CustomAlertDialogBuilder extends android.app.AlertDialog.Builder {

		/**
		 * Holds settings until create(). create() reads them but does not clear them, so calling
		 * show() or create() twice builds two dialogs from the same settings.
		 */
		private final CustomAlertController.AlertParams params;

		public CustomAlertDialogBuilder(Context context) {
			super(context);
			params = new CustomAlertController.AlertParams(context);
		}

		public final CustomAlertDialogBuilder withTitle(CharSequence title) {
			params.title = title;
			return this;
		}

		public final CustomAlertDialogBuilder withMessage(CharSequence message) {
			params.message = message;
			return this;
		}

		public final CustomAlertDialogBuilder withPositiveButton(CharSequence text, android.content.DialogInterface.OnClickListener listener) {
			params.positiveText = text;
			params.positiveListener = listener;
			return this;
		}

		public final CustomAlertDialogBuilder withNegativeButton(CharSequence text, android.content.DialogInterface.OnClickListener listener) {
			params.negativeText = text;
			params.negativeListener = listener;
			return this;
		}

		/**
		 * Sets the multiChoice param, which create() copies to controller.useCustomButton, then
		 * sets the negative button as usual.
		 */
		public final CustomAlertDialogBuilder withForcedNegativeButton(CharSequence text, android.content.DialogInterface.OnClickListener listener) {
			params.multiChoice = true;
			return withNegativeButton(text, listener);
		}

		/**
		 * Sets the singleChoice param, which create() copies to controller.useWideLayout.
		 */
		public final CustomAlertDialogBuilder withRecycleOnMeasure() {
			params.singleChoice = true;
			return this;
		}

		/**
		 * The value is kept in useRecycleList, which create() passes to the dialog's
		 * setCancelable; the builder's setCancelable override routes here too.
		 */
		public final CustomAlertDialogBuilder withCancelable(boolean cancelable) {
			params.useRecycleList = cancelable;
			return this;
		}

		public final CustomAlertDialogBuilder withCancelListener(android.content.DialogInterface.OnCancelListener listener) {
			params.cancelListener = listener;
			return this;
		}

		/**
		 * Marks the list as single-choice; create() sets single choice mode on the list when
		 * closeOnItemClick is set.
		 */
		public final CustomAlertDialogBuilder withSingleChoiceItems(CharSequence[] items, int checkedItem, android.content.DialogInterface.OnClickListener listener) {
			params.items = items;
			params.itemClickListener = listener;
			params.checkedItem = checkedItem;
			params.closeOnItemClick = true;
			return this;
		}

		public final CustomAlertDialogBuilder withSingleChoiceAdapter(ListAdapter adapter, int checkedItem, android.content.DialogInterface.OnClickListener listener) {
			params.adapter = adapter;
			params.itemClickListener = listener;
			params.checkedItem = checkedItem;
			params.closeOnItemClick = true;
			return this;
		}

		/**
		 * Clearing titleRequested makes create() install the view with setCustomView rather than
		 * the padded variant.
		 */
		public final CustomAlertDialogBuilder withView(View view) {
			params.headerView = view;
			params.titleRequested = false;
			return this;
		}

		@Override
		public final AlertDialog create() {
			final CustomAlertDialog result = new CustomAlertDialog(params.context);
			final CustomAlertController.AlertParams p = params;
			CustomAlertController controller = result.alertController;
			// A custom title view wins over title text and icons: when it is set, the title, icon
			// and icon id params are ignored.
			if (p.customView != null) {
				controller.setCustomTitle(p.customView);
			} else {
				if (p.title != null) {
					controller.setTitle(p.title);
				}
				if (p.icon != null) {
					controller.setIconDrawable(p.icon);
				}
				// The icon id is applied for any value of zero or more.
				if (p.iconId >= 0) {
					controller.setIconId(p.iconId);
				}
			}
			if (p.message != null) {
				controller.setMessage(p.message);
			}
			if (p.positiveText != null) {
				// -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE. A button is
				// added only when its text is non-null, so a listener passed with null text is
				// dropped.
				controller.setButton(-1, p.positiveText, p.positiveListener, null);
			}
			if (p.negativeText != null) {
				controller.setButton(-2, p.negativeText, p.negativeListener, null);
			}
			// Only true reaches setFlag; false leaves the controller at its own default.
			if (p.checkable) {
				controller.setFlag(true);
			}
			// A list is built only when items, a cursor or an adapter was supplied. Example: after
			// setItems and then setAdapter, the cursor is null and the adapter is non-null, so the
			// adapter is used and the items are ignored.
			if (p.items != null || p.cursor != null || p.adapter != null) {
				CustomAlertController.RecycleListView listView = (CustomAlertController.RecycleListView) p.inflater.inflate(R.layout.custom_dialog_single_listview, null);
				// The adapter is chosen in order cursor, explicit adapter, items array. For a
				// cursor, the column named by tag fills text1.
				controller.adapter = p.cursor != null ? new SimpleCursorAdapter(p.context, R.layout.custom_dialog_singlechoice, p.cursor, new String[] { p.tag }, new int[] { android.R.id.text1 }) : p.adapter != null ? p.adapter : new ArrayAdapter<CharSequence>(p.context, R.layout.custom_dialog_singlechoice, android.R.id.text1, p.items);
				// checkedItem is copied even when the list is not put into single-choice mode.
				controller.checkedItem = p.checkedItem;
				if (p.itemClickListener != null) {
					// Clicks go through CustomAlertItemClickListener, which receives both the
					// params and this controller.
					listView.setOnItemClickListener(new CustomAlertItemClickListener(p, controller));
				}
				if (p.itemSelectedListener != null) {
					listView.setOnItemSelectedListener(p.itemSelectedListener);
				}
				if (p.closeOnItemClick) {
					// 1 is ListView.CHOICE_MODE_SINGLE.
					listView.setChoiceMode(1);
				}
				((CustomAlertController.RecycleListView)listView).recycleEnabled = params.cancelable;
				controller.listView = listView;
			}
			    // The header view gets the stored spacing only when titleRequested is true, and
			    // withView sets that flag to false.
			    if (params.headerView != null) {
        if (params.titleRequested)
            controller.setCustomViewPadded(params.headerView, params.paddingLeft, params.paddingTop, params.paddingRight, params.paddingBottom);
        else
            controller.setCustomView(params.headerView);
    }
    // These two flags are forwarded only when true; otherwise the controller's values are left
    // alone.
    if (params.multiChoice)
    	controller.useCustomButton = params.multiChoice;
    if (params.singleChoice)
    	controller.useWideLayout = params.singleChoice;
			    result.setCancelable(params.useRecycleList);
			    // The cancel listener is set on the dialog itself, so back-key and outside-touch
			    // cancels reach it; a null listener clears any earlier one.
			    result.setOnCancelListener(params.cancelListener);
			    if (params.keyListener != null)
			    	result.setOnKeyListener(params.keyListener);
			return result;
		}

		@Override
		public final AlertDialog show() {
			AlertDialog dialog = create();
			if (params.context instanceof Activity) {
				if (!((Activity) params.context).isFinishing()) {
					dialog.show();
				}
			}
			return dialog;
		}

		@Override
		public final android.app.AlertDialog.Builder setAdapter(ListAdapter adapter, android.content.DialogInterface.OnClickListener listener) {
			params.adapter = adapter;
			params.itemClickListener = listener;
			return this;
		}

		@Override
		public final android.app.AlertDialog.Builder setCancelable(boolean cancelable) {
			return withCancelable(cancelable);
		}

		@Override
		public final android.app.AlertDialog.Builder setCursor(Cursor cursor, android.content.DialogInterface.OnClickListener listener, String tag) {
			params.cursor = cursor;
			params.tag = tag;
			params.itemClickListener = listener;
			return this;
		}

		@Override
		public final android.app.AlertDialog.Builder setCustomTitle(View view) {
			params.customView = view;
			return this;
		}

		@Override
		public final android.app.AlertDialog.Builder setIcon(int iconId) {
			params.iconId = iconId;
			return this;
		}

		@Override
		public final android.app.AlertDialog.Builder setIcon(Drawable icon) {
			params.icon = icon;
			return this;
		}

		@Override
		public final android.app.AlertDialog.Builder setInverseBackgroundForced(boolean isMulti) {
			params.checkable = isMulti;
			return this;
		}

		@Override
		public final android.app.AlertDialog.Builder setItems(int itemsId, android.content.DialogInterface.OnClickListener listener) {
			// The resource array is resolved right away through params.context, not at create()
			// time.
			params.items = params.context.getResources().getTextArray(itemsId);
			params.itemClickListener = listener;
			return this;
		}

		@Override
		public final android.app.AlertDialog.Builder setItems(CharSequence[] items, android.content.DialogInterface.OnClickListener listener) {
			params.items = items;
			params.itemClickListener = listener;
			return this;
		}

		@Override
		public final android.app.AlertDialog.Builder setMessage(int messageId) {
			params.message = params.context.getText(messageId);
			return this;
		}

		@Override
		public final android.app.AlertDialog.Builder setMessage(CharSequence message) {
			return withMessage(message);
		}

		@Override
		public final android.app.AlertDialog.Builder setNegativeButton(int textId, android.content.DialogInterface.OnClickListener listener) {
			params.negativeText = params.context.getText(textId);
			params.negativeListener = listener;
			return this;
		}

		@Override
		public final android.app.AlertDialog.Builder setNegativeButton(CharSequence text, android.content.DialogInterface.OnClickListener listener) {
			return withNegativeButton(text, listener);
		}

		@Override
		public final android.app.AlertDialog.Builder setOnCancelListener(android.content.DialogInterface.OnCancelListener listener) {
			return withCancelListener(listener);
		}

		@Override
		public final android.app.AlertDialog.Builder setOnItemSelectedListener(android.widget.AdapterView.OnItemSelectedListener listener) {
			params.itemSelectedListener = listener;
			return this;
		}

		@Override
		public final android.app.AlertDialog.Builder setOnKeyListener(android.content.DialogInterface.OnKeyListener listener) {
			params.keyListener = listener;
			return this;
		}

		@Override
		public final android.app.AlertDialog.Builder setPositiveButton(int textId, android.content.DialogInterface.OnClickListener listener) {
			params.positiveText = params.context.getText(textId);
			params.positiveListener = listener;
			return this;
		}

		@Override
		public final android.app.AlertDialog.Builder setPositiveButton(CharSequence text, android.content.DialogInterface.OnClickListener listener) {
			return withPositiveButton(text, listener);
		}

		@Override
		public final android.app.AlertDialog.Builder setSingleChoiceItems(int itemsId, int checkedItem, android.content.DialogInterface.OnClickListener listener) {
			params.items = params.context.getResources().getTextArray(itemsId);
			params.itemClickListener = listener;
			params.checkedItem = checkedItem;
			params.closeOnItemClick = true;
			return this;
		}

		@Override
		public final android.app.AlertDialog.Builder setSingleChoiceItems(Cursor cursor, int checkedItem, String tag, android.content.DialogInterface.OnClickListener listener) {
			params.cursor = cursor;
			params.itemClickListener = listener;
			params.checkedItem = checkedItem;
			params.tag = tag;
			params.closeOnItemClick = true;
			return this;
		}

		@Override
		public final android.app.AlertDialog.Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem, android.content.DialogInterface.OnClickListener listener) {
			return withSingleChoiceAdapter(adapter, checkedItem, listener);
		}

		@Override
		public final android.app.AlertDialog.Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, android.content.DialogInterface.OnClickListener listener) {
			return withSingleChoiceItems(items, checkedItem, listener);
		}

		@Override
		public final android.app.AlertDialog.Builder setTitle(int titleId) {
			params.title = params.context.getText(titleId);
			return this;
		}

		@Override
		public final android.app.AlertDialog.Builder setTitle(CharSequence title) {
			return withTitle(title);
		}

		@Override
		public final android.app.AlertDialog.Builder setView(View view) {
			return withView(view);
		}

	}

// 以下为AlertDailog方法
	@Override
	public final Button getButton(int whichButton) {
		// Button lookup goes to the controller, which holds the buttons registered through
		// setButton and through the builder.
		return alertController.getButton(whichButton);
	}

	@Override
	public final ListView getListView() {
		return alertController.getListView();
	}

	@Override
	public final void setTitle(CharSequence title) {
		// The superclass call keeps the platform dialog's own title in step with the controller's.
		super.setTitle(title);
		alertController.setTitle(title);
	}

	@Override
	public final void setCustomTitle(View customTitleView) {
		alertController.setCustomTitle(customTitleView);
	}

	@Override
	public final void setMessage(CharSequence message) {
		alertController.setMessage(message);
	}

	@Override
	public final void setView(View view) {
		alertController.setCustomView(view);
	}

	@Override
	public final void setView(View view, int viewSpacingLeft, int viewSpacingTop, int viewSpacingRight, int viewSpacingBottom) {
		alertController.setCustomViewPadded(view, viewSpacingLeft, viewSpacingTop, viewSpacingRight, viewSpacingBottom);
	}

	@Override
	public final void setButton(int whichButton, CharSequence text, Message msg) {
		// Passes the Message in place of a listener, so the controller receives null for the
		// listener.
		alertController.setButton(whichButton, text, null, msg);
	}

	@Override
	public final void setButton(int whichButton, CharSequence text, android.content.DialogInterface.OnClickListener listener) {
		alertController.setButton(whichButton, text, listener, null);
	}

	@Override
	@Deprecated
	public final void setButton(CharSequence text, Message msg) {
		// The deprecated forms map to -1, -2 and -3, which are BUTTON_POSITIVE, BUTTON_NEGATIVE
		// and BUTTON_NEUTRAL.
		setButton(-1, text, msg);
	}

	@Override
	@Deprecated
	public final void setButton2(CharSequence text, Message msg) {
		setButton(-2, text, msg);
	}

	@Override
	@Deprecated
	public final void setButton3(CharSequence text, Message msg) {
		setButton(-3, text, msg);
	}

	@Override
	@Deprecated
	public final void setButton(CharSequence text, android.content.DialogInterface.OnClickListener listener) {
		setButton(-1, text, listener);
	}

	@Override
	@Deprecated
	public final void setButton2(CharSequence text, android.content.DialogInterface.OnClickListener listener) {
		setButton(-2, text, listener);
	}

	@Override
	@Deprecated
	public final void setButton3(CharSequence text, android.content.DialogInterface.OnClickListener listener) {
		setButton(-3, text, listener);
	}

	@Override
	public final void setIcon(int resId) {
		alertController.setIconId(resId);
	}

	@Override
	public final void setIcon(Drawable icon) {
		alertController.setIconDrawable(icon);
	}

	@Override
	public final void setInverseBackgroundForced(boolean forceInverseBackground) {
		// Forwards to the same controller flag that the builder sets through
		// setInverseBackgroundForced.
		alertController.setFlag(forceInverseBackground);
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		// super.onCreate is not called, so content setup is left entirely to the controller's
		// setup().
		alertController.setup();
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// The controller sees the key first. When scrollOnKeyDown returns true, the event counts
		// as handled and the default handling is skipped.
		if (alertController.scrollOnKeyDown(event)) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		// Key-up events are handled in the same order.
		if (alertController.scrollOnKeyUp(event)) {
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	protected CustomAlertDialog(Context context) {
		// The byte argument only selects the private overload; its value is not read.
		this(context, (byte) 0);
	}

	private CustomAlertDialog(Context context, byte b) {
		super(context, R.style.My_Theme_Dialog_Alert);
		// The controller needs the window, which exists once the superclass constructor has run
		// with the dialog theme.
		alertController = new CustomAlertController(context, this, getWindow());
	}

}
