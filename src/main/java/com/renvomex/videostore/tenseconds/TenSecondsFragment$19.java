package com.renvomex.videostore.tenseconds;

import android.view.View;
import android.widget.AdapterView;

import com.umeng.analytics.b;

final class TenSecondsFragment$19 implements AdapterView.OnItemClickListener {
    final TenSecondsFragment this$0;

    TenSecondsFragment$19(TenSecondsFragment this$0) {
        this.this$0 = this$0;
    }

    /**
     * Records the chosen color and applies it to the input text at once, so typed text previews
     * the color.
     */
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        b.a(this.this$0.context, "10seconds_comment_select_color");
        this.this$0.selectedColorIndex = position;
        // Rebuilds the color grid so the selection highlight moves to the new selectedColorIndex.
        this.this$0.colorAdapter.notifyDataSetChanged();
        // Position 0 uses a fixed color instead of its colorList entry. Every other position must
        // have an Integer in colorList.
        int colorValue = position != 0 ? ((Integer) this.this$0.colorList.get(position)).intValue() : -14540254;
        this.this$0.commentInput.setTextColor(colorValue);
    }
}
