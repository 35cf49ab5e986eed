/*
 * Shows a list of devices to pick one for a slot, with a leading none entry, and returns the
 * picked list position to the caller. The intent supplies the uuids already in use, their indexes
 * and the uuid requested for this slot. onCreate registers callbacks with the RemotePlayManager
 * singleton and then asks it for the device list, which arrives through onGetDmcListInfo and is
 * rebuilt on each add, remove or update event. The screen closes itself when the screen mode
 * changes, Wi-Fi drops or onDmrStateChanged reports false, and onDestroy removes its callbacks.
 */
package com.arcsoft.hitachi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.activity.content.adapter.OptionDmcListAdapter;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.activity.manager.remote.RemoteCommandHelper.DmcInfo;
import com.arcsoft.hitachi.activity.manager.remote.RemotePlayListener;
import com.arcsoft.hitachi.liveviewer.R;

import java.util.ArrayList;
import java.util.List;

public class ParticipantsActivity extends Activity {

    private OptionDmcListAdapter mParticipantAdapter;
    private ListView mParticipantsList;
    private RemotePlayListener.DmrOptionCallBack mDmrOptionCallBack;
    private RemotePlayListener.StateChangeCallBack mStateChangeCallBack;
    
    /**
     * The uuid this picker is opened for; it is preselected only when it appears in mDmcUUIDs.
     */
    private String mIndexRequest;
    private Intent mResult;
    private ArrayList<String> mDmcUUIDs;
    private ArrayList<Integer> mDmcIndexs;
    /**
     * The uuid picked on this screen; it survives list refreshes and is cleared if that device is
     * removed.
     */
    private String mChooseDmcUUid;

    public static final String KEY_EXTRA_DMC_UUIDS = "dmc_uuid";
    public static final String KEY_EXTRA_DMC_INDEX = "dmc_index";
    public static final String KEY_EXTRA_INDEX_DMC_REQUEST = "index_request";
    public static final String KEY_EXTRA_INDEX_DMC_SELECTED = "index_selected";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.option_participants_activity);
        init();
        // Callbacks are registered before the query so the reply reaches onGetDmcListInfo.
        initManager();
        RemotePlayManager.getInstance().queryDmcListInfo();
    }

    private void init() {
        mDmcUUIDs = getIntent().getStringArrayListExtra(KEY_EXTRA_DMC_UUIDS);
        mDmcIndexs = getIntent().getIntegerArrayListExtra(KEY_EXTRA_DMC_INDEX);
        mIndexRequest = getIntent().getStringExtra(KEY_EXTRA_INDEX_DMC_REQUEST);

        mResult = new Intent();
        mParticipantsList = (ListView)findViewById(R.id.participant_list);
        mParticipantAdapter = new OptionDmcListAdapter(this, ConfigInit.getDmcUuid());
        mParticipantsList.setAdapter(mParticipantAdapter);
        mParticipantsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
            	//It is allowed to choose those items only when they are enabled.
                if(view.isEnabled()){
                    // Remembering the uuid, not just the position, keeps the choice on the same
                    // device when a refresh reorders the list.
                    mParticipantAdapter.setSelectID(position);
                    mChooseDmcUUid = mParticipantAdapter.getItem(position).uuid;
                }
            }
        });
        
        View back_indicator = (View)findViewById(R.id.title_back_indicator);
        back_indicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the result before finishing, as the back key does, so the caller receives
                // the selection.
                setResult();
                finish();
            }
        });
    }

    /**
     * Rebuilds the adapter from a device list, with a "-1" entry at position 0 as the none choice.
     */
    public void updateDmcList(List<DmcInfo> listDmcInfos) {
        if (mParticipantAdapter == null) {
            return;
        }
        if(listDmcInfos == null){
            listDmcInfos = new ArrayList<DmcInfo>();
        }

        // The passed list is changed in place; this check keeps a list that already starts with
        // the none entry from getting a second one. For example, an empty list becomes just the
        // none entry, so position 0 means none.
        if(listDmcInfos.size() == 0 || !listDmcInfos.get(0).uuid.equals("-1")){
            DmcInfo cancelMode = new DmcInfo();
            cancelMode.multiScreenIndex = OptionsDisplay.DISPLAY_NONE;
            cancelMode.uuid = "-1";
            listDmcInfos.add(0, cancelMode);
        }
        
        // A choice made on this screen is kept across refreshes and wins over the requested uuid,
        // which is preselected only when it is among the passed uuids. If no row matches, the
        // previous selection stays.
        if(mChooseDmcUUid != null || (mDmcUUIDs != null && mDmcUUIDs.contains(mIndexRequest))){
            for(int i = 0; i < listDmcInfos.size(); i++){
            	if (mChooseDmcUUid != null) {
					if (listDmcInfos.get(i).uuid.equals(mChooseDmcUUid)) {
						mParticipantAdapter.setSelectID(i);
						break;
					}
            	} else {
	                if(listDmcInfos.get(i).uuid.equals(mIndexRequest)){
	                    mParticipantAdapter.setSelectID(i);
	                    break;
	                }
            	}
            }
        } else {
        	//set the default selected one:None
            mParticipantAdapter.setSelectID(0);
        }
        
        mParticipantAdapter.update(listDmcInfos);
        mParticipantAdapter.notifyDataSetChanged();
    }
    
    /**
     * Returns true for a uuid not among the passed uuids or for the one this picker was opened
     * for, and false for a uuid another slot uses. Example: with uuids [A, B] and request A, A
     * gives true, B false and C true.
     */
    public boolean checkDMCAvaiable(String mUUid){
        boolean res = true;
        if(mDmcUUIDs != null && mDmcUUIDs.contains(mUUid)) {
            res = false;
            for(int i = 0; i < mDmcUUIDs.size(); i++) {
                if(mDmcUUIDs.get(i).equals(mUUid)){
                    res = mIndexRequest.equals(mDmcUUIDs.get(i));
                    break;
                }
            }
        }
        return res;
    }
    
    private void setResult() {
        // Sends the list position, where 0 is the none entry, not a uuid.
        mResult.putExtra(KEY_EXTRA_INDEX_DMC_SELECTED, mParticipantAdapter.getSelectID());
        setResult(RESULT_OK, mResult);
    }
    
    @Override
    public void onBackPressed() {
        setResult();
        super.onBackPressed();
    }
    
    private void initManager() {
        mDmrOptionCallBack = new RemotePlayListener.DmrOptionCallBack() {
            
            @Override
            public void onPresenterModeChanged(boolean openOnProjector) {
                
            }
            
            @Override
            public void onSetModeRatorResult(int result, int screenMode) {
                
            }
            
            @Override
            public void onSetDisplayModeResult(boolean result) {
                
            }
            
            @Override
            public void onScreenModeChanged(int screenMode) {
                // Any screen mode change closes the picker without storing a selection.
                finish();
            }
            
            @Override
            public void onModeratorSetScreenMode(String mDmcUUID, int result) {
                
            }
            
            @Override
            public void onModeratorSetOutput(int nEnableOutput, int nErrorCode, int result) {
                
            }
            
            @Override
            public void onModeratorScreenToFull(boolean bFull, int nErrorCode, int result) {
                
            }
            
            @Override
            public void onGetDmcListInfo(List<DmcInfo> listDmcInfos) {
                updateDmcList(listDmcInfos);
            }
            
            @Override
            public void onDmcListChanged(DmcInfo mDmcInfo, int iChanged) {
                List<DmcInfo> listDmcInfos = null;
                // 0: device added, 1: device removed, 2: device updated
                if (iChanged == 0) {
                    listDmcInfos = RemotePlayManager.getInstance().addDmcToList(mDmcInfo);
                }
                else if (iChanged == 1) {
                    listDmcInfos = RemotePlayManager.getInstance().removeDmcFromList(mDmcInfo);
                    // Forgets a removed choice so the next refresh falls back to the requested
                    // uuid or to none.
                    if(mDmcInfo.uuid.equals(mChooseDmcUUid)){
                    	mChooseDmcUUid = null;
                    }
                }
                else if (iChanged == 2) {
                    listDmcInfos = RemotePlayManager.getInstance().updateDmcInList(mDmcInfo);
                }
                // Any other change code leaves the list null and skips the refresh.
                if (listDmcInfos != null) {
                    updateDmcList(listDmcInfos);
                }
            }

        };
        
        mStateChangeCallBack = new RemotePlayListener.StateChangeCallBack() {

            @Override
            public void onWifiStateChanged(boolean wifiConnect) {
                if (!wifiConnect) {
                    finish();
                }
            }

            @Override
            public void onProcessStageChanged(int newState) {
                
            }

            @Override
            public void onDmrStateChanged(boolean dmrExist) {
                if (!dmrExist) {
                    finish();
                }
            }
            
        };
        
        RemotePlayManager.getInstance().setDmrOptionCallBack(mDmrOptionCallBack);
        RemotePlayManager.getInstance().setStateChangeCallBack(mStateChangeCallBack);
    }
    
    @Override
    protected void onDestroy() {
        // Unregisters the same callback objects so the singleton stops calling into a destroyed
        // activity.
        RemotePlayManager.getInstance().removeDmrOptionCallBack(mDmrOptionCallBack);
        RemotePlayManager.getInstance().removeStateChangeCallBack(mStateChangeCallBack);
        super.onDestroy();
    }
}
