/*
 * Shows music folders from FolderInfo items in the shared folder row layout: the folder name from
 * the last path segment, the file count in parentheses, and a fixed default music icon. It extends
 * the bitmap adapter, so it gets scroll tracking and its own BitmapManager, but getView requests
 * no thumbnails from it.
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

public class MusicFolderAdpater<T> extends AbsBaseBitmapAdapter<T>
{
    public class ViewHolder {
        public ImageView thumb;
        
        public TextView name;
        
        public TextView count;
        
        public TextView path;
    }
    
    public MusicFolderAdpater(Context context) 
    {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = super.getLayoutInflater().inflate(R.layout.main_folder_item, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.thumb = (ImageView) convertView.findViewById(R.id.folder_thumbnail);
            viewHolder.name = (TextView) convertView.findViewById(R.id.folder_name);
            viewHolder.count = (TextView) convertView.findViewById(R.id.folder_file_count);            
            viewHolder.path = (TextView) convertView.findViewById(R.id.folder_path);
            convertView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        FolderInfo info = (FolderInfo)getItem(position);
        if (info != null)
        {
            // For "/sdcard/Music/Live" holding 8 files the row reads "Live" and "(8)".
            File file = new File(info.folderPath);
            holder.name.setText(file.getName());
            holder.count.setText("(" + info.fileCount + ")");
            holder.path.setText(file.getAbsolutePath());
            // The path text is still set but hidden with GONE, so it takes no space in the row.
            holder.path.setVisibility(View.GONE);
            // The icon is set on every bind, so recycled views always show the default music
            // image.
            holder.thumb.setImageResource(R.drawable.common_default_music);
        }
        return convertView;
    }
}
