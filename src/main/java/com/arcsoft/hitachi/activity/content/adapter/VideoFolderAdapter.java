/*
 * Shows one cell per FolderInfo from the base-class items, with the folder name, its file count in
 * parentheses, and a thumbnail requested through the video thumbnail loader from the folder's
 * thumbPath.
 */
package com.arcsoft.hitachi.activity.content.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.hitachi.activity.entity.FolderInfo;
import com.arcsoft.hitachi.liveviewer.R;

import java.io.File;

public class VideoFolderAdapter<T> extends AbsBaseBitmapAdapter<T> {

	public VideoFolderAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.main_folder_item, null);
			holder = new ViewHolder();
			holder.thumb = (ImageView) convertView.findViewById(R.id.folder_thumbnail);
			holder.name = (TextView) convertView.findViewById(R.id.folder_name);
			holder.count = (TextView) convertView.findViewById(R.id.folder_file_count);
			holder.path = (TextView) convertView.findViewById(R.id.folder_path);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FolderInfo info = (FolderInfo) getItem(position);
		if (info != null) {
			// The displayed name is the last segment of the folder path. The full path is filled
			// in but its view is hidden.
			File file = new File(info.folderPath);
			holder.name.setText(file.getName());
			holder.count.setText("(" + info.fileCount + ")");
			holder.path.setText(file.getAbsolutePath());
			holder.path.setVisibility(View.GONE);
			holder.thumb.setTag(info.thumbPath);
			if (getBitmapManager() != null) {
				// 0L is passed in place of a database id, so the load is driven by thumbPath
				// alone.
				getBitmapManager().requestVideoThumbnail(position, holder.thumb, info.thumbPath, 0L,
						R.drawable.common_default_video);
			}
		}

		return convertView;
	}

	public class ViewHolder {
		public ImageView thumb;
		public TextView name;
		public TextView count;
		public TextView path;
	}
}
