/*
 * Static helpers that turn DLNA renderer strings into the integer codes held in Const and pull
 * values out of DIDL-Lite track metadata. DMRGetState maps a transport-state string to a DMR_STATE
 * value, and the DMRIsRunning and DMRIsInPlayOrPause predicates test those values.
 * DMRAllowStringToInt folds an action list into DMR_ALLOW bit flags. The metadata helpers read the
 * dc:title text, classify content by its upnp class, and decode a Base64 M3U playlist embedded in
 * a vendor desc block. getMACAddress looks up an IP in the kernel ARP table.
 */
package com.arcsoft.dlna;

import android.util.Base64;

import com.arcsoft.adk.atv.UPnP;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class CommFun
{

    /**
     * Sets one DMR_ALLOW bit for each action name found anywhere in the string by substring match.
     * For example, "Play,Seek" gives 1|8 = 9. Separators and order don't matter, and calling
     * contains on a null string throws.
     */
    public static int DMRAllowStringToInt(String szAllowOp)
    {
        int nState = 0x00;
        if (true == szAllowOp.contains("Play"))
        {
            nState |= Const.DMR_ALLOW_PLAY;
        }
        if (true == szAllowOp.contains("Pause"))
        {
            nState |= Const.DMR_ALLOW_PAUSE;
        }
        if (true == szAllowOp.contains("Seek"))
        {
            nState |= Const.DMR_ALLOW_SEEK;
        }
        if (true == szAllowOp.contains("Stop"))
        {
            nState |= Const.DMR_ALLOW_STOP;
        }
        if (true == szAllowOp.contains("Next"))
        {
            nState |= Const.DMR_ALLOW_NEXT;
        }
        if (true == szAllowOp.contains("Previous"))
        {
            nState |= Const.DMR_ALLOW_PREVIOUS;
        }
        return nState;
    }

    /**
     * Null, empty or unrecognised input gives 1, the no-media state. When a string contains
     * several state names, the first test in this order wins, so "PLAYING TRANSITIONING" yields 2.
     * TRANSITIONING (6) is tested before RECORDING (5).
     */
    public static int DMRGetState(String szState)
    {
        int nState = 1;

        if (null == szState || (szState.length() < 1))
        {
            return 1;
        }

        if (true == szState.contains("NO_MEDIA_PRESENT"))
        {
            nState = 1;
        }
        else if (true == szState.contains("PLAYING"))
        {
            nState = 2;
        }
        else if (true == szState.contains("PAUSED"))
        {
            nState = 3;
        }
        else if (true == szState.contains("STOPPED"))
        {
            nState = 4;
        }
        else if (true == szState.contains("TRANSITIONING"))
        {
            nState = 6;
        }
        else if (true == szState.contains("RECORDING"))
        {
            nState = 5;
        }
        else
        {
            nState = 1;
        }
        return nState;
    }

    /**
     * Returns false only for 1 (no media), 4 (stopped) and 6 (transitioning). It returns true for
     * 2, 3 and 5, and also for any value outside 1 to 6.
     */
    public static boolean DMRIsRunningNoTransition(int nState)
    {

        if (1 != nState && 4 != nState && 6 != nState)
        {
            return true;
        }
        return false;
    }

    /**
     * Differs from DMRIsRunningNoTransition only in that transitioning (6) also counts as running.
     */
    public static boolean DMRIsRunningWithTransition(int nState)
    {
        if (1 != nState && 4 != nState)
        {
            return true;
        }
        return false;
    }

    public static boolean DMRIsInPlayOrPause(int nStatus)
    {
        if (Const.DMR_STATE_PLAY == nStatus || Const.DMR_STATE_PAUSE == nStatus)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns the text between the first <dc:title> and the next </dc:title>, with XML entities
     * left as they are. It returns "" when either tag is missing or the title is empty. A tag
     * found at index 0 is treated as absent, because the test is > 0. A null argument throws.
     */
    public static String DMRGetFileNameFromMeta(String szMeta)
    {
        String szFileName = "";
        if (szMeta.length() > 0)
        {
            String szTitleBegin = "<dc:title>";
            String szTitleEnd = "</dc:title>";
            int nIndexBegin = 0, nIndexEnd = 0;
            nIndexBegin = szMeta.indexOf(szTitleBegin);
            if (nIndexBegin > 0)
            {
                nIndexBegin = nIndexBegin + szTitleBegin.length();
                nIndexEnd = szMeta.indexOf(szTitleEnd, nIndexBegin);
                if (nIndexEnd > nIndexBegin)
                {
                    szFileName = szMeta.substring(nIndexBegin, nIndexEnd);
                }
            }

        }
        return szFileName;
    }

    /**
     * Always returns a playlist with index 0. Its list stays empty unless the vendor plinfo block
     * is found, decodes from Base64, and starts with the exact line "#EXTM3U" followed by CRLF.
     */
    public static UPnP.SelfDMRPlaylist DMRGetSelfPlaylistInfo(String szMeta)
    {
        UPnP.SelfDMRPlaylist SelfPlaylist = new UPnP.SelfDMRPlaylist();
        SelfPlaylist.m_nIndex = 0;
        SelfPlaylist.m_playlist = new ArrayList<UPnP.SelfDMRPlaylistItem>();
        if (szMeta.length() > 0)
        {

            String szBegin = "<desc nameSpace=\"urn:schemas-arcsoft-com:dha-1-0/\"><arcsoft><plinfo>";
            String szEnd = "</plinfo></arcsoft></desc>";

            String szM3U = null;

            int nIndexBegin = 0, nIndexEnd = 0;
            nIndexBegin = szMeta.indexOf(szBegin);

            if (nIndexBegin > 0)
            {

                nIndexBegin = nIndexBegin + szBegin.length();
                nIndexEnd = szMeta.indexOf(szEnd, nIndexBegin);

                if (nIndexEnd > nIndexBegin)
                {

                    szM3U = szMeta.substring(nIndexBegin, nIndexEnd);
                }
            }

            if (null != szM3U)
            {
                // The decoded bytes become a String in the platform default charset.
                byte[] byStr = Base64.decode(szM3U, Base64.DEFAULT);
                String strM3u = new String(byStr);
                int nIndex = 0;
                int nCountSame = 0;
                if (strM3u.indexOf("#EXTM3U\r\n") == 0)
                {
                    String[] szLines = strM3u.split("\r\n");
                    UPnP.SelfDMRPlaylistItem Item = null;
                    for (int i = 1; i < szLines.length; ++i)
                    {
                        if (szLines[i].length() < 2)
                        {
                            continue;
                        }

                        // An #EXTINF line is split on '|' into at most four fields: title after
                        // the prefix, artist, album, and duration in milliseconds. Only a line
                        // with all four fields starts a new Item. A shorter line such as
                        // "#EXTINF:T|A" leaves the previous Item in place, so the URL lines after
                        // it reuse that item's data.
                        if (szLines[i].indexOf("#EXTINF:") == 0)
                        {
                            String[] szInfos = new String[4];
                            szInfos[0] = "";
                            szInfos[1] = "";
                            szInfos[2] = "";
                            szInfos[3] = "";

                            int nFindA = 0;
                            int nFindB = 0;
                            nIndex = 0;
                            for (nFindA = 0; ;)
                            {
                                nFindB = szLines[i].indexOf("|", nFindA);
                                // A '|' at position 0 counts as no separator, so the rest of the
                                // line from nFindA becomes the last field.
                                if (nFindB <= 0)
                                {

                                    szInfos[nIndex] = szLines[i].substring(nFindA, szLines[i].length());
                                    nIndex = nIndex + 1;
                                    break;
                                }

                                szInfos[nIndex] = szLines[i].substring(nFindA, nFindB);
                                nFindA = nFindB + 1;
                                nIndex = nIndex + 1;
                                // Stops after four fields, so anything past a fourth '|' is
                                // dropped. For example, "#EXTINF:T|A|B|5000|x" gives T, A, B and
                                // 5000.
                                if (nIndex >= szInfos.length)
                                {
                                    break;
                                }
                            }

                            if (nIndex == 4)
                            {
                                Item = new UPnP.SelfDMRPlaylistItem();
                                nCountSame = 0;

                                String szTitle = szInfos[0].substring("#EXTINF:".length());
                                if (null == szTitle)
                                {
                                    Item.m_strTitle = "";
                                }
                                else
                                {
                                    Item.m_strTitle     = szTitle;             
                                }                      
                                Item.m_strArtist    = szInfos[1];
                                Item.m_strAlbum     = szInfos[2];
                                try
                                {

                                    // Converts milliseconds to seconds by integer division, so
                                    // "215500" becomes 215. A non-numeric field gives 0.
                                    Item.m_lDuration = Integer.valueOf(szInfos[3]) / 1000;
                                } catch (NumberFormatException e)
                                {
                                    Item.m_lDuration = 0;
                                }
                            }
                        }
                        else if (null != Item)
                        {
                            // The first URL line after an #EXTINF completes that Item itself. Each
                            // further URL before the next #EXTINF is added as a copy with the same
                            // title, artist, album and duration.
                            if (nCountSame > 0)
                            {
                                UPnP.SelfDMRPlaylistItem ItemTmp = new UPnP.SelfDMRPlaylistItem();
                                ItemTmp.m_strTitle = Item.m_strTitle;
                                ItemTmp.m_strArtist = Item.m_strArtist;
                                ItemTmp.m_strAlbum = Item.m_strAlbum;
                                ItemTmp.m_lDuration = Item.m_lDuration;
                                ItemTmp.m_strUrl = szLines[i];
                                SelfPlaylist.m_playlist.add(ItemTmp);
                            }                          
                            else
                            {
                                Item.m_strUrl = szLines[i];
                                SelfPlaylist.m_playlist.add(Item);
                                nCountSame = nCountSame + 1;
                            }
                        }
                    }
                }
            }
        }
        return SelfPlaylist;
    }

	/**
	 * Reads /proc/net/arp and splits each row on runs of spaces. It returns the fourth column of
	 * the first row whose first column equals ip, but only if that column has the six
	 * colon-separated pairs of a MAC. A null ip, no matching row, a non-matching value or a read
	 * error all give null.
	 */
	public static String getMACAddress(String ip) {  
		if (ip == null) {
			return null;
		}
		String macSerial = null;     
	      
	    BufferedReader br = null;
	    try {      
	    	br = new BufferedReader(new FileReader("/proc/net/arp"));
	    	String line;  
	    	while ((line = br.readLine()) != null) {  
	    		String[] splitted = line.split(" +");
		    	if (splitted != null && splitted.length >= 4) {
		        	String device = splitted[0];
		           	if (ip.equals(device)) {
		               	macSerial = splitted[3];

		               	// only the first entry for this ip counts
		               	if (!macSerial.matches("..:..:..:..:..:..")) {
		               		macSerial = null;
		           		}
		               	break;
		          	}
		      	}
	    	}
	    } catch (Exception e) {
	    	e.printStackTrace();
	    } finally {
	    	// The reader is closed in finally, so the file is released after an early break or an
	    	// exception too.
	    	try {
	    		if (br!=null) {
	    			br.close();
	    		}
	      	} catch (IOException e) {
	      		e.printStackTrace();
	      	}  
	    }
			
	   return macSerial;  
	}
	
	/**
	 * Get Content Type from TrackMetadata according Item' class find ContentType.<br>
	 * eg. object.item.videoItem  -> 1.<br>
	 *     object.item.playlistItem -> 10.<br>
	 * @param strTrackMetadata	TrackMetadata with Didl Xml
	 * @return Content Type according Item' class
	 */
	public static int DMRGetContentType(String strTrackMetadata)
	{
		int nContentType = 0;

        if (null == strTrackMetadata)
        {
            nContentType = 0;
        }
        else if (strTrackMetadata.indexOf("object.item.videoItem") >= 0)
        {
            nContentType = 1;
        }
        else if (strTrackMetadata.indexOf("object.item.imageItem") >= 0)
        {
            nContentType = 3;
        }
        else if (strTrackMetadata.indexOf("object.item.audioItem") >= 0)
        {
            nContentType = 2;
        }
        else if (strTrackMetadata.indexOf("object.item.playlistItem") >= 0)
        {
            // A playlist item becomes 11 when the vendor namespace appears anywhere in the
            // metadata. It becomes 12 when the slideshow protocolInfo is also present. These are
            // plain substring tests, so the strings can match anywhere in the XML.
            nContentType = 10;

            if (strTrackMetadata.indexOf("urn:schemas-arcsoft-com:dha-1-0") >= 0)
            {
                nContentType = 11;

                if (strTrackMetadata.indexOf("http-get:*:application/vnd.arcsoft-slideshow") >= 0)
                {
                    nContentType = 12;
                }
            }
        }
		
		return nContentType;				
	}
	
	
}
