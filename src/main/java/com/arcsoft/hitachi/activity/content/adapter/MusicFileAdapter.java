/*
 * Binds music entries, cast to MusicInfo, to portrait rows or landscape grid cells, with
 * thumbnails loaded asynchronously through the inherited BitmapManager. Portrait rows show size,
 * duration and artist in separate views; landscape cells append the duration to the size text.
 * Each bind tags the thumbnail with the item path before requesting it, which is the value
 * bitmapLoaded compares to decide whether the view still shows that item. Cell size comes from
 * updateColumnsWidth and is checked on every bind, so a changed width also resizes recycled cells.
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
import com.arcsoft.hrme.mock.MusicInfo;

import java.text.DecimalFormat;

public class MusicFileAdapter<T> extends AbsBaseBitmapAdapter<T>
{
    public class ViewHolder
    {
        public ImageView thumb;

        public ImageView select;

        public TextView name;

        public TextView size;

        public TextView duration;

        public TextView actor;
    }

    private int mColumnsWidth = 0;
    
    public MusicFileAdapter(Context context)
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
        if (convertView == null)
        {
            convertView = super.getLayoutInflater().inflate((configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) ? R.layout.main_music_item_landscape : R.layout.main_music_item,
                    null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.thumb = (ImageView) convertView.findViewById(R.id.music_thumbnail);
            viewHolder.name = (TextView) convertView.findViewById(R.id.music_name);
            viewHolder.size = (TextView) convertView.findViewById(R.id.music_size);
            viewHolder.select = (ImageView) convertView.findViewById(R.id.music_select);
            viewHolder.select.setVisibility(View.VISIBLE);
            if (configuration.orientation != Configuration.ORIENTATION_LANDSCAPE)
            {
                // Artist and duration views exist only in portrait; in landscape they stay null,
                // and the bind step checks for that.
                viewHolder.actor = (TextView) convertView.findViewById(R.id.music_actor);
                viewHolder.duration = (TextView) convertView.findViewById(R.id.music_duration);
                convertView.findViewById(R.id.music_item_arrow).setVisibility(View.GONE);
            }
            convertView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag(); 
        
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
            // Parameters are replaced only when missing or when the width has changed; the height
            // is nine tenths of the width, so 300 gives 270.
            if (layoutParams == null || layoutParams.width != mColumnsWidth)
            {
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(0, 0);
                params.width = mColumnsWidth;
                params.height = mColumnsWidth * 9 / 10;
                convertView.setLayoutParams(params);
            }
        }
        IXMediaInfo info = (IXMediaInfo) getItem(position);
        if (null != info)
        {
            holder.name.setText(info.getName());
            // The size text follows the same byte, KB and MB steps as the document adapter, and
            // the duration branch below may append to it.
            long nSize = info.getSize() / 1024;
            if (nSize == 0) {
                holder.size.setText(info.getSize() + "byte");
            } else if (nSize < 1024) {
                holder.size.setText(new DecimalFormat("0").format(nSize) + "KB");
            } else {
                holder.size.setText(new DecimalFormat("0.00").format(((float) nSize)/1024) + "MB");
            }
            
            // Duration is in milliseconds and rounded to whole seconds: 185600 ms gives 185.6,
            // which rounds to 186. Zero is shown as a placeholder instead of a time.
            long nDuration = ((MusicInfo) info).getDuration();
            if (nDuration == 0) {
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // The size text set just above is read back and extended, for example "3KB  --
                    // : --", and is rebuilt from scratch on every bind.
                    holder.size.setText(holder.size.getText() + "  -- : --");
                } else if (null != holder.duration) {
                    holder.duration.setText("-- : --");
                }                
            } else {
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    holder.size.setText(holder.size.getText() + "  " + TimeUtil.convertSecToTimeString(Math.round(nDuration / 1000.0f), false));
                } else if (null != holder.duration) {
                    holder.duration.setText(TimeUtil.convertSecToTimeString(Math.round(nDuration / 1000.0f), false));
                }
            }
            if (null != holder.actor) {
                holder.actor.setText(((MusicInfo) info).getArtist());
            }
            if (getBitmapManager() != null)
            {
                // The tag must be set before the request so the callback's path comparison sees
                // the current item; after clear(true) there is no manager, and the thumbnail is
                // left as it was.
                holder.thumb.setTag(info.getPath());
                getBitmapManager().requestMusicThumbnail(position, holder.thumb,
                        info.getPath(), ((MusicInfo)info).getSongId(), ((MusicInfo)info).getAlbumId(), R.drawable.common_default_music);
            }
            
            // Unlike the document adapter, the already-added list is not consulted; only the
            // selection decides the marker.
            holder.select.setSelected(getSelected(position));
        }
        return convertView;
    }
}
