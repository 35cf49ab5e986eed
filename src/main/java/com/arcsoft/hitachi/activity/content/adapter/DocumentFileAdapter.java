/*
 * Binds IXMediaInfo document entries to list rows or grid cells, choosing the portrait or
 * landscape layout from the orientation at the moment a view is inflated. Each bind fills in the
 * name, a size scaled to bytes, KB or MB, the file's modification date in portrait, an icon picked
 * by MIME type suffix, and a selection marker. Landscape cells take their size from
 * updateColumnsWidth, and that size is applied only when a view is first inflated.
 */
package com.arcsoft.hitachi.activity.content.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hrme.entity.IXMediaInfo;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DocumentFileAdapter<T> extends AbsBaseAdapter<T>
{
    public class ViewHolder
    {
        public ImageView thumb;
        public ImageView select;
        public TextView name;
        public TextView size;
        public TextView date;
    }

    /**
     * Stays 0 until updateColumnsWidth is called; landscape cells inflated before that get zero
     * width and height.
     */
    private int mColumnsWidth = 0;

    public DocumentFileAdapter(Context context)
    {
        super(context);
    }

    public void updateColumnsWidth(int columnsWidth)
    {
        this.mColumnsWidth = columnsWidth;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Configuration configuration = getContext().getResources().getConfiguration(); 
        // Orientation matters only at inflation; a recycled view keeps the layout it was inflated
        // with.
        if (convertView == null)
        {
            convertView = getLayoutInflater().inflate((configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) ? R.layout.main_file_item_landscape
                    : R.layout.main_file_item, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.thumb = (ImageView) convertView.findViewById(R.id.file_thumbnail);
            viewHolder.name = (TextView) convertView.findViewById(R.id.file_name);
            viewHolder.size = (TextView) convertView.findViewById(R.id.file_size);
            // The date view is looked up only in portrait, so holder.date stays null in landscape,
            // and the bind step checks for that.
            if (configuration.orientation != Configuration.ORIENTATION_LANDSCAPE)
            {
                viewHolder.date = (TextView) convertView.findViewById(R.id.file_date);
                convertView.findViewById(R.id.file_arrow).setVisibility(View.INVISIBLE);
            }

            viewHolder.select = (ImageView) convertView.findViewById(R.id.file_selected);
            viewHolder.select.setVisibility(View.VISIBLE);
            convertView.setTag(viewHolder);
            
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                // The cell is a square of the column width and the thumbnail is half that on each
                // side: width 300 gives a 300x300 cell with a 150x150 thumbnail.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(0, 0);
                params.width = mColumnsWidth;
                params.height = mColumnsWidth;
                convertView.setLayoutParams(params);
                LinearLayout.LayoutParams _params = (LinearLayout.LayoutParams) viewHolder.thumb.getLayoutParams();
                _params.width = mColumnsWidth / 2;
                _params.height = mColumnsWidth / 2;
                viewHolder.thumb.setLayoutParams(_params);
            }
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        IXMediaInfo info = (IXMediaInfo) getItem(position);
        if (null != info)
        {
            holder.name.setText(info.getName());
            // Whole kilobytes, truncated: 1500 bytes gives 1 and shows "1KB"; 2621440 bytes gives
            // 2560, which is not below 1024, so it shows 2560/1024 as "2.50MB". Under 1024 bytes
            // the raw byte count is shown.
            long nSize = (long) (info.getSize() / 1024);
            if (nSize == 0) {
                holder.size.setText("" + info.getSize() + "byte");
            } else if (nSize < 1024) {
                holder.size.setText(new DecimalFormat("0").format(nSize) + "KB");
            } else {
                holder.size.setText(new DecimalFormat("0.00").format(((float) nSize)/1024) + "MB");
            }
            if (null != holder.date) {
                // File.lastModified returns 0 when the file does not exist, so a missing file
                // shows the start of the epoch in local time.
                File file = new File(info.getPath());
                long modifiedTime = file.lastModified(); 
                SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss"); 
                Date curDate =  new Date(modifiedTime);
                holder.date.setText(formatter.format(curDate));
            }
            // Only the part after the prefix is tested; any other type sets no icon here, so the
            // thumbnail keeps whatever image it already had.
            String mimeType = info.getMimeType();
            if (mimeType.endsWith("file/doc")) {
                holder.thumb.setImageResource(R.drawable.document_file_word_icon);
            } else if (mimeType.endsWith("file/ppt")) {
                holder.thumb.setImageResource(R.drawable.document_file_ppt_icon);
            } else if (mimeType.endsWith("file/xls")) {
                holder.thumb.setImageResource(R.drawable.document_file_excel_icon);
            } else if (mimeType.endsWith("file/pdf")) {
                holder.thumb.setImageResource(R.drawable.document_file_pdf_icon);
            } else if (mimeType.endsWith("file/txt")) {
                holder.thumb.setImageResource(R.drawable.document_file_txt_icon);
            }
            // An already-added path always shows as selected; otherwise the selection list
            // decides.
            holder.select.setSelected(getAlReadyAdded(info.getPath()) ? true : getSelected(position));
        }
        return convertView;
    }
}
