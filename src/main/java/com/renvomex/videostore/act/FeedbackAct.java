/*
 * Collects a feedback message, which is required, and optional contact text, sends both through a
 * URL built by SokuApi.feedbackUrl on RequestManager's queue, and reports the outcome with toasts.
 * A loading dialog stays up while the request is out, and responseListener or errorListener
 * dismisses it. On success finishTask is posted to close the screen one second later. Leaving by
 * the system back key or the title back button asks for confirmation whenever the message field is
 * not empty.
 */
package com.renvomex.videostore.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.d;
import com.renvomex.videostore.R;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.SokuApi;
import com.renvomex.videostore.utils.RequestManager;
import com.renvomex.videostore.view.CustomAlertDialog;
import com.renvomex.videostore.view.LoadingDialog;

// Feedback screen - lets user send text feedback and contact info
public class FeedbackAct extends BaseAct implements View.OnClickListener {

    private EditText messageInput;
    private EditText contactInput;
    private TextView qqTextView;
    private TextView countText;
    private LoadingDialog loadingDialog;

    /**
     * Created on the UI thread, so finishTask runs there, and the same handler is used to cancel
     * it when the user leaves first.
     */
    private Handler handler = new Handler();
    /**
     * Cancels any toast still showing and then finishes, so a pending toast is cleared together
     * with the screen.
     */
    private Runnable finishTask = new Runnable() {
        public void run() {
            CommonUtil.cancelToast();
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedinstanceState) {
        super.onCreate(savedinstanceState);
        setContentView(R.layout.act_feedback);

        messageInput = (EditText) findViewById(R.id.et_message);
        contactInput = (EditText) findViewById(R.id.et_contact);
        // Character counter - updates on each keystroke
        messageInput.addTextChangedListener(new TextWatcher() {
            // The counter only labels and never truncates. At 100 characters it shows 40 remaining
            // in grey, and from 140 on it turns red with the limit message. countText is assigned
            // after this watcher is added, which works because the callback runs only on edits
            // made after onCreate.
            public final void afterTextChanged(Editable s) {
                int len = s.length();
                if (len >= 140) {
                    countText.setTextColor(Color.RED);
                    countText.setText("最多可以输入140个字");
                    return;
                } else {
                    countText.setText(String.format("您还可以输入%d字", (140 - len)));
                    countText.setTextColor(getResources().getColor(R.color.grey_light));
                }
            }
            public final void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            public final void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }
        });
        qqTextView = (TextView) findViewById(R.id.tv_input_qq);
        countText = (TextView) findViewById(R.id.tv_input_number);

        findViewById(R.id.btn_send).setOnClickListener(this);
        findViewById(R.id.ib_back).setOnClickListener(this);
        qqTextView.setOnClickListener(this);
    }

    // If user has typed something, confirm before leaving
    @Override
    public void onBackPressed() {
        // The length is checked untrimmed, so whitespace alone still brings up the discard prompt.
        if (messageInput.getText().length() > 0) {
            showDiscardDialog();
        } else {
            // Drops a pending delayed finish so it cannot fire once the activity is already
            // closing.
            handler.removeCallbacks(finishTask);
            CommonUtil.cancelToast();
            super.onBackPressed();
        }
    }

    private void showDiscardDialog() {
        // dialog is inherited, and the check keeps repeated back presses from stacking prompts.
        // The negative button finishes the screen and the positive one has no listener.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new CustomAlertDialog.CustomAlertDialogBuilder(this)
            .withMessage("您输入的内容尚未发送，返回后将不能保存")
            .withNegativeButton("确定", new DialogInterface.OnClickListener(){
                @Override
                public final void onClick(DialogInterface di, int which) {
                    finish();
                }
            })
            .withPositiveButton("取消", null)
            .show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_send:
            // Feedback requires at least a message, not just contact
            String msg = messageInput.getText().toString().trim();
            // Contact text may be empty. Only a blank trimmed message is rejected, and then
            // nothing is sent.
            if (TextUtils.isEmpty(msg)) {
                CommonUtil.showToast("请填写您的宝贵建议");
                return;
            }
            loadingDialog = new LoadingDialog(FeedbackAct.this, "反馈提交中");
            loadingDialog.show();
            // Both fields are trimmed again here and passed to SokuApi.feedbackUrl. The object
            // built with responseListener and errorListener is queued, so this click returns
            // before any reply.
            d feedbackRequest = new d(SokuApi.feedbackUrl(messageInput.getText().toString().trim(), contactInput.getText().toString().trim()), responseListener, errorListener, (byte) 0);
            RequestManager.getInstance().addToQueue(feedbackRequest);
            break;
        case R.id.ib_back:
            if (messageInput.getText().length() > 0) {
                showDiscardDialog();
            } else {
                finish();
            }
            break;
        case R.id.tv_input_qq:
            // Open QQ group page
            Uri uri = Uri.parse("http://jq.qq.com/?_wv=1027&k=ZK8ibw");
            // Opens the fixed address with ACTION_VIEW and passes this app's package name under
            // the browser application id extra.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.putExtra("com.android.browser.application_id", getPackageName());
            startActivity(intent);
            break;
        }
    }

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        // Success needs a code key whose int value is exactly 1. A missing key or any other value
        // falls through to the failure toast.
        @Override
        public final void onResponse(JSONObject response) {
            // Success - show thank you toast
            if (response.containsKey("code") && response.getIntValue("code") == 1) {
                CommonUtil.showToast("非常感谢您的反馈，我们会尽快回复");
                // Auto-close after 1 sec
                handler.removeCallbacks(finishTask);
                // Removing first means a second success response reschedules the finish instead of
                // queuing two of them.
                handler.postDelayed(finishTask, 1000);
            } else {    // Failed - show error
                CommonUtil.showToast("网络不给力");
            }
            // Both the local loading dialog and the inherited progress dialog are dismissed on
            // every outcome.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            dismissProgressDialog();
        }
    };


    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public final void onErrorResponse(VolleyError error) {
            // Network or parse failure takes the same path as a non-1 code: a toast and both
            // dialogs dismissed, and the screen stays open.
            CommonUtil.showToast("网络不给力");
            dismissProgressDialog();
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    };
}
