/*
 * Shows FolderInfo items as rows of one layout: the folder name taken from the last path segment,
 * the file count in parentheses, and the absolute path. A holder is built once per inflated view
 * and read back through the view tag on every bind. The thumbnail view is looked up but never set
 * here, so it shows whatever the layout gives it.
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

public class DocumentFolderAdapter<T> extends AbsBaseAdapter<T>
{
    public class ViewHolder
    {
        public ImageView thumb;

        public TextView name;

        public TextView count;

        public TextView path;
    }

    public DocumentFolderAdapter(Context context)
    {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            // Inflating with a null parent leaves the view unattached, and the root's layout
            // parameters from the XML are not applied.
            convertView = super.getLayoutInflater().inflate(R.layout.main_folder_item, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.thumb = (ImageView) convertView.findViewById(R.id.folder_thumbnail);
            viewHolder.name = (TextView) convertView.findViewById(R.id.folder_name);
            viewHolder.count = (TextView) convertView.findViewById(R.id.folder_file_count);
            viewHolder.path = (TextView) convertView.findViewById(R.id.folder_path);
            convertView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        FolderInfo info = (FolderInfo) getItem(position);
        if (info != null)
        {
            // For a folderPath of "/sdcard/Docs" with 12 files this shows "Docs", "(12)" and the
            // full path; a relative path is resolved against the process working directory.
            File file = new File(info.folderPath);
            holder.name.setText(file.getName());
            holder.count.setText("(" + info.fileCount + ")");
            holder.path.setText(file.getAbsolutePath());
        }
        return convertView;
    }
}
