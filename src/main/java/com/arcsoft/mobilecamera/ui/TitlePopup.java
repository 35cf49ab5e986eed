/*
 * Popup window that lists ActionItems in a ListView, either as text rows or as image-only rows.
 * addAction and cleanAction only mark the list dirty; show refreshes the adapter when it is dirty
 * and then places the popup at the given offset. Tapping a row dismisses the popup and passes the
 * item and its position to the registered listener. The row at nItem is drawn highlighted, and
 * setRotation makes each rebuilt image row animate between two orientations.
 */
package com.arcsoft.mobilecamera.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.mobilecamera.data.ActionItem;
import com.arcsoft.mobilecamera.data.ViewHolder;

import java.util.ArrayList;

public class TitlePopup extends PopupWindow implements PopupWindow.OnDismissListener {
    private Context mContext;
    
    private boolean mIsDirty;
    /**
     * -1 matches no row, since positions start at 0, so nothing is highlighted until
     * setOnClickItem is called.
     */
    private int nItem = -1;   // Selected item for anthor color

    private ListView mListView;
    private OnItemOnClickListener mItemOnClickListener;
    private ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();
    
    private int nCurrentOrientation , newOrientation;
    private boolean bImage = false;
    private boolean bRotation = false;

    /**
     * Rows are bound from mActionItems. Every branch sets visibility, colors and drawables
     * explicitly, because convertView may be a recycled row that still shows another item's state.
     */
    private BaseAdapter baseAdapter = new BaseAdapter() {
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_pop, parent, false);
            }
            
            TextView mTitleText = (TextView)ViewHolder.get(convertView, R.id.txt_title);
            ImageView mTitleImage = (ImageView)ViewHolder.get(convertView, R.id.image_title);
            ActionItem item = mActionItems.get(position);
            // In image mode the selected row uses mPushDrawable instead of mDrawable, and the text
            // view is hidden.
            if (bImage) { // Load Image,hide text
            	Drawable drawablePic = item.mDrawable;
            	if(nItem == position)
            	{
            		drawablePic = item.mPushDrawable;
            	}
            	
            	mTitleImage.setImageDrawable(drawablePic);
            	mTitleImage.setVisibility(View.VISIBLE);
            	mTitleText.setVisibility(View.GONE);
            	
            	// The animation starts on every bind while bRotation is set, so each row rebuilt
            	// by notifyDataSetChanged turns from nCurrentOrientation to newOrientation over
            	// 300 ms.
            	if (bRotation) {
            		ObjectAnimator animator = ObjectAnimator.ofFloat(mTitleImage,
                     		 										 "rotation",nCurrentOrientation , 
                     		 										 newOrientation);
                            animator.setDuration(300);
                            animator.setInterpolator(new DecelerateInterpolator());
                            animator.start();
				}
            }
            else
            {
            	mTitleText.setSingleLine(true);
            	mTitleText.setText(item.mTitle);
            	// The selected row gets menu_text_selected text on bar_push_color; other rows get
            	// white text on bar_normal_color.
            	mTitleText.setTextColor((position == nItem) ? 
            			mContext.getResources().getColor(R.color.menu_text_selected) : Color.WHITE);
            	mTitleText.setBackgroundColor(mContext.getResources().getColor((position == nItem) ? R.color.bar_push_color : R.color.bar_normal_color));
            
                if(item.mDrawable != null) {
                	mTitleText.setCompoundDrawablePadding(10);
                    mTitleText.setCompoundDrawablesWithIntrinsicBounds(item.mDrawable, null, null, null);
                } else {
                    // Clearing the drawable keeps a recycled row from showing the previous item's
                    // icon.
                    mTitleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            }

            return convertView;
        }

        public long getItemId(int position) {
            return position;
        }

        public Object getItem(int position) {
            return mActionItems.get(position);
        }

        public int getCount() {
            return mActionItems.size();
        }
    };

    public TitlePopup(Context context) {
        // Defaults to a wrap-content, text-mode list on the setting_list_bg background.
        this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, context.getResources().getDrawable(R.drawable.setting_list_bg), false);
    }

    public TitlePopup(Context context, int nWidth, int nHeight, Drawable nBgId, boolean _bImage) {
        mContext = context;
        bImage = _bImage;

        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        
        setWidth(nWidth);
        setHeight(nHeight);

        // On older platform releases, PopupWindow only reacts to outside touches when it has a
        // background, so an empty drawable is set here.
        setBackgroundDrawable(new BitmapDrawable());

        setContentView(LayoutInflater.from(mContext).inflate(R.layout.title_popup, null));
        setAnimationStyle(R.style.AnimHead);

        mListView = (ListView)getContentView().findViewById(R.id.title_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissal comes before notification, so the popup is already closed when the
                // listener runs.
                dismiss();

                if (mItemOnClickListener != null)
                    mItemOnClickListener.onItemClick(mActionItems.get(position), position);
            }
        });
        
        LinearLayout mListLayout = (LinearLayout)getContentView().findViewById(R.id.title_layout);
        // The supplied drawable goes on the inner layout; the window's own background is the empty
        // one set above.
        mListLayout.setBackgroundDrawable(nBgId);
        
        mListView.setAdapter(baseAdapter);
    }

    public void show(View view, int nOffsetX, int nOffsetY) {
        // Refreshing only when dirty avoids rebinding all rows on every show; changes made by
        // addAction or cleanAction appear at the next show.
        if(mIsDirty) {
            mIsDirty = false;
            baseAdapter.notifyDataSetChanged();
        }

        showAtLocation(view, Gravity.NO_GRAVITY, nOffsetX, nOffsetY);
    }

    public void addAction(ActionItem action) {
        if(action != null) {
            mActionItems.add(action);
            mIsDirty = true;
        }
    }

    public void cleanAction() {
        if(!mActionItems.isEmpty()) {
            mActionItems.clear();
            mIsDirty = true;
        }
    }

    public ActionItem getAction(int position) {
        // Out-of-range positions return null instead of throwing.
        if(position < 0 || position >= mActionItems.size())
            return null;

        return mActionItems.get(position);
    }

    public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
        this.mItemOnClickListener = onItemOnClickListener;
    }

    public void setOnClickItem(int _nItem) {
    	// The adapter is not refreshed here, so the highlight appears only when rows are next
    	// rebuilt, for example by show after a change or by setRotation.
    	nItem = _nItem;
	}
    
    public void setRotation(boolean _bRotation , int _nCurrentOrientation , int _newOrientation) {
		bRotation = _bRotation;
		nCurrentOrientation = _nCurrentOrientation;
		newOrientation = _newOrientation;
		
		// Forces every visible row to rebind, so image rows start the rotation animation at once.
		baseAdapter.notifyDataSetChanged();
	}

	public interface OnItemOnClickListener {
        public void onItemClick(ActionItem item, int position);
    }

	@Override
	public void onDismiss() {
		// Clearing the flag stops rows rebuilt afterwards from replaying the rotation animation.
		bRotation = false;
	}

	/*
	 * setting_pop rotation animation
	 */
	public void setListRotation(int _nCurrentOrientation , int _newOrientation) {
		// Rotates the whole list view at once, unlike setRotation, which animates each row image;
		// bRotation is left unchanged.
		ObjectAnimator animator = ObjectAnimator.ofFloat(mListView,
	     		 										 "rotation",_nCurrentOrientation , 
	     												 _newOrientation);
		animator.setDuration(300);
		animator.setInterpolator(new DecelerateInterpolator());
	    animator.start();
	}
}
