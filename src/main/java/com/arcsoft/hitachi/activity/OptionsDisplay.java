/*
 * Keeps the option screen's seven output slot buttons and, in moderator mode, the participant rows
 * in step with which device shows in which slot. Slot 0 is the full-screen slot, 1-4 belong to the
 * quad layout and 5-6 to the two-slot layout. swicthDisplayMode clears everything and shows only
 * one layout's buttons, then selectDisplayButton places each device by its multiScreenIndex.
 * mScreenMap records each device uuid's slot, the button tag holds the device's DmcInfo and the
 * row holder's info points at that same object, so each clear must update all three. Output and
 * enlarge requests go to the RemotePlayManager singleton.
 */
package com.arcsoft.hitachi.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arcsoft.hitachi.LOG;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.activity.manager.remote.RemoteCommandHelper.DmcInfo;
import com.arcsoft.hitachi.liveviewer.R;

import java.util.HashMap;

public class OptionsDisplay {

    /**
     * Total slots across all layouts; the button and row arrays are indexed 0 to 6 by slot.
     */
    public static final int SCREEN_NUM = 7;
    public static final int CONTROL_MAX = 4;

    /**
     * Slot value meaning no slot; getScreenIndex returns it for unknown uuids and the clearing
     * methods skip it.
     */
    public static final int DISPLAY_NONE = -1;
    
    /**
     * These values name slot indices; layout modes reuse 0 for full screen and DISPLAY_4_1 for the
     * quad layout, while the two-slot layout is passed as the literal 2.
     */
    public static final int DISPLAY_FULLSCREEN = 0;
    public static final int DISPLAY_4_1 = 1;
    public static final int DISPLAY_4_2 = 2;
    public static final int DISPLAY_4_3 = 3;
    public static final int DISPLAY_4_4 = 4;
    public static final int DISPLAY_2_1 = 5;
    public static final int DISPLAY_2_2 = 6;
        
    /**
     * Device uuid to slot index; because it is keyed by uuid, a device holds at most one slot
     * here.
     */
    private HashMap<String, Integer> mScreenMap = new HashMap<String, Integer>();
    private Context mContext;
    /**
     * Replaced by the caller's array in the constructor, so it must have at least SCREEN_NUM
     * entries; clearDisplayButton and the tag readers assume the entry exists.
     */
    private Button[] mDisplayButton = new Button[SCREEN_NUM];
    private OnUserItemClickListener mUserItemClickListener;
    
    /**
     * When false, buttons are always drawn as displayed, and neither selectDisplayButton nor
     * setDisplayOutputUpdateUI touches the rows.
     */
    private boolean mbModeratorMode = false;
    /**
     * Participant rows cached by position and filled lazily by createUserView; the slot-to-row
     * mapping only ever picks rows 1 to 4.
     */
    private View[] mUserView = new View[SCREEN_NUM];
    public static class UserViewHolder{
        public TextView title;
        public TextView name;
        public TextView ip;
        public LinearLayout infoLayout;
        public DmcInfo info;
        
        /**
         * Resets the row first, so enabling or disabling also drops the shown device and its info.
         */
        public void setEnabled(boolean enabled){
            reset();
            title.setEnabled(enabled);
            ((View)name.getParent()).setEnabled(enabled);
        }
        
        /**
         * Clears the shown device and detaches its DmcInfo, so a later row click reports null
         * info; focus then moves to the title.
         */
        public void reset(){
            name.setText("");            
            ip.setText("");
            info = null;
            
            title.setFocusable(true);
            title.setFocusableInTouchMode(true);
            title.requestFocus();
        }
    }
    
    private DmcInfo[] mUserData = new DmcInfo[SCREEN_NUM];
    
    public interface OnUserItemClickListener{
        public void onUserItemClick (int position, DmcInfo info);
    }
        
    /**
     * The displays array is kept by reference, not copied; bmoderatorMode selects the moderator
     * drawing rules.
     */
    public OptionsDisplay(Context mContext, Button[] displays, boolean bmoderatorMode) {
        super();
        this.mContext = mContext;
        this.mDisplayButton = displays;
        mbModeratorMode = bmoderatorMode;
    }

    /*
     * DMC List
     */
    private void saveScreenIndex(String uuid, int nIndex) {
        mScreenMap.put(uuid, nIndex);
    }
    
    public void removeScreenIndex(String uuid) {
        mScreenMap.remove(uuid);
    }
    
    private void clearScreenIndex() {
        mScreenMap.clear();
    }
    
    /**
     * Returns DISPLAY_NONE when the uuid has no slot, and the clearing methods treat that as a
     * no-op.
     */
    public int getScreenIndex(String uuid) {
        int nIndex = DISPLAY_NONE;
        if (mScreenMap.containsKey(uuid)) {
            nIndex = mScreenMap.get(uuid);
        }
        
        return nIndex;
    }
    
    /**
     * Returns the live map itself, so changes made by callers alter this object's slot records.
     */
    public HashMap<String, Integer> getSceenUUIDs(){
        return mScreenMap;
    }

    public void clearDisplayButtonAll() {
        for (int i = 0; i < SCREEN_NUM; i++) {
            clearDisplayButton(i);
        }
    }
    
    /**
     * Ignores indexes out of range, including DISPLAY_NONE. The device tagged on the button also
     * loses its map entry, so a device displaced from a slot no longer claims it.
     */
    public void clearDisplayButton(int index) {
        if (index <= DISPLAY_NONE || index >= SCREEN_NUM) {
            return;
        }
        DmcInfo dmcInfo = (DmcInfo)mDisplayButton[index].getTag();
        if (dmcInfo != null) {            
            removeScreenIndex(dmcInfo.uuid);
        }
        
        
        mDisplayButton[index].setBackgroundResource(R.drawable.option_view_no_display_drawable);
        mDisplayButton[index].setText("");
        mDisplayButton[index].setTag(null);
        
    }
    
    /**
     * Places a device in the slot given by its multiScreenIndex for the layout mode. If its
     * recorded slot differs, the device is moved and whichever device held the target slot is
     * evicted. A multiScreenIndex of DISPLAY_NONE passes the layout filter, clears the device's
     * old slot and paints nothing.
     */
    public void selectDisplayButton(int mode, DmcInfo dmcInfo) {        
        int newIndex = dmcInfo.multiScreenIndex;
        String uuid = dmcInfo.uuid;
        String name = dmcInfo.name;
        boolean bDisplay = dmcInfo.display;
        
        // Ignore indexes outside the current layout: 0 for full screen, 1-4 for mode 1, 5-6 for mode 2
        if (mode == DISPLAY_FULLSCREEN && newIndex > 0) {
            return;
        }
        else if (mode == 2 && newIndex > DISPLAY_NONE && newIndex < DISPLAY_2_1) {
            return;
        }
        else if (mode == DISPLAY_4_1 && (newIndex == 0 || newIndex > DISPLAY_4_4)) {
            return;
        }

        int oldIndex = getScreenIndex(uuid);
        
        LOG.d("Test", "selectDisplayButton newIndex = " + newIndex + ", oldindex = " + oldIndex + ", " + name);
        // Example in quad mode: a device recorded at slot 2 that arrives with index 3 clears
        // buttons 2 and 3 (any device tagged on 3 loses its entry), clears rows 2 and 3, then
        // records the device at 3.
        if (newIndex != oldIndex) {
            clearDisplayButton(oldIndex);
            clearDisplayButton(newIndex);
            if (mbModeratorMode) {                
                clearUserView(mode, oldIndex);
                clearUserView(mode, newIndex);
            }
            removeScreenIndex(uuid);        
            if (newIndex > DISPLAY_NONE) {            
                saveScreenIndex(uuid, newIndex);
            }
        }
  
        
        // In moderator mode a slot that is not displayed gets the no-display background and
        // highlight text; otherwise it gets the display background with white text.
        if (newIndex > DISPLAY_NONE && newIndex < SCREEN_NUM) {
            mDisplayButton[newIndex].setBackgroundResource(mbModeratorMode ? (bDisplay ? R.drawable.option_view_display_drawable 
                :R.drawable.option_view_no_display_drawable) : R.drawable.option_view_display_drawable);
            
            int textColor = mbModeratorMode ?(dmcInfo.display ? R.color.clr_white :
                R.color.common_text_highlight) : R.color.clr_white;
            mDisplayButton[newIndex].setTextColor(mContext.getResources().getColor(textColor));
            mDisplayButton[newIndex].setText(name);
            mDisplayButton[newIndex].setTag(dmcInfo);

            // Uses the same slot-to-row mapping as userViewIndex and getUserViewHolder; for
            // example, slot 6 in mode 2 fills row 2.
            if(mbModeratorMode){
                View userView = null;
                if (mode == OptionsDisplay.DISPLAY_FULLSCREEN) {                
                    userView = mUserView[1];
                } 
                else if (mode == OptionsDisplay.DISPLAY_4_1) {
                    userView = mUserView[newIndex];
                }
                else if (mode == 2) {                
                    userView = mUserView[newIndex - 4];
                }
                
                if(userView != null){
                    UserViewHolder holder = (UserViewHolder)userView.getTag();
                    holder.name.setText(name);
                    holder.ip.setText(dmcInfo.ip);
                    holder.info = dmcInfo;
                
                    int index = userViewIndex(mode, newIndex);
                    // The row stays clickable only while the device is not displayed.
                    setUserViewEnabled(index, !dmcInfo.display);
                }
            }
        }
    }

    /**
     * Clears all slots and rows first, so devices must be placed again with selectDisplayButton
     * afterwards. It then shows only the chosen layout's buttons and enables as many created rows
     * as the layout has slots (1, 4 or 2), counted in index order; the other rows are disabled.
     * Any other mode value only clears.
     */
    public void swicthDisplayMode(int nMode) {
        clearDisplayScreen();
        int itemCount = 0;
        if (nMode == DISPLAY_FULLSCREEN) {
            for (int i = 0; i < SCREEN_NUM; i++) {
                if (mDisplayButton[i] != null) {
                    if (i == 0) {
                        mDisplayButton[i].setVisibility(View.VISIBLE);
                    } else {
                        mDisplayButton[i].setVisibility(View.INVISIBLE);
                    }
                }                
                if (mUserView[i] != null) {
                    if (itemCount < 1) {
                        itemCount ++;
                        ((UserViewHolder)mUserView[i].getTag()).setEnabled(true);
                    } else {
                        ((UserViewHolder)mUserView[i].getTag()).setEnabled(false);
                    }   
                }
            }
        } else if (nMode == DISPLAY_4_1) {
            for (int i = 0; i < SCREEN_NUM; i++) {
                if (mDisplayButton[i] != null) {
                    if (i >= 1 && i <= 4) {
                        mDisplayButton[i].setVisibility(View.VISIBLE);
                    } else {
                        mDisplayButton[i].setVisibility(View.INVISIBLE);
                    }
                }
                
                if (mUserView[i] != null) {
                    if (itemCount < 4) {
                        itemCount ++;
                        ((UserViewHolder)mUserView[i].getTag()).setEnabled(true);
                    } else {
                        ((UserViewHolder)mUserView[i].getTag()).setEnabled(false);
                    }   
                }
            }
        } else if (nMode == 2) {
            for (int i = 0; i < SCREEN_NUM; i++) {
                if (mDisplayButton[i] != null) {
                    if (i >= 5 && i <= 6) {
                        mDisplayButton[i].setVisibility(View.VISIBLE);
                    } else {
                        mDisplayButton[i].setVisibility(View.INVISIBLE);
                    }
                }                
                if (mUserView[i] != null) {
                    if (itemCount < 2) {
                        itemCount ++;
                        ((UserViewHolder)mUserView[i].getTag()).setEnabled(true);
                    } else {
                        ((UserViewHolder)mUserView[i].getTag()).setEnabled(false);
                    }   
                }
            }
        }
    }

    /**
     * Drops every uuid record and empties each existing button and row; text colors set earlier
     * stay as they are.
     */
    public void clearDisplayScreen() {
        clearScreenIndex();

        for (int i = 0; i < SCREEN_NUM; i++) {            
            if (mDisplayButton[i] != null) {
                mDisplayButton[i].setBackgroundResource(R.drawable.option_view_no_display_drawable);
                mDisplayButton[i].setText("");
                mDisplayButton[i].setTag(null);
            }
            if (mUserView[i] != null) {
                ((UserViewHolder)mUserView[i].getTag()).reset();
            }
        }
    }
    
    /**
     * Acts on the whole row view, unlike setUserViewEnabled, which only toggles the row's info
     * area.
     */
    public void setEnabled(boolean enabled){
        for (int i = 0; i < SCREEN_NUM; i++) {
            if (mDisplayButton[i] != null){
                mDisplayButton[i].setEnabled(enabled);
            }
            if(mUserView[i] != null){
                mUserView[i].setEnabled(enabled);
            }
        }
    }
    
    /**
     * Inflates a row only the first time a position is requested and caches it. Later calls return
     * the cached view and only refresh its title, which is the user_title string followed by the
     * position.
     */
    public View createUserView(int position){
        View convertView;
        UserViewHolder holder;
        if(mUserView[position] == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.option_participants_user, null);
            holder = new UserViewHolder();
            holder.title = (TextView)convertView.findViewById(R.id.user_title);
            holder.name = (TextView)convertView.findViewById(R.id.user_name);
            holder.ip = (TextView)convertView.findViewById(R.id.user_ip);
            holder.infoLayout = (LinearLayout)convertView.findViewById(R.id.user_info);
            
            convertView.setTag(holder);
            mUserView[position] = convertView;
            
            // Reads the holder's info at click time, not at creation, so the listener reports the
            // device currently shown, or null after a reset.
            holder.infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mUserItemClickListener != null){
                        mUserItemClickListener.onUserItemClick(position,
                                ((UserViewHolder)mUserView[position].getTag()).info);
                    }
                }
            });            
        } else {
            convertView = mUserView[position];
            holder = (UserViewHolder)convertView.getTag();            
        }
        holder.title.setText(mContext.getString(R.string.user_title) + position);
        
        return convertView;
    }
    
    /**
     * The user row that shows a slot: row 1 in full screen, rows 1-2 for slots 5-6 in mode 2, and
     * the slot's own number in the quad layout.
     */
    static int userViewIndex(int mode, int screenIndex) {
        return mode == DISPLAY_FULLSCREEN ? 1 : (mode == 2 ? screenIndex - 4 : screenIndex);
    }

    /**
     * Does nothing for rows not yet created; only the clickable info area changes.
     */
    public void setUserViewEnabled(int position, boolean bEnabled){
        if(mUserView[position] != null){
            View convertView = mUserView[position];
            UserViewHolder holder = (UserViewHolder)convertView.getTag();
            holder.infoLayout.setEnabled(bEnabled);
        }
    }
    
    /**
     * Returns null for other modes or rows not yet created. In mode 2 the index must be 5 or 6,
     * since row index minus 4 is used.
     */
    public UserViewHolder getUserViewHolder(int mode, int index){
        View convertView = null;
        if (mode == OptionsDisplay.DISPLAY_FULLSCREEN) {                
            convertView = mUserView[1];
        } 
        else if (mode == OptionsDisplay.DISPLAY_4_1) {
            convertView = mUserView[index];
        }
        else if (mode == 2) {                
            convertView = mUserView[index - 4];
        }
        
        return convertView != null ? (UserViewHolder)convertView.getTag() : null;
    }
    
    public void setUserItemClickListener(OnUserItemClickListener l){
        mUserItemClickListener = l;
    }
    
    /**
     * Flips the display flag on the slot's tagged DmcInfo and repaints the button and row to
     * match. Does nothing outside moderator mode, for an empty slot, or for a slot outside the
     * layout, because getDisplayDmcInfo then returns null. The row holder shares the same object,
     * so its info sees the new flag too.
     */
    public void setDisplayOutputUpdateUI(int screenMode, int screenIndex){
        DmcInfo info = getDisplayDmcInfo(screenMode, screenIndex);
        if(screenIndex > DISPLAY_NONE && screenIndex < SCREEN_NUM && info != null){
            info.display = !info.display;
            mDisplayButton[screenIndex].setBackgroundResource(mbModeratorMode ? (info.display ? R.drawable.option_view_display_drawable 
                    : R.drawable.option_view_no_display_drawable) : R.drawable.option_view_display_drawable);
            
            int textColor = mbModeratorMode ?(info.display ? R.color.clr_white :
                R.color.common_text_highlight) : R.color.clr_white;
            mDisplayButton[screenIndex].setTextColor(mContext.getResources().getColor(textColor));
            mDisplayButton[screenIndex].setText(info.name);

            if(mbModeratorMode){
                int index = userViewIndex(screenMode, screenIndex);
                setUserViewEnabled(index, !info.display);
            }
        }
    }
    
    /**
     * Requests the opposite of the slot's current state: 0 when it is marked displayed, 1 when it
     * is not. The local flag is not changed here; setDisplayOutputUpdateUI does that.
     */
    public void setDisplayOutput(int screenMode, int screenIndex){
        DmcInfo dmcInfo = getDisplayDmcInfo(screenMode, screenIndex);
        if (screenIndex > DISPLAY_NONE && screenIndex < SCREEN_NUM) {
            if(dmcInfo != null){
                RemotePlayManager.getInstance().setModeratorOutput(dmcInfo.uuid, dmcInfo.multiScreenIndex,
                        dmcInfo.display ? 0 : 1);
            }
        }
    }
    
    /**
     * Returns the DmcInfo tagged on the slot's button, or null outside moderator mode, for an
     * empty slot, or for an index the layout does not use.
     */
    private DmcInfo getDisplayDmcInfo(int screenMode, int screenIndex){
        DmcInfo info = null;
        if(mbModeratorMode){
            // Ignore indexes outside the current layout: 0 for full screen, 1-4 for mode 1, 5-6 for mode 2
            if (screenMode == OptionsDisplay.DISPLAY_FULLSCREEN && screenIndex > DISPLAY_FULLSCREEN) {
                return null;
            }
            else if (screenMode == 2 && screenIndex > DISPLAY_NONE && screenIndex < OptionsDisplay.DISPLAY_2_1) {
                return null;
            }
            else if (screenMode == OptionsDisplay.DISPLAY_4_1 && (screenIndex == DISPLAY_FULLSCREEN || screenIndex > DISPLAY_4_4)) {
                return null;
            }
            
            if (screenIndex > DISPLAY_NONE && screenIndex < SCREEN_NUM) {
                info = (DmcInfo)mDisplayButton[screenIndex].getTag();
            }
        }
        
        return info;
    }
    
    /**
     * Sends the same 0 value that setDisplayOutput sends for a slot marked displayed; info must
     * not be null.
     */
    public void setDisplayOFF(DmcInfo info){
        RemotePlayManager.getInstance().setModeratorOutput(info.uuid, info.multiScreenIndex, 0);
    }
    
    /**
     * Works on the row rather than the button, unlike clearDisplayButton: it drops the map entry
     * of the device the row shows, then resets the row.
     */
    public void clearUserView(int screenMode, int screenIndex) {
        if (screenIndex <= DISPLAY_NONE || screenIndex >= SCREEN_NUM) {
            return;
        }

        UserViewHolder holder = getUserViewHolder(screenMode, screenIndex);
        if (holder != null) {
            if(holder.info != null){
                removeScreenIndex(holder.info.uuid);
            }
            holder.reset();
        }
    }

    /**
     * Returns false for an empty slot.
     */
    public boolean getDisplayStatus(int index){
    	DmcInfo info = (DmcInfo)mDisplayButton[index].getTag();
    	if(info == null){
    		return false;
    	} else {
    		return info.display;
    	}
    }
    
	/**
	 * Returns an empty string once the slot has been cleared.
	 */
	public String getDisplayText(int index) {
		return mDisplayButton[index].getText().toString();
	}
    
    /**
     * Does nothing for an empty slot; the request names the device by its uuid and
     * multiScreenIndex.
     */
    public void setDisplayEnlarge(int nIndex, boolean bEnlarge) {
        DmcInfo dmcInfo = (DmcInfo)mDisplayButton[nIndex].getTag();
        if (dmcInfo != null) {            
            if (bEnlarge) {
                RemotePlayManager.getInstance().setScreenToFull(dmcInfo.uuid, dmcInfo.multiScreenIndex);
            } else {
                RemotePlayManager.getInstance().setScreenToOriginal(dmcInfo.uuid, dmcInfo.multiScreenIndex);
            }
        }
    }
    
    /**
     * Only changes how later updates draw; nothing already on screen is repainted.
     */
    public void setModeratorMode(boolean _mbModeratorMode){
        mbModeratorMode = _mbModeratorMode;
    }
}
