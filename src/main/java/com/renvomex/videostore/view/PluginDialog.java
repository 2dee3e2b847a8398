/*
 * Builds and hosts an alert dialog whose layout, buttons, list and key handling are done by a
 * PluginAlertController. The builder records every setting in its own AlertParams. create() then
 * copies these onto the controller of a new dialog in a fixed order: title area, message, buttons,
 * list, body view, style flags, and finally the cancel and key listeners. The dialog's own setters
 * and key handlers forward to that same controller, and onCreate asks it to build the window
 * content. Callers therefore configure through the builder, call create() or show(), and may keep
 * adjusting through the dialog's setters afterwards.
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

public final class PluginDialog extends AlertDialog implements DialogInterface {
    /**
     * Settings go into params rather than into the base builder. create() reads only params, so a
     * base setter that is not overridden here has no effect on the dialog it builds.
     */
    public static final class PluginDialogBuilder extends Builder {

        /**
         * Shared by all setters and by create(). create() only reads it, so repeated calls build
         * dialogs from the same settings.
         */
        private final PluginAlertController.AlertParams params;

        public PluginDialogBuilder(Context context) {
            super(context);
            this.params = new PluginAlertController.AlertParams(context);
        }

        /**
         * Sets fullWidth, which create() copies to the controller's wideLayout.
         */
        public final PluginDialogBuilder setFullScreen() {
            this.params.fullWidth = true;
            return this;
        }
        
        @Override
        public final AlertDialog create() {
            // Each call makes a new dialog with its own controller. The controller exists once the
            // constructor returns, so the settings below can be applied before the dialog is ever
            // shown.
            final PluginDialog dialog = new PluginDialog(this.params.context);
            PluginAlertController.AlertParams p = this.params;
            PluginAlertController c = dialog.controller;
            // A custom title view replaces the whole title area, so title text and both kinds of
            // icon are then ignored.
            if (p.view != null) {
                c.setCustomTitle(p.view);
            } else {
                if (p.title != null) {
                    c.setTitle(p.title);
                }
                if (p.icon != null) {
                    c.setIconDrawable(p.icon);
                }
                // A negative iconId is skipped. When both a drawable and an id are set, the
                // drawable is applied first and the id second.
                if (p.iconId >= 0) {
                    c.setIconId(p.iconId);
                }
            }
            if (p.message != null) {
                c.setMessage(p.message);
            }
            // -1 and -2 are the positive and negative button constants of DialogInterface. Each
            // button gets its listener with no Message, and no neutral button is set here.
            if (p.positiveButtonText != null) {
                c.setButton(-1, p.positiveButtonText, p.positiveButtonListener, null);
            }
            if (p.negativeButtonText != null) {
                c.setButton(-2, p.negativeButtonText, p.negativeButtonListener, null);
            }
            if (p.reverseBackground) {
                c.setInverseBackgroundForced(true);
            }
            // A list is built when any one of items, cursor or adapter is set.
            if (!(p.items == null && p.cursor == null && p.adapter == null)) {
                // The layout is inflated without a parent, and the cast requires its root view to
                // be a RecycleListView.
                PluginAlertController.RecycleListView listView = (PluginAlertController.RecycleListView) p.inflater
                        .inflate(R.layout.custom_dialog_single_listview, null);
                // Single-choice lists (dismissOnItemClick) use the single-choice row layout; plain
                // lists use the platform item layout. The cursor wins over the adapter, and the
                // adapter wins over items. The cursor adapter shows the column stored in tag.
                int itemLayout = p.dismissOnItemClick ? R.layout.custom_dialog_singlechoice
                        : android.R.layout.select_dialog_item;
                c.listAdapter = p.cursor == null ? p.adapter != null ? p.adapter
                        : new ArrayAdapter<CharSequence>(p.context, itemLayout,
                                android.R.id.text1, p.items)
                        : new SimpleCursorAdapter(p.context, itemLayout, p.cursor,
                                new String[] {
                                    p.labelColumn
                                }, new int[] {
                                    android.R.id.text1
                                });
                // Example: setSingleChoiceItems(items, 2, listener) leaves items set, checkedItem
                // at 2 and dismissOnItemClick true. The list then gets an ArrayAdapter over the
                // single-choice row layout and single choice mode, and the controller receives 2.
                c.checkedItem = p.checkedItem;
                if (p.itemClickListener != null) {
                    // Item clicks go through AlertParamsItemClickListener, which receives both the
                    // params and this controller. Without a listener the list gets no click
                    // handler at all.
                    listView.setOnItemClickListener(new AlertParamsItemClickListener(p, c));
                }
                if (p.onItemSelectedListener != null) {
                    listView.setOnItemSelectedListener(p.onItemSelectedListener);
                }
                if (p.dismissOnItemClick) {
                    // 1 is ListView.CHOICE_MODE_SINGLE.
                    listView.setChoiceMode(1);
                }
                listView.recycleEnabled = p.cancelable;
                c.listView = listView;
            }
            // customTitleView holds the view passed to setCustomView or setView and goes to the
            // controller's body, not its title. checkable2 picks the variant with explicit
            // spacing, and setCustomView clears it.
            if (p.customTitleView != null) {
                if (p.checkable2) {
                    c.setViewWithPadding(p.customTitleView, p.viewSpacingLeft,
                            p.viewSpacingTop, p.viewSpacingRight, p.viewSpacingBottom);
                } else {
                    c.setView(p.customTitleView);
                }
            }
            // These flags are copied only when true, so otherwise the controller keeps its own
            // defaults.
            if (p.reversed) {
                c.buttonStyleCustom = p.reversed;
            }
            if (p.fullWidth) {
                c.wideLayout = p.fullWidth;
            }
            // setCancelable stores its flag in useRecycleList. The cancel listener is set even
            // when it is null, while the key listener is set only when present.
            dialog.setCancelable(params.useRecycleList);
            dialog.setOnCancelListener(params.cancelListener);
            if (params.keyListener != null) {
                dialog.setOnKeyListener(params.keyListener);
            }
            return dialog;
        }

        /**
         * Each list setter overwrites only its own source, so an earlier items, cursor or adapter
         * stays set and the precedence in create() decides which one is shown.
         */
        @Override
        public final AlertDialog.Builder setAdapter(final ListAdapter adapter,
                final DialogInterface.OnClickListener listener) {
            this.params.adapter = adapter;
            this.params.itemClickListener = listener;
            return this;
        }

        @Override
        public final AlertDialog.Builder setCancelable(boolean cancelable) {
            this.params.useRecycleList = cancelable;
            return this;
        }

        /**
         * The column names the cursor field that SimpleCursorAdapter shows in each row.
         */
        @Override
        public final AlertDialog.Builder setCursor(final Cursor cursor,
                final DialogInterface.OnClickListener listener,
                String column) {
            this.params.cursor = cursor;
            this.params.labelColumn = column;
            this.params.itemClickListener = listener;
            return this;
        }

        @Override
        public final AlertDialog.Builder setCustomTitle(View customTitleView) {
            this.params.view = customTitleView;
            return this;
        }

        /**
         * Not an override; setView(View) delegates here. Clearing checkable2 makes create() use
         * the plain setView path with no spacing.
         */
        public final PluginDialogBuilder setCustomView(View view) {
            this.params.customTitleView = view;
            this.params.checkable2 = false;
            return this;
        }

        @Override
        public final AlertDialog.Builder setIcon(int iconId) {
            this.params.iconId = iconId;
            return this;
        }

        @Override
        public final AlertDialog.Builder setIcon(Drawable icon) {
            this.params.icon = icon;
            return this;
        }

        @Override
        public final AlertDialog.Builder setInverseBackgroundForced(boolean useInverse) {
            this.params.reverseBackground = useInverse;
            return this;
        }

        /**
         * The resource array is resolved right away from the builder's context, not at create().
         */
        @Override
        public final AlertDialog.Builder setItems(int itemsId,
                DialogInterface.OnClickListener listener) {
            this.params.items = this.params.context.getResources().getTextArray(itemsId);
            this.params.itemClickListener = listener;
            return this;
        }

        @Override
        public final AlertDialog.Builder setItems(CharSequence[] items,
                DialogInterface.OnClickListener listener) {
            this.params.items = items;
            this.params.itemClickListener = listener;
            return this;
        }

        @Override
        public final AlertDialog.Builder setMessage(int messageId) {
            params.message = params.context.getText(messageId);
            return this;
        }

        @Override
        public final AlertDialog.Builder setMessage(CharSequence message) {
            params.message = message;
            return this;
        }

        @Override
        public final AlertDialog.Builder setNegativeButton(int textId,
                DialogInterface.OnClickListener listener) {
            this.params.negativeButtonText = this.params.context.getText(textId);
            this.params.negativeButtonListener = listener;
            return this;
        }

        @Override
        public final AlertDialog.Builder setNegativeButton(CharSequence text,
                DialogInterface.OnClickListener listener) {
            this.params.negativeButtonText = text;
            this.params.negativeButtonListener = listener;
            return this;
        }

        @Override
        public final AlertDialog.Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            params.cancelListener = onCancelListener;
            return this;
        }

        @Override
        public final AlertDialog.Builder setOnItemSelectedListener(
                final AdapterView.OnItemSelectedListener listener) {
            this.params.onItemSelectedListener = listener;
            return this;
        }

        @Override
        public final AlertDialog.Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
            this.params.keyListener = onKeyListener;
            return this;
        }

        @Override
        public final AlertDialog.Builder setPositiveButton(int textId,
                DialogInterface.OnClickListener listener) {
            this.params.positiveButtonText = this.params.context
                    .getText(textId);
            this.params.positiveButtonListener = listener;
            return this;
        }

        @Override
        public final AlertDialog.Builder setPositiveButton(CharSequence text,
                DialogInterface.OnClickListener listener) {
            this.params.positiveButtonText = text;
            this.params.positiveButtonListener = listener;
            return this;
        }

        /**
         * Every single-choice setter also sets dismissOnItemClick, and nothing here resets it. A
         * later plain setItems on the same builder still gets the single-choice layout.
         */
        @Override
        public final AlertDialog.Builder setSingleChoiceItems(int itemsId, int checkedItem,
                DialogInterface.OnClickListener listener) {
            this.params.items = this.params.context.getResources()
                    .getTextArray(itemsId);
            this.params.itemClickListener = listener;
            this.params.checkedItem = checkedItem;
            this.params.dismissOnItemClick = true;
            return this;
        }

        @Override
        public final AlertDialog.Builder setSingleChoiceItems(Cursor cursor, int checkedItem,
                String column,
                DialogInterface.OnClickListener listener) {
            this.params.cursor = cursor;
            this.params.itemClickListener = listener;
            this.params.checkedItem = checkedItem;
            this.params.labelColumn = column;
            this.params.dismissOnItemClick = true;
            return this;
        }

        @Override
        public final AlertDialog.Builder setSingleChoiceItems(final ListAdapter adapter,
                int checkedItem,
                final DialogInterface.OnClickListener listener) {
            this.params.adapter = adapter;
            this.params.itemClickListener = listener;
            this.params.checkedItem = checkedItem;
            this.params.dismissOnItemClick = true;
            return this;
        }

        @Override
        public final AlertDialog.Builder setSingleChoiceItems(CharSequence[] items, int checkedItem,
                final DialogInterface.OnClickListener listener) {
            this.params.items = items;
            this.params.itemClickListener = listener;
            this.params.checkedItem = checkedItem;
            this.params.dismissOnItemClick = true;
            return this;
        }

        @Override
        public final AlertDialog.Builder setTitle(int titleId) {
            params.title = params.context.getText(titleId);
            return this;
        }

        @Override
        public final AlertDialog.Builder setTitle(CharSequence title) {
            params.title = title;
            return this;
        }

        @Override
        public final AlertDialog.Builder setView(View view) {
            return setCustomView(view);
        }

        /**
         * The dialog is shown only when the context is an Activity that is not finishing.
         * Otherwise, including for any non-Activity context, it is returned unshown.
         */
        @Override
        public final AlertDialog show() {
            AlertDialog dialog = create();
            if (this.params.context instanceof Activity
                    && !((Activity) this.params.context).isFinishing()) {
                dialog.show();
            }
            return dialog;
        }
    }

    /**
     * Does the layout work for this dialog; every setter, the list view, the buttons and key
     * handling go through it.
     */
    private PluginAlertController controller;

    /**
     * The byte argument only selects the private constructor, which applies the dialog theme
     * style.
     */
    protected PluginDialog(Context context) {
        this(context, (byte) 0);
    }

    private PluginDialog(Context context, byte b) {
        super(context, R.style.My_Theme_Dialog_Alert);
        // getWindow() is usable once the superclass constructor has run, so the controller can be
        // given the window here.
        this.controller = new PluginAlertController(context, this, getWindow());
    }

    @Override
    public final Button getButton(int whichButton) {
        return this.controller.getButton(whichButton);
    }

    @Override
    public final ListView getListView() {
        return this.controller.getListView();
    }

    /**
     * Unlike the other setters, this one also updates the platform title through super.
     */
    @Override
    public final void setTitle(CharSequence title) {
        super.setTitle(title);
        this.controller.setTitle(title);
    }

    @Override
    public final void setCustomTitle(View customTitleView) {
        this.controller.setCustomTitle(customTitleView);
    }

    @Override
    public final void setMessage(CharSequence message) {
        this.controller.setMessage(message);
    }

    @Override
    public final void setView(View view) {
        this.controller.setView(view);
    }

    @Override
    public final void setView(View view, int viewSpacingLeft, int viewSpacingTop,
            int viewSpacingRight, int viewSpacingBottom) {
        this.controller.setViewWithPadding(view, viewSpacingLeft, viewSpacingTop, viewSpacingRight,
                viewSpacingBottom);
    }

    @Override
    public final void setButton(int whichButton, CharSequence text, Message msg) {
        this.controller.setButton(whichButton, text, null, msg);
    }

    @Override
    public final void setButton(int whichButton, CharSequence text,
            DialogInterface.OnClickListener listener) {
        this.controller.setButton(whichButton, text, listener, null);
    }

    /**
     * The deprecated overloads map BUTTON1, BUTTON2 and BUTTON3 onto the positive, negative and
     * neutral constants they equal, then use the two-argument forms.
     */
    @Override
    @Deprecated
    public final void setButton(CharSequence text, Message msg) {
        setButton(BUTTON1, text, msg);
    }

    @Override
    @Deprecated
    public final void setButton2(CharSequence text, Message msg) {
        setButton(BUTTON2, text, msg);
    }

    @Override
    @Deprecated
    public final void setButton3(CharSequence text, Message msg) {
        setButton(BUTTON3, text, msg);
    }

    @Override
    @Deprecated
    public final void setButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON1, text, listener);
    }

    @Override
    @Deprecated
    public final void setButton2(CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON2, text, listener);
    }

    @Override
    @Deprecated
    public final void setButton3(CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON3, text, listener);
    }

    @Override
    public final void setIcon(int resId) {
        this.controller.setIconId(resId);
    }

    @Override
    public final void setIcon(Drawable icon) {
        this.controller.setIconDrawable(icon);
    }

    @Override
    public final void setInverseBackgroundForced(boolean forceInverseBackground) {
        this.controller.setInverseBackgroundForced(forceInverseBackground);
    }

    /**
     * The superclass onCreate is not called, so the window content comes only from the
     * controller's setupContent.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        this.controller.setupContent();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // The controller sees key-down events first. A true result consumes the event; otherwise
        // the platform handling runs.
        return this.controller.handleKeyEvent(event) ? true : super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key-up goes to the controller's shortcut handling first, with the same fallback to the
        // platform.
        return this.controller.handleKeyShortcut(event) ? true : super.onKeyUp(keyCode, event);
    }
}
