/*
 * Edits a GIF as a list of frame bitmaps: one frame is shown inside a crop rectangle, the cut tab
 * trims an inclusive startFrame..endFrame range and picks a frame delay, and the text tab places
 * three captions over chosen frame spans. Strip and caption-bar callbacks turn x positions into
 * frame indexes through positionToIndex and swap the shown bitmap. Preview runs a thread that
 * posts one message per frame to the main-thread handler while an ObjectAnimator slides a progress
 * line. Saving forwards the untouched input, passes the trimmed frames to GifFileUtil, or first
 * renders each frame with its captions from the view's drawing cache.
 */
package com.renvomex.videostore.photoedit;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baseproject.image.ImageLoader;
import com.renvomex.videostore.R;
import com.renvomex.videostore.act.BaseAct;
import com.renvomex.videostore.player.util.GifFileUtil;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.ListUtils;
import com.renvomex.videostore.utils.VideoUtils;
import com.renvomex.videostore.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * GIF制作 编辑界面
 */
@SuppressLint("NewApi")
public class GifModifyActivity extends BaseAct implements View.OnClickListener,
    GifHorizontalView.OnRangeChangeListener, GifTextModifyView.OnTextEditListener
{
    /**
     * When captioned frames are captured from the whole root view during save, this bar's measured
     * height and the status bar height are added to mTop and mBottom before cropping, so the crop
     * lands on the image area.
     */
    RelativeLayout topLayout;
    /**
     * Tab labels only; the selected state of textTabLayout, not these labels, decides whether
     * captions are shown during preview and when a caption range changes.
     */
    private TextView cutText, textTab;
    /**
     * Its position picks the frame delay in steps of ten; the listener set in onCreate writes the
     * chosen delay into info and into the progress line's duration.
     */
    private GifSeekBar seekBar;
    /**
     * Hidden while the caption input panel is open and shown again 100 ms after every path that
     * closes the panel.
     */
    LinearLayout bottomLayout;
    /**
     * One of the two tab layouts is selected at a time: the cut tab starts selected, and each tab
     * click selects its own tab, deselects the other, and makes the selected one unclickable so
     * tapping the current tab again does nothing.
     */
    private LinearLayout cutLayout, textTabLayout;
    /**
     * currentIndex is the frame on screen; textNStartIndex and textNEndIndex are each caption's
     * inclusive frame span; textNStartX and textNEndX keep the last x positions a caption bar
     * reported, so spans can be recomputed when the trim range changes; textStartPadding and
     * textSpan are the caption track's left offset and width. The X pairs start equal at 0, which
     * makes onRangeChanged skip a caption until its bar has reported a range once.
     */
    private int currentIndex, text1StartIndex, text1EndIndex, text2StartIndex, text2EndIndex, text3StartIndex,
        text3EndIndex, text1StartX, text1EndX, text2StartX, text2EndX, text3StartX, text3EndX, textIndex, textStartPadding, textSpan;
    
    /**
     * Layout parameters for the progress line; only the top margin is set, to center the line
     * vertically in the thumbnail strip.
     */
    private FrameLayout.LayoutParams lineLayoutParams;
    /**
     * The progress line moved along the thumbnail strip by lineAnimator; it is hidden whenever the
     * range or a handle moves and shown when preview starts.
     */
    private ImageView lineImage;
    /**
     * Holds the three caption range bars; hidden while the input panel is open and in the cut tab.
     */
    View textEditLayout;
    /**
     * Holds the thumbnail strip and progress line; shown only in the cut tab.
     */
    private View horizontalViewLayout;
    /**
     * One range bar per caption; each reports taps and range changes back through the
     * OnTextEditListener callbacks with its index of 1, 2 or 3.
     */
    private GifTextModifyView textModifyView1, textModifyView2, textModifyView3;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gif_modify_activity);
        
        // The image loader is asked to clear its memory cache before every frame of the GIF is
        // decoded into bitmaps below.
        ImageLoader.getInstance().clearMemoryCache();
        
        // On recreation the launching intent still carries its extras, so the info restored here
        // is replaced by a fresh clone below, and the crop bounds restored here are recomputed by
        // the aspect-type switch for types 0, 1 and 2.
        if (savedInstanceState != null)
        {
            mLeft = savedInstanceState.getInt("mLeft");
            mTop = savedInstanceState.getInt("mTop");
            mRight = savedInstanceState.getInt("mRight");
            mBottom = savedInstanceState.getInt("mBottom");
            mBitmapScale = savedInstanceState.getInt("mBitmapScale");
            mCount = savedInstanceState.getInt("mCount");
            mIsColseKeyword = savedInstanceState.getBoolean("mIsColseKeyword");
            info = (PhotoInfo) savedInstanceState.getParcelable("info");
        }
        
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        
        // Edits go to the object returned by clone() rather than to the extra itself; the
        // unchanged-save path reads the extra again and forwards it instead of info. Flags are set
        // on the copy, and its server URL and edit content are cleared; edit content is filled
        // again only on the captioned save path.
        if (getIntent() != null && getIntent().getExtras() != null)
        {
            PhotoInfo getinfo = getIntent().getExtras().getParcelable("PhotoInfo");
            info = (PhotoInfo) getinfo.clone();
            info.setIsShare(0);
            info.setIsUpload(1);
            info.setIsEdit(1);
            info.setLimit(1);
            info.setServerUrl(null);
            info.setEditContent(null);
        }
        
        // The field animationTime keeps the delay the GIF arrived with, so the save path can tell
        // whether the seek bar changed it. If no frames load, startFrame and endFrame stay 0 and
        // firstBitmap stays null.
        if (info != null)
        {
            animationTime = info.getGifAnimationTime();
            frames = GifFileUtil.loadFrames(info.getFileName());
            if (frames != null && frames.size() > 0)
            {
                firstBitmap = frames.get(0);
                startFrame = 0;
                endFrame = frames.size() - 1;
                // Every caption starts out spanning the whole GIF, from frame 0 to the last frame.
                text1StartIndex = 0;
                text1EndIndex = frames.size() - 1;
                text2StartIndex = 0;
                text2EndIndex = frames.size() - 1;
                text3StartIndex = 0;
                text3EndIndex = frames.size() - 1;
            }
        }
        
        // Created once; setupAnimator only appends to it, and the exit paths recycle its bitmaps
        // and clear it.
        if (thumbnails == null)
        {
            thumbnails = new ArrayList<Bitmap>();
        }
        
        // The confirm action stops the progress-line updater and ends the line animation, then
        // finishes the screen and recycles every frame and thumbnail bitmap before clearing both
        // lists.
        exitDialog =
            PhotoEditUtil.createConfirmDialog(this, "退出创意编辑吗？",
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which)
                    {
                        dialog.dismiss();
                        if (frameUpdater != null)
                        {
                            frameUpdater.stop();
                        }
                        lineAnimator.end();
                        GifModifyActivity.this.finish();
                        playDrawable = null;
                        ListUtils.recycleBitmap(firstBitmap);
                        if (frames != null)
                        {
                            for (Bitmap bitmap : frames)
                            {
                                ListUtils.recycleBitmap(bitmap);
                            }
                        }
                        ListUtils.clearList(frames);
                        
                        if (thumbnails != null)
                        {
                            for (Bitmap bitmap : thumbnails)
                            {
                                ListUtils.recycleBitmap(bitmap);
                            }
                        }
                        ListUtils.clearList(thumbnails);
                    }
                });
        
        // The value returned by CommonUtil.getNavigationBarHeight is kept in statusBarHeight and
        // passed to the PhotoEditUtil offset helpers that place the crop rectangle.
        statusBarHeight = CommonUtil.getNavigationBarHeight(this);
        
        topLayout = ((RelativeLayout) findViewById(R.id.gif_top_layout));
        findViewById(R.id.gif_top_back).setOnClickListener(this);
        findViewById(R.id.gif_top_save).setOnClickListener(this);
        
        frameLayout = ((FrameLayout) findViewById(R.id.gif_modify_framelayout));
        imageView = ((PhotoBackgroundImageView) findViewById(R.id.gif_modify_imageview));
        // The aspect type of the first frame picks which PhotoEditUtil helpers give the crop
        // rectangle; its width and height also cap the image view's size through setMaxSize.
        mBitmapScale = PhotoEditUtil.getAspectType(firstBitmap);
        
        switch (mBitmapScale)
        {
            case 2:
                mLeft = PhotoEditUtil.getLeftInset(mBitmapScale);
                mTop = PhotoEditUtil.getTopOffset(mBitmapScale, true, statusBarHeight);
                mRight = PhotoEditUtil.getRightInset(mBitmapScale);
                mBottom = PhotoEditUtil.getBottomOffset(mBitmapScale, true, statusBarHeight);
                imageView.setMaxSize(mRight - mLeft, mBottom - mTop);
                break;
            case 1:
                mLeft = PhotoEditUtil.getEdgeMargin();
                mTop = PhotoEditUtil.getCenterLeft(true, statusBarHeight);
                mRight = PhotoEditUtil.getFullContentWidth();
                mBottom = PhotoEditUtil.getCenterRight(true, statusBarHeight);
                imageView.setMaxSize(mRight - mLeft, mBottom - mTop);
                break;
            case 0:
                mLeft = PhotoEditUtil.getGutter();
                mTop = PhotoEditUtil.getLeftOffset(true, statusBarHeight);
                mRight = PhotoEditUtil.getContentWidth();
                mBottom = PhotoEditUtil.getRightOffset(true, statusBarHeight);
                imageView.setMaxSize(mRight - mLeft, mBottom - mTop);
                break;
        }
        // The image is set before the crop rectangle; for aspect types other than 0, 1 and 2,
        // neither switch sets bounds or a crop rectangle.
        imageView.setImage(firstBitmap, true);
        switch (mBitmapScale)
        {
            case 2:
                imageView.setCropRect(mLeft, mTop, mRight, mBottom);
                break;
            case 1:
                imageView.setCropRect(mLeft, mTop, mRight, mBottom);
                break;
            case 0:
                imageView.setCropRect(mLeft, mTop, mRight, mBottom);
                break;
        }
        // The cut tab opens selected and unclickable, the text tab clickable; the tab click cases
        // in onClick swap these states.
        bottomLayout = (LinearLayout) findViewById(R.id.gif_modify_bottomlayout);
        bottomLayout.findViewById(R.id.modify_bottom_line).setVisibility(View.VISIBLE);
        textTabLayout = (LinearLayout) bottomLayout.findViewById(R.id.modify_bottom_text_layout);
        textTabLayout.setOnClickListener(this);
        textTab = (TextView) bottomLayout.findViewById(R.id.modify_bottom_text);
        textTab.setOnClickListener(this);
        cutLayout = (LinearLayout) bottomLayout.findViewById(R.id.modify_bottom_cut_layout);
        cutLayout.setVisibility(View.VISIBLE);
        cutLayout.setOnClickListener(this);
        cutLayout.setClickable(false);
        cutLayout.setSelected(true);
        cutText = (TextView) bottomLayout.findViewById(R.id.modify_bottom_cut);
        cutText.setOnClickListener(this);
        cutText.setSelected(true);
        cutText.setClickable(false);
        
        // The seek bar lives inside this layout, which the tab clicks show for the cut tab and
        // hide for the text tab.
        cutSeekBarLayout = findViewById(R.id.gif_cut_seekbar_layout);
        seekBar = ((GifSeekBar) cutSeekBarLayout.findViewById(R.id.gif_modify_seekbar));
        // This maps the stored frame delay, in units of 250 ms rounded to the nearest quarter, to
        // a starting seek position. 1000 ms gives 4 and position 0, 500 ms gives 2 and position
        // 10, 250 ms gives 1 and position 20, 125 ms gives 0.5 and position 30, and 62 ms gives
        // 0.25 and position 40. Any value not matched here falls back to 20.
        float animationTime = Math.round(info.getGifAnimationTime() * 4 / 250f) / 4f;
        if (animationTime == 4)
        {
            seekBar.setProgress(0);
        }
        else if (animationTime == 2)
        {
            seekBar.setProgress(10);
        }
        else if (animationTime == 1)
        {
            seekBar.setProgress(20);
        }
        else if (animationTime == 0.5f)
        {
            seekBar.setProgress(30);
        }
        else if (animationTime == 0.25f)
        {
            seekBar.setProgress(40);
        }
        else
        {
            seekBar.setProgress(20);
        }
        
        // The listener is attached only after the initial setProgress call, so that call leaves
        // info's delay untouched; a stored delay that matched none of the five steps stays in info
        // until the user moves the bar. progress / 10 is integer division, so 0 to 9 selects 1000
        // ms, 10 to 19 selects 500 ms and so on, and 50 or more would match no case and leave the
        // delay unchanged.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public final void onStopTrackingTouch(final SeekBar seekBar)
            {
            }
            
            @Override
            public final void onStartTrackingTouch(final SeekBar seekBar)
            {
            }
            
            @Override
            public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
            {
                // Progress 0, 10, 20, 30 or 40 (as set above) selects a frame delay of 1000, 500,
                // 250, 125 or 62 ms.
                switch (progress / 10)
                {
                    case 0:
                        info.setGifAnimationTime(1000);
                        break;
                    case 1:
                        info.setGifAnimationTime(500);
                        break;
                    case 2:
                        info.setGifAnimationTime(250);
                        break;
                    case 3:
                        info.setGifAnimationTime(125);
                        break;
                    case 4:
                        info.setGifAnimationTime(62);
                        break;
                }
                if (lineAnimator != null)
                {
                    // This duration spans every frame of the GIF, not just the trimmed range: 11
                    // frames at 250 ms give (11 - 1) * 250 = 2500 ms. onRangeChanged,
                    // onHandleMoved and the end-of-preview message set it to the trimmed length
                    // again.
                    lineAnimator.setDuration((frames.size() - 1) * info.getGifAnimationTime());
                }
            }
        });
        
        contentLayout = ((LinearLayout) findViewById(R.id.ll));
        contentLayout.setBackgroundColor(Color.parseColor("#030303"));
        textView1 = (TextView) findViewById(R.id.gif_modify_textview1);
        textView2 = (TextView) findViewById(R.id.gif_modify_textview2);
        textView3 = (TextView) findViewById(R.id.gif_modify_textview3);
        // Each caption view gets a top padding of mBottom minus 25 dp, placing its text near the
        // level of the crop rectangle's bottom; with mBottom at 900 px and 3 px per dp the padding
        // is 900 - 75 = 825 px.
        textView1.setPadding(0, mBottom - CommonUtil.dpToPx(this, 25), 0, 0);
        textView2.setPadding(0, mBottom - CommonUtil.dpToPx(this, 25), 0, 0);
        textView3.setPadding(0, mBottom - CommonUtil.dpToPx(this, 25), 0, 0);
        textEditLayout = findViewById(R.id.gif_seek_bar_text_layout);
        
        // The caption track starts 35 dp from the left and is screen width minus 90 dp wide, the
        // same geometry positionToIndex uses to turn an x position into a frame; on a 1080 px
        // screen at 3 px per dp that is a 105 px start and an 810 px span.
        textStartPadding = CommonUtil.dpToPx(this, 35);
        textSpan = CommonUtil.getScreenWidth(this) - CommonUtil.dpToPx(this, 90);
        
        textModifyView1 = (GifTextModifyView) textEditLayout.findViewById(R.id.gif_text_modify_view1);
        textModifyView1.setListener(this);
        textModifyView1.setTextIndex(1);
        // The first two arguments split the track into thirds, one per caption, and the last two
        // give the whole track; with a 105 px start and 810 px span, bar 1 gets 105 to 375, bar 2
        // gets 375 plus its getLeftWidth() to 645, and bar 3 gets 645 plus its getLeftWidth() to
        // 915.
        textModifyView1.setRange(textStartPadding, textStartPadding + textSpan / 3, textStartPadding, textStartPadding + textSpan);
        // The placeholder text set here marks an untouched caption: onTextClicked, the save path
        // and the render handler compare caption text against it to decide whether the user
        // entered anything.
        textModifyView1.setText("字幕1");
        textView1.setText("字幕1");
        textModifyView1.refresh();
        
        textModifyView2 = (GifTextModifyView) textEditLayout.findViewById(R.id.gif_text_modify_view2);
        textModifyView2.setListener(this);
        textModifyView2.setTextIndex(2);
        textModifyView2.setRange(textStartPadding + textSpan / 3 + textModifyView2.getLeftWidth(), textStartPadding + textSpan / 3 * 2,
            textStartPadding, textStartPadding + textSpan);
        textModifyView2.setText("字幕2");
        textView2.setText("字幕2");
        textModifyView2.refresh();
        
        textModifyView3 = (GifTextModifyView) textEditLayout.findViewById(R.id.gif_text_modify_view3);
        textModifyView3.setListener(this);
        textModifyView3.setTextIndex(3);
        textModifyView3.setRange(textStartPadding + textSpan / 3 * 2 + textModifyView3.getLeftWidth(), textStartPadding + textSpan,
            textStartPadding, textStartPadding + textSpan);
        textModifyView3.setText("字幕3");
        textView3.setText("字幕3");
        textModifyView3.refresh();
        
        previewButton = (TextView) findViewById(R.id.gif_modify_preview);
        previewButton.setOnClickListener(this);
        
        horizontalViewLayout = findViewById(R.id.gif_horizontal_view_layout);
        horizontalView = (GifHorizontalView) horizontalViewLayout.findViewById(R.id.item_gif_horizontal_view);
        horizontalView.setListener(this);
        
        lineImage = (ImageView) horizontalViewLayout.findViewById(R.id.item_gif_horizontal_line);
        inputLayout = findViewById(R.id.gif_edit_input);
        imageView.setBlockingView(inputLayout);
        inputEdit = ((EditText) inputLayout.findViewById(R.id.photo_edit_input_text_edittext));
        // The IME Done action replays a click on the OK button, so keyboard confirmation goes
        // through the same onClick case; the action is reported unhandled if the OK button is not
        // yet set.
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public final boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent)
            {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    if (okButton != null)
                    {
                        okButton.performClick();
                        handled = true;
                    }
                }
                return handled;
            }
        });
        inputEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public final void onTextChanged(final CharSequence s, final int start, final int before, final int count)
            {
            }
            
            @Override
            public final void beforeTextChanged(final CharSequence s, final int start, final int count,
                final int after)
            {
            };
            
            @Override
            public final void afterTextChanged(final Editable s)
            {
                // Any edit restarts the layout-pass counter used by the global layout listener, so
                // the panel is only auto-closed after three passes without typing in between.
                mCount = 0;
                String str = s.toString().trim();
                int length = VideoUtils.getDisplayLength(str);
                // The trimmed text is measured with getDisplayLength; past 15 it is cut at
                // findTruncateIndex and the cursor is moved to the end. The setText call runs
                // afterTextChanged again with the shorter text.
                if (length > 15)
                {
                    inputEdit.setText(str.substring(0, VideoUtils.findTruncateIndex(str)));
                    inputEdit.setSelection(inputEdit.getText().toString().length());
                }
                // The OK icon shows its pressed image whenever the trimmed text is non-empty and
                // its normal image when it is empty.
                if (str.length() > 0)
                {
                    okButton.setImageDrawable(getResources().getDrawable(R.drawable.modify_input_ok_pressed));
                }
                else if (str.length() == 0)
                {
                    okButton.setImageDrawable(getResources().getDrawable(R.drawable.modify_input_ok_normal));
                }
            }
        });
        okButton = (ImageView) inputLayout.findViewById(R.id.photo_edit_input_text_ok);
        okButton.setOnClickListener(this);
        closeButton = (ImageView) inputLayout.findViewById(R.id.photo_edit_input_text_close);
        closeButton.setOnClickListener(this);
        
        // This listener runs on every layout pass of the input panel's tree; counting happens only
        // while the panel is visible and onTextClicked has armed mIsColseKeyword.
        inputLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public final void onGlobalLayout()
            {
                if (inputLayout.getVisibility() == View.VISIBLE)
                {
                    if (mIsColseKeyword)
                    {
                        mCount++;
                    }
                    
                    // On the third counted pass the panel is hidden and disarmed, and the other
                    // layouts are shown 100 ms later; typing resets the count, and every other
                    // path that closes the panel resets it as well.
                    if (mCount == 3)
                    {
                        mIsColseKeyword = false;
                        mCount = 0;
                        inputLayout.setVisibility(View.GONE);
                        
                        new Handler().postDelayed(new Runnable()
                        {
                            
                            @Override
                            public void run()
                            {
                                textEditLayout.setVisibility(View.VISIBLE);
                                contentLayout.setVisibility(View.VISIBLE);
                                bottomLayout.setVisibility(View.VISIBLE);
                            }
                        }, 100);
                        
                    }
                    
                }
            }
        });
        
        // Runs last because it needs horizontalView, lineImage, frames and info's delay, all set
        // above.
        setupAnimator();
        
    }
    
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Only the crop bounds, aspect type, layout counter, armed flag and info are stored; on
        // recreation onCreate reloads frames from the file named by info, so trim range, caption
        // spans and caption texts start again from their defaults.
        savedInstanceState.putInt("mLeft", mLeft);
        savedInstanceState.putInt("mTop", mTop);
        savedInstanceState.putInt("mRight", mRight);
        savedInstanceState.putInt("mBottom", mBottom);
        savedInstanceState.putInt("mBitmapScale", mBitmapScale);
        savedInstanceState.putInt("mCount", mCount);
        savedInstanceState.putBoolean("mIsColseKeyword", mIsColseKeyword);
        savedInstanceState.putParcelable("info", info);
        super.onSaveInstanceState(savedInstanceState);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
    }
    
    @Override
    protected void onPause()
    {
        // Leaving the screen during preview returns the button to its play state; setting
        // playEndIndex to 0 ends the preview thread's loop at its next check once its index is
        // past 0.
        if (playing)
        {
            playing = false;
            previewButton.setText("预览");
            previewButton.setTextColor(Color.parseColor("#949494"));
            playDrawable = getResources().getDrawable(R.drawable.gif_modify_play);
            playDrawable.setBounds(0, 0, playDrawable.getMinimumWidth(), playDrawable.getMinimumHeight());
            previewButton.setCompoundDrawables(playDrawable, null, null, null);
            playEndIndex = 0;
            horizontalView.setHasMoved(false);
            horizontalView.setShowProgress(false);
        }
        super.onPause();
    }
    
    private void setupAnimator()
    {
        if (frames != null)
        {
            // The number of thumbnail slots is the usable strip width over the item size plus 1
            // dp; itemWidth is in dp. With a 1080 px screen at 3 px per dp, a 60 px handle and 40
            // dp items, the usable width is 1080 - 150 - 60 = 870 px and each slot is 41 dp = 123
            // px, so 870 / 123 gives 7 slots.
            int extractThumbnailNumber =
                (CommonUtil.getScreenWidth(this) - CommonUtil.dpToPx(this, 50) - horizontalView.getHandleWidth())
                    / CommonUtil.dpToPx(this, horizontalView.itemWidth + 1);
            int width;
            // With at least as many frames as slots, the slot width is the usable width split
            // evenly (870 / 7 = 124 px) and itemWidth is rewritten in dp from it; itemNumber is
            // the sampling step for middle frames, for example (30 - 2) / (7 - 2) = 5 for 30
            // frames.
            if (frames.size() >= extractThumbnailNumber)
            {
                width =
                    (CommonUtil.getScreenWidth(this) - CommonUtil.dpToPx(this, 50) - horizontalView.getHandleWidth())
                        / extractThumbnailNumber;
                horizontalView.itemWidth = CommonUtil.pxToDp(this, width);
                int itemNumber = (frames.size() - 2) / (extractThumbnailNumber - 2);
                // The first and last frames always get a square thumbnail; a middle frame is taken
                // when (i + 1) is a multiple of the step and fewer than slots - 1 thumbnails
                // exist. With 30 frames, 7 slots and step 5, frames 0, 4, 9, 14, 19, 24 and 29 are
                // taken, seven thumbnails in all.
                for (int i = 0; i < frames.size(); i++)
                {
                    if (i == 0 || i == frames.size() - 1)
                    {
                        Bitmap thumpic = PhotoEditUtil.cropSquare(frames.get(i), CommonUtil.dpToPx(this, horizontalView.itemWidth));
                        thumbnails.add(thumpic);
                    }
                    else
                    {
                        if (thumbnails.size() < extractThumbnailNumber - 1)
                        {
                            if ((i + 1) % itemNumber == 0)
                            {
                                Bitmap thumpic = PhotoEditUtil.cropSquare(frames.get(i), CommonUtil.dpToPx(this, horizontalView.itemWidth));
                                thumbnails.add(thumpic);
                            }
                        }
                    }
                }
            }
            else
            {
                // With fewer frames than slots, every frame gets a thumbnail whose width is the
                // usable width divided by the frame count, center-cropped to a 45 dp height
                // instead of squared.
                width =
                    (CommonUtil.getScreenWidth(this) - CommonUtil.dpToPx(this, 50) - horizontalView.getHandleWidth())
                        / frames.size();
                horizontalView.itemWidth = CommonUtil.pxToDp(this, width);
                
                for (int i = 0; i < frames.size(); i++)
                {
                    Bitmap thumpic =
                        PhotoEditUtil.cropCenter(frames.get(i), width, CommonUtil.dpToPx(this, TEMP_H_THUMBNAILHEIGHT));
                    thumbnails.add(thumpic);
                }
            }
            
            horizontalView.setThumbnails(thumbnails);
            horizontalView.setFrames(frames);
            // Centers the strip and moves it 10 dp left: seven 124 px thumbnails plus 1 dp (3 px)
            // each take 889 px, so a 1080 px screen gives (1080 - 889) / 2 - 30 = 65 px.
            int paddingLeft =
                (CommonUtil.getScreenWidth(this) - (width + CommonUtil.dpToPx(this, 1)) * thumbnails.size()) / 2
                    - CommonUtil.dpToPx(this, 10);
            
            horizontalView.setLayout(paddingLeft,
                (CommonUtil.dpToPx(this, 90) - CommonUtil.dpToPx(this,
                    horizontalView.itemWidth)) / 2);
            
            lineLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
            // The strip area is 90 dp tall, so subtracting the item size and halving centers the
            // line vertically: with 41 dp items at 3 px per dp, (270 - 123) / 2 = 73 px.
            lineLayoutParams.topMargin =
                (CommonUtil.dpToPx(this, 90) - CommonUtil.dpToPx(this,
                    horizontalView.itemWidth)) / 2;
            lineImage.setLayoutParams(lineLayoutParams);
            
            // The line starts a quarter of the handle width past the strip padding and ends past
            // the last thumbnail plus 5 dp; with padding 65, a 60 px handle and seven 124 px
            // slots, it runs from 80 to 80 + 875 + 15 = 970. Both values are kept so the
            // end-of-preview message can restore the full path.
            lineStartX = paddingLeft + horizontalView.getHandleWidth() / 4 + 0;
            lineEndX =
                paddingLeft + horizontalView.getHandleWidth() / 4 + (width + 1) * thumbnails.size()
                    + CommonUtil.dpToPx(this, 5);
            // Animates the line's x property linearly over (frames - 1) times the current delay;
            // the preview click starts it and PlaybackUpdater freezes or releases it.
            lineAnimator = ObjectAnimator.ofFloat(lineImage, "x", lineStartX, lineEndX);
            lineAnimator.setDuration((frames.size() - 1) * info.getGifAnimationTime());
            lineAnimator.setInterpolator(new LinearInterpolator());
            frameUpdater = new PlaybackUpdater();
            // PlaybackUpdater sees every animation frame; pause and resume of the line work only
            // through this listener.
            lineAnimator.addUpdateListener(frameUpdater);
        }
    }
    
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event)
    {
        // The D-pad center key cycles the image view's scale mode; other keys except Back go to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
        {
            imageView.nextScaleMode();
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back first closes an open caption input panel, hiding the keyboard and resetting the
            // layout counter; only when the panel is closed does Back show the exit confirmation.
            if (inputLayout.getVisibility() == View.VISIBLE)
            {
                inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
                inputLayout.setVisibility(View.GONE);
                mCount = 0;
                // The caption bars, content and bottom bar return 100 ms after the panel is hidden
                // rather than at once, the same delay used on every path that closes the panel.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        textEditLayout.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                }, 100);
            }
            else
            {
                exitDialog.show();
            }
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
        // Back and the D-pad center are reported as handled.
        return true;
    }
    
    @Override
    public boolean onTouchEvent(final MotionEvent event)
    {
        boolean isTouchable = false;
        // Touches that no view consumed reach here; while the input panel is open, such a touch
        // closes it, consumes the event, and shows the other layouts again after 100 ms.
        if (inputLayout.getVisibility() == View.VISIBLE)
        {
            isTouchable = true;
            mCount = 0;
            inputLayout.setVisibility(View.GONE);
            // toggleSoftInput flips the keyboard state, the same call onTextClicked uses to open
            // it, rather than hiding it outright.
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    textEditLayout.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                }
            }, 100);
        }
        else
        {
            isTouchable = super.onTouchEvent(event);
        }
        return isTouchable;
    }
    
    @Override
    protected void onDestroy()
    {
        // Releases the image view and recycles the first frame, the current scaled copy, every
        // frame and every thumbnail, then clears both lists.
        playDrawable = null;
        imageView.release();
        ListUtils.recycleBitmap(firstBitmap);
        ListUtils.recycleBitmap(scaledBitmap);
        if (frames != null)
        {
            for (Bitmap bitmap : frames)
            {
                ListUtils.recycleBitmap(bitmap);
            }
        }
        ListUtils.clearList(frames);
        
        if (thumbnails != null)
        {
            for (Bitmap bitmap : thumbnails)
            {
                ListUtils.recycleBitmap(bitmap);
            }
        }
        ListUtils.clearList(thumbnails);
        // Passing null removes every pending message and runnable on this handler, so queued
        // preview frame messages or a posted save result do not run after destruction.
        handler.removeCallbacksAndMessages(null);
        System.gc();
        super.onDestroy();
    }
    
    @Override
    public void onClick(final View view)
    {
        switch (view.getId())
        {
            // The top back button finishes without the confirmation dialog that the Back key
            // shows, recycling the same bitmaps right after finish() is requested.
            case R.id.gif_top_back:
                GifModifyActivity.this.finish();
                playDrawable = null;
                ListUtils.recycleBitmap(firstBitmap);
                if (frames != null)
                {
                    for (Bitmap bitmap : frames)
                    {
                        ListUtils.recycleBitmap(bitmap);
                    }
                }
                ListUtils.clearList(frames);
                
                if (thumbnails != null)
                {
                    for (Bitmap bitmap : thumbnails)
                    {
                        ListUtils.recycleBitmap(bitmap);
                    }
                }
                ListUtils.clearList(thumbnails);
                break;
            // Saving first stops any preview, resetting the button and setting playEndIndex to 0
            // so the preview thread's loop ends.
            case R.id.gif_top_save:
                mCount = 0;
                if (playing)
                {
                    playing = false;
                    previewButton.setText("预览");
                    previewButton.setTextColor(Color.parseColor("#949494"));
                    playDrawable = getResources().getDrawable(R.drawable.gif_modify_play);
                    playDrawable.setBounds(0, 0, playDrawable.getMinimumWidth(), playDrawable.getMinimumHeight());
                    previewButton.setCompoundDrawables(playDrawable, null, null, null);
                    playEndIndex = 0;
                    horizontalView.setHasMoved(false);
                    horizontalView.setShowProgress(false);
                }
                
                // The loading dialog cannot be cancelled by the user; it is dismissed by the
                // unchanged path below or by the SAVE_SUCCESS message.
                progressDialog = new LoadingDialog(GifModifyActivity.this, "正在保存");
                progressDialog.disableCancel();
                
                inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
                inputLayout.setVisibility(View.GONE);
                // The input panel is closed; the caption bars come back only if the text tab is
                // selected, while the content and bottom bar are shown in both tabs.
                if (textTabLayout.isSelected())
                {
                    textEditLayout.setVisibility(View.VISIBLE);
                }
                contentLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                
                progressDialog.show();
                // The save work starts 150 ms after the dialog is shown, on the main thread; only
                // frame writing and rendering move to background threads.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Nothing changed when the delay equals the one the GIF arrived with, the
                        // range covers every frame, and all three caption texts still equal their
                        // placeholders; an emptied caption, which onAddText sets to "", counts as
                        // changed.
                        if (animationTime == info.getGifAnimationTime() && startFrame == 0
                            && endFrame == frames.size() - 1
                            && textView1.getText().toString().trim().equals("字幕1")
                            && textView2.getText().toString().trim().equals("字幕2")
                            && textView3.getText().toString().trim().equals("字幕3"))
                        {
                            if (progressDialog != null)
                            {
                                progressDialog.dismiss();
                            }
                            // The launching intent's extra, not the edited info, is forwarded, so
                            // the result screen gets the PhotoInfo as it arrived and nothing is
                            // written.
                            Intent intent = new Intent(GifModifyActivity.this, PhotoEditFinishShowActivity.class);
                            PhotoInfo getinfo = getIntent().getExtras().getParcelable("PhotoInfo");
                            intent.putExtra("photoinfo", getinfo);
                            startActivity(intent);
                            GifModifyActivity.this.finish();
                            
                            ListUtils.recycleBitmap(firstBitmap);
                            if (frames != null)
                            {
                                for (Bitmap bitmap : frames)
                                {
                                    ListUtils.recycleBitmap(bitmap);
                                }
                            }
                            ListUtils.clearList(frames);
                            
                            if (thumbnails != null && thumbnails.size() > 0)
                            {
                                for (Bitmap bitmap : thumbnails)
                                {
                                    ListUtils.recycleBitmap(bitmap);
                                }
                            }
                            ListUtils.clearList(thumbnails);
                        }
                        else
                        {
                            // Captions untouched but delay or range changed: the trimmed frames
                            // are handed to GifFileUtil unchanged, without drawing anything over
                            // them.
                            if (textView1.getText().toString().trim().equals("字幕1")
                                && textView2.getText().toString().trim()
                                    .equals("字幕2")
                                && textView3.getText().toString().trim()
                                    .equals("字幕3"))
                            {
                                // savedFrameCount is reset here and counted up by the save thread;
                                // the SAVE_SUCCESS handler treats fewer than five saved frames as
                                // failure and shows the failure toast.
                                savedFrameCount = 0;
                                textView1.setVisibility(View.GONE);
                                textView2.setVisibility(View.GONE);
                                textView3.setVisibility(View.GONE);
                                long time = System.currentTimeMillis();
                                String baseFileName = PhotoEditUtil.getGuidHash(time);
                                // A new time and file name, derived from the current time, make
                                // the output separate from the input file; the frame count is the
                                // inclusive range size, for example frames 3 to 12 give 10.
                                info.setTime(time);
                                info.setFileName(baseFileName);
                                info.setGifPhotoCount(endFrame - startFrame + 1);
                                // On this path the GIF metadata is saved before any frame, while
                                // the captioned path saves it only after its fifth frame.
                                GifFileUtil.saveGif(info);
                                
                                // Frames startFrame..endFrame are saved with indexes starting at
                                // 0, and SAVE_SUCCESS is sent after the last one, so the handler
                                // reads the final count.
                                new Thread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        int index = 0;
                                        for (int i = startFrame; i < endFrame + 1; i++)
                                        {
                                            GifFileUtil.saveFrame(info, frames.get(i), index);
                                            index++;
                                            savedFrameCount++;
                                            if (i == endFrame)
                                            {
                                                handler.sendEmptyMessage(GIF_MODIFY_SAVE_SUCCESS);
                                            }
                                        }
                                    }
                                    
                                }).start();
                            }
                            else
                            {
                                // Captioned path: each frame is drawn on screen with its captions
                                // and captured from the view hierarchy; disableAdjust is called on
                                // the image view before rendering starts.
                                savedFrameCount = 0;
                                imageView.disableAdjust();
                                
                                new Thread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        int index = 0;
                                        for (int i = startFrame; i < endFrame + 1; i++)
                                        {
                                            // For each frame, caption visibility is applied by
                                            // running the handler's TEXT_VISIBILITY_CHANGED branch
                                            // on the main thread, and the latch makes this thread
                                            // wait until that has run before the frame is set and
                                            // captured.
                                            final Message message = handler.obtainMessage();
                                            message.what = GIF_MODIFY_TEXT_VISIBILITY_CHANGED;
                                            message.arg1 = i;
                                            final CountDownLatch shown = new CountDownLatch(1);
                                            handler.post(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    handler.handleMessage(message);
                                                    shown.countDown();
                                                }
                                            });
                                            try
                                            {
                                                shown.await();
                                            }
                                            catch (InterruptedException e)
                                            {
                                            }
                                            
                                            // The frame is shown at the same scale the preview
                                            // uses when a scale matrix was built, so the capture
                                            // matches what the user saw.
                                            if (useScaledFrames)
                                            {
                                                Bitmap bitmap = frames.get(i);
                                                scaledBitmap =
                                                    Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                                                        bitmap.getHeight(), scaleMatrix, true);
                                                imageView.setImage(scaledBitmap, true);
                                            }
                                            else
                                            {
                                                imageView.setImage(frames.get(i), true);
                                            }
                                            // The root view is drawn into its drawing cache so the
                                            // frame and the visible captions are captured together
                                            // as one bitmap.
                                            View view = frameLayout.getRootView();
                                            // 打开图形缓存
                                            view.setDrawingCacheEnabled(true);
                                            // 必须调用此方法，展开off-screen视图，否则会得到"null"
                                            view.buildDrawingCache(true);
                                            // 从图形缓存中获得Bitmap
                                            Bitmap cachebitmap = view.getDrawingCache(true);
                                            
                                            // The crop takes the image rectangle out of the
                                            // full-screen capture: for example mLeft 30, stroke 2,
                                            // top bar 150, status bar 75 and mTop 200 give a left
                                            // edge of 32 and a top edge of 200 + 150 + 75 + 2 =
                                            // 427, with the right and bottom edges moved inward by
                                            // the stroke.
                                            Bitmap bitmap =
                                                PhotoEditUtil.cropBitmapByMode(
                                                    1, cachebitmap, mLeft
                                                        + imageView.getStrokeWidth(), mTop + topLayout.getMeasuredHeight()
                                                        + CommonUtil.getStatusBarHeight(GifModifyActivity.this)
                                                        + imageView.getStrokeWidth(), mRight - imageView.getStrokeWidth(),
                                                    mBottom + topLayout.getMeasuredHeight()
                                                        + CommonUtil.getStatusBarHeight(GifModifyActivity.this)
                                                        - imageView.getStrokeWidth());
                                            
                                            // The full-screen capture is recycled and the drawing
                                            // cache turned off right after cropping, before the
                                            // next frame is drawn.
                                            ListUtils.recycleBitmap(cachebitmap);
                                            view.setDrawingCacheEnabled(false);
                                            // A frame whose crop returns null is skipped: nothing
                                            // is saved for it, the count does not grow, and if it
                                            // is the last frame no SAVE_SUCCESS is sent.
                                            if (bitmap != null)
                                            {
                                                // The metadata block runs only when the first frame
                                                // of the range captures successfully, giving the
                                                // output a new time, file name and frame count.
                                                if (index == 0)
                                                {
                                                    long time = System.currentTimeMillis();
                                                    String baseFileName = PhotoEditUtil.getGuidHash(time);
                                                    info.setTime(time);
                                                    info.setFileName(baseFileName);
                                                    info.setGifPhotoCount(endFrame - startFrame + 1);
                                                    
                                                    // Edit content joins the non-empty captions that
                                                    // differ from their placeholders with "&": captions
                                                    // "Hi", placeholder, "Bye" give "Hi&Bye", while "A",
                                                    // "B", placeholder give "A&B&". If none qualify,
                                                    // edit content stays null as set in onCreate.
                                                    StringBuilder contentStringBuilder = new StringBuilder();
                                                    if (textView1.getText() != null
                                                        && !textView1.getText().toString().trim()
                                                            .equals("字幕1")
                                                        && textView1.getText().toString().trim().length() > 0)
                                                    {
                                                        contentStringBuilder.append(textView1.getText().toString()
                                                            .trim());
                                                        contentStringBuilder.append("&");
                                                    }
                                                    if (textView2.getText() != null
                                                        && !textView2.getText().toString().trim()
                                                            .equals("字幕2")
                                                        && textView2.getText().toString().trim().length() > 0)
                                                    {
                                                        contentStringBuilder.append(textView2.getText().toString()
                                                            .trim());
                                                        contentStringBuilder.append("&");
                                                    }
                                                    if (textView3.getText() != null
                                                        && !textView3.getText().toString().trim()
                                                            .equals("字幕3")
                                                        && textView3.getText().toString().trim().length() > 0)
                                                    {
                                                        contentStringBuilder.append(textView3.getText().toString()
                                                            .trim());
                                                    }
                                                    if (contentStringBuilder.toString().length() > 0)
                                                    {
                                                        info.setEditContent(contentStringBuilder.toString());
                                                    }
                                                }
                                                
                                                // GIF metadata is saved once, just before the sixth
                                                // frame is written, when five frames have already
                                                // been saved; a range of fewer than six captured
                                                // frames never reaches this call.
                                                if (savedFrameCount == 5)
                                                {
                                                    GifFileUtil.saveGif(info);
                                                }
                                                
                                                // Each capture is scaled to info's width and height
                                                // before saving: a 960 x 960 capture for a 480 x 480
                                                // GIF is scaled by 0.5 on both axes.
                                                Matrix matrix = new Matrix();
                                                matrix.postScale((float) info.getWidth() / bitmap.getWidth(),
                                                    (float) info.getHeight() / bitmap.getHeight());
                                                Bitmap scaleBitmap =
                                                    Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                                                        bitmap.getHeight(), matrix, true);
                                                
                                                GifFileUtil.saveFrame(info, scaleBitmap, index);
                                                ListUtils.recycleBitmap(scaleBitmap);
                                                ListUtils.recycleBitmap(bitmap);
                                                // The scaled copy, the crop and the source frame are
                                                // recycled as soon as the frame is saved, so the
                                                // in-memory frames of the range are used up by the
                                                // save.
                                                ListUtils.recycleBitmap(frames.get(i));
                                                savedFrameCount++;
                                                if (i == endFrame)
                                                {
                                                    handler.sendEmptyMessage(GIF_MODIFY_SAVE_SUCCESS);
                                                }
                                            }
                                            // index advances even when a capture returns null, so
                                            // saved frame indexes follow the position in the range
                                            // rather than the number of frames saved.
                                            index++;
                                        }
                                        
                                    }
                                    
                                }).start();
                            }
                        }
                    }
                    
                }, 150);
                
                break;
            // When stopped, preview starts or resumes the line and a frame-stepping thread; when
            // playing, the click pauses both.
            case R.id.gif_modify_preview:
                if (!playing)
                {
                    // running is true only after pause(), so this tells a paused line from a
                    // stopped one: a paused line is released by stop(), which lets PlaybackUpdater
                    // drop its frozen interpolator, while a stopped line is started from the
                    // beginning.
                    if (frameUpdater.running)
                    {
                        frameUpdater.stop();
                    }
                    else
                    {
                        lineAnimator.start();
                    }
                    lineImage.setVisibility(View.VISIBLE);
                    
                    // lastWidth and lastHeight start at 0, so the first preview or tab switch
                    // builds a scale matrix; later ones rebuild it only if the image view's size
                    // changed. A 240 x 240 frame in a 720 x 720 view gives a scale of 3 on both
                    // axes, and from then on every shown frame is a scaled copy.
                    if (lastWidth != imageView.getImageWidth() || lastHeight != imageView.getImageHeight())
                    {
                        lastWidth = imageView.getImageWidth();
                        lastHeight = imageView.getImageHeight();
                        imageView.disableResize();
                        useScaledFrames = true;
                        Bitmap bitmap = frames.get(playIndex);
                        float scaleWidth = ((float) lastWidth) / bitmap.getWidth();
                        float scaleHeight = ((float) lastHeight) / bitmap.getHeight();
                        scaleMatrix = new Matrix();
                        scaleMatrix.postScale(scaleWidth, scaleHeight);
                    }
                    
                    playing = true;
                    previewButton.setText("暂停");
                    previewButton.setTextColor(Color.parseColor("#0fd9b5"));
                    playDrawable = getResources().getDrawable(R.drawable.gif_modify_pause);
                    playDrawable.setBounds(0, 0, playDrawable.getMinimumWidth(), playDrawable.getMinimumHeight());
                    previewButton.setCompoundDrawables(playDrawable, null, null, null);
                    // The thread posts frames from playIndex up to endFrame inclusive; the pause,
                    // tab and handle paths set playEndIndex to 0 to end its loop early.
                    playEndIndex = endFrame;
                    horizontalView.setHasMoved(true);
                    horizontalView.setShowProgress(true);
                    
                    // Each start takes a new generation number; the thread keeps looping only
                    // while it matches playGeneration, so starting preview again ends any earlier
                    // thread at its next check.
                    final int generation = ++playGeneration;
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            int index = playIndex;
                            currentIndex = playIndex;
                            // playIndex follows the last posted frame, so a paused preview resumes
                            // from that frame; the handler's end-of-range branch resets it to
                            // startFrame.
                            while (index <= playEndIndex && generation == playGeneration)
                            {
                                Message message = handler.obtainMessage();
                                message.what = GIF_MODIFY_HORIZONTAL_VIEW_MOVED;
                                message.arg1 = index;
                                playIndex = index;
                                currentIndex = playIndex;
                                handler.sendMessage(message);
                                index++;
                                
                                try
                                {
                                    // The delay is read on every step, so moving the seek bar
                                    // during preview changes the frame rate at once.
                                    Thread.sleep(info.getGifAnimationTime());
                                }
                                catch (InterruptedException e)
                                {
                                }
                            }
                        }
                        
                    }).start();
                    
                }
                else
                {
                    // Pausing freezes the line through PlaybackUpdater and sets playEndIndex to 0
                    // so the frame thread stops; playIndex keeps the last posted frame for
                    // resuming.
                    frameUpdater.pause();
                    playing = false;
                    previewButton.setText("预览");
                    previewButton.setTextColor(Color.parseColor("#949494"));
                    playDrawable = getResources().getDrawable(R.drawable.gif_modify_play);
                    playDrawable.setBounds(0, 0, playDrawable.getMinimumWidth(), playDrawable.getMinimumHeight());
                    previewButton.setCompoundDrawables(playDrawable, null, null, null);
                    playEndIndex = 0;
                    horizontalView.setHasMoved(false);
                    horizontalView.setShowProgress(false);
                }
                break;
            // Switching to the text tab hides the seek bar and the thumbnail strip, shows the
            // caption bars, and rewinds to the first frame of the trimmed range.
            case R.id.modify_bottom_text_layout:
            case R.id.modify_bottom_text:
                cutLayout.setSelected(false);
                textTabLayout.setSelected(true);
                cutText.setSelected(false);
                textTab.setSelected(true);
                cutLayout.setClickable(true);
                cutText.setClickable(true);
                textTabLayout.setClickable(false);
                textTab.setClickable(false);
                imageView.setIsAnimating(false);
                imageView.setOverlayColor(Color.parseColor("#0d0d0e"));
                if (cutSeekBarLayout.getVisibility() == View.VISIBLE)
                {
                    cutSeekBarLayout.setVisibility(View.GONE);
                }
                if (horizontalViewLayout.getVisibility() == View.VISIBLE
                    || horizontalViewLayout.getVisibility() == View.INVISIBLE)
                {
                    horizontalViewLayout.setVisibility(View.GONE);
                }
                textEditLayout.setVisibility(View.VISIBLE);
                // Both the shown frame and the next preview start are reset to startFrame, and any
                // running preview is stopped the same way as on pause.
                currentIndex = startFrame;
                playIndex = startFrame;
                if (playing)
                {
                    playing = false;
                    previewButton.setText("预览");
                    previewButton.setTextColor(Color.parseColor("#949494"));
                    playDrawable = getResources().getDrawable(R.drawable.gif_modify_play);
                    playDrawable.setBounds(0, 0, playDrawable.getMinimumWidth(), playDrawable.getMinimumHeight());
                    previewButton.setCompoundDrawables(playDrawable, null, null, null);
                    playEndIndex = 0;
                    horizontalView.setHasMoved(false);
                    horizontalView.setShowProgress(false);
                }
                
                // Captions are shown or hidden for the start frame according to their spans, since
                // this tab displays them over the image.
                updateTextVisibility(currentIndex);
                // Here the scale factors come from the first frame's size; the preview click uses
                // the size of the frame at playIndex instead.
                if (lastWidth != imageView.getImageWidth() || lastHeight != imageView.getImageHeight())
                {
                    lastWidth = imageView.getImageWidth();
                    lastHeight = imageView.getImageHeight();
                    imageView.disableResize();
                    useScaledFrames = true;
                    Bitmap bitmap = frames.get(currentIndex);
                    float scaleWidth = ((float) lastWidth) / firstBitmap.getWidth();
                    float scaleHeight = ((float) lastHeight) / firstBitmap.getHeight();
                    scaleMatrix = new Matrix();
                    scaleMatrix.postScale(scaleWidth, scaleHeight);
                }
                // Once scaling is on, the previous scaled copy is recycled before a new one is
                // made for the shown frame.
                if (useScaledFrames)
                {
                    ListUtils.recycleBitmap(scaledBitmap);
                    Bitmap bitmap = frames.get(currentIndex);
                    scaledBitmap =
                        Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), scaleMatrix, true);
                    imageView.setImage(scaledBitmap, true);
                }
                else
                {
                    imageView.setImage(frames.get(currentIndex), true);
                }
                
                // The line animation is stopped and ended when captions are edited, since the
                // progress line belongs to the cut tab's strip.
                frameUpdater.stop();
                lineAnimator.end();
                
                break;
            // Switching to the cut tab shows the seek bar and the thumbnail strip, hides the
            // caption bars and caption texts, and rewinds to startFrame; unlike the text tab, it
            // leaves the line animation as it is.
            case R.id.modify_bottom_cut_layout:
            case R.id.modify_bottom_cut:
                cutLayout.setSelected(true);
                textTabLayout.setSelected(false);
                cutText.setSelected(true);
                textTab.setSelected(false);
                cutLayout.setClickable(false);
                cutText.setClickable(false);
                textTabLayout.setClickable(true);
                textTab.setClickable(true);
                imageView.setIsAnimating(false);
                imageView.setOverlayColor(Color.parseColor("#0d0d0e"));
                if (cutSeekBarLayout.getVisibility() == View.GONE)
                {
                    cutSeekBarLayout.setVisibility(View.VISIBLE);
                }
                if (horizontalViewLayout.getVisibility() == View.INVISIBLE
                    || horizontalViewLayout.getVisibility() == View.GONE)
                {
                    // The content background is set to the same dark color as the image overlay
                    // only when the strip is being shown again.
                    contentLayout.setBackgroundColor(Color.parseColor("#0d0d0e"));
                    horizontalViewLayout.setVisibility(View.VISIBLE);
                }
                textEditLayout.setVisibility(View.GONE);
                textView1.setVisibility(View.GONE);
                textView2.setVisibility(View.GONE);
                textView3.setVisibility(View.GONE);
                currentIndex = startFrame;
                playIndex = startFrame;
                if (playing)
                {
                    playing = false;
                    previewButton.setText("预览");
                    previewButton.setTextColor(Color.parseColor("#949494"));
                    playDrawable = getResources().getDrawable(R.drawable.gif_modify_play);
                    playDrawable.setBounds(0, 0, playDrawable.getMinimumWidth(), playDrawable.getMinimumHeight());
                    previewButton.setCompoundDrawables(playDrawable, null, null, null);
                    playEndIndex = 0;
                    horizontalView.setHasMoved(false);
                    horizontalView.setShowProgress(false);
                }
                
                if (lastWidth != imageView.getImageWidth() || lastHeight != imageView.getImageHeight())
                {
                    lastWidth = imageView.getImageWidth();
                    lastHeight = imageView.getImageHeight();
                    imageView.disableResize();
                    useScaledFrames = true;
                    Bitmap bitmap = frames.get(currentIndex);
                    float scaleWidth = ((float) lastWidth) / firstBitmap.getWidth();
                    float scaleHeight = ((float) lastHeight) / firstBitmap.getHeight();
                    scaleMatrix = new Matrix();
                    scaleMatrix.postScale(scaleWidth, scaleHeight);
                }
                
                if (useScaledFrames)
                {
                    ListUtils.recycleBitmap(scaledBitmap);
                    Bitmap bitmap = frames.get(currentIndex);
                    scaledBitmap =
                        Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), scaleMatrix, true);
                    imageView.setImage(scaledBitmap, true);
                }
                else
                {
                    imageView.setImage(frames.get(currentIndex), true);
                }
                
                break;
            // OK writes the trimmed input into the caption picked by the last onTextClicked call;
            // empty input leaves that caption unchanged, and the panel closes in both cases.
            case R.id.photo_edit_input_text_ok:
                inputEdit.setCursorVisible(false);
                String inputString = inputEdit.getText().toString().trim();
                if (inputString.length() > 0)
                {
                    switch (textIndex)
                    {
                        case 1:
                            if (textModifyView1.isActive())
                            {
                                textModifyView1.setActive(true);
                            }
                            else
                            {
                                textModifyView1.setActive(false);
                            }
                            // The edited caption's text view is shown only if the frame on screen
                            // lies inside that caption's span, the same inclusive test
                            // updateTextVisibility uses.
                            if (currentIndex >= text1StartIndex && currentIndex <= text1EndIndex)
                            {
                                textView1.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                textView1.setVisibility(View.GONE);
                            }
                            textModifyView1.setText(inputString);
                            textView1.setText(inputString);
                            textModifyView1.refresh();
                            break;
                        case 2:
                            if (textModifyView2.isActive())
                            {
                                textModifyView2.setActive(true);
                            }
                            else
                            {
                                textModifyView2.setActive(false);
                            }
                            if (currentIndex >= text2StartIndex && currentIndex <= text2EndIndex)
                            {
                                textView2.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                textView2.setVisibility(View.GONE);
                            }
                            textModifyView2.setText(inputString);
                            textView2.setText(inputString);
                            textModifyView2.refresh();
                            break;
                        case 3:
                            if (textModifyView3.isActive())
                            {
                                textModifyView3.setActive(true);
                            }
                            else
                            {
                                textModifyView3.setActive(false);
                            }
                            if (currentIndex >= text3StartIndex && currentIndex <= text3EndIndex)
                            {
                                textView3.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                textView3.setVisibility(View.GONE);
                            }
                            textModifyView3.setText(inputString);
                            textView3.setText(inputString);
                            textModifyView3.refresh();
                            break;
                    }
                }
                
                // Closing resets the layout counter and hides the keyboard; the caption bars,
                // content and bottom bar return after 100 ms.
                inputLayout.setVisibility(View.GONE);
                mCount = 0;
                inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
                new Handler().postDelayed(new Runnable()
                {
                    
                    @Override
                    public void run()
                    {
                        textEditLayout.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                }, 100);
                break;
            // Close discards the typed text: no caption is changed, only the panel is hidden.
            case R.id.photo_edit_input_text_close:
                inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
                inputLayout.setVisibility(View.GONE);
                mCount = 0;
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        textEditLayout.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                }, 100);
                break;
        }
    }
    
    /**
     * Spans are inclusive at both ends: with a span of 3 to 7, frames 3 and 7 show the caption and
     * frame 8 hides it. Placeholder captions are shown too; only the render handler hides them.
     */
    private void updateTextVisibility(int index)
    {
        if (index >= text1StartIndex && index <= text1EndIndex)
        {
            textView1.setVisibility(View.VISIBLE);
        }
        else
        {
            textView1.setVisibility(View.GONE);
        }
        
        if (index >= text2StartIndex && index <= text2EndIndex)
        {
            textView2.setVisibility(View.VISIBLE);
        }
        else
        {
            textView2.setVisibility(View.GONE);
        }
        
        if (index >= text3StartIndex && index <= text3EndIndex)
        {
            textView3.setVisibility(View.VISIBLE);
        }
        else
        {
            textView3.setVisibility(View.GONE);
        }
    }
    
    /**
     * A tap on a caption bar records which caption OK will update, jumps to a frame near the tap,
     * opens the input panel and hides every other layout.
     */
    @Override
    public final void onTextClicked(final int which, final int x)
    {
        textIndex = which;
        // The frame shown is one past the tapped position, capped at the last frame: a position
        // mapping to frame 4 shows frame 5, and one mapping to the last frame stays there.
        currentIndex = Math.min(1 + positionToIndex(x), frames.size() - 1);
        
        if (useScaledFrames)
        {
            ListUtils.recycleBitmap(scaledBitmap);
            Bitmap bitmap = frames.get(currentIndex);
            scaledBitmap =
                Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), scaleMatrix, true);
            imageView.setImage(scaledBitmap, true);
        }
        else
        {
            imageView.setImage(frames.get(currentIndex), true);
        }
        updateTextVisibility(currentIndex);
        imageView.postInvalidate();
        
        // Arms the global layout listener, which from now on counts layout passes of the open
        // panel.
        mIsColseKeyword = true;
        
        inputLayout.setVisibility(View.VISIBLE);
        inputEdit.setCursorVisible(true);
        
        inputEdit.requestFocus();
        
        // The input starts empty when the caption still holds its placeholder or the matching
        // add-caption text, and otherwise starts with the current caption and the cursor at its
        // end.
        switch (which)
        {
            case 1:
                if (textModifyView1.getText().equals("字幕1")
                    || textModifyView1.getText().equals("添加字幕1"))
                {
                    inputEdit.setText("");
                }
                else
                {
                    inputEdit.setText(textModifyView1.getText());
                    inputEdit.setSelection(textModifyView1.getText().length());
                }
                break;
            case 2:
                if (textModifyView2.getText().equals("字幕2")
                    || textModifyView2.getText().equals("添加字幕2"))
                {
                    inputEdit.setText("");
                }
                else
                {
                    inputEdit.setText(textModifyView2.getText());
                    inputEdit.setSelection(textModifyView2.getText().length());
                }
                break;
            case 3:
                if (textModifyView3.getText().equals("字幕3")
                    || textModifyView3.getText().equals("添加字幕3"))
                {
                    inputEdit.setText("");
                }
                else
                {
                    inputEdit.setText(textModifyView3.getText());
                    inputEdit.setSelection(textModifyView3.getText().length());
                }
                break;
        }
        // Only the input panel stays visible; the keyboard is toggled so it opens for typing.
        textEditLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    /**
     * A moved caption bar reports its new x range; both ends are turned into frame indexes, and
     * the raw x values are kept for recomputing spans when the trim range changes.
     */
    @Override
    public final void onTextRangeChanged(final int which, final int leftX, final int rightX)
    {
        switch (which)
        {
            case 1:
                text1StartIndex = positionToIndex(leftX);
                text1EndIndex = positionToIndex(rightX);
                text1StartX = leftX;
                text1EndX = rightX;
                // A caption whose span now covers the frame on screen is shown only in the text
                // tab; one whose span no longer covers it is hidden in either tab.
                if (currentIndex >= text1StartIndex && currentIndex <= text1EndIndex)
                {
                    if (textTabLayout.isSelected())
                    {
                        textView1.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    textView1.setVisibility(View.GONE);
                }
                imageView.postInvalidate();
                break;
            case 2:
                text2StartIndex = positionToIndex(leftX);
                text2EndIndex = positionToIndex(rightX);
                if (text2StartIndex < text2EndIndex)
                {
                    text2StartIndex = positionToIndex(leftX);
                    
                }
                text2StartX = leftX;
                text2EndX = rightX;
                
                if (currentIndex >= text2StartIndex && currentIndex <= text2EndIndex)
                {
                    if (textTabLayout.isSelected())
                    {
                        textView2.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    textView2.setVisibility(View.GONE);
                }
                imageView.postInvalidate();
                break;
            case 3:
                text3StartIndex = positionToIndex(leftX);
                text3EndIndex = positionToIndex(rightX);
                // When caption 3's span covers more than one frame, its start is moved one frame
                // later than the mapped position.
                if (text3StartIndex < text3EndIndex)
                {
                    text3StartIndex = positionToIndex(leftX) + 1;
                    
                }
                text3StartX = leftX;
                text3EndX = rightX;
                if (currentIndex >= text3StartIndex && currentIndex <= text3EndIndex)
                {
                    if (textTabLayout.isSelected())
                    {
                        textView3.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    textView3.setVisibility(View.GONE);
                }
                imageView.postInvalidate();
                break;
        }
    }
    
    // Maps an x position on the text track to a frame index inside the selected range.
    private int positionToIndex(final float position)
    {
        // When the range holds a single frame, every position maps to that frame.
        int index = 0;
        if ((endFrame - startFrame) == 0)
        {
            index = startFrame;
        }
        else
        {
            // The track is screen width minus 90 dp, split into one cell per step between
            // startFrame and endFrame.
            int width = CommonUtil.getScreenWidth(this) - CommonUtil.dpToPx(this, 90);
            int cell = width / (endFrame - startFrame);
            // The offset from the 35 dp track start is divided by the cell width and added to
            // startFrame. With 810 px over frames 0 to 9, a cell is 90 px, so x = 300 gives (300 -
            // 105) / 90 = 2. Integer division rounds toward zero, so positions slightly left of
            // the start also give startFrame.
            index =
                (int) (position - CommonUtil.dpToPx(GifModifyActivity.this, 35)) / cell
                    + startFrame;
            // The result is clamped to the frame list bounds, not to the trimmed range, so a
            // position past the track end can map beyond endFrame up to the last frame.
            if (index >= frames.size())
            {
                index = frames.size() - 1;
            }
            if (index <= 0)
            {
                index = 0;
            }
        }
        return index;
    }
    
    /**
     * Emptying a caption's text view makes it differ from its placeholder, so saving takes the
     * captioned path, where empty captions are left out of the edit content.
     */
    @Override
    public final void onAddText(final int which)
    {
        switch (which)
        {
            case 1:
                textView1.setText("");
                break;
            case 2:
                textView2.setText("");
                break;
            case 3:
                textView3.setText("");
                break;
        }
    }
    
    /**
     * Dragging a strip handle to x shows the mapped frame and updates caption visibility;
     * playEndIndex is set to 0 so a running preview thread stops.
     */
    @Override
    public final void onHandleMoved(final float x)
    {
        if (frames != null && frames.size() > 0)
        {
            int index = positionToIndex(x);
            currentIndex = index;
            playEndIndex = 0;
            if (useScaledFrames)
            {
                ListUtils.recycleBitmap(scaledBitmap);
                Bitmap bitmap = frames.get(index);
                scaledBitmap =
                    Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), scaleMatrix, true);
                imageView.setImage(scaledBitmap, true);
            }
            else
            {
                imageView.setImage(frames.get(index), true);
            }
            updateTextVisibility(currentIndex);
            if (playing)
            {
                playing = false;
                previewButton.setText("预览");
                previewButton.setTextColor(Color.parseColor("#949494"));
                playDrawable = getResources().getDrawable(R.drawable.gif_modify_play);
                playDrawable.setBounds(0, 0, playDrawable.getMinimumWidth(), playDrawable.getMinimumHeight());
                previewButton.setCompoundDrawables(playDrawable, null, null, null);
            }
            imageView.postInvalidate();
        }
    }
    
    /**
     * Unlike the x-only overload, the frame index comes from the strip itself; moving the start
     * handle also makes that frame the next preview start.
     */
    @Override
    public final void onHandleMoved(final boolean start, final int index, final float x)
    {
        if (frames != null && frames.size() > 0)
        {
            currentIndex = index;
            lineImage.setVisibility(View.GONE);
            if (start)
            {
                playIndex = index;
                if (lineAnimator != null)
                {
                    frameUpdater.stop();
                    lineAnimator.end();
                    // The line is re-aimed from the handle's x to the line end, with a duration
                    // for the remaining frames: endFrame 20, index 5 and a 250 ms delay give (20 -
                    // 5) * 250 = 3750 ms.
                    lineAnimator.setFloatValues(x, lineEndX);
                    lineAnimator.setDuration((endFrame - index) * info.getGifAnimationTime());
                }
            }
            if (playing)
            {
                playing = false;
                previewButton.setText("预览");
                previewButton.setTextColor(Color.parseColor("#949494"));
                playDrawable = getResources().getDrawable(R.drawable.gif_modify_play);
                playDrawable.setBounds(0, 0, playDrawable.getMinimumWidth(), playDrawable.getMinimumHeight());
                previewButton.setCompoundDrawables(playDrawable, null, null, null);
                playEndIndex = 0;
                horizontalView.setHasMoved(false);
                horizontalView.setShowProgress(false);
            }
            if (useScaledFrames)
            {
                ListUtils.recycleBitmap(scaledBitmap);
                Bitmap bitmap = frames.get(index);
                scaledBitmap =
                    Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), scaleMatrix, true);
                imageView.setImage(scaledBitmap, true);
            }
            else
            {
                imageView.setImage(frames.get(index), true);
            }
            imageView.postInvalidate();
        }
    }
    
    /**
     * A new trim range resets the shown frame and the next preview start to its first frame, and
     * stops any preview thread through playEndIndex.
     */
    @Override
    public final void onRangeChanged(final int start, final int end, final float startX, final float endX)
    {
        if (frames != null && frames.size() > 0)
        {
            playIndex = start;
            currentIndex = playIndex;
            playEndIndex = 0;
            startFrame = start;
            endFrame = end;
            lineImage.setVisibility(View.GONE);
            
            // The line is re-aimed only when both x values are non-zero; its path and duration
            // then match the trimmed range, for example frames 2 to 10 at 125 ms give 1000 ms.
            if (lineAnimator != null && startX != 0 && endX != 0)
            {
                frameUpdater.stop();
                lineAnimator.end();
                this.lineStartX = startX;
                this.lineEndX = endX;
                lineAnimator.setFloatValues(startX, endX);
                lineAnimator.setDuration((end - start) * info.getGifAnimationTime());
            }
            
            // Caption spans are recomputed from their stored x positions, because positionToIndex
            // depends on startFrame and endFrame; captions whose bars have not reported a range
            // yet keep their spans.
            if (text1StartX != text1EndX)
            {
                text1StartIndex = positionToIndex(text1StartX);
                text1EndIndex = positionToIndex(text1EndX);
            }
            
            if (text2StartX != text2EndX)
            {
                // For captions 2 and 3, half of their bar's left width is added to the stored
                // start x before mapping.
                text2StartIndex = positionToIndex(text2StartX + textModifyView2.getLeftWidth() / 2);
                text2EndIndex = positionToIndex(text2EndX);
            }
            
            if (text3StartX != text3EndX)
            {
                text3StartIndex = positionToIndex(text3StartX + textModifyView3.getLeftWidth() / 2);
                text3EndIndex = positionToIndex(text3EndX);
            }
            
            if (playing)
            {
                playing = false;
                previewButton.setText("预览");
                previewButton.setTextColor(Color.parseColor("#949494"));
                playDrawable = getResources().getDrawable(R.drawable.gif_modify_play);
                playDrawable.setBounds(0, 0, playDrawable.getMinimumWidth(), playDrawable.getMinimumHeight());
                previewButton.setCompoundDrawables(playDrawable, null, null, null);
            }
        }
    }
    
    /**
     * Created during construction on the main thread, so it handles messages on the main thread;
     * the save and preview threads reach the UI only through this handler.
     */
    Handler handler = new Handler()
    {
        @Override
        public final void handleMessage(final Message msg)
        {
            switch (msg.what)
            {
                // Sent by both save threads after the last frame of the range; the loading dialog
                // is dismissed first in every case.
                case GIF_MODIFY_SAVE_SUCCESS:
                    if (progressDialog != null)
                    {
                        progressDialog.dismiss();
                    }
                    // Five or more saved frames count as success: the edited info goes to the
                    // result screen, and the screen finishes and recycles its bitmaps.
                    if (savedFrameCount >= 5)
                    {
                        Intent intent = new Intent(GifModifyActivity.this, PhotoEditFinishShowActivity.class);
                        intent.putExtra("photoinfo", info);
                        startActivity(intent);
                        GifModifyActivity.this.finish();
                        
                        ListUtils.recycleBitmap(firstBitmap);
                        if (frames != null)
                        {
                            for (Bitmap bitmap : frames)
                            {
                                ListUtils.recycleBitmap(bitmap);
                            }
                        }
                        ListUtils.clearList(frames);
                        
                        if (thumbnails != null && thumbnails.size() > 0)
                        {
                            for (Bitmap bitmap : thumbnails)
                            {
                                ListUtils.recycleBitmap(bitmap);
                            }
                        }
                        ListUtils.clearList(thumbnails);
                    }
                    else
                    {
                        // Fewer than five saved frames end with a failure toast; the screen still
                        // finishes and recycles its bitmaps.
                        Toast.makeText(GifModifyActivity.this, "保存GIF失败", Toast.LENGTH_SHORT).show();
                        GifModifyActivity.this.finish();
                        
                        ListUtils.recycleBitmap(firstBitmap);
                        if (frames != null)
                        {
                            for (Bitmap bitmap : frames)
                            {
                                ListUtils.recycleBitmap(bitmap);
                            }
                        }
                        ListUtils.clearList(frames);
                        
                        if (thumbnails != null && thumbnails.size() > 0)
                        {
                            for (Bitmap bitmap : thumbnails)
                            {
                                ListUtils.recycleBitmap(bitmap);
                            }
                        }
                        ListUtils.clearList(thumbnails);
                    }
                    
                    break;
                case GIF_MODIFY_SAVE_FAIL:
                    if (progressDialog != null)
                    {
                        progressDialog.dismiss();
                    }
                    break;
                // One preview step: the strip progress, the shown frame and, in the text tab,
                // caption visibility follow the frame index in arg1; indexes outside the frame
                // list are ignored.
                case GIF_MODIFY_HORIZONTAL_VIEW_MOVED:
                    if (frames != null && frames.size() > 0 && msg.arg1 < frames.size())
                    {
                        horizontalView.setProgress(msg.arg1);
                        if (useScaledFrames)
                        {
                            if (playing)
                            {
                                // The previous scaled copy is recycled only while preview is
                                // playing, before the next one is made.
                                ListUtils.recycleBitmap(scaledBitmap);
                            }
                            Bitmap bitmap = frames.get(msg.arg1);
                            scaledBitmap =
                                Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), scaleMatrix,
                                    true);
                            imageView.setImage(scaledBitmap, true);
                        }
                        else
                        {
                            imageView.setImage(frames.get(msg.arg1), true);
                        }
                        if (textTabLayout.isSelected())
                        {
                            updateTextVisibility(msg.arg1);
                        }
                        
                        // Reaching endFrame ends the preview: the line is hidden and reset to the
                        // full trimmed path and duration, the button returns to its play state,
                        // and the image jumps back to startFrame, where the next preview starts.
                        if (msg.arg1 == endFrame)
                        {
                            lineImage.setVisibility(View.GONE);
                            frameUpdater.stop();
                            lineAnimator.end();
                            lineAnimator.setFloatValues(lineStartX, lineEndX);
                            lineAnimator.setDuration((endFrame - startFrame) * info.getGifAnimationTime());
                            playIndex = startFrame;
                            currentIndex = playIndex;
                            playing = false;
                            previewButton.setText("预览");
                            previewButton.setTextColor(Color.parseColor("#949494"));
                            playDrawable = getResources().getDrawable(R.drawable.gif_modify_play);
                            playDrawable.setBounds(0, 0, playDrawable.getMinimumWidth(), playDrawable.getMinimumHeight());
                            previewButton.setCompoundDrawables(playDrawable, null, null, null);
                            if (useScaledFrames)
                            {
                                if (playing)
                                {
                                    ListUtils.recycleBitmap(scaledBitmap);
                                }
                                Bitmap bitmap = frames.get(startFrame);
                                scaledBitmap =
                                    Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                                        scaleMatrix, true);
                                imageView.setImage(scaledBitmap, true);
                            }
                            else
                            {
                                imageView.setImage(frames.get(startFrame), true);
                            }
                            if (textTabLayout.isSelected())
                            {
                                updateTextVisibility(startFrame);
                            }
                        }
                        imageView.postInvalidate();
                    }
                    break;
                // Used only by the captioned save thread for each frame: a caption is shown when
                // the frame is inside its span and its text differs from the placeholder, so
                // untouched captions are never rendered into saved frames.
                case GIF_MODIFY_TEXT_VISIBILITY_CHANGED:
                    
                    if (msg.arg1 >= text1StartIndex && msg.arg1 <= text1EndIndex)
                    {
                        if (!(textView1.getText().equals("字幕1")))
                        {
                            textView1.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            textView1.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        textView1.setVisibility(View.GONE);
                    }
                    
                    if (msg.arg1 >= text2StartIndex && msg.arg1 <= text2EndIndex)
                    {
                        if (!(textView2.getText().equals("字幕2")))
                        {
                            textView2.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            textView2.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        textView2.setVisibility(View.GONE);
                    }
                    
                    if (msg.arg1 >= text3StartIndex && msg.arg1 <= text3EndIndex)
                    {
                        if (!(textView3.getText().equals("字幕3")))
                        {
                            textView3.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            textView3.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        textView3.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };
    
    // animation
    ObjectAnimator lineAnimator;
    /**
     * Endpoints of the full trimmed line path; onRangeChanged updates them and the end-of-preview
     * message restores the animator to them.
     */
    private float lineStartX, lineEndX;
    PlaybackUpdater frameUpdater;
    private TextView previewButton;
    /**
     * playIndex is the frame the next preview starts from; playEndIndex is the last frame the
     * preview thread posts, and 0 makes it stop early.
     */
    private int playIndex, playEndIndex;
    /**
     * Volatile because the preview thread reads it on every step while the main thread increments
     * it when preview starts again.
     */
    private volatile int playGeneration;
    /**
     * Inclusive trim range set by onRangeChanged; it bounds preview, saving, the frame count and
     * positionToIndex.
     */
    int startFrame, endFrame;
    /**
     * True while preview is running; it decides whether the preview button pauses or starts, and
     * many callbacks reset it together with the button's label and icon.
     */
    private boolean playing;
    
    // Freezes the progress line at its current position while playback is paused.
    final class PlaybackUpdater implements ValueAnimator.AnimatorUpdateListener
    {
        /**
         * running is true while the line is frozen; pause() sets it and stop() clears it, and
         * onAnimationUpdate acts on it at the next frame.
         */
        private boolean running = false;
        /**
         * Set once the frozen interpolator has been installed, so the play time and fraction are
         * captured only at the first frozen frame.
         */
        private boolean started = false;
        /**
         * Fraction and play time captured when freezing began; the constant interpolator returns
         * this fraction and a timer puts the play time back.
         */
        private float animatedFraction = 0f;
        private long savedPlayTime = 0;
        
        public final void pause()
        {
            running = true;
        }
        
        public final void stop()
        {
            running = false;
            started = false;
        }
        
        @Override
        public final void onAnimationUpdate(final ValueAnimator animator)
        {
            // When not frozen, a null interpolator is installed, which ValueAnimator treats as
            // linear, so a released line continues linearly.
            if (!running)
            {
                animator.setInterpolator(null);
            }
            else
            {
                // The first frozen frame records where the line is and installs an interpolator
                // that returns that fraction for any input, so the line's value stops changing.
                if (!started)
                {
                    savedPlayTime = animator.getCurrentPlayTime();
                    animatedFraction = animator.getAnimatedFraction();
                    animator.setInterpolator(new TimeInterpolator()
                    {
                        @Override
                        public final float getInterpolation(final float input)
                        {
                            return animatedFraction;
                        }
                    });
                    started = true;
                }
                
                // restores the saved play time after one frame so the line stays where it was paused
                new CountDownTimer(ValueAnimator.getFrameDelay(), ValueAnimator.getFrameDelay())
                {
                    @Override
                    public final void onTick(final long millisUntilFinished)
                    {
                    }
                    
                    @Override
                    public final void onFinish()
                    {
                        lineAnimator.setCurrentPlayTime(savedPlayTime);
                    }
                }.start();
            }
        }
    }
    
    Drawable playDrawable;
    /**
     * Turned on the first time a scale matrix is built; from then on every shown frame is a scaled
     * copy made with scaleMatrix.
     */
    boolean useScaledFrames;
    /**
     * The scaled copy currently shown; most paths recycle it before making the next, and onDestroy
     * recycles the last one.
     */
    Bitmap scaledBitmap;
    /**
     * Maps a frame to the image view's size as last measured; built by the preview click or a tab
     * switch.
     */
    Matrix scaleMatrix;
    private InputMethodManager inputMethodManager;
    /**
     * Armed by onTextClicked so the global layout listener counts passes of the open panel;
     * cleared when the count reaches three, and kept across recreation.
     */
    boolean mIsColseKeyword;
    private AlertDialog exitDialog;
    
    private int statusBarHeight;
    private View cutSeekBarLayout;
    private LoadingDialog progressDialog;
    /**
     * Frames saved by the current save thread; the SAVE_SUCCESS handler uses it to choose between
     * the result screen and the failure toast.
     */
    int savedFrameCount;
    
    /**
     * Message codes for the handler: preview step, save result, and per-frame caption visibility
     * during rendering.
     */
    private final static int GIF_MODIFY_HORIZONTAL_VIEW_MOVED = 0x04;
    /**
     * Thumbnail height in dp used when there are fewer frames than slots.
     */
    private final static int TEMP_H_THUMBNAILHEIGHT = 45;
    private final static int GIF_MODIFY_SAVE_SUCCESS = 0x1;
    private final static int GIF_MODIFY_SAVE_FAIL = 0x02;
    private final static int GIF_MODIFY_TEXT_VISIBILITY_CHANGED = 0x05;
    /**
     * The frame delay the GIF arrived with; the save path compares it with info's current delay to
     * detect a change made on the seek bar.
     */
    private int animationTime;
    PhotoInfo info;
    List<Bitmap> frames;
    private GifHorizontalView horizontalView;
    List<Bitmap> thumbnails;
    Bitmap firstBitmap;
    TextView textView1, textView2, textView3;
    LinearLayout contentLayout;
    FrameLayout frameLayout;
    PhotoBackgroundImageView imageView;
    /**
     * Image view size at the time the scale matrix was built; both start at 0, so the first size
     * check always builds one.
     */
    private int lastWidth, lastHeight;
    View inputLayout;
    EditText inputEdit;
    ImageView okButton;
    private ImageView closeButton;
    /**
     * Crop rectangle handed to the image view; the captioned save path also crops captures with it
     * after adding the top bar and status bar heights and moving inward by the stroke width.
     */
    int mLeft, mTop, mRight, mBottom;
    private int mBitmapScale;
    /**
     * Layout passes counted while the armed input panel is visible; reaching 3 closes the panel,
     * and typing or closing the panel resets it to 0.
     */
    int mCount;
    
}
