/*
 * Builds square grid cells for photo folders, each showing the folder name, its file count and a
 * thumbnail, with an info strip sized from the cell width. The cell side comes from
 * updateColumnsWidth, and while it is 0 the cells are sized 0 by 0. Thumbnails are requested from
 * the shared bitmap manager by position with the folder's thumbnail path and media id, and come
 * back through bitmapLoaded. bitmapLoaded handles the first cell directly and passes every other
 * case to the base class.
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
import android.widget.TextView;

import com.arcsoft.hitachi.activity.entity.FolderInfo;
import com.arcsoft.hitachi.liveviewer.R;

import java.io.File;

public class PhotoFolderAdapter<T> extends AbsBaseBitmapAdapter<T> {

    public class ViewHolder {
        public ImageView thumb;
        public TextView name, count, path;
        public ViewGroup infoArea;
    }

    /**every spec cols width*/
    private int mColumnsWidth = 0;

    public PhotoFolderAdapter(Context context) {
        super(context);
    }

    /**update params
     * @param w the cols width*/
    public void updateColumnsWidth(int w) {
        // Affects only cells bound afterwards; the caller must refresh the grid for the new size
        // to appear.
        mColumnsWidth = w;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolderLocal;
        if (convertView == null) {
            // Inflated without a parent, so the cell size is set below on the root view itself.
            convertView = getLayoutInflater().inflate(R.layout.main_folder_item, null);
            mViewHolderLocal = new ViewHolder();
            mViewHolderLocal.thumb   = (ImageView)  convertView.findViewById(R.id.folder_thumbnail);
            mViewHolderLocal.name    = (TextView)   convertView.findViewById(R.id.folder_name);
            mViewHolderLocal.count   = (TextView)   convertView.findViewById(R.id.folder_file_count);
            mViewHolderLocal.path    = (TextView)   convertView.findViewById(R.id.folder_path);
            mViewHolderLocal.infoArea= (ViewGroup)  convertView.findViewById(R.id.folder_info_area);
            convertView.setTag(mViewHolderLocal);
        } else {
            mViewHolderLocal  = (ViewHolder) convertView.getTag();
        }

        //gridview item width height just same
        AbsListView.LayoutParams params  = (AbsListView.LayoutParams) convertView.getLayoutParams();
        // New params are made only when the width differs, so reused cells keep theirs until the
        // width changes.
        if ( params == null || params.width != mColumnsWidth) {//reset root layout
            params = new AbsListView.LayoutParams(0, 0);
            params.width = mColumnsWidth;
            params.height = mColumnsWidth;
            convertView.setLayoutParams(params);
        }

        // folder info area height: 2/7 of the column width
        RelativeLayout.LayoutParams linParams = (RelativeLayout.LayoutParams )mViewHolderLocal.infoArea.getLayoutParams();
        // Only the width is compared, and the height uses integer division: a width of 350 gives
        // 100, and 300 gives 85.
        if ( linParams.width != mColumnsWidth ) {
            linParams.width  = mColumnsWidth;
            linParams.height = mColumnsWidth * 2 / 7;
            mViewHolderLocal.infoArea.setLayoutParams(linParams);
        }

        // Items are cast to FolderInfo whatever the type parameter is.
        FolderInfo data = (FolderInfo) getItem(position);
        if (data != null) {
            // The name shown is the last segment of the folder path, and the count is shown as
            // plain text.
            File file = new File(data.folderPath);
            mViewHolderLocal.name.setText(file.getName());
            mViewHolderLocal.count.setText(data.fileCount + "");
            mViewHolderLocal.path.setText(file.getAbsolutePath());

            // hidden path
            mViewHolderLocal.path.setVisibility(View.GONE);

            // update thumb
            mViewHolderLocal.thumb.setTag(data.thumbPath);
            // The folder's thumbnail media id is passed along with its path, and the default photo
            // drawable is used until a result arrives.
            if ( getBitmapManager() != null ) {
                getBitmapManager().requestPhotoFolderThumbnail(position, mViewHolderLocal.thumb, data.thumbPath, data.thumbMediaId, R.drawable.common_default_photo);
            }
        }
        return convertView;
    }

    @Override
    public void bitmapLoaded(Bitmap bmp, ImageView imageView, String path, int index) {
        // For position 0 only: if the view still carries the requested path, the bitmap goes to
        // the folder thumbnail in the grid's first child view, and the base handling is skipped.
        // If that child cannot be read, the exception is printed and the base class handles the
        // bitmap instead.
        if (bmp != null && !bmp.isRecycled() && imageView != null && index == 0) {
            try {
                if (getAbsListView() != null && getAbsListView() instanceof GridView) {
                    if (path != null && path.equals(imageView.getTag())) {
                        GridView view = (GridView) getAbsListView();
                        ImageView tempImageView = (ImageView) (view.getChildAt(0).findViewById(R.id.folder_thumbnail));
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

    /**
     * Passes straight through to the base adapter with the same flag.
     */
    @Override
    public void clear(boolean destroy) {
        super.clear(destroy);
    }
}
