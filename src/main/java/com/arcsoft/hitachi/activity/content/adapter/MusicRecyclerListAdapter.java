/*
 * Binds a list of music entries into RecyclerView rows showing name, size, duration, artist and a
 * thumbnail, and supports drag reordering and swipe removal through the item-touch helper
 * callbacks. Thumbnails are requested from a BitmapManager, which calls back into bitmapLoaded.
 * The owner reports the visible range through onScroll and the idle state through
 * onScrollStateChanged, and a loaded bitmap is applied only to a row inside that visible window.
 * Swipe dismissal deletes the entry from the music file database before removing it from the
 * shared list, while delete(int) removes it only from the list. clear(true) detaches and releases
 * the manager, after which onScroll and onScrollStateChanged do nothing.
 */
package com.arcsoft.hitachi.activity.content.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.hitachi.activity.common.IXMediaInfoEx;
import com.arcsoft.hitachi.activity.common.TimeUtil;
import com.arcsoft.hitachi.activity.manager.BitmapManager;
import com.arcsoft.hitachi.db.MusicFileDB;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hitachi.recycler.helper.ItemTouchHelperAdapter;
import com.arcsoft.hitachi.recycler.helper.ItemTouchHelperViewHolder;
import com.arcsoft.hrme.entity.IXMediaInfo;
import com.arcsoft.hrme.mock.MusicInfo;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;

/**
 * Music List
 */
public class MusicRecyclerListAdapter extends RecyclerView.Adapter<MusicRecyclerListAdapter.ItemViewHolder> implements ItemTouchHelperAdapter,BitmapManager.BitmapCallback {
    /**
     * When true, every row bound afterwards shows its delete icon. setDelete does not notify the
     * adapter, so the caller must refresh the rows.
     */
    private boolean                     isDelete            = false;
    /**
     * Held by reference from the constructor, so removals and swaps made here also change the
     * caller's list.
     */
    private List<IXMediaInfoEx>         list                = null;
    private Context                     mContext            = null;
    private BitmapManager               mBitmapManager      = null;
    /**
     * Together with mLastVisibleItem this forms the inclusive window used by bitmapLoaded. The
     * last value is first plus count, so one row past the last visible one is also accepted: first
     * 5 and count 4 accept indexes 5 to 9.
     */
    private int                         mFirstVisibleItem   = 0;
    private int                         mLastVisibleItem    = 0;
    /**
     * Handed to each view holder when it is created, so setOnItemClickListener must be called
     * before rows are built to reach them.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    private MusicFileDB clearDB;

    public MusicRecyclerListAdapter(Context context, List<IXMediaInfoEx> _list) {
        mContext = context;
        list     = _list;
        mBitmapManager = new BitmapManager();
        mBitmapManager.setBitmapCallback(this);
        // Starts with the scroll flag set to not idle, the same flag that onScrollStateChanged
        // later updates.
        mBitmapManager.setScrollState(false);
        clearDB=new MusicFileDB(mContext);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_music_item, parent, false);
        ItemViewHolder itemViewHolder = new ItemViewHolder(view, mOnItemClickListener);
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        IXMediaInfo ixMediaInfo = list.get(position).getIxMediaInfo();
        holder.music_name.setText(ixMediaInfo.getName());
        // Integer division turns bytes into whole KB. For example, 500 bytes gives 0 and shows
        // "500byte", and 2048 bytes shows "2KB". 3,145,728 bytes gives 3072 KB and shows "3.00MB".
        // The MB figure is taken from the truncated KB value.
        long size = ixMediaInfo.getSize() / 1024;
        if (size == 0) {
            holder.music_size.setText(ixMediaInfo.getSize() + "byte");
        } else if (size < 1024) {
            holder.music_size.setText(new DecimalFormat("0").format(size) + "KB");
        } else {
            holder.music_size.setText(new DecimalFormat("0.00").format((size * 1.0f / 1024)) + "MB");
        }
        if (holder.music_duration != null) {
            // Every entry is cast to MusicInfo here and below. The duration is in milliseconds and
            // is rounded to whole seconds, so 185,400 ms shows 185 s. A zero duration shows the
            // placeholder instead.
            long duration = ((MusicInfo) ixMediaInfo).getDuration();
            String duration_str = duration == 0 ? "-- : --" : TimeUtil.convertSecToTimeString(Math.round(duration * 1.0f / 1000), false);
            holder.music_duration.setText(duration_str);
        }
        if (holder.actor != null) {
            holder.actor.setText(((MusicInfo) ixMediaInfo).getArtist());
        }
        // The path tag lets bitmapLoaded check that a recycled view still shows this item when its
        // bitmap arrives.
        holder.thumb.setTag(ixMediaInfo.getPath());
        // The position is passed as the index that bitmapLoaded receives back, and the default
        // drawable is used until a thumbnail arrives.
        mBitmapManager.requestMusicThumbnail(position, holder.thumb, ixMediaInfo.getPath(), ((MusicInfo) ixMediaInfo).getSongId(), ((MusicInfo) ixMediaInfo).getAlbumId(), R.drawable.common_default_music);
        // INVISIBLE keeps the icon's space in the row, so the layout does not shift when delete
        // mode is toggled.
        holder.delete.setVisibility(isDelete ? View.VISIBLE : View.INVISIBLE);
    }
    // 移除Item并从数据库中删除
    @Override
    public void onItemDismiss(int position) {
        // The path and index are read before list.remove, while the position still refers to the
        // dismissed entry. After the database call the entry leaves the list and the RecyclerView
        // animates its removal.
        clearDB.delete(list.get(position).getIxMediaInfo().getPath(), list.get(position).getIndex());
        clearDB.close();
        list.remove(position);
        notifyItemRemoved(position);
    }
    // 当拖动Item时会回调此方法
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Only the in-memory order changes; the new order is not written to the database here.
        // Returning true accepts the move.
        Collections.swap(list, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }
    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setDelete(boolean del) {
        isDelete = del;
    }
    /**
     * Unlike onItemDismiss, this removes the entry from the list and the view only, and leaves the
     * database untouched.
     */
    public void delete(int _position) {
        list.remove(_position);
        notifyItemRemoved(_position);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Feeds the same window to the bitmap manager and to the bounds that bitmapLoaded checks.
     */
    public void onScroll(int firstVisibleItem, int visibleItemCount) {
        if (mBitmapManager != null) {
            mBitmapManager.setVisibleRows(firstVisibleItem, firstVisibleItem + visibleItemCount);
            mFirstVisibleItem = firstVisibleItem;
            mLastVisibleItem  = firstVisibleItem + visibleItemCount;
        }
    }

    public void onScrollStateChanged(boolean bIdle) {
        if (mBitmapManager != null) {
            mBitmapManager.setScrollState(bIdle);
        }
    }
    /**
     * A bitmap is applied only when its index is in the visible window, the bitmap is valid and
     * unrecycled, and the view still carries the requested path. If the view has since been bound
     * to another path, a full refresh rebinds the rows so each one requests its own thumbnail.
     */
    @Override
    public void bitmapLoaded(Bitmap bmp, ImageView imageView, String path, int index) {
        if (index >= mFirstVisibleItem && index <= mLastVisibleItem) {
            if (bmp != null && !bmp.isRecycled() && imageView != null) {
                if (path != null && path.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bmp);
                } else {
                    notifyDataSetChanged();
                }
            }
        }
    }
    /**
     * With false, only the cache is dropped and the manager stays usable. With true, the callback
     * is detached first so no more bitmapLoaded calls arrive, and then the manager is released and
     * dropped.
     */
    public void clear(boolean destroy) {
        if (!destroy) {
            if (mBitmapManager != null) {
                mBitmapManager.clearCache();
            }
        } else {
            if (mBitmapManager != null) {
                mBitmapManager.setBitmapCallback(null);
                mBitmapManager.clearCache();
                mBitmapManager.release();
                mBitmapManager = null;
            }
        }
    }

    /**
     * Looks up the row's views once per holder and routes clicks on the row and on its delete icon
     * to one handler.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder, View.OnClickListener {
        public ImageView thumb;
        public ImageView delete;
        public TextView  music_name, music_size, music_duration, music_author;
        public TextView  actor;
        private OnRecyclerViewItemClickListener mListener;

        public ItemViewHolder(View itemView, OnRecyclerViewItemClickListener listen) {
            super(itemView);
            thumb          = (ImageView) itemView.findViewById(R.id.music_thumbnail);
            music_name     = (TextView)  itemView.findViewById(R.id.music_name);
            music_size     = (TextView)  itemView.findViewById(R.id.music_size);
            music_duration = (TextView)  itemView.findViewById(R.id.music_duration);
            actor          = (TextView)  itemView.findViewById(R.id.music_actor);
            delete         = (ImageView) itemView.findViewById(R.id.music_delete);
            // This list shows the row's arrow and hides the selection marker.
            itemView.findViewById(R.id.music_item_arrow).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.music_select).setVisibility(View.GONE);
            mListener = listen;
            itemView.setOnClickListener(this);
            delete.setOnClickListener(this);
        }
        @Override
        public void onItemSelected() {
            // Highlights the row light gray; onItemClear resets it with 0, a fully transparent
            // color.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(0);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // The clicked view's id tells the delete icon apart from the rest of the row.
                // getPosition gives the row's position at click time.
                if (v.getId() == R.id.music_delete) {
                    mListener.onItemDelete(v, getPosition());
                } else {
                    mListener.onItemClick(v, getPosition());
                }
            }
        }

    }
}
