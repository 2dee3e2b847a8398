/*
 * Shows each setting from SettingsManager and writes every change straight back to it. Four
 * checkboxes get their stored values in onCreate, and onCheckedChanged saves each toggle by view
 * id. Taps on the two quality rows open a single-choice dialog, which updates both the stored
 * setting and the visible label. The update row shows a loading dialog and hands it, together with
 * this activity, to AppUpdateManager.
 */
package com.renvomex.videostore.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renvomex.videostore.R;
import com.renvomex.videostore.db.SettingsManager;
import com.renvomex.videostore.utils.AppUpdateManager;
import com.renvomex.videostore.view.LoadingDialog;

import java.util.Arrays;

/**
 * 设置: the settings that SettingsManager keeps (skip titles, continuous play, play quality,
 * caching over mobile data, cache quality, push) and a manual update check.
 */
public class SettingAct extends BaseAct implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private SettingsManager settings;
    /**
     * The labels are kept as fields so the quality dialog can change them after a choice.
     */
    private TextView playQualityText;
    private TextView downloadQualityText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setting);
        settings = SettingsManager.getInstance();

        // The checkboxes are set up before their listener is attached, so the initial values do
        // not fire onCheckedChanged and get written back.
        bindCheck(R.id.cb_skip_titles, settings.isSkipTitles());
        bindCheck(R.id.cb_continuous_play, settings.isContinuousPlay());
        bindCheck(R.id.cb_download_mobile, settings.isDownloadOverMobile());
        bindCheck(R.id.cb_receive_push, settings.isReceivePush());

        playQualityText = (TextView) findViewById(R.id.tv_play_quality);
        // Labels show the stored quality text exactly as saved, for example "高清".
        playQualityText.setText(settings.getPlayQuality());
        downloadQualityText = (TextView) findViewById(R.id.tv_download_quality);
        downloadQualityText.setText(settings.getDownloadQuality());

        findViewById(R.id.ib_back).setOnClickListener(this);
        findViewById(R.id.layout_play_quality).setOnClickListener(this);
        findViewById(R.id.layout_download_quality).setOnClickListener(this);
        findViewById(R.id.layout_check_update).setOnClickListener(this);
    }

    private void bindCheck(int id, boolean checked) {
        CheckBox box = (CheckBox) findViewById(id);
        // setChecked runs before the listener is attached on the next line. Reversing these two
        // lines would save each value again during setup.
        box.setChecked(checked);
        box.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Only the four bound checkbox ids are handled, and any other id is ignored.
        switch (button.getId()) {
            case R.id.cb_skip_titles:
                settings.setSkipTitles(checked);
                break;
            case R.id.cb_continuous_play:
                settings.setContinuousPlay(checked);
                break;
            case R.id.cb_download_mobile:
                settings.setDownloadOverMobile(checked);
                break;
            case R.id.cb_receive_push:
                settings.setReceivePush(checked);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.layout_play_quality:
                // true selects the play quality branch in the dialog, and false selects the cache
                // quality branch.
                chooseQuality("播放清晰度", settings.getPlayQuality(), true);
                break;
            case R.id.layout_download_quality:
                chooseQuality("缓存清晰度", settings.getDownloadQuality(), false);
                break;
            case R.id.layout_check_update:
                // The loading dialog is shown right away and passed to the update check along with
                // this activity.
                LoadingDialog loadingDialog = new LoadingDialog(this, "正在检查更新");
                loadingDialog.show();
                AppUpdateManager.getInstance().checkUpdate(this, loadingDialog, true);
                break;
        }
    }

    /** A single choice among the video_quality entries ("超清", "高清", "标清"). */
    private void chooseQuality(String title, String current, final boolean play) {
        final CharSequence[] items = getResources().getTextArray(R.array.video_quality);
        // Finds the stored text among the entries. When there is no match, indexOf returns -1 and
        // the dialog opens with no item selected.
        int checked = Arrays.asList(items).indexOf(current);
        new AlertDialog.Builder(this).setTitle(title)
                .setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored as a plain String, which is the form indexOf compares against the
                        // next time the dialog opens.
                        String quality = items[which].toString();
                        if (play) {
                            settings.setPlayQuality(quality);
                            playQualityText.setText(quality);
                        } else {
                            settings.setDownloadQuality(quality);
                            downloadQualityText.setText(quality);
                        }
                        // A single tap both saves the choice and closes the dialog.
                        dialog.dismiss();
                    }
                }).show();
    }
}
