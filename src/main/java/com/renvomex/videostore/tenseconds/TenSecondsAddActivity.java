/*
 * Lets the user finish a recorded clip before publishing: a description, up to three tags and a
 * cover frame picked from a thumbnail strip, across which a line sweeps in step with the GIF
 * preview. onCreate reads the photo and preselected tag from the extras, queues the request to
 * tagListUrl and builds the strip in setupGifFrames; either tag callback then adds chips through
 * addTagView. The right action-bar button confirms the cover while the picker is open and
 * publishes otherwise; publish stores photoInfo with its tags and shows a success dialog.
 */
package com.renvomex.videostore.tenseconds;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.d;
import com.renvomex.videostore.utils.SokuApi;
import com.renvomex.videostore.utils.RequestManager;
import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.act.BasePlayerAct;
import com.renvomex.videostore.db.PhotoEditHelper;
import com.renvomex.videostore.entity.CheckableOption;
import com.renvomex.videostore.fragment.MeFragment;
import com.renvomex.videostore.photoedit.CoverHorizontalView;
import com.renvomex.videostore.photoedit.PhotoEditUtil;
import com.renvomex.videostore.photoedit.PhotoInfo;
import com.renvomex.videostore.player.util.GifFileUtil;
import com.renvomex.videostore.player.view.GifLocalView;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.view.FlowLayout;
import com.renvomex.videostore.view.PluginDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TenSecondsAddActivity extends BasePlayerAct implements
		View.OnClickListener, CoverHorizontalView.CoverListener {

	static final String TAG = TenSecondsAddActivity.class.getSimpleName();

	private RelativeLayout coverLayout;
	private ImageView coverImage;
	EditText descEdit;
	private FlowLayout flowLayout;

	private ImageView actionbarLeft;
	private TextView actionbarTitle;
	private TextView actionbarRight;
	TextView textCountView;

	/**
	 * Photo being edited, read from the photo_info extra; publish fills in its fields and
	 * ReturnToCallerListener hands it back.
	 */
	PhotoInfo photoInfo;
	/**
	 * A positive tagId marks that tag as preselected and locked, and it is added as its own chip
	 * under tagName when the tag list lacks it.
	 */
	private long tagId;
	private String tagName;

	private RelativeLayout coverView;
	private GifLocalView gifView;
	/**
	 * Zero makes setupGifFrames return early and makes the cover callbacks do nothing.
	 */
	private int frameCount; // cover frames count
	private List<Bitmap> frameBitmaps; // cover frames
	private CoverHorizontalView coverStrip;

	/**
	 * Progress line that lineAnimator moves horizontally across the thumbnail strip from
	 * lineStartX to lineEndX.
	 */
	ImageView gifLine;
	private float lineStartX;
	private float lineEndX;
	ObjectAnimator lineAnimator;
	CoverAnimationListener animationListener;

	// tag edit begin
	private View tagInputView;
	private EditText tagInputEdit;
	private ImageView tagInputClose;
	private TextView tagInputOk;
	private InputMethodManager inputMethodManager;
	// tag edit end

	AlertDialog successDialog;

	/**
	 * Every tag chip known, keyed by its display name with the leading #; selectedTags holds the
	 * chosen subset under the same keys and is what publish sends.
	 */
	private HashMap<String, CheckableOption> allTags = new HashMap<String, CheckableOption>();
	private HashMap<String, CheckableOption> selectedTags = new HashMap<String, CheckableOption>();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_ten_seconds_add);

		actionbarLeft = (ImageView) findViewById(R.id.actionbar_left);
		actionbarTitle = (TextView) findViewById(R.id.actionbar_title);
		actionbarRight = (TextView) findViewById(R.id.actionbar_right);
		coverLayout = (RelativeLayout) findViewById(R.id.rl_cover);
		coverImage = (ImageView) findViewById(R.id.iv_cover);
		descEdit = (EditText) findViewById(R.id.et_desc);
		textCountView = (TextView) findViewById(R.id.tv_text_num);
		flowLayout = (FlowLayout) findViewById(R.id.flowlayout);

		gifView = (GifLocalView) findViewById(R.id.gif_local_view);
		coverStrip = (CoverHorizontalView) findViewById(R.id.item_gif_horizontal_view);
		gifLine = (ImageView) findViewById(R.id.item_gif_horizontal_line);
		coverView = (RelativeLayout) findViewById(R.id.rl_cover_view);
		coverStrip.setOnCoverListener(this);

		// tag edit begin
		tagInputView = findViewById(R.id.tag_edit_input);
		tagInputEdit = (EditText) findViewById(R.id.record_release_edit_input_text_edittext);
		tagInputClose = (ImageView) findViewById(R.id.record_release_edit_input_text_close);
		tagInputOk = (TextView) findViewById(R.id.record_release_edit_input_text_ok);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// tag edit end

		actionbarLeft.setOnClickListener(this);
		actionbarRight.setOnClickListener(this);
		coverLayout.setOnClickListener(this);

		// tag edit begin
		tagInputView.setOnClickListener(this);
		tagInputClose.setOnClickListener(this);
		tagInputOk.setOnClickListener(this);
		// tag edit end

		descEdit.setOnClickListener(this);
		descEdit.addTextChangedListener(new TagTextWatcher(this));

		// The starting intent is expected to carry extras with photo_info, tag_id and tag_name.
		Bundle bundle = getIntent().getExtras();
		photoInfo = bundle.getParcelable("photo_info");
		tagId = bundle.getLong("tag_id");
		tagName = bundle.getString("tag_name");
		// The request is queued before the views below are set up; its callbacks run later and add
		// chips into flowLayout.
		RequestManager.getInstance().addToQueue(new d(SokuApi.tagListUrl(), tagListCallback, tagListErrorCallback, (byte) 0));
		if (photoInfo != null) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coverLayout
					.getLayoutParams();
			// Cover thumbnail is half the screen width at 16:9 with integer division; a 1080 px
			// screen gives 540 by 303.
			params.height = CommonUtil.getScreenWidth(this) / 2 * 9 / 16;
			params.width = CommonUtil.getScreenWidth(this) / 2;
			coverLayout.setLayoutParams(params);

			showCover();

			// Must be set before setupGifFrames runs, since that method returns early on zero.
			frameCount = GifFileUtil.countFramesInPhotoDir(photoInfo
					.getFileName());
		}

		if (frameBitmaps == null) {
			frameBitmaps = new ArrayList<Bitmap>();
		}

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gifView
				.getLayoutParams();
		// Preview fills the screen width less 30 dp of margin, at 16:9.
		params.width = CommonUtil.getScreenWidth(SokuApp.appContext)
				- CommonUtil.dpToPx(this, 30);
		params.height = params.width * 9 / 16;
		gifView.setLayoutParams(params);

		gifView.bindPhoto(photoInfo, params.width);
		gifView.lockPreview();
		// This listener drives lineAnimator and animationListener, which setupGifFrames creates
		// just after.
		gifView.setGifListener(new GifSyncListener(this));
		
		setupGifFrames();
	}

	/**
	 * Loads the cover from gifCacheDir/fileName/gifShowImage, so it shows the frame last stored by
	 * onCoverSelected.
	 */
	private void showCover() {
		coverImage.setImageBitmap(PhotoEditUtil
				.loadBitmap(PhotoEditUtil.gifCacheDir + File.separator
						+ photoInfo.getFileName() + File.separator
						+ photoInfo.getGifShowImage()));
	}


	/**
	 * Inflates one tag chip into flowLayout. A checked option, the preselected tag, is shown
	 * selected, counted in selectedTags and cannot be toggled; other chips toggle on click.
	 */
	private void addTagView(final CheckableOption tag) {
		View recordTagView = LayoutInflater.from(this).inflate(
				R.layout.record_release_tag, null);
		final TextView tagText = (TextView) recordTagView
				.findViewById(R.id.tv_record_release_tag);
		if (tag.checked) {
			tagText.setSelected(tag.checked);
			selectedTags.put(tag.name, tag);
			tagText.setTextColor(getResources().getColor(R.color.white));
		}
		tagText.setText(tag.name);
		tagText.setBackgroundResource(R.drawable.btn_tag_bg_selector);
		tagText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tag.checked) {
					return;
				}
				// The key is the chip text, the same display name used in allTags, so deselecting
				// removes the right entry.
				String key = tagText.getText().toString();
				if (v.isSelected()) {
					selectedTags.remove(key);
					v.setSelected(false);
					tagText.setTextColor(getResources().getColor(
							R.color.black_2));
				} else {
					// The limit of three includes the locked preselected tag, which addTagView
					// already put into selectedTags.
					if (selectedTags.size() < 3) {
						com.umeng.analytics.b.a(TenSecondsAddActivity.this, "edit_tag");
						v.setSelected(true);
						selectedTags.put(key, allTags.get(key));
						tagText.setTextColor(getResources().getColor(
								R.color.white));
					} else {
						showToast("产品汪：最多只能选三个标签呦");
					}
				}
			}
		});

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = CommonUtil.dpToPx(this, 0);
		params.rightMargin = CommonUtil.dpToPx(this, 0);
		params.bottomMargin = CommonUtil.dpToPx(this, 0);
		params.topMargin = CommonUtil.dpToPx(this, 0);

		recordTagView.setLayoutParams(params);

		flowLayout.addView(recordTagView);
	}

	private Response.Listener<JSONObject> tagListCallback = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			DebugLog.logError("tagtrace", "response=" + (response == null ? null : response.toJSONString()));
			// Responses without both code and data keys are dropped; only code 1 is processed.
			if (response == null || !response.containsKey("code")
					|| !response.containsKey("data")) {
				return;
			}
			if (response.getIntValue("code") == 1) {
				JSONObject data = response.getJSONObject("data");
				JSONArray tagList = data.getJSONArray("tagList");
				data.getIntValue("openStatus");

				CheckableOption ceilOption;
				for (int i = 0; i < tagList.size(); i++) {
					ceilOption = CheckableOption.fromJson(tagList
							.getJSONObject(i));
					// Server names get a # prefix so keys match what chips show and what publish
					// strips off again.
					ceilOption.name = "#" + ceilOption.name;
					allTags.put(ceilOption.name, ceilOption);
				}

				HashMap<String, CheckableOption> tags = allTags;
				// With no tags from the server, five built-in tags with item id -1 are shown
				// instead.
				if (tags == null || tags.size() == 0) {
					CheckableOption co_1 = new CheckableOption(-1, "#男人都爱看");
					CheckableOption co_2 = new CheckableOption(-1, "#看完不笑你打我");
					CheckableOption co_3 = new CheckableOption(-1, "#高颜值");
					CheckableOption co_4 = new CheckableOption(-1, "#萌哭了");
					CheckableOption co_5 = new CheckableOption(-1, "#当时我就震惊了");
					if (tags == null) {
						tags = new HashMap<String, CheckableOption>(8);
					}
					tags.put(co_1.name, co_1);
					tags.put(co_2.name, co_2);
					tags.put(co_3.name, co_3);
					tags.put(co_4.name, co_4);
					tags.put(co_5.name, co_5);
				}
				boolean tagIdExists = false;
				// Only the first option whose itemId equals tagId becomes checked; chip order
				// follows HashMap iteration, not the server order.
				for (Map.Entry<String, CheckableOption> tagEntry : tags.entrySet()) {
					CheckableOption tag = tagEntry.getValue();
					if (!tagIdExists && tag.itemId == tagId) {
						tagIdExists = true;
						tag.checked = true;
					}
					addTagView(tag);
				}
				// A preselected tag missing from the list becomes an extra checked chip built from
				// the tagName extra.
				if (tagId > 0 && !tagIdExists) {
					CheckableOption tag = new CheckableOption(tagId, tagName);
					tag.checked = true;
					tags.put(tag.name, tag);
					addTagView(tag);
				}
			}
		}
	};

	/**
	 * Applies the same fallback and preselection steps as the success path to whatever allTags
	 * holds when the request fails.
	 */
	private Response.ErrorListener tagListErrorCallback = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			HashMap<String, CheckableOption> tags = allTags;
			if (tags == null || tags.size() == 0) {
				CheckableOption co_1 = new CheckableOption(-1, "#男人都爱看");
				CheckableOption co_2 = new CheckableOption(-1, "#看完不笑你打我");
				CheckableOption co_3 = new CheckableOption(-1, "#高颜值");
				CheckableOption co_4 = new CheckableOption(-1, "#萌哭了");
				CheckableOption co_5 = new CheckableOption(-1, "#当时我就震惊了");
				if (tags == null) {
					tags = new HashMap<String, CheckableOption>(8);
				}
				tags.put(co_1.name, co_1);
				tags.put(co_2.name, co_2);
				tags.put(co_3.name, co_3);
				tags.put(co_4.name, co_4);
				tags.put(co_5.name, co_5);
			}
			boolean tagIdExists = false;
			for (Map.Entry<String, CheckableOption> tagEntry : tags.entrySet()) {
				CheckableOption tag = tagEntry.getValue();
				if (!tagIdExists && tag.itemId == tagId) {
					tagIdExists = true;
					tag.checked = true;
				}
				addTagView(tag);
			}
			if (tagId > 0 && !tagIdExists) {
				CheckableOption tag = new CheckableOption(tagId, tagName);
				tag.checked = true;
				tags.put(tag.name, tag);
				addTagView(tag);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_left:
				// Back first closes the cover picker if it is open; only otherwise does it leave
				// the screen.
				if (coverView.isShown()) {
					hideCoverView();
				} else {
					com.umeng.analytics.b.a(this, "edit_back");
					finish();
				}
				break;
			case R.id.actionbar_right:
				// While the picker is open this button confirms: showCover reloads the thumbnail
				// from the chosen frame, then the picker closes.
				if (coverView.isShown()) {
					showCover();
					hideCoverView();
				} else {
					com.umeng.analytics.b.a(this, "edit_publish");
					// With a logged-in platform its id, user id, name and icon are copied into
					// photoInfo and the post is marked non-anonymous; without one, photoInfo keeps
					// the account fields it arrived with.
					Platform platform = MeFragment.getLoggedPlatform();
					if (platform == null) {
						publish();
					} else {
						photoInfo.mPlatform = platform.getId();
						photoInfo.mAnonymous = 0;
						photoInfo.mAddSource = 1;
						photoInfo.mUID = platform.getDb().getUserId();
						photoInfo.mNickname = platform.getDb().getUserName();
						photoInfo.mAvatar = platform.getDb().getUserIcon();
						publish();
					}
				}
				break;
			case R.id.rl_cover:
				// Opening the picker hides the description keyboard and switches the right button
				// to its confirm label.
				if (!coverView.isShown()) {
					com.umeng.analytics.b.a(this, "edit_cover");
				if (!coverView.isShown()) {
					actionbarRight.setText("确定");
					actionbarTitle.setVisibility(View.VISIBLE);
					inputMethodManager.hideSoftInputFromWindow(
							descEdit.getWindowToken(), 0);
					coverView.setVisibility(View.VISIBLE);
				}
			}
			break;
		case R.id.et_desc:
			com.umeng.analytics.b.a(this, "edit_title");
			break;
		// tag edit
		case R.id.tag_edit_input:
			hideTagInput();
			break;
		case R.id.record_release_edit_input_text_close:
			hideTagInput();
			break;
		case R.id.record_release_edit_input_text_ok:
			hideTagInput();
			// tagInputEdit carries as its view tag the chip TextView given to showEditInputView; a
			// trimmed entry of 1 to 10 characters replaces that chip's text, a longer one only
			// shows a toast, and the field is cleared either way.
			String newTag = tagInputEdit.getText().toString().trim();
			if (!TextUtils.isEmpty(newTag)) {
				TextView tv = (TextView) tagInputEdit.getTag();
				if (newTag.length() <= 10) {
					tv.setText(newTag);
				} else {
					showToast((CharSequence) "字数不能超过10个");
				}
			}
			tagInputEdit.setText("");
			break;
		}
	}

	/**
	 * Writes the description and selected tags into photoInfo, saves it, starts publishing, then
	 * shows the success dialog. Each selected tag becomes an id and name object.
	 */
	private void publish() {
		photoInfo.mIntroduction = descEdit.getText().toString();
		JSONArray tagList = new JSONArray();
		for (Map.Entry<String, CheckableOption> entry : selectedTags.entrySet()) {
			JSONObject tag = new JSONObject();
			tag.put("id", entry.getValue().itemId);
			String tempTag = entry.getValue().name;
			// Keeps what follows the first #, so #funny is sent as funny; a name without # is sent
			// unchanged.
			if (tempTag.contains("#")) {
			    tempTag = tempTag.substring(tempTag.indexOf("#") + 1);
			}
			tag.put("name", tempTag);
			tagList.add(tag);
		}
		DebugLog.logError("tagtrace", "array.toJSONString()="
				+ tagList.toJSONString());
		photoInfo.mTagInfo = tagList.toJSONString();
		// Upload flag and publish time are set before updatePhoto so the stored record carries
		// them.
		photoInfo.setIsUpload(1);
		photoInfo.setPublishTime(System.currentTimeMillis());
		PhotoEditHelper.updatePhoto(photoInfo);
		PhotoEditUtil.publishPhoto(photoInfo.getFileName());
		hideCoverView();
		com.umeng.analytics.b.a(this, "edit_publish_sucess");
		showSuccessDialog();
	}

	/**
	 * Builds a full-screen dialog whose two buttons hand off to OpenHomeListener and
	 * ReturnToCallerListener; it is kept in successDialog so the return button can dismiss it.
	 */
	private void showSuccessDialog() {
		LayoutInflater layoutInflater = LayoutInflater
				.from(SokuApp.appContext);
		View successView = layoutInflater.inflate(
				R.layout.view_release_success, null);

		TextView confirmView = (TextView) successView
				.findViewById(R.id.tv_return);
		confirmView.setText("返回");
		TextView toTenscndsView = (TextView) successView
				.findViewById(R.id.tv_go_tenscends);
		toTenscndsView.setOnClickListener(new OpenHomeListener(this));
		confirmView.setOnClickListener(new ReturnToCallerListener(this));

		PluginDialog.PluginDialogBuilder builder = new PluginDialog.PluginDialogBuilder(this);
		builder.setCustomView(successView);
		this.successDialog = builder.setFullScreen().show();
	}

	/**
	 * Opens the tag edit panel for a chip TextView only when the panel is hidden: copies its text
	 * in, stores the chip as the field's tag for the OK handler, and raises the keyboard.
	 */
	public void showEditInputView(View textView) {
		if (tagInputView.getVisibility() == View.GONE) {
			tagInputView.setVisibility(View.VISIBLE);
			String text = ((TextView) textView).getText().toString();
			tagInputEdit.setText(text);
			tagInputEdit.setCursorVisible(true);
			tagInputEdit.setTag(textView);
			tagInputEdit.requestFocus();
			inputMethodManager.toggleSoftInput(0, 2);
		}
	}

	private void hideTagInput() {
		if (tagInputView.getVisibility() == View.VISIBLE) {
			tagInputView.setVisibility(View.GONE);
			inputMethodManager.hideSoftInputFromWindow(
					tagInputEdit.getWindowToken(), 0);
		}
	}

	/**
	 * Restores the publish label and hides the title and picker; does nothing when the picker is
	 * not shown.
	 */
	private void hideCoverView() {
		if (coverView.isShown()) {
			this.actionbarRight.setText("发布");
			this.actionbarTitle.setVisibility(View.GONE);
			this.coverView.setVisibility(View.GONE);
		}
	}

	@Override
	public void initPlayerLayout() {

	}

	@Override
	public void onCoverSelected(int index) {
		if (this.frameCount > 0) {
			this.gifLine.setVisibility(View.GONE);
			this.gifView.showFrameAt(index);
			this.photoInfo.setGifShowImage(String.valueOf(index + 10));
		}
	}

	@Override
	@SuppressLint({ "NewApi" })
	public void onItemCountChanged() {
		if (this.frameCount > 0) {
			this.gifLine.setVisibility(View.GONE);
		}
	}

	/**
	 * Freezes the progress line without stopping the animator. While paused, the first update
	 * swaps in an interpolator that returns the fraction reached at pause time; each later update
	 * schedules a one-frame timer that sets the play time back, so the line stays put. resume
	 * clears both flags and the next update removes the frozen interpolator.
	 */
	final class CoverAnimationListener implements ValueAnimator.AnimatorUpdateListener {
		boolean paused = false;
		private boolean interpolatorSet = false;
		private float pausedFraction = 0.0F;
		private long pausedPlayTime = 0L;

		CoverAnimationListener() {
		}

		public final void pause() {
			this.paused = true;
		}

		public final void resume() {
			this.paused = false;
			this.interpolatorSet = false;
		}

		@Override
		@SuppressLint({ "NewApi" })
		public final void onAnimationUpdate(ValueAnimator animator) {
			if (paused) {
				if (!this.interpolatorSet) {
					// holds the line at the fraction reached when paused
					TimeInterpolator frozenInterpolator = new TimeInterpolator() {
						@Override
						public final float getInterpolation(float input) {
							return pausedFraction;
						}
					};
					// Play time and fraction are captured before the interpolator is swapped, so
					// the fraction is the line's real position.
					this.pausedPlayTime = animator.getCurrentPlayTime();
					this.pausedFraction = animator.getAnimatedFraction();
					animator.setInterpolator(frozenInterpolator);
					this.interpolatorSet = true;
				}
				new CountDownTimer(ValueAnimator.getFrameDelay(), ValueAnimator.getFrameDelay()) {
							@Override
							public final void onTick(long millisUntilFinished) {
							}

							@Override
							public final void onFinish() {
								lineAnimator.setCurrentPlayTime(pausedPlayTime);
							}
						}.start();
			} else {
				animator.setInterpolator(null);
			}
		}
	}

	/**
	 * Fills the cover strip with thumbnails and sets up the progress line. framesInScreen counts
	 * how many items of itemWidth plus 1 dp fit in the screen width less 30 dp and the selector
	 * width. With at least that many frames, the first, the last and evenly stepped frames are
	 * picked as squares; otherwise every frame is shown, widened to share the space.
	 */
	@SuppressLint("NewApi")
	private void setupGifFrames() {
		
		if (frameCount == 0) {
			return;
		}

		int framesInScreen = (CommonUtil.getScreenWidth(this) - CommonUtil.dpToPx(this, 30) - coverStrip.getSelectorWidth())
				/ CommonUtil.dpToPx(this, coverStrip.itemWidth + 1);
		
		Bitmap individualBitmap;
		int individualBitmapSize;
		if (frameCount >= framesInScreen) {
			individualBitmapSize = (CommonUtil.getScreenWidth(this)
					- CommonUtil.dpToPx(this, 30) - coverStrip
					.getSelectorWidth()) / framesInScreen;
			// itemWidth is rewritten in dp so the chosen items fill the available width exactly.
			coverStrip.itemWidth = CommonUtil.pxToDp(this,
					individualBitmapSize);
			// Spreads picks between first and last: with 20 frames and 8 fitting, step is 18/6 =
			// 3, so frames 0, 2, 5, 8, 11, 14, 17 and 19 are taken, the middle picks stopping once
			// 7 are held.
			int step = (frameCount - 2) / (framesInScreen - 2);
			for (int i = 0; i < frameCount; i++) {
				if (i == 0 || i == frameCount - 1) {
					individualBitmap = GifFileUtil.loadFrame(
							photoInfo.getFileName(), i);
					individualBitmap = PhotoEditUtil.cropSquare(individualBitmap,
									CommonUtil.dpToPx(this,coverStrip.itemWidth));
					frameBitmaps.add(individualBitmap);
				} else if (frameBitmaps.size() < framesInScreen - 1
						&& (i + 1) % step == 0) {
					individualBitmap = GifFileUtil.loadFrame(
							photoInfo.getFileName(), i);
					individualBitmap = PhotoEditUtil.cropSquare(individualBitmap,
									CommonUtil.dpToPx(this,coverStrip.itemWidth));
					frameBitmaps.add(individualBitmap);
				}
			}
		} else {
			// 帧数不足一屏
			individualBitmapSize = (CommonUtil.getScreenWidth(this)
					- CommonUtil.dpToPx(this, 30) - coverStrip
					.getSelectorWidth()) / frameCount;
			coverStrip.itemWidth = CommonUtil.pxToDp(this,
					individualBitmapSize);
			// 帧数太少平铺
			for (int i = 0; i < frameCount; i++) {
				individualBitmap = GifFileUtil.loadFrame(photoInfo.getFileName(),
						i);
				// Few frames: each is cropped to the shared width and 45 dp high.
				individualBitmap = PhotoEditUtil.cropCenter(individualBitmap, 
						individualBitmapSize, CommonUtil.dpToPx(this,45));
				frameBitmaps.add(individualBitmap);
			}
		}
		coverStrip.setFrames(frameBitmaps);
		coverStrip.setItemCount(frameCount);

		// 选择帧显示区域排布居中
		int selectorOffset = (CommonUtil.getScreenWidth(this)
				- frameBitmaps.size()
				* (CommonUtil.dpToPx(this, 1) + individualBitmapSize))
				/ 2
				- CommonUtil.dpToPx(this, 10);
		// Centres items of itemWidth vertically in the 60 dp strip; the line uses the same top
		// margin.
		int selectorTop = (CommonUtil.dpToPx(this, 60) - CommonUtil.dpToPx(this,coverStrip.itemWidth)) / 2;
		coverStrip.layoutFrames(selectorOffset, selectorTop);
		// 选择针垂直居中
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = (CommonUtil.dpToPx(this, 60) - CommonUtil.dpToPx(this,coverStrip.itemWidth)) / 2;
		gifLine.setLayoutParams(params);
		// 进度线动画位置设置
		lineStartX = selectorOffset + coverStrip.getSelectorWidth() / 4;
		lineEndX = lineStartX
				+ frameBitmaps.size()
				* (individualBitmapSize + CommonUtil.dpToPx(this, 1))
				+ CommonUtil.dpToPx(this, 5);
		// 进度线动画值设置
		this.lineAnimator = ObjectAnimator.ofFloat(this.gifLine, "x",
				new float[] { lineStartX, lineEndX });
		// One sweep takes one frame interval per gap between frames: 20 frames with
		// getGifAnimationTime returning 100 run 1900 ms.
		this.lineAnimator.setDuration((frameCount - 1)
				* photoInfo.getGifAnimationTime());
		this.lineAnimator.setInterpolator(new LinearInterpolator());
		animationListener = new CoverAnimationListener();
		this.lineAnimator.addUpdateListener(animationListener);
		// 重绘scroll view
		coverStrip.postInvalidate();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the cover picker if open, else finishes; false is returned for every key.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (coverView.isShown()) {
				hideCoverView();
			} else {
				finish();
			}
			break;
		}
		return false;
	}
}
