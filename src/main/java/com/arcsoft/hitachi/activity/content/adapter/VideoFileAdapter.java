/*
 * Binds video files taken from the base-class items, which must be IXMediaInfo that are also
 * VideoInfo, to cells whose layout depends on screen orientation. Landscape cells are grid tiles
 * sized from updateColumnsWidth and show size and duration on one line. Portrait cells show the
 * duration in a separate field. Thumbnails are requested from the base-class bitmap manager by
 * path and database id, and each cell's select mark follows the base-class selection state.
 */
package com.arcsoft.hitachi.activity.content.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.hitachi.activity.common.TimeUtil;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hrme.entity.IXMediaInfo;
import com.arcsoft.hrme.mock.VideoInfo;

import java.text.DecimalFormat;

public class VideoFileAdapter<T> extends AbsBaseBitmapAdapter<T> {

	private int mColumnsWidth = 0;

	public VideoFileAdapter(Context context) {
		super(context);
	}

	public void updateColumnsWidth(int w) {
		mColumnsWidth = w;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// Orientation is read on every call; the layout choice is made only when a cell is
		// inflated.
		Configuration config = getContext().getResources().getConfiguration();
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(
					(config.orientation == Configuration.ORIENTATION_LANDSCAPE) ? R.layout.main_video_item_landscape
							: R.layout.main_video_item,
					null);
			holder = new ViewHolder();
			holder.thumb = (ImageView) convertView.findViewById(R.id.video_thumbnail);
			holder.name = (TextView) convertView.findViewById(R.id.video_name);
			holder.size = (TextView) convertView.findViewById(R.id.video_size);
			if (config.orientation != Configuration.ORIENTATION_LANDSCAPE) {
				// This field is found only in portrait, so in landscape it stays null, which is
				// why later writes to it are null-checked.
				holder.actor = (TextView) convertView.findViewById(R.id.video_actor);

				convertView.findViewById(R.id.video_item_arrow).setVisibility(View.GONE);
			}

			holder.select = (ImageView)convertView.findViewById(R.id.video_select);
			holder.select.setVisibility(View.VISIBLE);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 为grid view 重设列宽度
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			AbsListView.LayoutParams layoutParams = null;
			layoutParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
			// Tiles are nine tenths as tall as wide. For example, a width of 300 gives a height of
			// 270.
			if (layoutParams == null || layoutParams.width != mColumnsWidth) {
				layoutParams = new AbsListView.LayoutParams(0, 0);
				layoutParams.width = mColumnsWidth;
				layoutParams.height = mColumnsWidth * 9 / 10;
				convertView.setLayoutParams(layoutParams);
			}
		}
		
		IXMediaInfo info = (IXMediaInfo) getItem(position);
		if (info != null) {
			holder.name.setText(info.getName());

			// 显示大小
			long size = info.getSize() / 1024;
			// Size is first truncated to whole KB. Under 1 KB the raw byte count is shown, under
			// 1024 KB it shows whole KB, and otherwise MB with two decimals. For example, 1536000
			// bytes is 1500 KB, shown as 1.46MB.
			if (0 == size) {
				holder.size.setText(info.getSize() + "byte");
			} else if (size < 1024) {
				holder.size.setText(new DecimalFormat("0").format(size) + "KB");
			} else {
				holder.size.setText(new DecimalFormat("0.00").format((size * 1.0f) / 1024) + "MB");
			}

			// 显示时长
			long duration = ((VideoInfo)info).getDuration();
			// A duration of 0 shows a placeholder instead of a time.
			if (0 == duration) {
				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					holder.size.setText(holder.size.getText() + "  -- : --");
				} else {
					if (holder.actor != null) {
						holder.actor.setText("-- : --");
					}
				}

			} else {
				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					// Milliseconds are rounded to whole seconds before formatting. For example,
					// 90600 ms becomes 91 seconds.
					holder.size.setText(holder.size.getText() + "  "
							+ TimeUtil.convertSecToTimeString(Math.round(duration * 1.0f / 1000), false));
				} else {
					if (holder.actor != null) {
						holder.actor.setText(TimeUtil.convertSecToTimeString(Math.round(duration * 1.0f / 1000), false));
					}

				}
			}

			if (getBitmapManager() != null) {
				// The tag is set to the same path that is passed with the request.
				holder.thumb.setTag(info.getPath());
				getBitmapManager().requestVideoThumbnail(position, holder.thumb, info.getPath(), ((VideoInfo)info).getDBId(),
						R.drawable.common_default_video);
			}
			
			holder.select.setSelected(getSelected(position));
		}

		return convertView;
	}

	public class ViewHolder {
		public ImageView thumb;
		public TextView name;
		public TextView size;
		public TextView actor;
		public ImageView select;
	}

}
