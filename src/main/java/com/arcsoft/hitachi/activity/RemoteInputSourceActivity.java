/*
 * Lets the user rename a list of input sources and returns the edited list to the caller as the
 * activity result. onCreate reads the list and a renderer UUID from the launching intent, builds
 * one editable row per entry through createUserView, and registers a broadcast receiver and a
 * moderator callback that can each close the page early. Names are copied into the list only by
 * setResult, which runs on the back key or the back indicator. The receiver and the callback are
 * both released in onDestroy.
 */
package com.arcsoft.hitachi.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.activity.manager.remote.InputListParser;
import com.arcsoft.hitachi.activity.manager.remote.RemotePlayListener;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.mobilecamera.utils.InputUtils;

import java.util.ArrayList;

/**
 * Input source naming page
 */
public class RemoteInputSourceActivity extends Activity implements RemotePlayListener.DmrModeratorChangeCallBack{

    private final static String TAG = "InputSourceActivity";
    public static final String KEY_INPUT_SOURCE_DMR_UUID = "input_dmr_uuid";
    public static final String KEY_EXTRA_INPUT_SOURCE_LIST = "input_source";
    private ArrayList<InputListParser.InputInfo> mInputSourceList;
    /**
     * Row views indexed like mInputSourceList; a slot stays null when createUserView got a null
     * InputInfo, and setResult skips such slots.
     */
    private View[] mInputView;
    private Intent mResult;
    private RenderBroadcastReceiver mRenderReceiver;
    private String dmrUUID;
    /**
     * Shared by every name field: the emoji filter plus a 32-character cap, so a pasted
     * 40-character name keeps only its first 32 characters.
     */
    private InputFilter[] filterEmoji = new InputFilter[] {InputUtils.FILTER_EMOJI,new InputFilter.LengthFilter(32)};
    private TextView titleName;
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.remote_inputsource_activity);
        titleName = (TextView)findViewById(R.id.title_name);
        init();
        // The receiver closes the page when the renderer matching dmrUUID reports type 2, and it
        // refreshes the title after a locale change.
        if(mRenderReceiver == null ){
            mRenderReceiver = new RenderBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.arcsoft.dlnaengine.renderchanged");
            filter.addAction(Intent.ACTION_LOCALE_CHANGED);
            registerReceiver(mRenderReceiver, filter);
        }
        RemotePlayManager.getInstance(). setDmrModeratorChangeCallBack(this);
    }

    /**
     * Initialize the page source and layout
     */
    private void init(){
        mInputSourceList = getIntent().getParcelableArrayListExtra(KEY_EXTRA_INPUT_SOURCE_LIST);
        dmrUUID = getIntent().getStringExtra(KEY_INPUT_SOURCE_DMR_UUID);
        mResult = new Intent();
        if(mInputSourceList != null){
            // Sized before any row is built because createUserView stores each new row into this
            // array by position.
            mInputView = new View[mInputSourceList.size()];
            ViewGroup inputLayout =  (ViewGroup) findViewById(R.id.inputsource_layout);
            for(int i = 0; i < mInputSourceList.size(); i++){
                View mUser = createUserView(i);
                if(mUser != null){
                    inputLayout.addView(mUser);
                }
            }
        }
        findViewById(R.id.title_back_indicator).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult();
                RemoteInputSourceActivity.this.finish();
            }
        });
        // Places the cursor after the last character of the first name, so typing appends to the
        // existing text.
        if(mInputView != null && mInputView.length > 0 && mInputView[0] != null) {
            ViewHolder holder = (ViewHolder) mInputView[0].getTag();
            if (holder != null) {
                holder.name.setSelection(holder.name.getText().toString().length());
            }
        }


    }

    /**
     * Save the input source name list
     */
    private void setResult(){
        if(mInputView != null) {
            for (int i = 0; i < mInputView.length; i++) {
                if (mInputView[i] != null) {
                    ViewHolder holder = (ViewHolder) mInputView[i].getTag();
                    if (holder != null) {
                        String str = holder.name.getText().toString();
                        // A name of only spaces trims to empty and leaves the entry's previous
                        // customname unchanged, while "  Game  " is stored as "Game".
                        if(str != null)str = str.trim();
                        if (!TextUtils.isEmpty(str)) {
                            mInputSourceList.get(i).customname = str;
                        }
                    }
                }
            }
        }
        // The whole list is returned with RESULT_OK, whether or not any name was edited; it is
        // null if the intent carried no list.
        mResult.putParcelableArrayListExtra(KEY_EXTRA_INPUT_SOURCE_LIST, mInputSourceList);
        setResult(RESULT_OK, mResult);
    }

    @Override
    public void onBackPressed() {
        setResult();
        super.onBackPressed();
    }

    @Override
    public void onModeRatorUserChanged(String dmrUUID, String dmcUUID) {
        // Closes without calling setResult, so any edits made on the page are not returned.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mRenderReceiver != null){
            unregisterReceiver(mRenderReceiver);
            mRenderReceiver = null;
        }
        RemotePlayManager.getInstance(). removeDmrModeratorChangeCallBack(this);
    }
    private class RenderBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive( Context context, Intent intent ) {
            String action = intent.getAction();
            if(action.equals("com.arcsoft.dlnaengine.renderchanged"))
            {
                String uuid = intent.getStringExtra( "dmruuid" );
                int type = intent.getIntExtra("type",-1);
                if(type == 2){
                    // Only a change for this page's own renderer closes it; other renderers are
                    // ignored.
                    if(uuid != null && uuid.equals(dmrUUID))finish();
                }
            }else  if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
                // Re-reads the title string so it follows the new locale.
                titleName.setText(R.string.remote_input_source);
            }
        }
    }
    /**
     * Create a view
     */
    private View createUserView( int position ){
        View convertView = null;
        InputListParser.InputInfo info = mInputSourceList.get( position );
        if( info != null ) {
            ViewHolder holder;
            // Reuses a row already built for this position; init fills each slot once, so the
            // inflate branch is the one taken there.
            if (mInputView[position] == null) {
                convertView = LayoutInflater.from(this).inflate(R.layout.remote_inputsource_item, null);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.icon);
                holder.name = (EditText) convertView.findViewById(R.id.name);
                holder.name.setFilters(filterEmoji);
                convertView.setTag(holder);
                mInputView[position] = convertView;
            } else {
                convertView = mInputView[position];
                holder = (ViewHolder) convertView.getTag();
            }
            // info.icon must be a decimal string that indexes ICON_INPUT_SOURCE, for example "3"
            // picks the fourth icon; a non-numeric value throws NumberFormatException.
            holder.image.setImageResource(InputListParser.ICON_INPUT_SOURCE[ Integer.valueOf( info.icon )]);
            holder.name.setText(info.customname);
        }
        return convertView;
    }

    private class ViewHolder{
        public ImageView image;
        public EditText name;
    }

}
