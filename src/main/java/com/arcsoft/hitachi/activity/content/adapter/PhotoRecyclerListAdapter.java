/*
 * Backs a RecyclerView grid of photo thumbnails with a list of PhotoInfo that it edits in place
 * when items are dragged, swiped or deleted. Two mode flags decide whether each cell shows a
 * selection mark or a delete button. Binding reads those flags, each item's own selected state,
 * and the column width from updateColumnsWidth, which sizes every cell as a square. Clicks go from
 * each view holder to the item click listener, and moves are reported to a separate listener.
 * delete also removes the photo's database record, and clear closes that database handle.
 */
package com.arcsoft.hitachi.activity.content.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.arcsoft.hitachi.activity.common.PhotoInfo;
import com.arcsoft.hitachi.db.PhotoFileDB;
import com.arcsoft.hitachi.imageloader.ImageLoader;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hitachi.recycler.helper.ItemTouchHelperAdapter;
import com.arcsoft.hitachi.recycler.helper.ItemTouchHelperViewHolder;

import java.util.List;

public class PhotoRecyclerListAdapter extends RecyclerView.Adapter<PhotoRecyclerListAdapter.ItemViewHolder> implements
		ItemTouchHelperAdapter {

	private Context context;
	/**
	 * Kept by reference, so removals and moves made here also change the list the caller passed
	 * in.
	 */
	private List<PhotoInfo> mPathList;
	private PhotoFileDB mFileDB;
	/**
	 * Slideshow mode shows the per-item selection mark; delete mode shows the delete button.
	 */
	private boolean isSlideShow = false;
	private boolean isDelete = false;

	/**
	 * Side of each square cell in pixels. It stays 0 until updateColumnsWidth is called, so cells
	 * bound before then get zero size.
	 */
	private int mColumnsWidth = 0;

	public PhotoRecyclerListAdapter(Context _context, List<PhotoInfo> _mPathList) {
		this.context = _context;
		this.mPathList = _mPathList;
		// This handle is used only by delete and is closed by clear.
		mFileDB = new PhotoFileDB(context);
	}

	/**
	 * Each holder stores the click listener that is current when the holder is created, so
	 * setOnItemClickListener must run before the first holders are built for those holders to
	 * report clicks.
	 */
	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int i) {
		// 载入GridView的Item布局文件
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_photo_item, parent, false);
		// 生成ViewHolder实例
		ItemViewHolder itemViewHolder = new ItemViewHolder(view, mOnItemClickListener);
		return itemViewHolder;
	}

	/**
	 * 对RecyclerView子项进行赋值，会在每个子项被滚动到屏幕内的时候执行
	 * 
	 * @param holder
	 * @param position
	 */
	@Override
	public void onBindViewHolder(ItemViewHolder holder, int position) {
		// 为grid view 重设列宽度
		ViewGroup.LayoutParams layoutParams = null;
		layoutParams = (GridLayoutManager.LayoutParams) holder.rootLayout.getLayoutParams();
		// New params are built only when the width differs, so rebinding a cell that already has
		// the right width skips the layout change. Height equals width to keep cells square.
		if (layoutParams == null || layoutParams.width != mColumnsWidth) {
			layoutParams = new GridLayoutManager.LayoutParams(0, 0);
			layoutParams.width = mColumnsWidth;
			layoutParams.height = mColumnsWidth;
			holder.rootLayout.setLayoutParams(layoutParams);
		}

		// 刷新item选择的状态
		if (isSlideShow) {
			holder.itemSelect.setVisibility(View.VISIBLE);

			// The mark reads the PhotoInfo's own flag, so the selection survives recycling and
			// scrolling.
			holder.itemSelect.setSelected(getChecked(position));
		} else {
			holder.itemSelect.setVisibility(View.GONE);
		}

		// 刷新item删除状态
		if (isDelete) {
			holder.itemDelete.setVisibility(View.VISIBLE);
		} else {
			holder.itemDelete.setVisibility(View.GONE);
		}

		// The placeholder goes in first so a recycled cell does not keep showing the previous
		// photo while ImageLoader fetches the new path.
		holder.photothumb.setImageResource(R.drawable.common_default_photo);
		ImageLoader.with(context).load(mPathList.get(position).getsPhotoPath(), holder.photothumb);

	}

	@Override
	public void onItemDismiss(int position) {
		// Removes the item from the list only. Unlike delete, the database record is left alone.
		mPathList.remove(position);
		notifyItemRemoved(position);
	}

	@Override
	public boolean onItemMove(int fromPosition, int toPosition) {
		// Removing and then inserting at toPosition shifts the items in between. For example,
		// moving 0 to 2 in [A,B,C] gives [B,C,A].
		PhotoInfo prev = mPathList.get(fromPosition);
		mPathList.remove(fromPosition);
		mPathList.add(toPosition, prev);
		notifyItemMoved(fromPosition, toPosition);
		// The remove listener receives both positions after every move step.
		if (mOnItemRemoveListener != null) {
			mOnItemRemoveListener.onItemRemove(fromPosition, toPosition);
		}
		return true;
	}

	@Override
	public int getItemCount() {
		return mPathList.size();
	}

	// ============================== view holder =======================
	/**
	 * 新建内部类ItemViewHolder，继承自RecyclerView.ViewHolder
	 */
	public class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder,
			View.OnClickListener {

		public RelativeLayout rootLayout;
		public ImageView photothumb;
		public ImageView itemDelete;
		public ImageView itemSelect;
		private OnRecyclerViewItemClickListener mListener;

		public ItemViewHolder(View itemView, OnRecyclerViewItemClickListener listen) {
			super(itemView);
			rootLayout = (RelativeLayout) itemView.findViewById(R.id.grid_item);
			photothumb = (ImageView) itemView.findViewById(R.id.thumbnail);
			itemDelete = (ImageView) itemView.findViewById(R.id.item_delete);
			itemSelect = (ImageView) itemView.findViewById(R.id.item_select);
			this.mListener = listen;// 从构造函数获取Listener实例

			/**
			 * 监听点击事件
			 * <p>
			 * 用于点击响应
			 */
			itemView.setOnClickListener(this);
			// The whole cell and its delete button share one onClick, which tells them apart by
			// view id.
			itemDelete.setOnClickListener(this);
		}

		@Override
		public void onItemSelected() {
			itemView.setBackgroundColor(Color.LTGRAY);
		}

		@Override
		public void onItemClear() {
			// A color value of 0 is fully transparent, which clears the drag highlight set by
			// onItemSelected.
			itemView.setBackgroundColor(0);
		}

		@Override
		public void onClick(View v) {
			if (mListener != null) {
				if (v.getId() == R.id.item_delete) {
					mListener.onItemDelete(v, getPosition());
				} else {
					mListener.onItemClick(v, getPosition());
				}
			}
		}

	}

	/**
	 * Read only in onCreateViewHolder.
	 */
	private OnRecyclerViewItemClickListener mOnItemClickListener = null;

	public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}

	// =======================================================
	public interface OnRecyclerRemoveListener {
		void onItemRemove(int fromPosition, int toPosition);
	}

	private OnRecyclerRemoveListener mOnItemRemoveListener = null;

	public void setOnItemRemoveListener(OnRecyclerRemoveListener listener) {
		mOnItemRemoveListener = listener;
	}

	/**
	 * Clears every item's selection and leaves both modes. It does not notify, so visible cells
	 * keep their old marks until they are rebound.
	 */
	public void reset() {
		setPhotoSelectStatus(false);
		isSlideShow = false;
		isDelete = false;
	}

	public void delete(int position) {
		// The record is deleted by path and folder id before the list entry is removed, because
		// both values are read from that entry.
		mFileDB.deleteByPath(mPathList.get(position).getsPhotoPath(), mPathList.get(position).getnPhotoFolderId());
		mPathList.remove(position);
		notifyItemRemoved(position);
	}

	public void clear() {
		mFileDB.close();
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
		// Rebinds every cell so the delete buttons appear or disappear. setSlideShow below does
		// not notify, so the caller must refresh.
		notifyDataSetChanged();
	}

	public void setSlideShow(boolean isSlideShow) {
		this.isSlideShow = isSlideShow;
	}

	public void selectAll(boolean isSelectAll) {
		setPhotoSelectStatus(isSelectAll);
	}

	public void updateColumnsWidth(int w) {
		mColumnsWidth = w;
	}

	/**
	 * Toggles one item, then reports whether every item is now selected. For example, with
	 * [selected, unselected], toggling index 1 returns true.
	 */
	public boolean setChecked(int position) {
		PhotoInfo info = mPathList.get(position);
		if (info != null) {
			info.setSelected(!info.isSelected());
		}

		return getAllPhotoSelectStatus(false);
	}

	public boolean getChecked(int position) {
		return mPathList.get(position).isSelected();
	}

	private void setPhotoSelectStatus(boolean bSelected) {
		if (mPathList != null) {
			for (PhotoInfo info : mPathList) {
				info.setSelected(bSelected);
			}
		}
	}

	/**
	 * false: 是否全部选中; true: 是否全部未选中; 列表为空时返回传入值
	 */
	public boolean getAllPhotoSelectStatus(boolean bStatus) {
		// With false, this asks whether all items are selected; with true, whether none is. A null
		// list gives false, and an empty list returns the argument unchanged. For example,
		// [selected, unselected] with false stops at the second item and returns false.
		boolean bRet = bStatus;
		if (mPathList == null) {
			bRet = false;
		} else if (mPathList.size() > 0) {
			bRet = true;
			for (PhotoInfo mPhotoInfo : mPathList) {
				if (bStatus == false) {
					if (mPhotoInfo.isSelected() == false) {
						bRet = false;
						break;
					}
				} else {
					if (mPhotoInfo.isSelected()) {
						bRet = false;
						break;
					}
				}
			}
		}
		return bRet;
	}
}
