package com.renvomex.videostore.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.renvomex.videostore.R;
import com.renvomex.videostore.act.ChannelChildAct;

/**
 * The topics of one child channel (the arguments carry channel_id and channel_name), shown in
 * ChannelChildAct. Beyond the first screen of rows it shows the host's back-to-top button.
 */
public class ChannelChildFragment extends FindTopicFragment {
    public BaseFragment.BackTopVisibilityListener backTopVisibilityListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ChannelChildAct shows the title, back and menu in its own bar
        ((View) getView().findViewById(R.id.ib_find_title).getParent()).setVisibility(View.GONE);
        final ListView list = (ListView) getView().findViewById(R.id.lv_find_cont_push);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (backTopVisibilityListener != null) {
                    backTopVisibilityListener.onVisibilityChanged(firstVisibleItem > visibleItemCount);
                }
            }
        });
        ChannelChildAct.setBackTopListener(new BaseFragment.BackTopListener() {
            @Override
            public void backToTop() {
                list.setSelection(0);
            }
        });
    }
}
