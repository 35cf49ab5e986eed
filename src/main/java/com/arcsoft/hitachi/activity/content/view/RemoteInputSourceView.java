/*
 * Builds a four-column grid of input-source buttons inside a given ViewGroup and fills it from the
 * input list of a PJInfo. createView must run first, because it creates the grid and its adapter.
 * Until then, getInputSource returns null and setInputSource does nothing. Every size comes from a
 * reference layout 978 pixels wide, multiplied by a single scale factor, so spacing and buttons
 * keep their proportions at any parent width. Each cell shows an icon picked by the item's icon
 * index and a name cut to a fixed width budget.
 */
package com.arcsoft.hitachi.activity.content.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.arcsoft.hitachi.activity.common.SystemUtils;
import com.arcsoft.hitachi.activity.manager.remote.InputListParser;
import com.arcsoft.hitachi.activity.manager.remote.InputListParser.InputInfo;
import com.arcsoft.hitachi.activity.manager.remote.InputListParser.PJInfo;
import com.arcsoft.hitachi.liveviewer.R;

import java.lang.Character.UnicodeBlock;

public class RemoteInputSourceView {

    private Context mContext;

    /**
     * Reference sizes in pixels; every size on screen is one of these multiplied by mScaleWidth.
     */
    private static final int REF_VIEW_WIDTH = 978;
    private static final int REF_BUTTON_WIDTH = 225;
    private static final int REF_BUTTON_HEIGHT = 121;
    private static final int REF_SPACING = 26;

    /**
     * Equals parentWidth / REF_VIEW_WIDTH once createView runs. For example, a 489-pixel parent
     * gives 0.5, which makes each button 112 by 60 and each spacing 13.
     */
    private float mScaleWidth = 1;
    private boolean mIsTablet = false;

    private GridViewEx mGridView;

    public RemoteInputSourceView(Context context) {
        mContext = context;

        mIsTablet = SystemUtils.isTablet(mContext);
    }

    public GridView createView(int parentWidth, ViewGroup viewGroup) {
        // The 1.0f forces float division. Integer division would give 0 for any parent narrower
        // than 978, which would shrink every cell to nothing.
        mScaleWidth = 1.0f * parentWidth / REF_VIEW_WIDTH;

        mGridView = createContentLayout(viewGroup);
        mGridView.setFocusable(false);
        mGridView.setNumColumns(4);
        mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        mGridView.setHorizontalSpacing((int) (mScaleWidth * REF_SPACING));
        mGridView.setVerticalSpacing((int) (mScaleWidth * REF_SPACING));

        mGridView.setVerticalScrollBarEnabled(false);

        // A transparent selector hides the grid's default press and focus highlight.
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        addInputSourcButton(mGridView);

        return mGridView;
    }

    /**
     * Returns null before createView or while no PJInfo is set. Otherwise, position must lie
     * inside the current input list.
     */
    public InputInfo getInputSource(int position) {
        if (mGridAdapter != null) {
            return mGridAdapter.getItem(position);
        }
        return null;
    }

    public void setInputSource(PJInfo pjInfo) {
        if (mGridAdapter != null) {
            mGridAdapter.setPJInfo(pjInfo);
            // notifyDataSetChanged makes the grid ask for the count again and rebuild its cells.
            // Passing null empties the grid, because getCount then returns 0.
            mGridAdapter.notifyDataSetChanged();
        }
    }

    private GridAdapter mGridAdapter;

    private GridViewEx createContentLayout(ViewGroup viewGroup) {

        GridViewEx contentLayout = new GridViewEx(mContext);
        LayoutParams param = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        viewGroup.addView(contentLayout, param);

        return contentLayout;
    }

    private void addInputSourcButton(GridView contentLayout) {
        mGridAdapter = new GridAdapter();
        contentLayout.setAdapter(mGridAdapter);
    }

    private class GridAdapter extends BaseAdapter {

        private PJInfo mPJInfo;

        public void setPJInfo(PJInfo pjInfo) {
            mPJInfo = pjInfo;
        }

        @Override
        public int getCount() {
            return mPJInfo != null ? mPJInfo.input.size() : 0;
        }

        @Override
        public InputInfo getItem(int position) {
            return mPJInfo != null ? mPJInfo.input.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.remote_item, null);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.input_source_image);
                holder.name = (TextView) convertView.findViewById(R.id.input_source_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (holder.image != null) {
                // The cast requires the image's parent in remote_item to be a RelativeLayout.
                RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) holder.image
                        .getLayoutParams();
                params.width = (int) (REF_BUTTON_WIDTH * mScaleWidth);
                params.height = (int) (REF_BUTTON_HEIGHT * mScaleWidth);
                holder.image.setLayoutParams(params);
                // The item's icon string is parsed as an integer and used as an index into
                // ICON_INPUT_SOURCE, so it must be numeric and within that array.
                holder.image.setImageResource(InputListParser.ICON_INPUT_SOURCE[Integer.valueOf(getItem(position).icon)]);
            }

            if (holder.name != null) {
                if (mIsTablet) {
                    holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                } else {
                    holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                }
                holder.name.setText(calcCharSequenceLength(getItem(position).customname));
            }

            return convertView;
        }

        private class ViewHolder {
            public ImageView image;
            public TextView name;
        }
    }

    /**
     * Trims the name and keeps characters until a width budget of 10 is reached. ASCII codes 1 to
     * 126 cost 1, CJK unified ideographs (including extension A) cost 2, and anything else costs
     * 4. Null or empty input gives "".
     */
    private String calcCharSequenceLength(String chSequence) {

        String dName = "";

        if (!TextUtils.isEmpty(chSequence)) {
            chSequence = chSequence.trim();
            int nStrLen = 0;
            for (int i = 0; i < chSequence.length(); i++) {
                // The check runs before each character is added, so the total can pass 10. For
                // example, "HDMI 1 Input" reaches 10 after "HDMI 1 Inp" and becomes "HDMI 1
                // Inp...". A name of exactly 10 ASCII characters ends the loop with no "...".
                if (nStrLen >= 10) {
                    dName += "...";
                    break;
                }
                char c = chSequence.charAt(i);
                int tmp = (int) c;
                UnicodeBlock ub;
                if (tmp > 0 && tmp < 127) {
                    nStrLen++;
                } else {
                    ub = Character.UnicodeBlock.of(c);
                    if ((ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS)
                            || (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A)) {
                        nStrLen = nStrLen + 2;
                    } else {
                        nStrLen = nStrLen + 4;
                    }
                }
                dName += c;
            }
        }
        return dName;
    }

}
