/*
 * Shows a first-run dialog where the user picks the cache quality, the storage volume and whether
 * caching over mobile data is allowed, then saves those picks. show() loads the current settings
 * into three groups of views. Clicks land in onClick, which updates selectedQuality, selectedPath
 * or the checkbox and repaints through updateQualityButtons and updatePathSelection. The confirm
 * callback writes the picks to SettingsManager, CacheDownloadUtil and SokuApp, then calls onSaved.
 * Cancelling by button or back key only calls onCancelled.
 */
package com.renvomex.videostore.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.db.SettingsManager;
import com.renvomex.videostore.service.download.DownloadManager;
import com.renvomex.videostore.service.util.CacheDownloadUtil;
import com.renvomex.videostore.service.util.StorageInfo;

import java.util.ArrayList;

public final class FirstCacheSettingDialog implements View.OnClickListener {

	private Activity activity;
	private FirstCacheSettingListener listener;
	private AlertDialog dialog;
	/**
	 * Gray text color for a path button whose volume lacks space, read once from the app
	 * resources.
	 */
	private final int disabledTextColor = SokuApp.appContext.getResources().getColor(R.color.white_t);
	private final int whiteColor = SokuApp.appContext.getResources().getColor(R.color.white);

	/*************** 视频缓存清晰度选择 ***************/
	private Button qualityButton0;
	private Button qualityButton1;
	private Button qualityButton2;

	/*************** 视频缓存路径选择 ***************/
	private RelativeLayout pathBar;
	private Button pathButton0;
	private Button pathButton1;
	/**
	 * -1 means no path is chosen, and confirm then leaves the download path unchanged. Otherwise
	 * the value is 0 or 1, an index into the volume list built in show().
	 */
	private int selectedPath = -1;

	/*************** 视频缓存3G网络设置 ***************/
	private RelativeLayout threeGBar;
	private CheckBox threeGCheckBox;

	/**
	 * Index into the video_quality array. It starts at 0 and keeps its value when the saved
	 * quality matches no entry.
	 */
	private int selectedQuality;

	public FirstCacheSettingDialog(Activity activity, FirstCacheSettingListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	@SuppressLint("InflateParams")
	public final void show(boolean isFullScreen) {
		View view = null;
		// The full-screen flag picks one of two layouts, and both must contain the view ids looked
		// up below.
		if (isFullScreen) {
			view = LayoutInflater.from(SokuApp.appContext).inflate(R.layout.view_first_cache_fullscreen_setting, null);
		} else {
			view = LayoutInflater.from(SokuApp.appContext).inflate(R.layout.view_first_cache_setting, null);
		}

		final CharSequence[] qualities = SokuApp.appContext.getResources().getTextArray(R.array.video_quality);
		// 1.缓存清晰度选择
		// 2.缓存路径选择
		// 3.缓存网络选择
		// 初始化UI
		// 保存上次选择

		// 视频清晰度按钮
		qualityButton0 = (Button) view.findViewById(R.id.id_qxd_set_0);
		qualityButton1 = (Button) view.findViewById(R.id.id_qxd_set_1);
		qualityButton2 = (Button) view.findViewById(R.id.id_qxd_set_2);

		// The array needs at least three entries, one per quality button.
		qualityButton0.setText(qualities[0]);
		qualityButton1.setText(qualities[1]);
		qualityButton2.setText(qualities[2]);

		qualityButton0.setOnClickListener(this);
		qualityButton1.setOnClickListener(this);
		qualityButton2.setOnClickListener(this);

		/***************************** 视频缓存清晰度选择初始化 *****************************/
		final SettingsManager settingsManager = SettingsManager.getInstance();
		// Finds the saved quality's index by comparing the stored value with each array entry.
		// Example: if the saved value equals entry 1, selectedQuality becomes 1 and the second
		// button is highlighted.
		for (int i = 0; i < qualities.length; i++) {
			if (settingsManager.getDownloadQuality().equals(qualities[i])) {
				selectedQuality = i;
				break;
			}
		}
		updateQualityButtons(selectedQuality);
		/***************************** 视频缓存清晰度选择初始化 *****************************/

		/***************************** 视频缓存路径选择初始化 *****************************/
		final ArrayList<StorageInfo.StorageVolume> volumes = StorageInfo.getStorageVolumes();
		pathBar = (RelativeLayout) view.findViewById(R.id.id_path_bar);
		pathButton0 = (Button) view.findViewById(R.id.id_path_set_0);
		pathButton1 = (Button) view.findViewById(R.id.id_path_set_1);
		pathButton0.setOnClickListener(this);
		pathButton1.setOnClickListener(this);
		// The path choice appears only when there are two or more volumes, and only the first two
		// get buttons. With one volume the bar is hidden and selectedPath keeps its value, which
		// is -1 on a first show.
		if (volumes.size() > 1) {
			// 检测空间是否满足：手机 vs 外置TF卡
			// 标号：手机=0; 外置=1
			final String w_phonePath = StorageInfo.getDefaultPath();
			final String w_tfPath = DownloadManager.getInstance().getDownloadPath();
			// Each call labels and tags its button, and sets selectedPath when that volume's path
			// is the current download path.
			updatePathButton(0, volumes.get(0).path, w_phonePath, w_tfPath);
			updatePathButton(1, volumes.get(1).path, w_phonePath, w_tfPath);
		} else {
			pathBar.setVisibility(View.GONE);
		}

		// Highlights the chosen volume; does nothing while selectedPath is -1.
		updatePathSelection(selectedPath);
		/***************************** 视频缓存路径选择初始化 *****************************/

		/***************************** 3G缓存选择初始化 *****************************/
		threeGBar = (RelativeLayout) view.findViewById(R.id.id_3g_bar);
		threeGBar.setOnClickListener(this);
		threeGCheckBox = (CheckBox) view.findViewById(R.id.id_3g_select);
		// 这里获取已保存过的值
		threeGCheckBox.setChecked(SettingsManager.getInstance().isDownloadOverMobile());
		/***************************** 3G缓存选择初始化 *****************************/

		dialog = new CustomAlertDialog.CustomAlertDialogBuilder(activity).withTitle("默认缓存设置").withView(view).withRecycleOnMeasure().withPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				listener.onCancelled();
			}
		}).withNegativeButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				// 保存
				// 1.视频清晰度
				SettingsManager.getInstance().setDownloadQuality(qualities[selectedQuality].toString());

				// 2.视频存储路径
				if (selectedPath != -1) {
					// volumes is the list captured in show(), so the index points at the same
					// volumes the buttons were labeled with.
					CacheDownloadUtil.setDownloadPath(volumes.get(selectedPath).path);
				}

				// 3.3g网络设置选择
				SettingsManager.getInstance().setDownloadOverMobile(threeGCheckBox.isChecked());

				// 4.其他第一次操作监听
				SokuApp.saveBoolean("theFirstCacheKaiguan", false);

				// The listener runs only after all three settings and the first-run flag are
				// written.
				listener.onSaved();
			}
		}).withCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public final void onCancel(DialogInterface dialog) {
				listener.onCancelled();
			}
		}).show();
	}

	/**
	 * Needs show() to have run first, since dialog is only assigned there.
	 */
	public final boolean isShowing() {
		return dialog.isShowing();
	}

	public final void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// 如果未attached
			}
		}
	}

	/**
	 * Resets all three buttons to the normal background, then marks the one at index; any other
	 * index leaves none marked.
	 */
	private void updateQualityButtons(int index) {
		qualityButton0.setBackgroundResource(R.drawable.custom_dialog_down_view_btn);
		qualityButton1.setBackgroundResource(R.drawable.custom_dialog_down_view_btn);
		qualityButton2.setBackgroundResource(R.drawable.custom_dialog_down_view_btn);
		switch (index) {
		case 0:
			qualityButton0.setBackgroundResource(R.drawable.custom_dialog_down_view_btn_sel);
			break;
		case 1:
			qualityButton1.setBackgroundResource(R.drawable.custom_dialog_down_view_btn_sel);
			break;
		case 2:
			qualityButton2.setBackgroundResource(R.drawable.custom_dialog_down_view_btn_sel);
			break;
		}
	}

	/**
	 * 设置手机/TF卡路径
	 * 
	 * @param index
	 *            0:手机；1：TF卡
	 * @param checkPath
	 *            需要检测空间的路径
	 * @param w_phonePath
	 *            默认路径
	 * @param w_tfPath
	 *            当前缓存路径
	 */
	private void updatePathButton(int index, String checkPath, String w_phonePath, String w_tfPath) {
		// check is true when the volume lacks space. The label starts from the phone pair and
		// switches to the SD-card pair when checkPath is not the default path. Example: a second
		// volume that differs from the default path and lacks space gets SD卡空间不足, tag N, no
		// clicks, the bad background and gray text.
		final boolean check = !CacheDownloadUtil.hasEnoughSpace(checkPath);
		String text = "优先手机";
		if (check) {
			text = "手机空间不足";
		}

		if (!w_phonePath.equals(checkPath)) {
			text = "优先SD卡";
			if (check) {
				text = "SD卡空间不足";
			}
		}

		if (index == 0) {
			pathButton0.setText(text);
			if (check) {
				// show() attached the click listener earlier, and View.setOnClickListener makes a
				// view clickable, so this call has to come after it to take effect.
				pathButton0.setClickable(false);
				// The tag records Y or N for updatePathSelection, which restores the normal
				// background only on Y buttons.
				pathButton0.setTag("N");
				pathButton0.setBackgroundResource(R.drawable.custom_dialog_down_view_btn_bad);
				pathButton0.setTextColor(disabledTextColor);
			} else {
				pathButton0.setTag("Y");
			}
		} else {
			pathButton1.setText(text);
			if (check) {
				pathButton1.setTag("N");
				pathButton1.setClickable(false);
				pathButton1.setBackgroundResource(R.drawable.custom_dialog_down_view_btn_bad);
				pathButton1.setTextColor(disabledTextColor);
			} else {
				pathButton1.setTag("Y");
			}
		}

		// A volume whose path equals the current download path becomes the preselected one. When
		// neither matches, selectedPath keeps its earlier value.
		if (w_tfPath.equals(checkPath)) {
			selectedPath = index;
		}
	}

	/**
	 * 是否选中检测
	 * 
	 * @param index
	 *            0:手机；1：TF卡
	 */
	private void updatePathSelection(int index) {
		if (index != -1) {
			// 恢复为可选状态
			if ("Y".equals(pathButton0.getTag().toString())) {
				pathButton0.setBackgroundResource(R.drawable.custom_dialog_down_view_btn);
			}
			if ("Y".equals(pathButton1.getTag().toString())) {
				pathButton1.setBackgroundResource(R.drawable.custom_dialog_down_view_btn);
			}
			// 选中设置
			switch (index) {
			case 0:
				pathButton0.setBackgroundResource(R.drawable.custom_dialog_down_view_btn_sel);
				break;
			case 1:
				pathButton1.setBackgroundResource(R.drawable.custom_dialog_down_view_btn_sel);
				break;
			}
		}
	}

	@Override
	public final void onClick(View view) {
		// Each quality or path click stores its index before repainting, so the confirm callback
		// saves what is shown on screen.
		switch (view.getId()) {
		// 清晰度
		case R.id.id_qxd_set_0:
			selectedQuality = 0;
			updateQualityButtons(0);
			break;
		case R.id.id_qxd_set_1:
			selectedQuality = 1;
			updateQualityButtons(1);
			break;
		case R.id.id_qxd_set_2:
			selectedQuality = 2;
			updateQualityButtons(2);
			break;
		// 路径
		case R.id.id_path_set_0:
			selectedPath = 0;
			updatePathSelection(0);
			break;
		case R.id.id_path_set_1:
			selectedPath = 1;
			updatePathSelection(1);
			break;
		// 3g
		case R.id.id_3g_bar:
			// A click anywhere on the row toggles the checkbox.
			threeGCheckBox.setChecked(!threeGCheckBox.isChecked());
			break;
		default:
			break;
		}
	}

	public static interface FirstCacheSettingListener {
		/**
		 * 保存弹窗监听
		 */
		public void onSaved();

		/**
		 * 取消弹窗监听
		 */
		public void onCancelled();

	}

}
