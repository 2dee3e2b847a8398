package com.renvomex.videostore.tenseconds;

import android.view.View;
import android.widget.AdapterView;

import com.renvomex.videostore.photoedit.PhotoInfo;

final class TenSecondsFragment$23 implements AdapterView.OnItemClickListener {
    final TenSecondsFragment this$0;

    TenSecondsFragment$23(TenSecondsFragment this$0) {
        this.this$0 = this$0;
    }

    /**
     * Tapping the selected photo again clears the selection. The check compares references, not
     * content.
     */
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (this.this$0.selectedPhoto == this.this$0.photoAdapter.getItem(position)) {
            this.this$0.selectedPhoto = null;
        } else {
            this.this$0.selectedPhoto = (PhotoInfo) this.this$0.photoAdapter.getItem(position);
        }
        // Redraws the grid so the selection mark follows selectedPhoto.
        this.this$0.photoAdapter.notifyDataSetChanged();
    }
}
