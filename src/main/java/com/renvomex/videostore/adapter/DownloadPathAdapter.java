/*
 * Lists storage locations as selectable rows, each showing a title, its free and total space, a
 * fill bar and a check mark. Recycled rows are reused through a PathHolder kept in the view's tag.
 * On every bind the row builds a StorageInfo from the item's tagName and formats its sizes with
 * CommonUtil.formatByteSize. The check mark follows only each TagInfo's selected flag as it stands
 * at bind time.
 */
package com.renvomex.videostore.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvomex.videostore.R;
import com.renvomex.videostore.entity.TagInfo;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.service.util.StorageInfo;

import java.util.ArrayList;

@SuppressLint("UseSparseArrays")
public final class DownloadPathAdapter extends ArrayAdapter<TagInfo> {

    public DownloadPathAdapter(Context context, ArrayList<TagInfo> users) {
        super(context, R.layout.item_set_download_path, users);
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        PathHolder holder = null;
        // A null convertView means a new row, so its views are looked up once and cached in a
        // PathHolder on the view's tag. A recycled row takes the holder back from that tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_set_download_path,
                    null);
            holder = new PathHolder();
            holder.pathTitle = (TextView) convertView.findViewById(R.id.tv_set_down_path);
            holder.pathDesc = (TextView) convertView.findViewById(R.id.tv_set_down_path_desc);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_set_down_path_prog);
            holder.checkBox = (CheckedTextView) convertView
                    .findViewById(R.id.ctv_set_down_path_check);
            convertView.setTag(holder);
        } else {
            holder = (PathHolder) convertView.getTag();
        }

        TagInfo item = getItem(position);
        // A new StorageInfo is built from tagName on every bind, so the sizes and the progress are
        // read afresh each time a row is shown rather than stored with the item.
        StorageInfo storageInfo = new StorageInfo(item.tagName);
        // The description is assembled as the available size and its label, a full-width comma,
        // then the total label and the total size.
        StringBuilder sbValue = new StringBuilder();
        sbValue.append(CommonUtil.formatByteSize(storageInfo.getAvailableSize()));
        sbValue.append("可用");
        sbValue.append("，");
        sbValue.append("共").append(CommonUtil.formatByteSize(storageInfo.getTotalSize()));

        holder.pathTitle.setText(item.tagId);
        holder.pathDesc.setText(sbValue.toString());
        holder.progressBar.setProgress(storageInfo.getProgress());
        holder.checkBox.setChecked(item.selected);
        return convertView;
    }

    final class PathHolder {
        private TextView pathTitle;
        private TextView pathDesc;
        private ProgressBar progressBar;
        private CheckedTextView checkBox;
    }
}
