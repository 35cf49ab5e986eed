/*
 * Builds a ListView menu of home entries from three parallel arrays: an icon, a title and an id
 * for each entry. init creates the list and adapter only once and re-sets the adapter on each
 * call. Running it on a configuration change therefore rebuilds the rows without creating new
 * views. The id passed to item-click listeners comes from DISPLAY_MODE, not from the row position.
 */
package com.arcsoft.hitachi.activity.content.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.arcsoft.hitachi.liveviewer.R;

public class HomeView extends RelativeLayout{
    /**
     * The three arrays are indexed by the same position. getCount uses the length of
     * STRING_RES_ID, so a shorter array here or in DISPLAY_MODE throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] ITME_RES_ID = {
            R.drawable.home_document,
            R.drawable.home_photo,
            R.drawable.home_video,
            R.drawable.home_music,
            R.drawable.home_web,
            R.drawable.home_camera,
            R.drawable.home_videocamera
    };

    public static final int[] STRING_RES_ID = {
            R.string.document_title,
            R.string.photo_title,
            R.string.video_title,
            R.string.music_title,
            R.string.Web_title,
            R.string.camera_title,
            R.string.videocamera_title
    };

    // display mode of each home item, used as the item id
    public static final int[] DISPLAY_MODE = {
            0,
            1,
            3,
            2,
            4,
            5,
            7
    };

    private GirdAdapter mGirdAdapter = null;
    private ListView mListView = null;

    public HomeView(Context context) {
        super(context);
        init();
    }

    public HomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * This takes effect because both constructors call init first, which guarantees the list
     * exists.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
        if(mListView != null){
            mListView.setOnItemClickListener(listener);
        }
    }

    private void init(){
        if(mListView == null){
            mListView = new ListView(getContext());
            mListView.setDivider(getResources().getDrawable(R.drawable.common_divider));
            mListView.setSelector(R.drawable.ic_selector_drawable);
            addView(mListView);
        }

        if(mGirdAdapter == null){
            mGirdAdapter = new GirdAdapter();
        }

        if(mListView != null){
            mListView.setAdapter(mGirdAdapter);
        }
    }

    /**
     * Re-setting the adapter makes the rows re-read their drawable and string resources for the
     * new configuration.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        init();
    }

    /**
     * Has the same effect as onConfigurationChanged, for callers that pass configuration changes
     * on by hand.
     */
    public void handleConfigurationChanged(Configuration newConfig){
        init();
    }

    private class GirdAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return STRING_RES_ID.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for every position, so callers must use the position or the id instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Position 2 returns id 3, so the id is not the same as the position.
            return DISPLAY_MODE[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse their holder from the tag, which avoids repeated findViewById
            // lookups.
            ViewHolder holder = null;
            if(convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.home_item, null);
                holder.image = (ImageView) convertView.findViewById(R.id.home_item_image);
                holder.name = (TextView) convertView.findViewById(R.id.home_item_name);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            holder.image.setImageResource(ITME_RES_ID[position]);
            holder.name.setText(STRING_RES_ID[position]);
            return convertView;
        }

        private class ViewHolder{
            public ImageView image;
            public TextView name;
        }
    }
}
