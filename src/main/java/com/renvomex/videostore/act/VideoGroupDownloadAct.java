/*
 * Hosts a SmallDownloadView for one video group: onCreate reads the group id, type and name from
 * the intent, sizes items from the screen, configures the view in a fixed order and loads its
 * data; onResume refreshes download states and onDestroy releases DownloadStarter.
 */
package com.renvomex.videostore.act;

import android.content.Intent;
import android.os.Bundle;

import com.renvomex.videostore.R;
import com.renvomex.videostore.entity.VideoType;
import com.renvomex.videostore.player.view.SmallDownloadView;
import com.renvomex.videostore.service.util.DownloadStarter;

public class VideoGroupDownloadAct extends BaseAct  {

    
	private SmallDownloadView downloadView;
	public long groupId = 0;
	public int videoType = VideoType.VideoTypeMode.无类型.getValue();
	public String groupName = "";
	
	public int minScreenSide;
	public int itemWidth;
    public int itemHeight;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent itt = getIntent();
        // Missing extras give -1 for id and type and null for the name, replacing the field
        // defaults.
        groupId = itt.getLongExtra("video_group_id", -1);
        videoType = itt.getIntExtra("video_group_type", -1);
        groupName = itt.getStringExtra("video_group_name");
        
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        minScreenSide = (width < height) ? width: height;
        // Three items span the shorter side at 16:9, e.g. 1080 px gives 360 wide and 360*9/16 =
        // 202 tall after integer division.
        itemWidth = minScreenSide / 3;
        itemHeight = itemWidth * 9 / 16;
        
        setContentView(R.layout.act_small_download);
        downloadView = (SmallDownloadView) findViewById(R.id.rl_download);
        
        // Called in this order: group and item sizes first, then list setup, then loading.
        downloadView.setGroup(groupId, videoType, groupName);
        downloadView.setItemSize(minScreenSide, itemWidth, itemHeight);
        downloadView.setupListView();
        downloadView.loadData();
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Re-reads download status every time the screen comes back to the foreground.
        downloadView.refreshDownloadStatus();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Releases the shared DownloadStarter when this screen is destroyed.
        DownloadStarter.getInstance().release();
    }
}
