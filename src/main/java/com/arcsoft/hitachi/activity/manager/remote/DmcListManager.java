/*
 * Caches a list of DmcInfo entries for each IP address string, and tracks which operation type was
 * recorded last. Entries can be added, replaced, removed or edited by uuid, and their
 * multiScreenIndex can be reset. A list is registered with addDmcList and then changed in place,
 * so for a registered IP the caller's list, the stored list and the returned lists are one object.
 * The operation record keeps a timestamp per type plus the latest timestamp, and checkNeedUpdate
 * compares the two.
 */
package com.arcsoft.hitachi.activity.manager.remote;

import com.arcsoft.hitachi.LOG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DmcListManager {

    public static final int OPERATION_QUERY_LIST = 0;
    public static final int OPERATION_CLEAR_LIST = 1;
    public static final int OPERATION_SET_SCREEN = 2;
    public static final int OPERATION_SET_OUTPUT = 3;

    private static final String TAG = "DmcListManager";

    /**
     * For an IP absent here, getDmcList, addDmc, removeDmc and updateDmc return a new empty list
     * without storing anything, and the clear methods do nothing.
     */
    private HashMap<String, List<RemoteCommandHelper.DmcInfo>> mDmcInfoMap = new HashMap<String, List<RemoteCommandHelper.DmcInfo>>();

    /**
     * Time in milliseconds of the last recordOpration call for each operation type.
     */
    private HashMap<Integer, Long> mOprationMap = new HashMap<Integer, Long>();

    /**
     * Time of the most recent recordOpration call of any type; 0 until the first call.
     */
    private long mTimeStamp = 0;

    public DmcListManager() {
    }

    /**
     * True only when type was the most recently recorded operation. Example: recording QUERY at
     * 1000 and CLEAR at 1005 leaves mTimeStamp at 1005, so CLEAR gives true and QUERY false. Two
     * types recorded in the same millisecond both give true, and a type never recorded gives
     * false.
     */
    public boolean checkNeedUpdate(int type) {
        boolean ret = false;
        if (mOprationMap.containsKey(type)) {
            long timer = mOprationMap.get(type);
            if (timer == mTimeStamp)
                ret = true;
        }
        LOG.d(TAG, "operation checkNeedUpdate = " + type + ", ret = " + ret);

        return ret;
    }

    public void recordOpration(int type) {
        LOG.d(TAG, "operation recordOpration = " + type);
        long timer = System.currentTimeMillis();
        mTimeStamp = timer;
        mOprationMap.put(type, timer);
    }

    /**
     * Returns the stored list itself, so edits by the caller change the cache; a registered IP
     * whose stored list is null returns null.
     */
    public List<RemoteCommandHelper.DmcInfo> getDmcList(String ip) {
        List<RemoteCommandHelper.DmcInfo> list = new ArrayList<RemoteCommandHelper.DmcInfo>();
        if (null != mDmcInfoMap && mDmcInfoMap.containsKey(ip)) {
            list = mDmcInfoMap.get(ip);
            LOG.d(TAG, "DMCLIST: getDMCList()");
        }
        return list;
    }

    /**
     * For an unregistered IP, dmcInfo is not cached and a fresh empty list comes back. Otherwise
     * the first entry with the same uuid is removed and dmcInfo is appended, so a replaced entry
     * moves to the end. A null uuid never matches, so such entries are appended every time.
     */
    public List<RemoteCommandHelper.DmcInfo> addDmc(String ip, RemoteCommandHelper.DmcInfo dmcInfo) {
        List<RemoteCommandHelper.DmcInfo> list = new ArrayList<RemoteCommandHelper.DmcInfo>();
        if (null != mDmcInfoMap && mDmcInfoMap.containsKey(ip)) {
            list = mDmcInfoMap.get(ip);
            if (null != list) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    RemoteCommandHelper.DmcInfo info = (RemoteCommandHelper.DmcInfo) list.get(i);
                    // Breaking right after remove stops the loop before it uses shifted indexes or
                    // runs past the shrunk size.
                    if (dmcInfo.uuid != null && dmcInfo.uuid.equals(info.uuid)) {
                        list.remove(i);
                        LOG.d(TAG, "addDmcToList removeDmc: " + info.name);
                        break;
                    }
                }
                list.add(dmcInfo);
                LOG.d(TAG, "addDmcToList: " + dmcInfo.name);
            }
        }
        return list;
    }

    /**
     * Removes only the first entry whose uuid equals dmcInfo.uuid; a null uuid removes nothing.
     */
    public List<RemoteCommandHelper.DmcInfo> removeDmc(String ip, RemoteCommandHelper.DmcInfo dmcInfo) {
        List<RemoteCommandHelper.DmcInfo> list = new ArrayList<RemoteCommandHelper.DmcInfo>();
        if (null != mDmcInfoMap && mDmcInfoMap.containsKey(ip)) {
            list = mDmcInfoMap.get(ip);
            if (null != list) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    RemoteCommandHelper.DmcInfo info = (RemoteCommandHelper.DmcInfo) list.get(i);
                    if (dmcInfo.uuid != null && dmcInfo.uuid.equals(info.uuid)) {
                        list.remove(i);
                        LOG.d(TAG, "removeDmcFromList: " + dmcInfo.name);
                        break;
                    }
                }
            }
        }
        return list;
    }

    /**
     * Copies name and multiScreenIndex into the matching cached entry in place, keeping its
     * position; a dmcInfo with no match is not added.
     */
    public List<RemoteCommandHelper.DmcInfo> updateDmc(String ip, RemoteCommandHelper.DmcInfo dmcInfo) {
        List<RemoteCommandHelper.DmcInfo> list = new ArrayList<RemoteCommandHelper.DmcInfo>();
        if (null != mDmcInfoMap && mDmcInfoMap.containsKey(ip)) {
            list = mDmcInfoMap.get(ip);
            if (null != list) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    RemoteCommandHelper.DmcInfo info = (RemoteCommandHelper.DmcInfo) list.get(i);
                    if (dmcInfo.uuid != null && dmcInfo.uuid.equals(info.uuid)) {
                        info.name = dmcInfo.name;
                        info.multiScreenIndex = dmcInfo.multiScreenIndex;
                        LOG.d(TAG, "updateDmcInList updateDmcInList: " + info.name + ", " +
                                dmcInfo.name);
                        break;
                    }
                }
            }
        }
        return list;
    }

    /**
     * Keeps every entry but sets multiScreenIndex to -1 on each one.
     */
    public void clearDmcList(String ip) {
        if (null != mDmcInfoMap && mDmcInfoMap.containsKey(ip)) {
            List<RemoteCommandHelper.DmcInfo> list = mDmcInfoMap.get(ip);
            if (null != list) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    RemoteCommandHelper.DmcInfo info = (RemoteCommandHelper.DmcInfo) list.get(i);
                    info.multiScreenIndex = -1;
                }
            }
        }
    }

    /**
     * Gives the entry whose uuid equals myDMCUUID index 0 and all others -1; myDMCUUID must be
     * non-null because equals is called on it.
     */
    public void clearDmcListExceptSelf(String ip, String myDMCUUID) {
        if (null != mDmcInfoMap && mDmcInfoMap.containsKey(ip)) {
            List<RemoteCommandHelper.DmcInfo> list = mDmcInfoMap.get(ip);
            if (null != list) {
                int size = list.size();
                RemoteCommandHelper.DmcInfo info = null;
                for (int i = 0; i < size; i++) {
                    info = (RemoteCommandHelper.DmcInfo) list.get(i);
                    if (myDMCUUID.equals(info.uuid)) {
                        info.multiScreenIndex = 0;
                    } else {
                        info.multiScreenIndex = -1;
                    }

                }
            }
        }
    }

    /**
     * Stores the given list object itself, replacing any earlier list for that IP, and a null list
     * is stored as well.
     */
    public void addDmcList(String ip, List<RemoteCommandHelper.DmcInfo> dmcList) {
        if (null != mDmcInfoMap) {
            mDmcInfoMap.put(ip, dmcList);
        }
    }

}
