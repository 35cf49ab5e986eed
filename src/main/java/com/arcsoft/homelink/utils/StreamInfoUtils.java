/*
 * Builds a stream descriptor for a peer media item. It copies the file info, zeroes the start and
 * end fields, sets fixed format codes, and scales the picture so its longer side is at most 640
 * while keeping the aspect ratio. A bitrate is then derived from the scaled width and a frame rate
 * of 24. needTranscode returns false in every case, so the transcode flag is always 0.
 */
package com.arcsoft.homelink.utils;

import com.arcsoft.engine.data.PeerMessage;

public class StreamInfoUtils {
	private static boolean isMp4File(String strFileName) {
		// Compares the last three characters case-insensitively, so "clip.MP4" matches; a name
		// shorter than three characters throws.
		return strFileName.substring(strFileName.length() - 3).equalsIgnoreCase("mp4");
	}
	
	private static boolean needTranscode(PeerMessage.PeerMVPInfo newMediaInfo) {
		boolean bNeedTransOnVideo = false;
		
		return bNeedTransOnVideo;
	}
	
	public static PeerMessage.StreamInfo formatStreamInfo(PeerMessage.PeerMVPInfo newMediaInfo) {
		boolean bNeedTransOnVideo = needTranscode(newMediaInfo);
		PeerMessage.PeerFileInfo downFileInfo = newMediaInfo.peerFileInfo;

		PeerMessage.StreamInfo newStreamInfo = new PeerMessage.StreamInfo();
		newStreamInfo.peerDownInfo.peerFileInfo = downFileInfo;
		newStreamInfo.peerDownInfo.localPath = "";
		// The flag is stored as an int, 1 or 0, not a boolean.
		newStreamInfo.bNeedTransCode = bNeedTransOnVideo ? 1 : 0;
		newStreamInfo.bEnd = 0;
		newStreamInfo.dwStart = 0;
		newStreamInfo.tnsOut.fFormat = 1;
		newStreamInfo.tnsOut.vFormat = 4099;
		
		int target_x = newMediaInfo.width;
        int target_y = newMediaInfo.height;
        final double MAX_SIDE = 640;

        // Scale the longer side down to MAX_SIDE, keeping the aspect ratio
        if (target_x >= target_y && target_x > MAX_SIDE)
        {
            // Landscape or square example: 1920x1080 gives target_y = 1080*640/1920 = 360 and
            // target_x = 640.
            target_y = (int) ((target_y * MAX_SIDE) / target_x);
            target_x = (int) MAX_SIDE;
        }
        else if (target_x < target_y && target_y > MAX_SIDE)
        {
            // Portrait example: 720x1280 gives target_x = 720*640/1280 = 360 and target_y = 640;
            // sizes within 640 on both sides pass through unchanged.
            target_x = (int) ((target_x * MAX_SIDE) / target_y);
            target_y = (int) MAX_SIDE;
        }

        newStreamInfo.tnsOut.target_x = target_x;
        newStreamInfo.tnsOut.target_y = target_y;
        newStreamInfo.tnsOut.target_frame_rate = 24;
        // The formula uses target_x twice, so 640x360 gives 640*640*1.5*8*24/(70*1024) = 1645.7,
        // truncated to 1645.
        newStreamInfo.tnsOut.target_bitrate = (int) ((target_x * target_x * 1.5 * 8 * newStreamInfo.tnsOut.target_frame_rate) / (70 * 1024));
		newStreamInfo.tnsOut.aFormat = 8194;
		
		return newStreamInfo;
	}
}
