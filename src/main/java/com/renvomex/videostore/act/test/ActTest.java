/*
 * Test screen with one action: tapping the download text builds a DownloadParm for a fixed video
 * and starts its download through the DownloadStarter singleton. Taps on the other text view fall
 * through to the default case and do nothing.
 */
package com.renvomex.videostore.act.test;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.renvomex.videostore.R;
import com.renvomex.videostore.service.download.DownloadParm;
import com.renvomex.videostore.service.util.DownloadStarter;

/**
 * 测试Activity
 */
public class ActTest extends FragmentActivity implements View.OnClickListener {
	private TextView testView;
	private TextView downloadView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_test);
		testView = (TextView) findViewById(R.id.tv_test);
		downloadView = (TextView)this.findViewById(R.id.id_tv_down);
		testView.setOnClickListener(this);
		downloadView.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_tv_down:
			DownloadStarter starter = DownloadStarter.getInstance();
			
			DownloadParm parm = new DownloadParm();
			parm.videoId = "XMjgzMDEyMTg0";
			parm.videoName = "植物大战僵尸";
			parm.videoGroupId = 0;
			parm.videoGroupName = "没有分组";
			parm.cateId = 0;
			parm.imgUrl = "";
			parm.videosize = 0;
			// prepareSingle takes this activity, the filled DownloadParm and null, and
			// startDownload is called at once on the object it returns.
			starter.prepareSingle(this, parm,null).startDownload();
			break;

		default:
			break;
		}
	}
}
