/*
 * Binds a list of video entries to RecyclerView rows, showing a name, a size string, a duration
 * and a thumbnail that loads asynchronously, and handles swipe-delete and drag-reorder through the
 * item-touch callbacks. Each bind asks the BitmapManager for a thumbnail. The manager answers
 * through bitmapLoaded, which applies the bitmap only while the row lies in the window that
 * onScroll last recorded. A swipe dismissal deletes the entry from the database and from the
 * shared list, while delete(int) touches only the list. After clear(true) the manager is null, so
 * onScroll and onScrollStateChanged no longer do anything.
 */
package com.arcsoft.hitachi.activity.content.adapter;

import android.content.Context;
import android.content.res.Configuration;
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
import com.arcsoft.hitachi.db.VideoFileDB;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hitachi.recycler.helper.ItemTouchHelperAdapter;
import com.arcsoft.hitachi.recycler.helper.ItemTouchHelperViewHolder;
import com.arcsoft.hrme.entity.IXMediaInfo;
import com.arcsoft.hrme.mock.VideoInfo;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;

public class VideoRecyclerListAdapter extends RecyclerView.Adapter<VideoRecyclerListAdapter.ItemViewHolder> implements ItemTouchHelperAdapter,
        BitmapManager.BitmapCallback
{

    private Context                       mContext;
    /**
     * When true, each row shows its delete icon as it is bound. setDelete only stores the flag, so
     * rows bound earlier keep their old icon state until they are bound again.
     */
    private boolean                       isDelete                 =  false;
    /**
     * Kept as the reference the caller passed. Removals and swaps made here therefore change the
     * caller's list as well.
     */
    private List<IXMediaInfoEx>           list;
    /**
     * Window set by onScroll as first and first + count. For first 3 and count 5, bitmapLoaded
     * accepts positions 3 through 8 inclusive.
     */
    private int                           mFirstVisibleItem        = 0;
    private int                           mLastVisibleItem         = 0;
    private OnRecyclerViewItemClickListener mOnItemClickListener   = null;
    /**
     * Opened in the constructor and used only by onItemDismiss to delete the swiped entry's
     * record.
     */
    private VideoFileDB                     db                     = null;
    private BitmapManager mBitmapManager;


    /**
     * Registers this adapter as the manager's callback, so finished thumbnails arrive at
     * bitmapLoaded. The scroll state is set to false before any scroll event comes in.
     */
    public VideoRecyclerListAdapter(Context context, List<IXMediaInfoEx> _list){
        mContext = context;
        list = _list;
        mBitmapManager = new BitmapManager();
        mBitmapManager.setBitmapCallback(this);
        mBitmapManager.setScrollState(false);
        db = new VideoFileDB(mContext);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed for its layout params, and attachToRoot is false because
        // RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_video_item, parent, false);
        // The listener is captured when the holder is created. Holders made before
        // setOnItemClickListener keep the earlier value, which may be null.
        ItemViewHolder itemViewHolder = new ItemViewHolder(view, mOnItemClickListener);
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // Orientation decides whether the duration is appended to the size text or written to the
        // separate actor view.
        Configuration config = mContext.getResources().getConfiguration();
        IXMediaInfo info = list.get(position).getIxMediaInfo();
        // Size is first reduced to whole KB by integer division. 500 bytes gives 0 and shows
        // "500byte". 5,000 bytes gives 4 and shows "4KB". 2,048,000 bytes gives 2000 KB, which is
        // 1024 or more and shows "1.95MB".
        holder.video_name.setText(info.getName());
        //文件大小
        long size = info.getSize() / 1024;
        if(size == 0) {
            holder.video_size.setText(info.getSize() + "byte");
        }
        else if(size < 1024) {
            holder.video_size.setText(new DecimalFormat("0").format(size) + "KB");
        }
        else {
            // Multiplying by a float avoids integer division. The value is the already truncated
            // KB count, so the MB figure ignores the bytes lost in that truncation.
            holder.video_size.setText(new DecimalFormat("0.00").format(((float) 1.0) * size / 1024) + "MB");
        }

        // Every entry must be a VideoInfo, because the cast throws ClassCastException otherwise.
        // Duration is in milliseconds and is rounded to seconds: 90500 ms becomes 90.5, which
        // rounds to 91.
        long duration = ((VideoInfo) info).getDuration();
        if(duration == 0) {
            if(config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Appends to the size text set just above, so this step must stay after the size
                // formatting or the size would be lost.
                holder.video_size.setText(holder.video_size.getText() + "  " + "-- : --");
            }
            else {
                // The actor view may be absent from the layout, hence the null check. In that case
                // portrait rows show no duration.
                if(holder.actor != null) {
                    holder.actor.setText("-- : --");
                }
            }
        }
        else {

            if(config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                holder.video_size.setText(holder.video_size.getText() + "  " + TimeUtil.convertSecToTimeString(Math.round(((float) 1.0) * duration / 1000), false));
            }
            else {
                if(holder.actor != null) {
                    holder.actor.setText(TimeUtil.convertSecToTimeString(Math.round(((float) 1.0) * duration / 1000), false));
                }
            }
        }

        // The path stored as the tag lets bitmapLoaded check that this view still shows the same
        // entry when its thumbnail arrives.
        holder.thumb.setTag(info.getPath());
        // The adapter position is passed as the data id, and bitmapLoaded compares it against the
        // visible window.
        mBitmapManager.requestVideoThumbnail(position, holder.thumb,
                info.getPath(),  ((VideoInfo)info).getDBId(), R.drawable.common_default_video);
        // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift when
        // delete mode is toggled.
        holder.delete.setVisibility(isDelete ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onItemDismiss(int position) {

        // The path and index are read from the list before the entry is removed below. Swapping
        // the order would read the next entry or run past the end.
        db.delete(list.get(position).getIxMediaInfo().getPath(), list.get(position).getIndex() );
        db.close();
        list.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        // Swaps only the two positions. Returning true tells the touch helper the move was
        // accepted.
        Collections.swap(list, fromPosition, toPosition);
        notifyItemMoved(fromPosition,toPosition);
        return true;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setDelete(boolean delete){
        isDelete = delete;
    }

    /**
     * Removes the row from the list and the view only. Unlike onItemDismiss, the database record
     * is not deleted.
     */
    public void delete(int pos){
        list.remove(pos);
        notifyItemRemoved(pos);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder, View.OnClickListener{

        private OnRecyclerViewItemClickListener mListener = null;

        public ImageView thumb;
        public TextView video_name;
        public TextView video_size;
        public TextView video_duration;
        public TextView actor;
        public ImageView delete;

        public ItemViewHolder(View itemView, OnRecyclerViewItemClickListener listen) {
            super(itemView);
            thumb = (ImageView)itemView.findViewById(R.id.video_thumbnail);
            video_name = (TextView)itemView.findViewById(R.id.video_name);
            video_size = (TextView)itemView.findViewById(R.id.video_size);
            video_duration = (TextView)itemView.findViewById(R.id.video_duration);
            actor = (TextView)itemView.findViewById(R.id.video_actor);
            delete = (ImageView)itemView.findViewById(R.id.video_delete);
            // Every row in this adapter shows the arrow and hides the selection control.
            itemView.findViewById(R.id.video_item_arrow).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.video_select).setVisibility(View.GONE);

            mListener = listen;
            itemView.setOnClickListener(this);
            // The row and its delete icon share one handler, and onClick uses the view id to
            // choose the callback.
            delete.setOnClickListener(this);

        }

        @Override
        public void onItemSelected() {
            // Gray highlight while the row is being dragged or swiped. onItemClear resets the
            // background to 0, which is transparent.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(0);
        }

        @Override
        public void onClick(View v) {
            if (null != mListener) {
                if(v.getId() == R.id.video_delete) {
                    // The position is read at click time, so it reflects any moves or removals
                    // made since binding.
                    mListener.onItemDelete(v, getPosition());
                }
                else {
                    mListener.onItemClick(v, getPosition());
                }
            }
        }

    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void onScroll( int firstVisibleItem, int visibleItemCount)
    {
        if (mBitmapManager != null)
        {
            // The end passed is first + count, which the inclusive check in bitmapLoaded also
            // accepts.
            mBitmapManager.setVisibleRows(firstVisibleItem, firstVisibleItem + visibleItemCount);
            mFirstVisibleItem = firstVisibleItem;
            mLastVisibleItem = firstVisibleItem + visibleItemCount;
        }
    }

    public void onScrollStateChanged(boolean bIdle)
    {
        if (mBitmapManager != null)
        {
            mBitmapManager.setScrollState(bIdle);
        }
    }

    @Override
    public void bitmapLoaded(Bitmap bitmap, ImageView imageView, String filePath, int mDataId) {
        // A result for a row that has scrolled out of the window is dropped. That row requests its
        // thumbnail again when it is bound anew.
        if (mDataId >= mFirstVisibleItem && mDataId <= mLastVisibleItem)
        {
            if (bitmap != null && !bitmap.isRecycled()&&imageView!=null) {
                // A differing tag means the view was recycled for another entry.
                // notifyDataSetChanged rebinds every row, so each one requests its own thumbnail
                // again.
                if (filePath!=null&&filePath.equals(imageView.getTag()))
                {
                    imageView.setImageBitmap(bitmap);
                }
                else {
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * With quit false only the cache is emptied and the manager stays usable. With quit true the
     * callback is detached first, so no bitmapLoaded can arrive during release, and then the
     * manager is dropped.
     */
    public void clear(boolean quit)
    {
        if (!quit)
        {
            if (mBitmapManager != null)
            {
                mBitmapManager.clearCache();
            }
        }
        else
        {
            if (mBitmapManager != null)
            {
                mBitmapManager.setBitmapCallback(null);
                mBitmapManager.clearCache();
                mBitmapManager.release();
                mBitmapManager = null;
            }
        }
    }
}
