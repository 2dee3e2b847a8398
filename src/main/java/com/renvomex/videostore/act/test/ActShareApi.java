/*
 * Shows a share panel whose five platform icons are each bound to a loaded share Platform, and
 * shares a fixed link through the icon the user taps. onCreate wires the views and posts a
 * message, and the handler then asks ShareManager for the platform list. The callback stores each
 * Platform in the tag of its matching icon and hides icons for unselected platforms. onClick reads
 * that tag back, so a tap relies on the load having filled the tag.
 */
package com.renvomex.videostore.act.test;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.renvomex.videostore.R;
import com.renvomex.videostore.service.share.PlatType;
import com.renvomex.videostore.service.share.PlatformItem;
import com.renvomex.videostore.service.share.ShareManager;

import java.util.List;

/**
 * 调用api分享
 */
public class ActShareApi extends FragmentActivity implements View.OnClickListener {

	private TextView msgView;
	private LinearLayout layoutShare;
	private ImageView sinaWeiboView;
	private ImageView wechatView;
	private ImageView wechatMomentsView;
	private ImageView qqView;
	private ImageView qzoneView;

	private final int initMessageWhat = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_share_api);
		msgView = (TextView) findViewById(R.id.tv_msg);
		msgView.setOnClickListener(this);
		layoutShare = (LinearLayout) findViewById(R.id.ll_share);
		sinaWeiboView = (ImageView) findViewById(R.id.iv_SinaWeibo);
		wechatView = (ImageView) findViewById(R.id.iv_Wechat);
		wechatMomentsView = (ImageView) findViewById(R.id.iv_WechatMoments);
		qqView = (ImageView) findViewById(R.id.iv_QQ);
		qzoneView = (ImageView) findViewById(R.id.iv_QZone);

		sinaWeiboView.setOnClickListener(this);
		wechatView.setOnClickListener(this);
		wechatMomentsView.setOnClickListener(this);
		qqView.setOnClickListener(this);
		qzoneView.setOnClickListener(this);

		// Platform loading is posted to the handler, so it runs on the handler's looper after
		// onCreate returns rather than inside it.
		handler.sendEmptyMessage(initMessageWhat);
	}

	/**
	 * Created while the activity is constructed, so it binds to the looper of the thread building
	 * the activity; only message what 1 is handled.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == initMessageWhat) {
				new ShareManager().loadPlatforms(getApplicationContext(),
						new ShareManager.ShareCallback() {
							@Override
							public void onPlatformsLoaded(List<PlatformItem> items) {
								// Items are matched to icons by comparing Platform.getName() with
								// the PlatType enum names; an item with any other name is ignored,
								// and an icon with no matching item keeps a null tag and stays
								// visible.
								for (PlatformItem item : items) {
									/** 将Platform，赋值给对应View的Tag */
									if (PlatType.SinaWeibo.name().equals(item.platform.getName())) {
										sinaWeiboView.setTag(item.platform);
										// An unselected platform's icon is hidden but still keeps
										// its Platform in the tag.
										if (!item.selected)
											sinaWeiboView.setVisibility(View.GONE);
									} else if (PlatType.Wechat.name().equals(item.platform.getName())) {
										wechatView.setTag(item.platform);
										if (!item.selected)
											wechatView.setVisibility(View.GONE);
									} else if (PlatType.WechatMoments.name().equals(item.platform.getName())) {
										wechatMomentsView.setTag(item.platform);
										if (!item.selected)
											wechatMomentsView.setVisibility(View.GONE);
									} else if (PlatType.QQ.name().equals(item.platform.getName())) {
										qqView.setTag(item.platform);
										if (!item.selected)
											qqView.setVisibility(View.GONE);
									} else if (PlatType.QZone.name().equals(item.platform.getName())) {
										qzoneView.setTag(item.platform);
										if (!item.selected)
											qzoneView.setVisibility(View.GONE);
									}
								}
							};
						});
			}
		};
	};

	@Override
	public void onClick(View v) {
		// Tapping the message text only opens the panel; tapping any of the five icons shares and
		// closes it.
		switch (v.getId()) {
		case R.id.tv_msg:
			layoutShare.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_SinaWeibo:
		case R.id.iv_Wechat:
		case R.id.iv_WechatMoments:
		case R.id.iv_QQ:
		case R.id.iv_QZone: {
			/** 直接获得与图片一致的Platform */
			Platform platform = (Platform) v.getTag();
			/** 分享时使用platform对象 */
			ShareManager sm = new ShareManager();
			// Title, text, link and the last string argument are fixed values; only the platform
			// changes between taps.
			sm.shareLink(platform, "分享标题", "分享文本", "http://g2.media.example/0511523D54C84B0F6F081A2ADC79AB98", "XOTAxNzk5OTU2");
			// The panel is hidden right after shareLink returns.
			layoutShare.setVisibility(View.GONE);
			break;
		}
		}
	}
}
