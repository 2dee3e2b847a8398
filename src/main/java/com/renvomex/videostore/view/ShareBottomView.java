/*
 * Shows a bottom share panel over a half-transparent backdrop, with five fixed platform tiles that
 * are each bound to a PlatformItem once loading finishes. Construction inflates the layout, wires
 * the click listeners and calls loadPlatforms, whose background thread hands the loaded list to
 * the handler through MSG_LOADED so tags, icons and label colours are set on the handler's thread.
 * show4 slides the panel in and, when entry animation is on, reveals the tiles one at a time
 * through MSG_ANIMATE; dismiss and hide slide it out and clear queued messages. A tile click
 * checks the network and the item's selected flag, then reads video data from the ShareDataSource
 * and hands it to ShareManager.
 */
package com.renvomex.videostore.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvomex.videostore.R;
import com.renvomex.videostore.entity.VideoShareEntity;
import com.renvomex.videostore.entity.VideoType;
import com.renvomex.videostore.player.util.ViewAnimator;
import com.renvomex.videostore.service.share.PlatType;
import com.renvomex.videostore.service.share.PlatformItem;
import com.renvomex.videostore.service.share.ShareManager;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.ListUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ShareBottomView extends FrameLayout implements View.OnClickListener {
	private static final int MSG_ANIMATE = 1;
	private static final int MSG_LOADED = 2;
	/**
	 * Read only on a tile click, with no null check, so setDataSource must be called before any
	 * tile can be tapped.
	 */
	private ShareDataSource provider;

	private RelativeLayout shareView = null;
	private ImageView wechatMomentsIcon = null;
	private ImageView sinaWeiboIcon = null;
	private ImageView qqIcon = null;
	private ImageView wechatIcon = null;
	private ImageView qzoneIcon = null;
	private TextView wechatMomentsLabel = null;
	private TextView sinaWeiboLabel = null;
	private TextView qqLabel = null;
	private TextView wechatLabel = null;
	private TextView qzoneLabel = null;
	private RelativeLayout wechatMomentsLayout = null;
	private RelativeLayout sinaWeiboLayout = null;
	private RelativeLayout qqLayout = null;
	private RelativeLayout wechatLayout = null;
	private RelativeLayout qzoneLayout = null;
	private TextView cancelLabel = null;
	private View shareLine = null;
	/**
	 * Never assigned after its declaration, so tile clicks and backdrop touches always close the
	 * panel.
	 */
	private boolean autoHide = true;
	/**
	 * Cleared only by disableAnimation; when false, show4 makes every tile visible at once instead
	 * of staggering them.
	 */
	private boolean entryAnimEnabled = true;

	/**
	 * Replaced wholesale by the loader callback; MSG_LOADED binds whatever list this holds when
	 * the message is handled.
	 */
	private List<PlatformItem> platforms = new ArrayList<PlatformItem>();
	/**
	 * The five tiles in a fixed order; show4 copies them into pendingLayouts so the staggered
	 * reveal can consume the copy and leave this list intact.
	 */
	private List<RelativeLayout> platformLayouts = new ArrayList<RelativeLayout>();

	public ShareBottomView(Context context) {
		super(context);
		init(context);
	}

	public ShareBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void disableAnimation() {
		entryAnimEnabled = false;
	}

	public void setDataSource(ShareDataSource dataSource) {
		provider = dataSource;
	}

	private void init(Context context) {
		// Inflated with attachToRoot true, so the returned view is this FrameLayout and the
		// lookups below search its new children.
		View view = LayoutInflater.from(context).inflate(R.layout.small_bottom_share_view, this, true);
		setBackgroundResource(R.color.half_tran_black);
		shareView = (RelativeLayout) view.findViewById(R.id.rl_share_view);
		wechatIcon = (ImageView) view.findViewById(R.id.iv_wechat);
		wechatMomentsIcon = (ImageView) view.findViewById(R.id.iv_wechatmoments);
		qqIcon = (ImageView) view.findViewById(R.id.iv_qq);
		qzoneIcon = (ImageView) view.findViewById(R.id.iv_qzone);
		sinaWeiboIcon = (ImageView) view.findViewById(R.id.iv_sinaweibo);
		shareLine = view.findViewById(R.id.smallscreen_share_line);

		cancelLabel = (TextView) view.findViewById(R.id.tv_share_cancel);
		wechatLabel = (TextView) view.findViewById(R.id.tv_wechat);
		wechatMomentsLabel = (TextView) view.findViewById(R.id.tv_wechatmoments);
		qqLabel = (TextView) view.findViewById(R.id.tv_qq);
		qzoneLabel = (TextView) view.findViewById(R.id.tv_qzone);
		sinaWeiboLabel = (TextView) view.findViewById(R.id.tv_sinaweibo);

		wechatLayout = (RelativeLayout) view.findViewById(R.id.rl_wechat);
		wechatMomentsLayout = (RelativeLayout) view.findViewById(R.id.rl_wechatmoments);
		qqLayout = (RelativeLayout) view.findViewById(R.id.rl_qq);
		qzoneLayout = (RelativeLayout) view.findViewById(R.id.rl_qzone);
		sinaWeiboLayout = (RelativeLayout) view.findViewById(R.id.rl_sinaweibo);
		wechatLayout.setOnClickListener(this);
		wechatMomentsLayout.setOnClickListener(this);
		qqLayout.setOnClickListener(this);
		qzoneLayout.setOnClickListener(this);
		sinaWeiboLayout.setOnClickListener(this);

		// Cleared first so the list holds exactly these five tiles even if init were to run again.
		platformLayouts.clear();
		platformLayouts.add(wechatLayout);
		platformLayouts.add(wechatMomentsLayout);
		platformLayouts.add(qqLayout);
		platformLayouts.add(qzoneLayout);
		platformLayouts.add(sinaWeiboLayout);

		cancelLabel.setOnClickListener(this);
		// Loading starts at construction, so the tiles carry no tag until MSG_LOADED has been
		// handled.
		loadPlatforms();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_share_cancel:
			dismiss();
			break;
		case R.id.rl_wechat:
		case R.id.rl_wechatmoments:
		case R.id.rl_qq:
		case R.id.rl_qzone:
		case R.id.rl_sinaweibo:
			// Without a network, a toast is shown and nothing is shared; the tag is not even read.
			if (!CommonUtil.isNetworkAvailable())
				Toast.makeText(getContext(), R.string.no_network_share_failed, Toast.LENGTH_LONG).show();
			else {
				// The tag is the PlatformItem bound in MSG_LOADED, so loading must have finished
				// before a platform can be shared.
				PlatformItem pt = (PlatformItem) view.getTag();
				if (pt == null)
					break;
				// success turns false only when the tag names one of the five known platforms and
				// its selected flag is false; that case shows a toast and the panel stays open.
				boolean success = true;
				if (PlatType.SinaWeibo.name().equals(pt.platform.getName())) {
					if (!pt.selected) {
						Toast.makeText(getContext(), "未安装微博", Toast.LENGTH_SHORT).show();
						success = false;
					}
				} else if (PlatType.Wechat.name().equals(pt.platform.getName())) {
					if (!pt.selected) {
						Toast.makeText(getContext(), "未安装微信", Toast.LENGTH_SHORT).show();
						success = false;
					}
				} else if (PlatType.WechatMoments.name().equals(pt.platform.getName())) {
					if (!pt.selected) {
						Toast.makeText(getContext(), "未安装微信", Toast.LENGTH_SHORT).show();
						success = false;
					}
				} else if (PlatType.QQ.name().equals(pt.platform.getName())) {
					if (!pt.selected) {
						Toast.makeText(getContext(), "未安装QQ", Toast.LENGTH_SHORT).show();
						success = false;
					}
				} else if (PlatType.QZone.name().equals(pt.platform.getName())) {
					if (!pt.selected) {
						Toast.makeText(getContext(), "未安装QQ", Toast.LENGTH_SHORT).show();
						success = false;
					}
				}
				if (success) {
					if (autoHide)
						hide();
					String title = provider.getTitle();
					String videoName = provider.getVideoName();
					int groupType = provider.getVideoGroupType();
					String videoGroupName;
					// Only the 主题 group type puts the video name into the share text; 无类型, 电视剧 and
					// any other value all get the same fixed text.
					if (groupType == VideoType.VideoTypeMode.主题.getValue()) {
						videoGroupName = "分享自星河视频【" + videoName + "】";
					} else if (groupType == VideoType.VideoTypeMode.无类型.getValue()) {
						videoGroupName = "分享自星河视频";
					} else if (groupType == VideoType.VideoTypeMode.电视剧.getValue()) {
						videoGroupName = "分享自星河视频";
					} else {
						videoGroupName = "分享自星河视频";
					}
					String url = provider.getImageUrl();
					String vid = provider.getVid();
					// Title, image URL and vid must all be non-empty; video name and group id are
					// passed on unchecked.
					boolean error = TextUtils.isEmpty(title) || TextUtils.isEmpty(url) || TextUtils.isEmpty(vid);
					if (error) {
						Toast.makeText(getContext(), "获取数据信息异常", Toast.LENGTH_LONG).show();
					} else {
						ShareManager mShareListLoader = new ShareManager();
						VideoShareEntity mVideoShareEntity = new VideoShareEntity();
						mVideoShareEntity.mTitle = title;
						mVideoShareEntity.mVid = vid;
						mVideoShareEntity.mImageUrl = url;
						// Both timestamps get the same instant, so a new entity starts with first
						// and last time equal.
						mVideoShareEntity.mFirstTime = mVideoShareEntity.mLastTime = System.currentTimeMillis();
						mVideoShareEntity.mVideoGroupType = provider.getVideoGroupType();
						mVideoShareEntity.mVideoGroupId = provider.getVideoGroupId();
						mVideoShareEntity.mVideoGroupName = videoGroupName;
						// The image is looked up in ImageLoader's disk cache by its URL. An
						// existing cached file is shared directly to every platform except QZone.
						// QZone, or a file that does not exist, falls back to sharing by URL.
						File file = ImageLoader.getInstance().getDiskCache().get(url);
						if (!TextUtils.equals(PlatType.QZone.name(), pt.platform.getName()) && file.exists()) {
							mShareListLoader.shareVideoWithFile(pt.platform, title, videoGroupName, file, vid, mVideoShareEntity);
						} else {
							mShareListLoader.shareVideo(pt.platform, title, videoGroupName, url, vid, mVideoShareEntity);
						}
					}
				}
			}
		default:
			break;
		}
	}

	// 屏蔽触摸事件
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch on the backdrop closes the panel. Returning true consumes the touch so nothing
		// beneath receives it.
		if (autoHide)
			dismiss();
		return true;
	}

	@Override
	public boolean isShown() {
		// Tests only this view's own visibility, unlike View.isShown, which also requires every
		// ancestor to be visible.
		return getVisibility() == View.VISIBLE;
	}

	// 显示分享栏
	public void show4() {
		// Does nothing if the panel is already visible, so repeated calls don't restart the
		// animation.
		if (getVisibility() != View.VISIBLE) {
			if (entryAnimEnabled) {
				// Tiles start invisible so that MSG_ANIMATE can reveal them after the slide-in.
				qqLayout.setVisibility(INVISIBLE);
				qzoneLayout.setVisibility(INVISIBLE);
				sinaWeiboLayout.setVisibility(INVISIBLE);
				wechatLayout.setVisibility(INVISIBLE);
				wechatMomentsLayout.setVisibility(INVISIBLE);
			} else {
				qqLayout.setVisibility(VISIBLE);
				qzoneLayout.setVisibility(VISIBLE);
				sinaWeiboLayout.setVisibility(VISIBLE);
				wechatLayout.setVisibility(VISIBLE);
				wechatMomentsLayout.setVisibility(VISIBLE);
			}

			setVisibility(View.VISIBLE);

			// The tile reveal is queued only after the panel has finished sliding in, so both
			// animations don't overlap.
			ViewAnimator.slideIn(shareView, new ViewAnimator.AnimationEndListener() {
				@Override
				public void onAnimationEnd() {
					if (entryAnimEnabled) {
						pendingLayouts.clear();
						pendingLayouts.addAll(platformLayouts);
						handler.sendEmptyMessage(MSG_ANIMATE);
					}
				}
			});
		}
	}

	/**
	 * Clearing the handler's messages also drops any queued MSG_ANIMATE, so no tile appears after
	 * the panel is gone.
	 */
	private void dismiss() {
		if (getVisibility() != View.GONE) {
			ViewAnimator.slideOut(shareView, new ViewAnimator.AnimationEndListener() {
				@Override
				public void onAnimationEnd() {
					handler.removeCallbacksAndMessages(null);
					setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Public counterpart to dismiss with the same slide-out and message clearing.
	 */
	public void hide() {
		if (getVisibility() != View.GONE) {
			ViewAnimator.slideOut(shareView, new ViewAnimator.AnimationEndListener() {
				@Override
				public void onAnimationEnd() {
					handler.removeCallbacksAndMessages(null);
					setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Supplies the video fields read on each tile click; every getter is called again on every
	 * share.
	 */
	public interface ShareDataSource {
		String getVideoName();

		int getVideoGroupType();

		long getVideoGroupId();

		String getTitle();

		String getImageUrl();

		String getVid();
	}

	/**
	 * Tiles still waiting to be revealed; filled by show4 and drained one tile per MSG_ANIMATE.
	 */
	private List<RelativeLayout> pendingLayouts = new ArrayList<RelativeLayout>();
	/**
	 * Created without an explicit Looper, so it binds to the thread that constructs the view,
	 * which lets the loader thread post work back to it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_ANIMATE:
				if (pendingLayouts.size() > 0) {
					// Picks a random remaining tile, so the reveal order differs each time. With
					// five tiles and a 100 ms gap, the last one appears about 400 ms after the
					// first.
					int idx = new Random().nextInt(pendingLayouts.size());
					final RelativeLayout layout = pendingLayouts.get(idx);
					layout.setVisibility(View.VISIBLE);
					ViewAnimator.animateIn(layout);
					// Removal by object shrinks the list, so the chain stops by itself once it is
					// empty.
					pendingLayouts.remove(layout);
					handler.sendEmptyMessageDelayed(MSG_ANIMATE, 100);
				}
				break;
			case MSG_LOADED:
				// 按安装状态绑定各平台并更新图标
				for (PlatformItem pt : platforms) {
					if (PlatType.SinaWeibo.name().equals(pt.platform.getName())) {
						sinaWeiboLayout.setTag(pt);
						if (!pt.selected) {
							sinaWeiboIcon.setImageResource(R.drawable.weibo4);
							sinaWeiboLabel.setTextColor(getResources().getColor(R.color.grey_light));
						} else {
							sinaWeiboIcon.setImageResource(R.drawable.weibo3);
						}
					} else if (PlatType.Wechat.name().equals(pt.platform.getName())) {
						wechatLayout.setTag(pt);
						if (!pt.selected) {
							wechatIcon.setImageResource(R.drawable.weixin4);
							wechatLabel.setTextColor(getResources().getColor(R.color.grey_light));
						} else {
							wechatIcon.setImageResource(R.drawable.weixin3);
						}
					} else if (PlatType.WechatMoments.name().equals(pt.platform.getName())) {
						wechatMomentsLayout.setTag(pt);
						if (!pt.selected) {
							wechatMomentsIcon.setImageResource(R.drawable.pengyouquan4);
							wechatMomentsLabel.setTextColor(getResources().getColor(R.color.grey_light));
						} else {
							wechatMomentsIcon.setImageResource(R.drawable.pengyouquan3);
						}
					} else if (PlatType.QQ.name().equals(pt.platform.getName())) {
						qqLayout.setTag(pt);
						if (!pt.selected) {
							qqIcon.setImageResource(R.drawable.qq4);
							qqLabel.setTextColor(getResources().getColor(R.color.grey_light));
						} else {
							qqIcon.setImageResource(R.drawable.qq3);
						}
					} else if (PlatType.QZone.name().equals(pt.platform.getName())) {
						qzoneLayout.setTag(pt);
						if (!pt.selected) {
							qzoneIcon.setImageResource(R.drawable.qqkongjian4);
							qzoneLabel.setTextColor(getResources().getColor(R.color.grey_light));
						} else {
							qzoneIcon.setImageResource(R.drawable.qqkongjian3);
						}
					}
				}
			default:
				break;
			}
		}
	};

	// 加载与初始化
	public void loadPlatforms() {
		// Empties the current list before the background load replaces it.
		ListUtils.clearList(platforms);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Loading runs off the calling thread; whichever thread the callback runs on,
				// MSG_LOADED moves the tile binding onto the handler's thread.
				new ShareManager().loadPlatforms(getContext(), new ShareManager.ShareCallback() {
					@Override
					public void onPlatformsLoaded(List<PlatformItem> list) {
						platforms = list;
						handler.sendEmptyMessage(MSG_LOADED);
					}
				});
			}
		}).start();
	}
}
