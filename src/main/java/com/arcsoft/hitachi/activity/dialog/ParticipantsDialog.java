/*
 * Lists DmcInfo entries in a ListView backed by an OptionDmcListAdapter built with
 * ConfigInit.getDmcUuid(). Tapping a row hands the dialog, the adapter's whole current list and
 * the tapped entry to an ItemClickListener. updateDmcList replaces the rows as new data arrives,
 * and touching outside closes the dialog.
 */
package com.arcsoft.hitachi.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.activity.content.adapter.OptionDmcListAdapter;
import com.arcsoft.hitachi.activity.manager.remote.RemoteCommandHelper;
import com.arcsoft.hitachi.liveviewer.R;

import java.util.List;

public class ParticipantsDialog extends CustomDialog {
    private final static String TAG = "ParticipantsDialog";
    
    private OptionDmcListAdapter mParticipantAdapter;
    private ListView mParticipantsList;
    private ItemClickListener mItemClickListener;

    public ParticipantsDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.option_participants_dialog);
        init();
    }

    private void init() {
        mParticipantsList = (ListView) findViewById(R.id.participant_list);
        mParticipantAdapter = new OptionDmcListAdapter(getContext(),ConfigInit.getDmcUuid()); 
        mParticipantsList.setAdapter(mParticipantAdapter);
        mParticipantsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                    if(mItemClickListener != null){
                        // With no listener set, a tap does nothing. Either way the dialog stays
                        // open unless the listener closes it.
                        mItemClickListener.onItemClick(ParticipantsDialog.this, mParticipantAdapter.getDmcList(), mParticipantAdapter.getItem(position));
                    }
            }
        });
        this.setCanceledOnTouchOutside(true);
    }
    
    public static interface ItemClickListener{
        /**
         * Receives the full list along with the chosen entry, so the handler sees both the choice
         * and every other row.
         */
        public void onItemClick(Dialog dialog, List<RemoteCommandHelper.DmcInfo> dmcList, RemoteCommandHelper.DmcInfo info);
    }
    
    public void setItemClickListener(ItemClickListener listener){
        mItemClickListener = listener;
    }
    
    /**
     * Null and empty input both reach the adapter as null, while a non-empty list is passed as is,
     * and both branches refresh the view. Calls made before onCreate are dropped because the
     * adapter is created there.
     */
    public void updateDmcList(List<RemoteCommandHelper.DmcInfo> data){
        if (mParticipantAdapter != null) {
            if (data == null || (data != null && data.size() == 0)) {
                mParticipantAdapter.update(null);
                mParticipantAdapter.notifyDataSetChanged();
            }else if(data!= null &&(data.size()>0)){
                mParticipantAdapter.update(data);
                mParticipantAdapter.notifyDataSetChanged();
            }
        }
    }
    
}
