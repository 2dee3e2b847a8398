/*
 * Click listener for one list row, built with that row's holder and adapter position. A click does
 * something only when the activity has both data and an adapter, and either skipClickCheck is set
 * or ClickUtils.checkDoubleClickEvent() passes. It then enables the row's drawing cache, records
 * the clicked position and loads the row's image.
 */
package com.renvomex.videostore.search;

import android.view.View;

import com.youku.player.util.ClickUtils;

final class HotVideoAct$HotVideoAdapter$2 implements View.OnClickListener {
    final HotVideoAct.HotVideoAdapter adapter;
    final int position;
    final HotVideoAct.HotVideoViewHolder viewHolder;
    
    HotVideoAct$HotVideoAdapter$2(final HotVideoAct.HotVideoAdapter adapter, final HotVideoAct.HotVideoViewHolder viewHolder, final int position) {
        super();
        this.adapter = adapter;
        this.viewHolder = viewHolder;
        this.position = position;
    }
    
    @Override
    public final void onClick(final View view) {
        if (this.adapter.activity.dataList != null && this.adapter.activity.adapter != null && (this.adapter.activity.skipClickCheck || ClickUtils.checkDoubleClickEvent())) {
            this.viewHolder.itemView.setDrawingCacheEnabled(true);
            // Header rows are added so the value matches ListView positions, e.g. item 3 with one
            // header becomes 4. HotVideoAct$3 compares against this value.
            this.adapter.activity.clickedPosition = this.position + this.adapter.activity.listView.getHeaderViewsCount();
            HotVideoAct.loadImage(this.adapter.activity, this.viewHolder);
        }
    }
}
