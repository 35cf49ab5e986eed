/*
 * Base list adapter that holds a swappable data list plus two lists of file paths: the current
 * selection and the "already added" set. Count and item lookup treat a null data list as empty.
 * getView returns null and the scroll callbacks do nothing, so subclasses override them. Every
 * selection method casts the item at a position to IXMediaInfo and keys on getPath(), so two items
 * with the same path share one state. setSelected and the deselecting branch of
 * setDocumentSelected change only the selection; the adding branch and selectAll also change the
 * already-added list.
 */
package com.arcsoft.hitachi.activity.content.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.arcsoft.hrme.entity.IXMediaInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsBaseAdapter<T> extends BaseAdapter implements AbsListView.OnScrollListener {

    private LayoutInflater mInflater;

    private List<T> mDataList = null;

    private Context mContext;

    /**
     * Kept apart from mSelectedList: a path can be recorded here without being selected, and
     * getSelectedAll looks only at this list.
     */
    private List<String> bAlReadyAddedList = new ArrayList<String>();
    
    private List<String> mSelectedList = new ArrayList<String>();

    public AbsBaseAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Keeps the caller's list by reference and calls no notifyDataSetChanged, so the caller must
     * refresh the view after changing data.
     */
    public void updateData(List<T> list) {
        this.mDataList = list;
    }

    public List<T> getData() {
        return this.mDataList;
    }

    protected LayoutInflater getLayoutInflater() {
        return this.mInflater;
    }

    protected Context getContext() {
        return this.mContext;
    }

    private AbsListView mAbsListView;

    public void setAbsListView(AbsListView absListView) {
        this.mAbsListView = absListView;
    }

    public AbsListView getAbsListView() {
        return this.mAbsListView;
    }

    @Override
    public int getCount() {
        int nCount = 0;
        if (this.mDataList != null) {
            nCount = this.mDataList.size();
        }
        return nCount;
    }

    @Override
    public T getItem(int position) {
        T item = null;
        // Positions at or past the end return null instead of throwing, which lets subclasses skip
        // binding for such rows.
        if (position < this.getCount()) {
            item = this.mDataList.get(position);
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay with an item when the data list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * bIsFinish is not used here; only the selection is emptied, and the already-added list is
     * left as it is.
     */
    public void clear(boolean bIsFinish) {
        removeAllSelectedFile();
    }

    /**
     * Toggles one path: it is removed if present and appended if absent, so two calls in a row
     * restore the first state.
     */
    public void setSelected(int position) {
        if (null != mDataList) {
            IXMediaInfo item = (IXMediaInfo) mDataList.get(position);
            String uri = item.getPath();
            if (mSelectedList.contains(uri)) {
                mSelectedList.remove(uri);
            } else {
                mSelectedList.add(uri);
            }
        }
    }
    
    public int getSelectCount() {
        return mSelectedList.size();
    }
    
    /**
     * Tracing one path: if it is not yet added, setSelected toggles it in the selection and it is
     * recorded as added; a second call removes it from both lists. A path that is already selected
     * but not yet added is toggled out of the selection while it is recorded as added.
     */
    public void setDocumentSelected(int position) {
        if (null != mDataList) {
            IXMediaInfo item = (IXMediaInfo) mDataList.get(position);
            String uri = item.getPath();
            if (bAlReadyAddedList.contains(uri)) {
                if (mSelectedList.contains(uri)) {
                    mSelectedList.remove(uri);
                }
                bAlReadyAddedList.remove(uri);
            } else {
                setSelected(position);
                bAlReadyAddedList.add(uri);
            }
        }
    }    
    
    /**
     * With bAdd false, both lists are cleared on the first pass and the loop stops, so an empty or
     * null list clears nothing. With bAdd true, every path not already in a list is appended to
     * it.
     */
    public void selectAll(boolean bAdd) {
        if(null != mDataList) {
            for (int i = 0; i < getCount(); i++) {
                IXMediaInfo item = (IXMediaInfo) mDataList.get(i);
                String uri = item.getPath();
                if (!bAdd) {
                    mSelectedList.clear();
                    bAlReadyAddedList.clear();
                    break;
                } else { 
                    if (!mSelectedList.contains(uri)) {
                        mSelectedList.add(uri);
                    }
                    if (!bAlReadyAddedList.contains(uri)) {
                        bAlReadyAddedList.add(uri);
                    }
                }
            }
        }
    }    
	    
    public boolean getSelected(int position) {
        boolean isSelected = false;
        if (null != mDataList) {
            IXMediaInfo item = (IXMediaInfo) mDataList.get(position);
            String uri = item.getPath();
            isSelected = mSelectedList.contains(uri);
        }
        return isSelected;
    }
    
    /**
     * Copies the given paths into the internal list instead of keeping the caller's list.
     */
    public void setAlReadyAdded(List<String> _bAlReadyAddedList) {
        bAlReadyAddedList.clear();
        bAlReadyAddedList.addAll(_bAlReadyAddedList);
    }
    
    public boolean getAlReadyAdded(String url) {
        return bAlReadyAddedList.contains(url);
    }
    
    public void removeSelectedFile(String uri) {
        mSelectedList.remove(uri);
    }
    
    public void removeAllSelectedFile() {
        mSelectedList.clear();
    }
    
    /**
     * List.remove(Object) drops only the first match, so a path added twice stays once.
     */
    public void removeAlReadyItem(String uri) {
        if(bAlReadyAddedList.contains(uri)) {
            bAlReadyAddedList.remove(uri);
        }
    }
    
    
    /**
     * Compares sizes only, not which paths are present: three added paths and three data items
     * return true even if the paths belong to other items.
     */
    public boolean getSelectedAll() {
        return (bAlReadyAddedList.size() != 0) && (bAlReadyAddedList.size() == getCount());
    }
}
