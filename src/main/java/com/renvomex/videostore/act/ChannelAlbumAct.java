/*
 * Shows a single FindTopicFragment as the whole content view and gives it the launching intent's
 * extras as arguments. Each time it is created, it also records a hot-show event for the channel
 * id from the intent.
 */
package com.renvomex.videostore.act;

import android.os.Bundle;

import com.renvomex.videostore.fragment.FindTopicFragment;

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
        FindTopicFragment.trackHotShow("find_hottopic7", categoryId);

        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            FindTopicFragment contentFragment = new FindTopicFragment();
            Bundle args = getIntent().getExtras();
            contentFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, contentFragment)
                    .commitAllowingStateLoss();
        }
    }
}
