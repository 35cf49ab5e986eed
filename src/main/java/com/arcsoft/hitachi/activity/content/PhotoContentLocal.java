/*
 * Shows local photo files in a grid whose column count and column width follow the screen
 * orientation, and lets the user mark files and add them to a named folder list kept in a local
 * database. The constructor builds the databases, grid and adapter through init, then sets the
 * title and buttons. showFileContent reveals the grid and loads files into the adapter, while
 * showFolderContent empties the adapter and hides the grid, which isFolderShow then reads as
 * folder mode. onAddtolistClick finds the folder row named by the constructor argument and inserts
 * every marked file under that row's id.
 */
package com.arcsoft.hitachi.activity.content;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.arcsoft.hitachi.Resolution;
import com.arcsoft.hitachi.activity.content.adapter.AbsBaseAdapter;
import com.arcsoft.hitachi.activity.content.adapter.PhotoFileAdapter;
import com.arcsoft.hitachi.activity.content.adapter.PhotoFolderAdapter;
import com.arcsoft.hitachi.activity.entity.FolderInfo;
import com.arcsoft.hitachi.db.PhotoFileDB;
import com.arcsoft.hitachi.db.PhotoFolderDB;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hrme.entity.IXMediaInfo;

import java.util.ArrayList;

/**
 * Local Photo
 */
public class PhotoContentLocal extends BaseMainContent
{
    private static final int LANDSCAPE_MODE_NUM_COLUMNS_FOLDER = 4;
    
    private static final int PORTRAIT_MODE_NUM_COLUMNS_FOLDER = 2;
    
    private static final int LANDSCAPE_MODE_NUM_COLUMNS_FILE = 7;
    
    private static final int PORTRAIT_MODE_NUM_COLUMNS_FILE = 4;
    
    private PhotoFolderDB mFolderDB;
    
    private PhotoFileDB mFileDB;
    
    private FolderInfo mNowFolderInfo;
    
    private GridView mFileList;
    
    private AbsBaseAdapter<IXMediaInfo> mAdapter;
    
    private String mFolderName;
    
    /**
     * The folder name is kept for onAddtolistClick, which matches it against the folder table and
     * also stores it with each inserted photo.
     */
    public PhotoContentLocal(Context context, String mFoldername)
    {
        super(context, R.layout.main_photo_layout, 1);
        this.mFolderName = mFoldername;
        
        this.init();
        
        this.setTitle(context.getString(R.string.photo_title));
        
        this.setMoreButtonGone(false);
        
        this.setAddToListVisible(true);
        this.setProjectorcontrolButtonGone(false);
    }
    
    private void init()
    {
        this.mFolderDB = new PhotoFolderDB(this.mContext);
        this.mFileDB = new PhotoFileDB(this.mContext);
        
        this.mFileList = (GridView)this.findViewById(R.id.main_photo_view);
        
        // A base-class adapter is reused when one exists, otherwise a PhotoFileAdapter is made.
        // The same object serves as grid adapter and scroll listener.
        this.mAdapter =
            this.getAdapter() == null ? new PhotoFileAdapter<IXMediaInfo>(this.getContext()) : this.getAdapter();
        
        this.mAdapter.setAbsListView(this.mFileList);
        this.mFileList.setOnScrollListener(this.mAdapter);
        this.mFileList.setAdapter(this.mAdapter);
        // The grid starts hidden, so isFolderShow reports folder mode until showFileContent is
        // first called.
        this.mFileList.setVisibility(View.GONE);
        this.mFileList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                PhotoContentLocal.this.handleItemOnClick(parent, view, position);
            }
        });
        
        Configuration config = this.getContext().getResources().getConfiguration();
        
        // Applies the file column layout for the orientation in effect at creation.
        this.adjustFileView(this.mFileList, config);
    }
    
    @Override
    public boolean isFolderShow()
    {
        // A null grid, as after dispose, also counts as folder mode.
        return this.mFileList == null || this.mFileList.getVisibility() == View.GONE
            || this.mFileList.getVisibility() == View.INVISIBLE;
    }
    
    @Override
    public String getCurrentFolderPath()
    {
        // Returns an empty string rather than null while no folder info is set.
        return this.mNowFolderInfo != null ? this.mNowFolderInfo.folderPath : "";
    }
    
    @Override
    public void showFolderContent(ArrayList<FolderInfo> data)
    {
        this.showFolderList(data);
    }
    
    private void handleItemOnClick(AdapterView<?> parent, View view, int position)
    {
        // Records the tapped position in the adapter and redraws so the mark shows; these marks
        // are what onAddtolistClick later reads through getSelected.
        this.mAdapter.setSelected(position);
        this.mAdapter.notifyDataSetChanged();
    }
    
    @Override
    public void showFileContent(ArrayList<IXMediaInfo> data)
    {
        if (this.mFileList != null)
        {
            this.mFileList.setVisibility(View.VISIBLE);
            // Columns are recomputed from the current resources configuration each time the grid
            // is shown.
            this.adjustFileView(this.mFileList, this.getContext().getResources().getConfiguration());
        }
        if (this.mAdapter != null)
        {
            this.mAdapter.updateData(data);
            this.mAdapter.notifyDataSetChanged();
        }
    }
    
    private void showFolderList(ArrayList<FolderInfo> data)
    {
        if (this.mAdapter != null)
        {
            // Passing null empties the file data before the grid is hidden.
            this.mAdapter.updateData(null);
            this.mAdapter.notifyDataSetChanged();
        }
        if (this.mFileList != null)
        {
            this.mFileList.setVisibility(View.GONE);
        }
    }
    
    /**
     * Portrait gives 4 columns and landscape 7; the column width comes from
     * getAdjustGridViewWidth(screenWidth, columns) and is also passed to a PhotoFileAdapter so its
     * items match the grid. The context is cast to Activity, so it must be one.
     */
    public void adjustFileView(GridView view, Configuration config)
    {
        view.getFirstVisiblePosition();
        int iNumColumn =
            config.orientation == Configuration.ORIENTATION_LANDSCAPE ? LANDSCAPE_MODE_NUM_COLUMNS_FILE
                : PORTRAIT_MODE_NUM_COLUMNS_FILE;
        Resolution resolution = new Resolution((Activity)this.getContext());
        
        int width = resolution.getScreenWidth();
        int columnsWidth = resolution.getAdjustGridViewWidth(width, iNumColumn);
        
        view.setColumnWidth(columnsWidth);
        view.setNumColumns(iNumColumn);
        
        if (view.getAdapter() != null && view.getAdapter() instanceof PhotoFileAdapter)
        {
            ((PhotoFileAdapter)view.getAdapter()).updateColumnsWidth(columnsWidth);
            ((PhotoFileAdapter)view.getAdapter()).notifyDataSetChanged();
        }
    }
    
    /**
     * Same layout rule for a folder grid: 2 columns in portrait, 4 in landscape, and only a
     * PhotoFolderAdapter receives the new width.
     */
    public void adjustFolderView(GridView view, Configuration config)
    {
        view.getFirstVisiblePosition();
        int iNumColumn =
            config.orientation == Configuration.ORIENTATION_LANDSCAPE ? LANDSCAPE_MODE_NUM_COLUMNS_FOLDER
                : PORTRAIT_MODE_NUM_COLUMNS_FOLDER;
        Resolution resolution = new Resolution((Activity)this.getContext());
        
        int width = resolution.getScreenWidth();
        
        int columnsWidth = resolution.getAdjustGridViewWidth(width, iNumColumn);
        
        view.setColumnWidth(columnsWidth);
        view.setNumColumns(iNumColumn);
        
        if (view.getAdapter() != null && view.getAdapter() instanceof PhotoFolderAdapter)
        {
            ((PhotoFolderAdapter)view.getAdapter()).updateColumnsWidth(columnsWidth);
            ((PhotoFolderAdapter)view.getAdapter()).notifyDataSetChanged();
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        
        // Uses newConfig directly, since it carries the orientation being switched to.
        this.adjustFileView(this.mFileList, newConfig);
    }
    
    @Override
    public void clearContent()
    {
        if (this.mAdapter != null)
        {
            this.mAdapter.clear(false);
            this.mAdapter.updateData(null);
            this.mAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void dispose()
    {
        if (this.mFileList != null)
        {
            // Clearing the field makes isFolderShow report folder mode and makes showFileContent
            // skip the grid from then on.
            this.mFileList.setAdapter(null);
            this.mFileList.setOnScrollListener(null);
            this.mFileList = null;
        }
        if (this.mAdapter != null)
        {
            this.mAdapter.removeAllSelectedFile();
        }
    }
    
    @Override
    protected void onAddtolistClick()
    {
        // Walks every folder row, reading column 0 as the id and column 1 as the name. If several
        // rows match, the last one wins; if none match, folderId stays -1 and the files are still
        // inserted with -1.
        Cursor cursor = this.mFolderDB.select();
        int folderId = -1;
        
        if (cursor.moveToFirst())
        {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
            {
                String foldername = cursor.getString(1);
                
                if (foldername.equals(this.mFolderName))
                {
                    folderId = cursor.getInt(0);
                }
            }
        }
        
        // Each marked, non-null file is inserted with its path, its own DB id, the folder id and
        // the folder name.
        for (int i = 0; i < this.mAdapter.getCount(); i++)
        {
            if (this.mAdapter.getSelected(i))
            {
                IXMediaInfo fileInfo = this.mAdapter.getData().get(i);
                
                if (fileInfo != null)
                {
                    this.mFileDB.insertPhoto(fileInfo.getPath(), fileInfo.getDBId(), folderId, this.mFolderName);
                }
                
            }
        }
        if (cursor != null)
        {
            cursor.close();
        }
        
        // The base class action runs only after all inserts are done.
        super.onAddtolistClick();
    }
    
}
