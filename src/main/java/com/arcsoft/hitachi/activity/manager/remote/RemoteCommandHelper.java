/*
 * Builds and parses the semicolon-delimited text commands exchanged with a DMRender through its
 * sendCommand channel. Each sender method first checks the renderer for null. It then starts a
 * StringBuilder with a command keyword and appends fields, each followed by SPLIT_MAIN, so a
 * command looks like KEYWORD;field1;field2; and nothing is sent when the renderer is null.
 * Free-text fields go through escape(), and the parser undoes this with escapeSplit() followed by
 * unescape(), so a separator inside a name survives the round trip. The class holds only constants
 * and static methods, with no shared mutable state and no required call order.
 */
package com.arcsoft.hitachi.activity.manager.remote;

import android.text.TextUtils;

import com.arcsoft.dlna.DMRender;
import com.arcsoft.hitachi.LOG;

import java.util.ArrayList;
import java.util.List;

public class RemoteCommandHelper {
    /**
     * Log tag used when getDmcListInfo logs each parsed DMC list entry.
     */
    public static final String TAG = "GETDMCLIST";

    /**
     * SPLIT_MAIN ends every field of a command and SPLIT_SUB separates the sub-fields inside one
     * DMC list entry. ESCAPE is a single backslash that escape() places before either separator,
     * or before another backslash, in free text.
     */
    public static final String SPLIT_MAIN = ";";
    public static final String SPLIT_SUB = ",";
    public static final String ESCAPE = "\\";
    
    // send to dmr
    public static final String COMMAND_ARC_DMC_NOTIFY = "ARC_DMC_NOTIFY";
    public static final String COMMAND_ARC_DMC_QUIT = "ARC_DMC_QUIT";
    public static final String COMMAND_ARC_GET_DMC_LIST = "ARC_GET_DMC_LIST";
    public static final String COMMAND_ARC_MODERATOR_SET_SCREEN_INDEX = "ARC_MODERATOR_SET_SCREEN_INDEX";
    public static final String COMMAND_ARC_MODERATOR_SET_OUTPUT = "ARC_MODERATOR_SET_OUTPUT";
    public static final String COMMAD_ARC_PUSH_ALLOWED = "ARC_PUSH_ALLOWED";
    public static final String COMMAD_ARC_SET_PRESENTER = "ARC_SET_PRESENTER";
    public static final String COMMAND_ARC_SET_MODERATOR = "ARC_SET_MODERATOR";
    public static final String COMMAND_ARC_GET_DISPLAY_MODE = "ARC_GET_DISPLAY_MODE";
    public static final String COMMAND_ARC_SET_DISPLAY_MODE = "ARC_SET_DISPLAY_MODE";
    public static final String COMMAND_ARC_SCREEN_TO_FULL = "ARC_SCREEN_TO_FULL";
    public static final String COMMAND_ARC_SCREEN_TO_ORIGINAL = "ARC_SCREEN_TO_ORIGINAL";
    public static final String COMMAND_ARC_GET_MODERATOR_STATUS = "ARC_GET_MODERATOR_STATUS";
    public static final String COMMAD_ARC_CLEAR = "ARC_CLEAR";
    public static final String COMMAND_ARC_GET_DMR_NAME = "ARC_GET_DMR_NAME";
    public static final String COMMAND_ARC_CHECK_PLAYER_ALIVE = "ARC_CHECK_PLAYER_ALIVE";
    public static final String COMMAND_ARC_REQUEST_PUSH = "ARC_REQUEST_PUSH";
    public static final String COMMAND_ARC_BACKGROUND_MUSIC = "ARC_BACKGROUND_MUSIC";
    public static final String COMMAND_ARC_BACKGROUND_MUSIC_ITEM = "ARC_MUSIC_ITEM_URL";
    public static final String ARC_CMD_SLIDESHOW_IMAGE_LIST = "ARC_CMD_SLIDESHOW_IMAGE_LIST";

    public static final String COMMAND_ARC_MODERATOR_CMD_TO_LINKPLUS = "ARC_MODERATOR_CMD_TO_LINKPLUS";
    public static final String COMMAND_ARC_STOP_MODERATOR = "ARC_STOP_MODERATOR";

    public static final String COMMAND_ARC_CLEAR_SCREEN= "ARC_CLEAR_SCREEN";

    //receive from dmr
    public static final String NOTIFY_ARC_DMC_OCCUPIED = "ARC_DMC_OCCUPIED";
    public static final String NOTIFY_ARC_PLAYER_ERROR = "ARC_NOTIFY_PLAYER_ERROR";
    public static final String NOTIFY_ARC_DISPLAY_MODE_CHANGED = "ARC_DISPLAY_MODE_CHANGED";
    public static final String NOTIFY_ARC_MODERATOR_CHANGED = "ARC_MODERATOR_CHANGED";
    public static final String NOTIFY_ARC_NOTIFY_SET_SCREEN_MODE = "ARC_NOTIFY_SET_SCREEN_MODE";
    public static final String NOTIFY_ARC_PRESENTER_CHANGED = "ARC_PRESENTER_CHANGED";
    public static final String NOTIFY_ARC_DMC_LIST_CHANGED = "ARC_DMC_LIST_CHANGED";

    public static final int PLAYER_HANDLER_ACTION_SUCCESS = 0;
    public static final int PLAYER_HANDLER_ACTION_FAILED = -1;
    
    public static final int DMR_SINGLE_DISPLAY_MODE = 0;
    public static final int DMR_4_QUADRANTS_DISPLAY_MODE = 1;
    public static final int DMR_HALVING_DISPLAY_MODE = 2;

    // dmc list change types
    public static final int ARC_DMC_ADD = 0;
    public static final int ARC_DMC_REMOVED = 1;
    public static final int ARC_DMC_UPDATE = 2;
    
    //connect result
    public static final int DMC_NOTIFY_CONNECT_SUCCESS = 0;
    public static final int DMC_NOTIFY_CONNECT_MAX_DMCS = 1;
    public static final int DMC_NOTIFY_CONNECT_FAIL = 2;
    
    /**
     * ERROR_* values fall into two ranges: small codes 0 to 4, and an internal range starting at
     * 2017.
     */
    public static final int ERROR_NONE = 0;
    public static final int ERROR_PASSWORD_INCORRECT = 1;
    public static final int ERROR_PROJECT_NOT_ALLOWED = 2;
    public static final int ERROR_SAME_MODERATOR = 4;
    public static final int ERROR_INTERNEL_NONE = 2017;
    public static final int ERROR_INTERNEL_NO_SUCH_DMC = 2018;
    public static final int ERROR_ALREADY_HAS_MODERATOR = 3;

    public static final int ERROR_INTERNEL_OUTPUT_IS_FALSE = 2019;
    public static final int ERROR_INTERNEL_SCREEN_INDEX_INVALID = 2020;
    public static final int ERROR_INTERNEL_NOT_PRESENTER = 2021;

    public static final int MODERATOR_CMD_TO_LINKPLUS_STOP_PLAY=0;
    public static final int MODERATOR_CMD_TO_LINKPLUS_START_PLAY=1;


    public static final int MODERATOR_DISABLE = 0;
    public static final int MODERATOR_ENABLE = 1;
    
    public static final int SET_OUT_PUT_OFF = 0;
    public static final int SET_OUT_PUT_ON = 1;

    public static final int GET_MODERATOR_ID = 0;
    public static final int GET_PROJECTABLE = 1;
    public static final int GET_ASSIGNED_INDEX = 2;

    public static final int DISPLAY_MODE_SCREEN_FULL = 0;
    public static final int DISPLAY_MODE_SCREEN_NORMAL = 1;
    public static final int DISPLAY_MODE_SCREEN_TWO = 2;
    
    /*send dmc state to dmr
     * 
     */
    public static void sendDmcState(DMRender dmr, String uuid, String name,
            String ip, String mac) {
        // Sends ARC_DMC_NOTIFY;uuid;name;ip;mac; and escapes only the name. A null name becomes an
        // empty field through escape(), while a null uuid, ip or mac is appended by StringBuilder
        // as the text null.
        if (null != dmr) {
            StringBuilder sb = new StringBuilder(COMMAND_ARC_DMC_NOTIFY);
            sb.append(SPLIT_MAIN).append(uuid)
                    .append(SPLIT_MAIN).append(escape(name))
                    .append(SPLIT_MAIN).append(ip)
                    .append(SPLIT_MAIN).append(mac)
                    .append(SPLIT_MAIN);
            dmr.sendCommand(sb.toString());
        }
    }

    /**
     * Builds ARC_DMC_QUIT;uuid; with the uuid appended unescaped.
     */
    public static void notifyDmcClose(DMRender dmr, String uuid) {
        if (null != dmr) {
            StringBuilder cmdSB = new StringBuilder(COMMAND_ARC_DMC_QUIT);
            cmdSB.append(SPLIT_MAIN).append(uuid)
                    .append(SPLIT_MAIN);
            dmr.sendCommand(cmdSB.toString());
        }
    }
    
    /**
     * Carries no fields: the string is just the keyword followed by one SPLIT_MAIN.
     */
    public static void queryDmcList(DMRender dmr) {
        if (null != dmr) {
            StringBuilder cmdSB = new StringBuilder(COMMAND_ARC_GET_DMC_LIST);
            cmdSB.append(SPLIT_MAIN);
            dmr.sendCommand(cmdSB.toString());
        }
    }
    
    /**
     * The mode comes before the uuid, so mode 2 with uuid u1 gives ARC_SET_DISPLAY_MODE;2;u1;.
     */
    public static void setDmrDisplayMode(DMRender dmr, int mode, String uuid) {
        if (null != dmr) {
            StringBuilder cmdSB = new StringBuilder(COMMAND_ARC_SET_DISPLAY_MODE);
            cmdSB.append(SPLIT_MAIN).append(mode)
                    .append(SPLIT_MAIN).append(uuid)
                    .append(SPLIT_MAIN);
            dmr.sendCommand(cmdSB.toString());
        }
    }

    public static void getDmrDisplayMode(DMRender dmr) {
        if (null != dmr) {
            StringBuilder cmdSB = new StringBuilder(COMMAND_ARC_GET_DISPLAY_MODE);
            cmdSB.append(SPLIT_MAIN);
            dmr.sendCommand(cmdSB.toString());
        }
    }
    
    /**
     * Carries two uuids, the caller's own (myuuid) first and the target second, then the index,
     * e.g. ARC_MODERATOR_SET_SCREEN_INDEX;me;u1;3;.
     */
    public static void setMultiScreenIndex(DMRender dmr, String myuuid, String uuid, int index) {
        if (null != dmr) {
            StringBuilder cmdSB = new StringBuilder(COMMAND_ARC_MODERATOR_SET_SCREEN_INDEX);
            cmdSB.append(SPLIT_MAIN).append(myuuid)
                    .append(SPLIT_MAIN).append(uuid)
                    .append(SPLIT_MAIN).append(index)
                    .append(SPLIT_MAIN);
            dmr.sendCommand(cmdSB.toString());
        }
    }
    
    /**
     * The field order differs from the parameter order: the uuid goes first and the escaped user
     * second, e.g. user A;B gives ARC_SET_MODERATOR;u1;A\;B;.
     */
    public static void setDmrModeRator(DMRender dmr, String user, String uuid) {
        if (null != dmr) {
            StringBuilder cmdSB = new StringBuilder(COMMAND_ARC_SET_MODERATOR);
            cmdSB.append(SPLIT_MAIN).append(uuid)
                    .append(SPLIT_MAIN).append(escape(user))
                    .append(SPLIT_MAIN);
            dmr.sendCommand(cmdSB.toString());
        }
    }

    public static void stopDmrModeRator(DMRender dmr,String uuid) {
        if (null != dmr) {
            StringBuilder cmdSB = new StringBuilder(COMMAND_ARC_STOP_MODERATOR);
            cmdSB.append(SPLIT_MAIN).append(uuid)
                    .append(SPLIT_MAIN);
            dmr.sendCommand(cmdSB.toString());
        }
    }
    
    public static void queryPushAllowed(DMRender dmr, String uuid){
        if (null != dmr) {
            StringBuilder cmdSB = new StringBuilder(COMMAD_ARC_PUSH_ALLOWED);
            cmdSB.append(SPLIT_MAIN).append(uuid)
                    .append(SPLIT_MAIN);
            dmr.sendCommand(cmdSB.toString());
        }
    }
    
    public static void clearScreen(DMRender dmr, String uuid){
        if (null != dmr) {
            StringBuilder cmdSB = new StringBuilder(COMMAD_ARC_CLEAR);
            cmdSB.append(SPLIT_MAIN).append(uuid)
                    .append(SPLIT_MAIN);
            dmr.sendCommand(cmdSB.toString());
        }
    }
    
    /**
     * The boolean is sent as 1 or 0, giving ARC_SET_PRESENTER;u1;1; when present is true.
     */
    public static void setPresenterMode(DMRender dmr, String uuid, boolean present){
        if (null != dmr) {
            StringBuilder cmdSB = new StringBuilder(COMMAD_ARC_SET_PRESENTER);
            cmdSB.append(SPLIT_MAIN).append(uuid)
                    .append(SPLIT_MAIN).append(present ? 1 : 0)
                    .append(SPLIT_MAIN);
            dmr.sendCommand(cmdSB.toString());
        }
    }
    
    /**
     * Differs from clearScreen by using the ARC_CLEAR_SCREEN keyword and adding a screen number
     * field after the uuid.
     */
    public static void clearProjectorScreen(DMRender dmr, String uuid, int screen) {

        if (null != dmr) {
            StringBuilder cmdSB = new StringBuilder(COMMAND_ARC_CLEAR_SCREEN);
            cmdSB.append(SPLIT_MAIN).append(uuid)
                    .append(SPLIT_MAIN).append(screen)
                    .append(SPLIT_MAIN);
            dmr.sendCommand(cmdSB.toString());
        }
    }

    public static void queryDmrName(DMRender dmr){
        if (dmr != null) {
            StringBuilder cmdSB = new StringBuilder(COMMAND_ARC_GET_DMR_NAME);
            cmdSB.append(SPLIT_MAIN);
            dmr.sendCommand(cmdSB.toString());
        }
    }
    
    public static void checkDmcAlive(DMRender dmr, String uuid){
        if(dmr != null){
            StringBuilder cmdSB = new StringBuilder(COMMAND_ARC_CHECK_PLAYER_ALIVE);
            cmdSB.append(SPLIT_MAIN).append(uuid)
                    .append(SPLIT_MAIN);
            dmr.sendCommand(cmdSB.toString());
        }
    }
    
    /**
     * One parsed DMC list entry. getDmcListInfo fills uuid, name, multiScreenIndex, ip and
     * display, and leaves type at its default of 0.
     */
    public static class DmcInfo{
        public String uuid;
        public String name;
        public String ip;
        public int type;
        public int multiScreenIndex;
        public boolean display;
    }

    /**
     * Turns a DMC list reply into DmcInfo objects and never returns null; a null command gives an
     * empty list.
     */
    public static List<DmcInfo> getDmcListInfo(String command) {
        List<DmcInfo>dmclist = new ArrayList<DmcInfo>();
        if(command != null){
            // The outer split leaves backslashes in place, so a comma escaped inside a name is
            // still seen as escaped by the inner split below.
            String[] commandArray = escapeSplit(command, SPLIT_MAIN);
            if(commandArray != null){
                int dmcNum = commandArray.length;
                // Starts at 1 because field 0 is the command keyword. For example,
                // ARC_GET_DMC_LIST;u1,Room\,A,2,ip1,1; yields uuid u1, name Room,A, index 2, ip
                // ip1 and display true.
                for(int i = 1; i < dmcNum; i++){
                    String[] dmcArray = escapeSplit(commandArray[i], SPLIT_SUB);
                    // Entries with fewer than five sub-fields are skipped without notice, and any
                    // sub-fields after the fifth are ignored.
                    if(dmcArray != null && dmcArray.length > 4){
                        DmcInfo dmcInfo = new DmcInfo();
                        dmcInfo.uuid = dmcArray[0];
                        dmcInfo.name = unescape(dmcArray[1]);
                        // Integer.valueOf throws NumberFormatException on a non-numeric index or
                        // display flag; nothing here catches it, so the whole call fails rather
                        // than returning a partial list.
                        dmcInfo.multiScreenIndex = Integer.valueOf(dmcArray[2]);
                        dmcInfo.ip = dmcArray[3];
                        // Only the value 1 sets display; 0, 2 or any other number leaves it false.
                        dmcInfo.display = (Integer.valueOf(dmcArray[4]) == 1);
                        LOG.d(TAG, "DMCLIST:NAME(" + dmcInfo.name + "):INDEX:(" + dmcInfo.multiScreenIndex + ")");
                        dmclist.add(dmcInfo);
                    }
                }
            }
        }
        return dmclist;
    }

    /**
     * Reads the second field as the mode, so ARC_GET_DISPLAY_MODE;1; returns 1, and a null command
     * returns DMR_SINGLE_DISPLAY_MODE. A reply with no second field throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int getDisplayMode(String command) {
        if (command != null) {
            String[] strs = command.split(SPLIT_MAIN);
            int mode = Integer.valueOf(strs[1]);
            return mode;
        }
        return DMR_SINGLE_DISPLAY_MODE;
    }
    
    /**
     * Returns true only when the second field parses to exactly 1. Zero, any other number, or a
     * null command gives false.
     */
    public static boolean checkSetModeratorSucceed(String command) {
        if (command != null) {
            String[] strs = command.split(SPLIT_MAIN);
            int value = Integer.valueOf(strs[1]);
            if(value == 1){
                return true;
            }   
            return false;
        }
        return false;
    }
    
    /**
     * The password is escaped so that a semicolon or comma in it cannot end the field early.
     */
    public static void requestPush(DMRender dmr, String uuid, String psd){
        if (dmr != null) {
            StringBuilder cmdSB = new StringBuilder(COMMAND_ARC_REQUEST_PUSH);
            cmdSB.append(SPLIT_MAIN).append(uuid)
                    .append(SPLIT_MAIN).append(escape(psd))
                    .append(SPLIT_MAIN);
            dmr.sendCommand(cmdSB.toString());
        }
        
    }
    
    /**
     * Fields go out as uuid, screen, enable, multicast, urls; urls is appended as given, without
     * escape().
     */
    public static void setBackgroundMusic(DMRender dmr, String uuid, int screen,
            int enable, int multicast, String urls){
        if (dmr != null) {
            StringBuilder cmdSB = new StringBuilder(COMMAND_ARC_BACKGROUND_MUSIC);
            cmdSB.append(SPLIT_MAIN).append(uuid)
                    .append(SPLIT_MAIN).append(screen)
                    .append(SPLIT_MAIN).append(enable)
                    .append(SPLIT_MAIN).append(multicast)
                    .append(SPLIT_MAIN).append(urls)
                    .append(SPLIT_MAIN);
            dmr.sendCommand(cmdSB.toString());
        }
    }

    /**
     * The whole list string becomes one field, appended without escape().
     */
    public static void setSlideshowList(DMRender dmr, String list) {
        if (dmr != null) {
            StringBuilder cmdSB = new StringBuilder(
                    ARC_CMD_SLIDESHOW_IMAGE_LIST);
            cmdSB.append(SPLIT_MAIN).append(list).append(SPLIT_MAIN);
            dmr.sendCommand(cmdSB.toString());
        }
    }

    /**
     * Uses the same two-uuid layout as setMultiScreenIndex, followed by screen and enable, e.g.
     * ARC_MODERATOR_SET_OUTPUT;me;u1;2;1;.
     */
    public static void setModeratorOutput(DMRender dmr, String myuuid, String uuid, int screen, int enable) {
        if (null != dmr) {
            StringBuilder cmdSB = new StringBuilder(COMMAND_ARC_MODERATOR_SET_OUTPUT);
            cmdSB.append(SPLIT_MAIN).append(myuuid)
                .append(SPLIT_MAIN).append(uuid)
                .append(SPLIT_MAIN).append(screen)
                .append(SPLIT_MAIN).append(enable)
                .append(SPLIT_MAIN);
            dmr.sendCommand(cmdSB.toString());
        }
    }

    /**
     * setScreenToFull and setScreenToOriginal build the same uuid;screen; layout and differ only
     * in their keyword.
     */
    public static void setScreenToFull(DMRender dmr, String uuid, int screen) {
        if(dmr != null) {
            StringBuilder cmdSB = new StringBuilder(COMMAND_ARC_SCREEN_TO_FULL);
            cmdSB.append(SPLIT_MAIN).append(uuid)
                    .append(SPLIT_MAIN).append(screen)
                    .append(SPLIT_MAIN);
            dmr.sendCommand(cmdSB.toString());
        }
    }

    public static void setScreenToOriginal(DMRender dmr, String uuid,
            int screen) {
        if (dmr != null) {
            StringBuilder cmdSB = new StringBuilder(
                    COMMAND_ARC_SCREEN_TO_ORIGINAL);
            cmdSB.append(SPLIT_MAIN).append(uuid).append(SPLIT_MAIN)
                    .append(screen).append(SPLIT_MAIN);
            dmr.sendCommand(cmdSB.toString());
        }
    }

    /**
     * The type always follows the keyword, and the uuid is added only when non-empty. A null or
     * empty uuid with type 0 gives ARC_GET_MODERATOR_STATUS;0;, while u1 gives
     * ARC_GET_MODERATOR_STATUS;0;u1;.
     */
    public static void getModeratorStatus(DMRender dmr, int type, String uuid) {
        if (dmr != null) {
            StringBuilder cmdSB = new StringBuilder(
                    COMMAND_ARC_GET_MODERATOR_STATUS);
            cmdSB.append(SPLIT_MAIN).append(type).append(SPLIT_MAIN);
            if (!TextUtils.isEmpty(uuid)) {
                cmdSB.append(uuid).append(SPLIT_MAIN);
            }
            dmr.sendCommand(cmdSB.toString());
        }
    }

    /**
     * Fields are the moderator uuid, the target uuid and the type, each closed by SPLIT_MAIN.
     */
    public static void setModeratorCmdToLinkplus(DMRender dmr, String moderatorUUID,
                                                 String uuid,int type) {
        if(dmr != null) {
            StringBuilder cmdSB = new StringBuilder(COMMAND_ARC_MODERATOR_CMD_TO_LINKPLUS);
            cmdSB.append(SPLIT_MAIN).append(moderatorUUID)
                .append(SPLIT_MAIN).append(uuid)
                .append(SPLIT_MAIN).append(type)
                .append(SPLIT_MAIN);
               dmr.sendCommand(cmdSB.toString());
        }
    }
    /**
     * Backslashes are doubled first and only then are separators escaped. In the other order, the
     * backslashes just added would be doubled too, turning a;b into a\\;b instead of a\;b. A null
     * input returns an empty string.
     */
    public static String escape(String s)
    {
        if (s != null)
        {
            return s.replace(ESCAPE, ESCAPE + ESCAPE)
                    .replace(SPLIT_MAIN, ESCAPE + SPLIT_MAIN)
                    .replace(SPLIT_SUB, ESCAPE + SPLIT_SUB);
        }
        else
        {
            return "";
        }
    }

    /**
     * Drops the backslash before each escaped separator, then collapses doubled backslashes, so
     * a\,b becomes a,b and a\\b becomes a\b. Null returns an empty string.
     */
    public static String unescape(String s)
    {
        if (s != null)
        {
            return s.replace(ESCAPE + SPLIT_MAIN, SPLIT_MAIN)
                    .replace(ESCAPE + SPLIT_SUB, SPLIT_SUB)
                    .replace(ESCAPE + ESCAPE, ESCAPE);
        }
        else
        {
            return "";
        }
    }

    // splits on separators that are not preceded by an odd number of escape characters
    public static String[] escapeSplit(String s, String r)
    {
        // With no backslash nothing can be escaped, so plain String.split is used. It drops
        // trailing empty fields and reads r as a regular expression, where ; and , match
        // themselves.
        if (s.contains(ESCAPE))
        {
            ArrayList<String> list = new ArrayList<String>();
            // o is where the next search starts and c is the separator found. p is the field being
            // assembled across escaped separators, and e records whether the separator just passed
            // was escaped and must be put back into p.
            int o = 0;
            int c = 0;
            String p = "";
            boolean e = false;
            while ((c = s.indexOf(r, o)) >= 0)
            {
                p += (e ? r : "") + s.substring(o, c);
                int k = 0;
                // Counts the backslashes directly before the separator. An odd count means the
                // separator itself is escaped; an even count means the backslashes only escape
                // each other.
                while ((c - 1 - k) >= 0 && s.charAt(c - 1 - k) == '\\')
                {
                    k++;
                }

                // For an escaped separator, accumulation into p continues and r is re-inserted
                // before the next piece. Backslashes stay in the output; the caller removes them
                // with unescape().
                if ((k % 2) == 1)
                {
                    o = c + 1;
                    e = true;
                    continue;
                }

                // An unescaped separator closes the field. An empty field between two adjacent
                // separators is kept as an empty string.
                list.add(p);
                p = "";
                o = c + 1;
                e = false;
            }

            // Trace for b\;c;d with r = ;: the separator after the single backslash is skipped,
            // the next one closes b\;c, and the remainder d is added here, giving [b\;c, d]. An
            // empty remainder, as after a trailing separator, adds nothing.
            String l = s.substring(o);
            if (!l.isEmpty())
            {
                // When the last separator was escaped, the remainder continues the pending field,
                // so a\;b yields the single field a\;b.
                if (e)
                {
                    p += r + l;
                    list.add(p);
                }
                else
                {
                    list.add(l);
                }
            }

            String[] st = new String[list.size()];
            return list.toArray(st);
        }
        else
        {
            return s.split(r);
        }
    }

}
