/*
 * Supplies list rows for DMC entries, each with an icon, name, IP address and a selection marker,
 * and tracks one selected position. The data comes from update and is shown only after the caller
 * refreshes the list. getView asks the hosting ParticipantsActivity whether each DMC is available,
 * so the context must be that activity. The entry whose uuid is NONE_UUID shows a fixed "none" row
 * without an address. The entry matching the local DMC UUID shows the configured DMC name and this
 * device's IP from RemotePlayManager instead of the values stored in the entry.
 */
package com.arcsoft.hitachi.activity.content.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.activity.ParticipantsActivity;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.activity.manager.remote.RemoteCommandHelper.DmcInfo;
import com.arcsoft.hitachi.liveviewer.R;

import java.util.List;

/**
 * DMC list
 */
public class OptionDmcListAdapter extends BaseAdapter {
    /**
     * Uuid value that marks the "none" entry, which getView draws with its own icon and text.
     */
    public static final String      NONE_UUID       = "-1";
    private Context                 mContext        = null;
    private List<DmcInfo>           mData           = null;

    /**
     * A row position, not a DMC id. It starts at 0, so the first row shows as selected until
     * setSelectID is called.
     */
    private int mSingleSelect = 0;
    /** Local DMC UUID  */
    private String                  mLocalDmcUUID   = "";
    public static class ViewHolder{
        public ImageView icon,select;
        public TextView name,ipaddress;
    }
    public OptionDmcListAdapter(Context context, String dmcUUID) {
        mContext        = context;
        mLocalDmcUUID   = dmcUUID;
    }

    public List<DmcInfo> getDmcList() {
        return mData;
    }

    /**
     * Replaces the list reference without notifying; the caller must call notifyDataSetChanged to
     * redraw.
     */
    public void update(List<DmcInfo> data) {
        mData = data;
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public DmcInfo getItem(int position) {
        // Returns null when no data has been set.
        return mData != null ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }
    public void setSelectID(int id ){
        mSingleSelect = id;
        notifyDataSetChanged();
    }

    public int getSelectID(){
        return mSingleSelect;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.option_participants_item, null);
            holder = new ViewHolder();
            holder.icon      = (ImageView) convertView.findViewById(R.id.dmc_icon);
            holder.name      = (TextView)  convertView.findViewById(R.id.dmc_name);
            holder.ipaddress = (TextView)  convertView.findViewById(R.id.dmc_ipaddress);
            holder.select    = (ImageView) convertView.findViewById(R.id.dmc_select);
            convertView.setTag(holder);
        } else {
            // Views are recycled, so every branch below sets the enabled state, colour, icon and
            // visibility again, and a reused view does not keep another row's look.
            holder = (ViewHolder) convertView.getTag();
        }
        DmcInfo dmc = getItem(position);
        if (dmc != null) {
            // The "none" row is always enabled and hides the address line.
            if (dmc.uuid.equals(NONE_UUID)) {
                convertView.setEnabled(true);
                holder.name.setTextColor(mContext.getResources().getColor(R.color.common_text_highlight));
                holder.icon.setBackgroundResource(R.drawable.ic_dmc_none);
                holder.select.setVisibility(View.VISIBLE);
                holder.name.setText(R.string.dmc_none_name);
                holder.ipaddress.setVisibility(View.GONE);
            } else {
                // An unavailable DMC is disabled and greyed, and its selection marker is hidden.
                if (!((ParticipantsActivity)mContext).checkDMCAvaiable(dmc.uuid)) {
                    convertView.setEnabled(false);
                    holder.name.setTextColor(mContext.getResources().getColor(R.color.common_text_disabled));
                    holder.icon.setBackgroundResource(R.drawable.ic_dmc_pc_disable);
                    holder.select.setVisibility(View.GONE);
                } else {
                    convertView.setEnabled(true);
                    holder.name.setTextColor(mContext.getResources().getColor(R.color.common_text_highlight));
                    holder.icon.setBackgroundResource(R.drawable.ic_dmc_pc);
                    holder.select.setVisibility(View.VISIBLE);
                }
                // The local DMC takes its name and address from this device rather than from the
                // list entry.
                if (dmc.uuid.equals(mLocalDmcUUID)) {
                    holder.name.setText(ConfigInit.getDmcName());
                    holder.ipaddress.setText(RemotePlayManager.getInstance().getIpAdress());
                } else {
                    holder.name.setText(dmc.name);
                    holder.ipaddress.setText(dmc.ip);
                }
                holder.ipaddress.setVisibility(View.VISIBLE);
            }
            // The selected drawable is set by position, including on rows whose marker is hidden.
            holder.select.setBackgroundResource( mSingleSelect==position?R.drawable.list_item_select_p:R.drawable.list_item_select );
        }
        return convertView;
    }
}
