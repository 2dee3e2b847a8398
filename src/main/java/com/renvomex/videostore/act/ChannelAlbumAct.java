package com.renvomex.videostore.act;

import android.os.Bundle;

import com.renvomex.videostore.fragment.ChannelAlbumFragment;

/**
 * 合集专区
 *
 */
public class ChannelAlbumAct extends BaseAct {

    /*
     * (non-Javadoc)
     * @see com.renvomex.videostore.act.BaseAct#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String categoryId = getIntent().getStringExtra("analytics_channel_id");
        ChannelAlbumFragment.trackHotShow("find_hottopic7", categoryId);

        ChannelAlbumFragment contentFragment = new ChannelAlbumFragment();
        Bundle args = getIntent().getExtras();
        contentFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, contentFragment)
                .commitAllowingStateLoss();
    }
}
