/*
 * Builds square grid cells that show a photo thumbnail and a selection marker. It relies on
 * AbsBaseBitmapAdapter for the inflater, the items, the selection state and the bitmap manager.
 * The cell side comes from updateColumnsWidth, and while it is 0 the cells are sized 0 by 0.
 * Thumbnails are requested from the shared bitmap manager by position and come back through
 * bitmapLoaded, which handles the first cell itself and passes every other case to the base class.
 */
package com.arcsoft.hitachi.activity.content.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hrme.entity.IXMediaInfo;

public class PhotoFileAdapter<T> extends AbsBaseBitmapAdapter<T> {
    /**
     * Side length in pixels for both the width and the height of each cell.
     */
    private int mColumnsWidth = 0;
    public class ViewHolder {
        public ImageView thumb, select;
        public RelativeLayout rootLayout;
    }
    public PhotoFileAdapter(Context context) {
        super(context);
    }

    public void updateColumnsWidth(int w) {
        mColumnsWidth = w;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolderLocal;
        if (convertView == null) {
            convertView             = getLayoutInflater().inflate(R.layout.main_photo_item, parent, false);
            mViewHolderLocal        = new ViewHolder();
            mViewHolderLocal.rootLayout  = (RelativeLayout) convertView.findViewById(R.id.grid_item);
            mViewHolderLocal.thumb       = (ImageView) convertView.findViewById(R.id.thumbnail);
            mViewHolderLocal.select      = (ImageView) convertView.findViewById(R.id.item_select);
            mViewHolderLocal.select.setVisibility(View.VISIBLE);
            convertView.setTag(mViewHolderLocal);
        } else {
            mViewHolderLocal  = (ViewHolder) convertView.getTag();
        }
        AbsListView.LayoutParams params  = (AbsListView.LayoutParams) mViewHolderLocal.rootLayout.getLayoutParams();
        // New params are made only when the width differs, so reused cells keep theirs until
        // updateColumnsWidth changes the width.
        if ( params == null || params.width != mColumnsWidth ) {
            params                  = new AbsListView.LayoutParams(0, 0);
            params.width            = mColumnsWidth;
            params.height           = mColumnsWidth;
            mViewHolderLocal.rootLayout.setLayoutParams(params);
        }
        // Items are cast to IXMediaInfo whatever the type parameter is.
        IXMediaInfo data = (IXMediaInfo) getItem(position);
        if (data != null) {
            String path = data.getPath();
            // The path tag lets bitmapLoaded check that the view still shows this photo.
            mViewHolderLocal.thumb.setTag(path);
            if ( getBitmapManager() != null ) {
                getBitmapManager().requestPhotoThumbnail(position, mViewHolderLocal.thumb, path, data.getDBId(), R.drawable.common_default_photo);
            }
            // Marks the selection icon from the base adapter's selection state for this position.
            mViewHolderLocal.select.setSelected(getSelected(position));
        }
        return convertView;
    }

    @Override
    public void bitmapLoaded(Bitmap bmp, ImageView imageView, String path, int index) {
        // For position 0 only: if the view still carries the requested path, the bitmap goes to
        // the thumbnail in the grid's first child view, and the base handling is skipped. If that
        // child cannot be read, the exception is printed and the base handling runs instead.
        if (bmp != null && !bmp.isRecycled() && imageView != null && index == 0) {
            try {
                if (getAbsListView() != null && getAbsListView() instanceof GridView) {
                    if (path != null && path.equals(imageView.getTag())) {
                        ImageView tempImageView = (ImageView) (getAbsListView().getChildAt(0).findViewById(R.id.thumbnail));
                        tempImageView.setImageBitmap(bmp);
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.bitmapLoaded(bmp, imageView, path, index);
    }
}
