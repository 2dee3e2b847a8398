/*
 * Image-loading listener tied to one view holder. It calls HotVideoAct.setImageReady(holder, true)
 * on both completion and failure, so a failed load leaves the holder in the same ready state as a
 * successful one. The URL, view, bitmap and fail reason it receives are not used.
 */
package com.renvomex.videostore.search;

import android.graphics.Bitmap;
import android.view.View;

final class HotVideoAct$HotVideoAdapter$1 extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
    final HotVideoAct.HotVideoAdapter adapter;
    final HotVideoAct.HotVideoViewHolder viewHolder;
    
    HotVideoAct$HotVideoAdapter$1(final HotVideoAct.HotVideoAdapter adapter, final HotVideoAct.HotVideoViewHolder viewHolder) {
        super();
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }
    
    @Override
    public final void onLoadingComplete(final String s, final View view, final Bitmap bitmap) {
        HotVideoAct.setImageReady(this.viewHolder, true);
    }
    
    @Override
    public final void onLoadingFailed(final String s, final View view, final com.nostra13.universalimageloader.core.assist.FailReason failReason) {
        HotVideoAct.setImageReady(this.viewHolder, true);
    }
}
