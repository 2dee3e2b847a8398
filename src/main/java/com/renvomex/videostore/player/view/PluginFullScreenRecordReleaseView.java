/*
 * Runs the full-screen panel where a recorded clip is described, tagged and published.
 * bindPhotoInfo sizes and fills the cover and, unless asked to keep state, clears the text and
 * tags and requests the tag list. Either the response or the error listener then rebuilds
 * tagFlowLayout with toggle views that add entries to selectedTags and remove them, up to three.
 * The description view opens a shared inline editor, and that editor's OK button writes the
 * trimmed text back to whichever view opened it. Release fills photoInfo from the logged-in
 * platform, if any, before publish saves it and shows a success dialog.
 */
package com.renvomex.videostore.player.view;

import com.renvomex.videostore.view.CustomFramelayout;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.d;
import com.renvomex.videostore.R;
import com.renvomex.videostore.utils.RequestManager;
import com.renvomex.videostore.utils.SokuApi;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.db.PhotoEditHelper;
import com.renvomex.videostore.entity.CheckableOption;
import com.renvomex.videostore.fragment.MeFragment;
import com.renvomex.videostore.home.HomeActivity;
import com.renvomex.videostore.photoedit.PhotoEditUtil;
import com.renvomex.videostore.photoedit.PhotoInfo;
import com.renvomex.videostore.player.plugin.FullScreenPlayOverlay;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.view.FlowLayout;
import com.renvomex.videostore.view.PluginDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PluginFullScreenRecordReleaseView extends CustomFramelayout implements View.OnClickListener {

    private TextView cancelButton;
    private TextView releaseButton;
    private RelativeLayout descLayout;
    /**
     * Read by the counter watcher and by publish, which copies its text into
     * photoInfo.mIntroduction.
     */
    TextView descText;
    TextView textNumText;
    private ImageView coverImage;
    private FlowLayout tagFlowLayout;
    
    private View editInputView;
    private EditText editInputEdit;
    private ImageView editInputClose;
    private TextView editInputOk;
    private InputMethodManager inputMethodManager;
    
    /**
     * Stays null until setPlugin is called. The cancel, cover and over-length editor paths and the
     * success dialog's buttons all call into it, so setPlugin must run before any of them.
     */
    FullScreenPlayOverlay playerPlugin = null;

    /**
     * Filled by tagListListener and keyed by each tag's name with a "#" prefix. Tag clicks in the
     * response path look the displayed text up here to find the option to select.
     */
    HashMap<String, CheckableOption> allTags = new HashMap<String, CheckableOption>();
    /**
     * Holds the tags that publish sends. Click handlers only add a tag while fewer than three are
     * held, but tags that arrive already checked are added without that limit.
     */
    HashMap<String, CheckableOption> selectedTags = new HashMap<String, CheckableOption>();

    private PhotoInfo photoInfo;
    
    private TextView tagClearText;
    /**
     * Kept so the success dialog's return button can dismiss the dialog that publish created.
     */
    AlertDialog dialog;
    
    public PluginFullScreenRecordReleaseView(Context context) {
        super(context);
        initViews();
    }

    public PluginFullScreenRecordReleaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
    
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.plugin_fullscreen_record_release_view, this, true);
        cancelButton = (TextView) view.findViewById(R.id.tv_cancel);
        releaseButton = (TextView) view.findViewById(R.id.tv_release);
        descLayout = (RelativeLayout) view.findViewById(R.id.rl_desc);
        descText = (TextView) view.findViewById(R.id.tv_desc);
        textNumText = (TextView) view.findViewById(R.id.tv_text_num);
        coverImage = (ImageView) view.findViewById(R.id.iv_cover);
        tagFlowLayout = (FlowLayout) view.findViewById(R.id.fl_release);
        
        editInputView = view.findViewById(R.id.record_release_edit_input);
        editInputEdit = (EditText) view.findViewById(R.id.record_release_edit_input_text_edittext);
        editInputClose = (ImageView) view.findViewById(R.id.record_release_edit_input_text_close);
        editInputOk = (TextView) view.findViewById(R.id.record_release_edit_input_text_ok);
        
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        
        // The counter shows the current length against 30, for example "12/30" after twelve
        // characters. The 30 limit itself is enforced only by the editor's OK handler, not here.
        descText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textNumText.setText(descText.length() + "/30");
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        cancelButton.setOnClickListener(this);
        releaseButton.setOnClickListener(this);
        descText.setOnClickListener(this);
        coverImage.setOnClickListener(this);
        // Tapping the editor overlay outside its controls closes it without applying the text.
        editInputView.setOnClickListener(this);
        editInputClose.setOnClickListener(this);
        editInputOk.setOnClickListener(this);
    }

    public void setPlugin(FullScreenPlayOverlay overlayPlugin) {
        this.playerPlugin = overlayPlugin;
    }

    /**
     * A null photoInfo keeps the previously bound one and leaves the cover alone. transplantOrStay
     * false clears the description, allTags, selectedTags and the tag views.
     */
    public void bindPhotoInfo(PhotoInfo photoInfo, boolean transplantOrStay) {
        if (photoInfo != null) {
            this.photoInfo = photoInfo;
            
            // The cover is a third of the screen height tall and 16:9 wide, with integer division
            // at each step. For a 1080 px screen the height is 360 and the width is 360*16/9 =
            // 640.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();  
            layoutParams.height = CommonUtil.getScreenHeight(getContext()) / 3;
            layoutParams.width = CommonUtil.getScreenHeight(getContext()) / 3 * 16 / 9;
            coverImage.setLayoutParams(layoutParams); 
            
            // The description area gets the same third-of-screen height so that it lines up with
            // the cover.
            RelativeLayout.LayoutParams descLayoutParams = (RelativeLayout.LayoutParams) descLayout.getLayoutParams();  
            descLayoutParams.height = CommonUtil.getScreenHeight(getContext()) / 3;
            descLayout.setLayoutParams(descLayoutParams); 
            
            // The cover bitmap is read from gifCacheDir/<fileName>/<gifShowImage> of the new
            // photoInfo.
            Bitmap bp = PhotoEditUtil.loadBitmap(PhotoEditUtil.gifCacheDir + File.separator + photoInfo.getFileName()
                    + File.separator + photoInfo.getGifShowImage());
            coverImage.setImageBitmap(bp);
        }
        
        // When transplantOrStay is true, the existing description, tags and tag views are kept and
        // no request is sent.
        if (!transplantOrStay) {
            descText.setText("");
            allTags.clear();
            selectedTags.clear();
            if (tagFlowLayout != null && tagFlowLayout.getChildCount() > 0) {
                tagFlowLayout.removeAllViews();
            }
            // The result goes to tagListListener on success or to errorListener on failure. Both
            // of them clear and repopulate tagFlowLayout.
            RequestManager.getInstance().addToQueue(new d(SokuApi.tagListUrl(), tagListListener, errorListener, (byte) 0));
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id. Each tag view gets its own listener in the tag
        // builders below instead of this one.
        switch (view.getId()) {
        case R.id.tv_cancel:
            com.umeng.analytics.b.a(getContext(), "edit_back");
            playerPlugin.resetToPlayback();
            break;
        case R.id.tv_release:
            com.umeng.analytics.b.a(getContext(), "edit_publish");
            // When a platform is logged in, its id and its user id, name and icon are copied into
            // photoInfo, which is marked non-anonymous with add source 1. Otherwise photoInfo
            // keeps whatever author fields it already had, and both branches publish.
            Platform platform = MeFragment.getLoggedPlatform();
            if (platform != null) {
                
                photoInfo.mPlatform = platform.getId();
                photoInfo.mAnonymous = 0;
                photoInfo.mAddSource = 1;
                photoInfo.mUID = platform.getDb().getUserId();
                photoInfo.mNickname = platform.getDb().getUserName();
                photoInfo.mAvatar = platform.getDb().getUserIcon();
                
                publish();
            } else {
                publish();
            }
            break;
        case R.id.tv_desc:
            com.umeng.analytics.b.a(getContext(), "edit_title");
            showEditInput(view);
            break;
        case R.id.iv_cover:
            com.umeng.analytics.b.a(getContext(), "edit_cover");
            playerPlugin.showRecordCover(photoInfo);
            break;
        case R.id.tv_record_release_tag:
            if (this.selectedTags.size() == 3) {
                Toast.makeText(getContext(), "产品汪：最多只能选三个标签呦", Toast.LENGTH_LONG).show();
            } else {
                com.umeng.analytics.b.a(getContext(), "edit_tag_add");
                showEditInput(view);
            }
            break;
        case R.id.iv_record_release_tag_close:
            tagClearText.setText("");
            break;
        case R.id.record_release_edit_input_text_close:
            hideEditInput();
            break;
        // The editor is hidden first, and then the trimmed text goes to the TextView that
        // showEditInput stored as the EditText's tag. The description accepts up to 30 characters
        // and other targets up to 10. Longer input shows a toast and leaves the target unchanged,
        // so 31 characters keeps the old description.
        case R.id.record_release_edit_input_text_ok:
            hideEditInput();
            String content = editInputEdit.getText().toString().trim();
            TextView targetView = (TextView) editInputEdit.getTag();
            if (targetView.getId() == R.id.tv_desc) {
                if (content.length() <= 30) {
                    targetView.setText(content);
                } else {
                    playerPlugin.getActivity().showToast((CharSequence) "字数不能超过30个");
                }
            } else {
                if (content.length() <= 10) {
                    targetView.setText(content);
                } else {
                    playerPlugin.getActivity().showToast((CharSequence) "字数不能超过10个");
                }
            }
            // The editor is cleared whether the text was accepted or rejected.
            editInputEdit.setText("");
            break;
        case R.id.record_release_edit_input:
            hideEditInput();
            break;
        default:
            break;
        }
    }
    
    /**
     * Copies the current description and selected tags into photoInfo, saves it as uploaded,
     * publishes it by file name and shows a full-screen success dialog.
     */
    private void publish() {
        photoInfo.mIntroduction = descText.getText().toString();

        JSONArray array = new JSONArray();
        // Tags are written in HashMap iteration order, not in the order they were selected.
        Set<Map.Entry<String, CheckableOption>> entries = selectedTags.entrySet();
        for (Map.Entry<String, CheckableOption> entry : entries) {
            JSONObject tagJson = new JSONObject();
            tagJson.put("id", entry.getValue().itemId);
            String tagName = entry.getValue().name;
            // Everything up to and including the first "#" is dropped, so "#funny" is sent as
            // "funny". Names without "#" are sent unchanged.
            if (tagName.contains("#")) {
                tagName = tagName.substring(tagName.indexOf("#") + 1);
            }
            tagJson.put("name", tagName);
            array.add(tagJson);
        }
        photoInfo.mTagInfo = array.toJSONString();
        
        // The record is marked as uploaded and stamped with the current time in milliseconds
        // before the database update, so the stored row carries both values.
        photoInfo.setIsUpload(1);
        photoInfo.setPublishTime(System.currentTimeMillis());
        PhotoEditHelper.updatePhoto(photoInfo);
        
        PhotoEditUtil.publishPhoto(photoInfo.getFileName());

        com.umeng.analytics.b.a(getContext(), "edit_publish_sucess");
        
        View view = LayoutInflater.from(SokuApp.appContext).inflate(R.layout.view_release_success, null);
        TextView goTenscendsText = (TextView) view.findViewById(R.id.tv_go_tenscends);
        TextView returnText = (TextView) view.findViewById(R.id.tv_return);
        
        // Opens HomeActivity with go10Seconds set to true. This button does not dismiss the dialog
        // itself.
        goTenscendsText.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(playerPlugin.getActivity(), HomeActivity.class);
                intent.putExtra("go10Seconds", true);
                playerPlugin.getActivity().startActivity(intent);
            }
        });
        
        // Closes the dialog if it is still showing and returns the overlay to playback.
        returnText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                
                playerPlugin.resetToPlayback();
            }
        });
        
        dialog = new PluginDialog.PluginDialogBuilder(getContext()).setCustomView(view).setFullScreen().show();
    }
    
    /**
     * Does nothing while the editor is already visible, so a second tap keeps the current target.
     * Otherwise it preloads the tapped view's text, remembers that view as the EditText's tag for
     * the OK handler, focuses the field and toggles the soft keyboard.
     */
    private void showEditInput(View view) {
        if (editInputView.getVisibility() == View.GONE) {
            editInputView.setVisibility(View.VISIBLE);
            String text = ((TextView)view).getText().toString();
            editInputEdit.setText(text);
            editInputEdit.setCursorVisible(true);
            editInputEdit.setTag(view);
            
            editInputEdit.requestFocus();
            inputMethodManager.toggleSoftInput(0,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    /**
     * Hides the keyboard using the EditText's window token before hiding the overlay. It does
     * nothing when the editor is already gone.
     */
    private void hideEditInput() {
        if (editInputView.getVisibility() == View.VISIBLE) {
            inputMethodManager.hideSoftInputFromWindow(editInputEdit.getWindowToken(), 0);
            editInputView.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the tag-list reply. A null reply, or one missing "code" or "data", is ignored, and
     * only code 1 is processed.
     */
    private Response.Listener<JSONObject> tagListListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            DebugLog.logError("dingding", "response=" + (response == null ? null : response.toJSONString()));
            
            if (response == null || !response.containsKey("code") || !response.containsKey("data")) {
                return;
            }
            
            if (response.getIntValue("code") == 1) {
                JSONObject dataObject = response.getJSONObject("data");
                JSONArray dataArray = dataObject.getJSONArray("tagList");
                int openStatus = dataObject.getIntValue("openStatus");
                
                // Each server tag is renamed with a "#" prefix and stored under that name, so a
                // later tag with the same name replaces an earlier one in allTags.
                for (int index = 0; index < dataArray.size(); index++) {
                    JSONObject tagObject = dataArray.getJSONObject(index);
                    CheckableOption tag = CheckableOption.fromJson(tagObject);
                    tag.name = "#" + tag.name;
                    allTags.put(tag.name, tag);
                }
                
                // tags is the same map as allTags, so the defaults added below also land in
                // allTags. That lets the click lookup by text find them.
                HashMap<String, CheckableOption> tags = allTags;
                if (tagFlowLayout != null && tagFlowLayout.getChildCount() > 0) {
                    tagFlowLayout.removeAllViews();
                }
                
                // Show default tags when none were loaded
                if (tags == null || tags.size() <= 0) {
                    CheckableOption one = new CheckableOption(-1L, "#男人都爱看");
                    CheckableOption two = new CheckableOption(-1L, "#看完不笑你打我");
                    CheckableOption three = new CheckableOption(-1L, "#高颜值");
                    CheckableOption four = new CheckableOption(-1L, "#萌哭了");
                    CheckableOption five = new CheckableOption(-1L, "#当时我就震惊了");
                    if (tags == null) {
                        tags = new HashMap<String, CheckableOption>(8);
                    }
                    tags.put(one.name, one);
                    tags.put(two.name, two);
                    tags.put(three.name, three);
                    tags.put(four.name, four);
                    tags.put(five.name, five);
                }
                
                Set<Map.Entry<String, CheckableOption>> entries = tags.entrySet();
                for (Map.Entry<String, CheckableOption> entry : entries) {
                    // One tag view is inflated per entry. Entries already checked start selected
                    // and enter selectedTags.
                    final CheckableOption of = entry.getValue();
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    final View tagView = inflater.inflate(R.layout.plugin_fullscreen_record_release_tag, null);
                    final TextView tagText = (TextView) tagView.findViewById(R.id.tv_record_release_tag);
                    tagText.setText(of.name);
                    if (of.checked) {
                        tagText.setSelected(of.checked);
                        selectedTags.put(of.name, of);
                    }
                    tagText.setOnClickListener(new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            // A tag that arrived checked cannot be toggled.
                            if (of.checked) {
                                return;
                            }
                            String key = tagText.getText().toString();
                            
                            // Tapping a selected tag removes it. Tapping an unselected one adds it
                            // only while fewer than three are held, so a fourth tap shows the
                            // limit toast and changes nothing.
                            if (v.isSelected()) {
                                selectedTags.remove(key);
                                v.setSelected(false);
                            } else if (selectedTags.size() < 3) {
                                com.umeng.analytics.b.a(getContext(), "edit_tag");
                                v.setSelected(true);
                                CheckableOption option = allTags.get(key);
                                selectedTags.put(key, option);
                            } else {
                                Toast.makeText(getContext(), "产品汪：最多只能选三个标签呦", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    
                    tagText.setBackgroundResource(R.drawable.btn_fullscreen_tag_bg_selector);
                    // All four margins are 0 dp, so tags sit directly next to each other in the
                    // flow layout.
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    lp.leftMargin = CommonUtil.dpToPx(getContext(), 0.0F);
                    lp.rightMargin = CommonUtil.dpToPx(getContext(), 0.0F);
                    lp.bottomMargin = CommonUtil.dpToPx(getContext(), 0.0F);
                    lp.topMargin = CommonUtil.dpToPx(getContext(), 0.0F);
                    tagView.setLayoutParams(lp);
                    
                    tagFlowLayout.addView(tagView);
                }
            }
        }
    };
    
    /**
     * Builds the tag views when the tag request fails.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            // tags starts as null, so the default block always runs and builds a fresh map of the
            // five fixed tags. That map is not stored in allTags, which is why the click handler
            // here puts of directly instead of looking it up.
            HashMap<String, CheckableOption> tags = null;
            if (tagFlowLayout != null && tagFlowLayout.getChildCount() > 0) {
                tagFlowLayout.removeAllViews();
            }
            
            // Show default tags when none were loaded
            if (tags == null || tags.size() <= 0) {
                CheckableOption one = new CheckableOption(-1L, "#男人都爱看");
                CheckableOption two = new CheckableOption(-1L, "#看完不笑你打我");
                CheckableOption three = new CheckableOption(-1L, "#高颜值");
                CheckableOption four = new CheckableOption(-1L, "#萌哭了");
                CheckableOption five = new CheckableOption(-1L, "#当时我就震惊了");
                if (tags == null) {
                    tags = new HashMap<String, CheckableOption>(8);
                }
                tags.put(one.name, one);
                tags.put(two.name, two);
                tags.put(three.name, three);
                tags.put(four.name, four);
                tags.put(five.name, five);
            }
            
            Set<Map.Entry<String, CheckableOption>> entries = tags.entrySet();
            for (Map.Entry<String, CheckableOption> entry : entries) {
                final CheckableOption of = entry.getValue();
                LayoutInflater inflater = LayoutInflater.from(getContext());
                final View tagView = inflater.inflate(R.layout.plugin_fullscreen_record_release_tag, null);
                final TextView tagText = (TextView) tagView.findViewById(R.id.tv_record_release_tag);
                tagText.setText(of.name);
                if (of.checked) {
                    tagText.setSelected(of.checked);
                    selectedTags.put(of.name, of);
                }
                tagText.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        if (of.checked) {
                            return;
                        }
                        String key = tagText.getText().toString();
                        
                        if (v.isSelected()) {
                            selectedTags.remove(key);
                            v.setSelected(false);
                        } else if (selectedTags.size() < 3) {
                            com.umeng.analytics.b.a(getContext(), "edit_tag");
                            v.setSelected(true);
                            selectedTags.put(key, of);
                        } else {
                            Toast.makeText(getContext(), "产品汪：最多只能选三个标签呦", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                
                tagText.setBackgroundResource(R.drawable.btn_fullscreen_tag_bg_selector);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.leftMargin = CommonUtil.dpToPx(getContext(), 0.0F);
                lp.rightMargin = CommonUtil.dpToPx(getContext(), 0.0F);
                lp.bottomMargin = CommonUtil.dpToPx(getContext(), 0.0F);
                lp.topMargin = CommonUtil.dpToPx(getContext(), 0.0F);
                tagView.setLayoutParams(lp);
                
                tagFlowLayout.addView(tagView);
            }
        }
    };
}
