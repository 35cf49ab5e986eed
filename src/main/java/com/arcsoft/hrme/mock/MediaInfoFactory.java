/*
 * Converts media descriptions from three sources into photo, video or music info objects: remote
 * UPnP items, Android MediaStore cursor rows and renderer playlist entries. An integer media type
 * picks the class, where 3 builds a PhotoInfo, 2 a VideoInfo and 1 a MusicInfo. For remote items
 * with several resources, the best-path helpers ask UPnPUtils to match a resource, using the
 * shared photo and video capability lists or the audio matcher, and fall back to the last
 * resource. The same matchers back IsSupported. UIMediaTypeToEngineMediaType maps these type codes
 * to engine values.
 */
package com.arcsoft.hrme.mock;

import android.database.Cursor;
import android.provider.MediaStore;

import com.arcsoft.adk.atv.UPnP.MediaInfoBase;
import com.arcsoft.adk.atv.UPnP.PresentItem_Resource;
import com.arcsoft.adk.atv.UPnP.RemoteItemDesc;
import com.arcsoft.adk.atv.UPnP.SelfDMRPlaylistItem;
import com.arcsoft.dlna.windows.DMPMediaProfile;
import com.arcsoft.dlna.windows.UPnPUtils;
import com.arcsoft.dlna.windows.UPnPUtils.AVDeviceCaps;
import com.arcsoft.dlna.windows.UPnPUtils.AVPresentItemCaps;
import com.arcsoft.hrme.entity.IXMediaInfo;
import com.arcsoft.hrme.utilis.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * format media info objects (photo, video, audio) from remote items, cursors
 * and playlist items.
 * 
 */
public class MediaInfoFactory {
	private final static String[] VideoTypes = { "video/3gpp", "video/m4v",
			"video/mpeg", "video/mp4" };
	private final static String[] PhotoTypes = { "image/jpeg", "image/png",
			"image/gif", "image/ico", "image/tiff", "image/bmp" };
	private final static String[] AudioTypes = { "audio/mpeg", "audio/midi",
			"audio/3gpp", "audio/amr", "audio/basic", "audio/x-mpegurl" };

	/**
	 * Returns null when the item, its present item or its resource list is missing, or the list is
	 * empty. That check lets the helpers below index the list without guarding again. The path
	 * comes from the chosen best resource, while size, duration, bitrate, resolution and protocol
	 * info are always read from the first resource. A media type other than 1, 2 or 3 returns
	 * null.
	 */
	public static IXMediaInfo from(RemoteItemDesc itemDesc, int mediaType) {
		if (itemDesc == null || itemDesc.m_PresentItem == null
				|| itemDesc.m_PresentItem.m_ResourceList == null
				|| itemDesc.m_PresentItem.m_ResourceList.size() == 0)
			return null;

		MediaInfoMock mediaInfo = null;
		switch (mediaType) {
		case 3:
			PhotoInfo photoInfo = new PhotoInfo();
			photoInfo.setName(itemDesc.m_strTitle);
			photoInfo.setPath(getPhotoBestPath(itemDesc));
			/* Get the thumbnail path */
			String thumbPath_path = getThumbPath(itemDesc);
			/* In some cases(not good!), server not provide thumbnail path, use
			 * original path */
			if (thumbPath_path.length() == 0)
				thumbPath_path = photoInfo.getPath();

			photoInfo.setThumbPath(thumbPath_path);
			photoInfo.setCreateTime(DateUtils
					.parseStandardTimeStringFrom(itemDesc.m_PresentItem.m_strDate));
			photoInfo.setSize(itemDesc.m_PresentItem.m_ResourceList.get(0).m_lSize);
			photoInfo.setCreateTime(itemDesc.m_PresentItem.m_strDate);

			// Mime type and profile are parsed from the first resource's protocol info. If parsing
			// yields null, neither setter is called.
			AVPresentItemCaps itemCap = AVPresentItemCaps
					.ExtractAVPresentItemCaps(itemDesc.m_PresentItem.m_ResourceList
							.get(0).m_strProtocolInfo);
			if (itemCap != null) {
				photoInfo.setMimetype(itemCap.mstrmimeType);
				photoInfo.setProfile(itemCap.mstrCONTENTFORMAT);
			}

			mediaInfo = photoInfo;
			break;
		case 2:
			VideoInfo videoInfo = new VideoInfo();
			videoInfo.setName(itemDesc.m_strTitle);
			videoInfo.setPath(getVideoBestPath(itemDesc));
			// Unlike the photo case, an empty thumbnail path is kept as is for video. The music
			// case below does the same.
			videoInfo.setThumbPath(getThumbPath(itemDesc));
			videoInfo.setCreateTime(DateUtils
					.parseStandardTimeStringFrom(itemDesc.m_PresentItem.m_strDate));

			videoInfo.setSize(itemDesc.m_PresentItem.m_ResourceList.get(0).m_lSize);
			videoInfo.setBitrate(itemDesc.m_PresentItem.m_ResourceList.get(0).m_lBitrate);
			videoInfo.setDuration(itemDesc.m_PresentItem.m_ResourceList.get(0).m_lDuration);
			videoInfo.setCreator(itemDesc.m_PresentItem.m_strCreator);
			videoInfo.setGenre(itemDesc.m_PresentItem.m_strGenre);
			videoInfo.setCreateTime(itemDesc.m_PresentItem.m_strDate);
			videoInfo.setResolution(itemDesc.m_PresentItem.m_ResourceList
					.get(0).m_strResolution);
			itemCap = AVPresentItemCaps
					.ExtractAVPresentItemCaps(itemDesc.m_PresentItem.m_ResourceList
							.get(0).m_strProtocolInfo);
			if (itemCap != null) {
				videoInfo.setMimetype(itemCap.mstrmimeType);
				videoInfo.setProfile(itemCap.mstrCONTENTFORMAT);
			}
			mediaInfo = videoInfo;
			break;
		case 1:
			MusicInfo audioInfo = new MusicInfo();
			audioInfo.setName(itemDesc.m_strTitle);
			audioInfo.setPath(getAudioBestURL(itemDesc));
			audioInfo.setThumbPath(getThumbPath(itemDesc));

			audioInfo.setCreateTime(DateUtils
					.parseStandardTimeStringFrom(itemDesc.m_PresentItem.m_strDate));
			audioInfo.setDuration(itemDesc.m_PresentItem.m_ResourceList.get(0).m_lDuration);
			audioInfo.setGenre(itemDesc.m_PresentItem.m_strGenre);
			audioInfo.setAlbum(itemDesc.m_PresentItem.m_strAlbum);
			audioInfo.setArtist(itemDesc.m_PresentItem.m_strArtist);
			audioInfo.setSize(itemDesc.m_PresentItem.m_ResourceList.get(0).m_lSize);
			audioInfo.setCreateTime(itemDesc.m_PresentItem.m_strDate);

			itemCap = AVPresentItemCaps
					.ExtractAVPresentItemCaps(itemDesc.m_PresentItem.m_ResourceList
							.get(0).m_strProtocolInfo);
			if (itemCap != null) {
				audioInfo.setMimetype(itemCap.mstrmimeType);
				audioInfo.setProfile(itemCap.mstrCONTENTFORMAT);
			}

			mediaInfo = audioInfo;
			break;
		}

		return mediaInfo;
	}
	
	/**
	 * Looks up columns by MediaStore name, so the projection must include every column used, and
	 * the cursor must sit on a row. getColumnIndex returns -1 for a column that is absent. An
	 * unrecognised media type returns null.
	 */
	public static IXMediaInfo from(Cursor query, int mediaType) {
		if (query == null)
			return null;

		MediaInfoMock info = null;
		switch(mediaType) {
		case 3:
			PhotoInfo photoInfo = new PhotoInfo();
			info = photoInfo;
			
			int key_path = query.getColumnIndex(MediaStore.Images.Media.DATA); 
			photoInfo.setPath(query.getString(key_path));
			
			//modified time
			int key_date_modified = query.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
			int date_modified = query.getInt(key_date_modified);
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
			// DATE_MODIFIED is in seconds. Multiplying by 1000L keeps the product in long, so it
			// cannot overflow int: 1,500,000,000 s becomes 1,500,000,000,000 ms, far beyond the
			// int range. The formatter uses the device's default time zone.
			Date curDate = new Date(date_modified * 1000L);
			String dateString = formatter.format(curDate);
			photoInfo.setCreateTime(dateString);
			
			//size
			int key_size = query.getColumnIndex(MediaStore.Images.Media.SIZE);
			photoInfo.setSize(query.getInt(key_size));
			
			//mime type
			int key_mime_type = query.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
			photoInfo.setMimetype(query.getString(key_mime_type));
			
			//name
			int key_title = query.getColumnIndex(MediaStore.Images.Media.TITLE);
			photoInfo.setName(query.getString(key_title));
			
			// No thumbnail column is read, so the file path also serves as the thumbnail path and
			// the mime type as the profile. The video and music cases do the same.
			photoInfo.setThumbPath(photoInfo.getPath());
			photoInfo.setProfile(photoInfo.getMimeType());
			break;
		case 2:
			VideoInfo videoInfo = new VideoInfo();
			info = videoInfo;
			
			key_path = query.getColumnIndex(MediaStore.Video.Media.DATA); 
			videoInfo.setPath(query.getString(key_path));
			
			//size
			int key_size3 = query.getColumnIndex(MediaStore.Video.Media.SIZE);
			videoInfo.setSize(query.getLong(key_size3));
			
			//mime type
			int key_mime_type3 = query.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);
			videoInfo.setMimetype(query.getString(key_mime_type3));
			
			//name
			int key_title3 = query.getColumnIndex(MediaStore.Video.Media.TITLE);
			videoInfo.setName(query.getString(key_title3));
			
			//duration
			int key_duration3 = query.getColumnIndex(MediaStore.Video.Media.DURATION);
			// DURATION is in milliseconds, and integer division keeps whole seconds: 125,999 ms
			// becomes 125.
			videoInfo.setDuration(query.getInt(key_duration3) / 1000);
			
			//artist
			int key_artist3 = query.getColumnIndex(MediaStore.Video.Media.ARTIST);
			videoInfo.setCreator(query.getString(key_artist3));
			
			//add time
			int key_date3 = query.getColumnIndex(MediaStore.Video.Media.DATE_ADDED);
			long adddate3 = query.getLong(key_date3);
			formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
			// adddate3 is already a long, so adddate3 * 1000 stays in long arithmetic and cannot
			// overflow.
			curDate = new  Date(adddate3 * 1000);  
			dateString = formatter.format(curDate);
			videoInfo.setCreateTime(dateString);
			
			//resolution
			int key_resolution3 = query.getColumnIndex(MediaStore.Video.Media.RESOLUTION);
			videoInfo.setResolution(query.getString(key_resolution3));
			
			videoInfo.setThumbPath(videoInfo.getPath());
			// No bitrate or genre column is read, so they are set to 0 and an empty string.
			videoInfo.setBitrate(0L);
			videoInfo.setGenre("");
			videoInfo.setProfile(videoInfo.getMimeType());
			break;
		case 1:
			MusicInfo musicInfo = new MusicInfo();
			info = musicInfo;
			
			int key_path2 = query.getColumnIndex(MediaStore.Audio.Media.DATA); 
			musicInfo.setPath(query.getString(key_path2));
			
			//size
			int key_size2 = query.getColumnIndex(MediaStore.Audio.Media.SIZE);
			musicInfo.setSize(query.getInt(key_size2));
			
			//mime type
			int key_mime_type2 = query.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);
			musicInfo.setMimetype(query.getString(key_mime_type2));
			
			//name
			int key_title2 = query.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE);
			musicInfo.setName(query.getString(key_title2));
			
			//duration
			int key_duration2 = query.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION);
			// Dividing by 1000L turns milliseconds into a long count of whole seconds.
			musicInfo.setDuration(query.getInt(key_duration2) / 1000L);
			
			//artist
			int key_artist2 = query.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST);
			musicInfo.setArtist(query.getString(key_artist2));
			
			//album
			int key_album2 = query.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM);
			musicInfo.setAlbum(query.getString(key_album2));
			
			//add time
			int key_date2 = query.getColumnIndex(MediaStore.Audio.AudioColumns.DATE_ADDED);
			// The int value is widened into a long here, so the * 1000 below is done in long and
			// cannot overflow.
			long adddate2 = query.getInt(key_date2);
			formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
			curDate = new  Date(adddate2 * 1000);  
			dateString = formatter.format(curDate);
			musicInfo.setCreateTime(dateString);
			
			musicInfo.setThumbPath(musicInfo.getPath());
			musicInfo.setGenre("");
			musicInfo.setProfile(musicInfo.getMimeType());
			break;
		}
		
		return info;
	}
	
	/**
	 * Capability lists are loaded once when the class initialises. IsSupported, getPhotoBestPath
	 * and getVideoBestPath all share them.
	 */
	private static ArrayList<AVDeviceCaps> mPhotoDeviceCapsList = DMPMediaProfile.getPhotoProfiles();
	private static ArrayList<AVDeviceCaps> mVideoDeviceCapsList = DMPMediaProfile.getVideoProfiles();
	
	/**
	 * Get whether the special media
	 * RemoteItemDesc object is supported
	 * 
	 * @param itemDesc
	 *            the special remote item desc set
	 * @param mediaType
	 *            service engine media type value
	 * @return true-the service engine support the media file, otherwise
	 *         false-don't support
	 */
	public static boolean IsSupported(RemoteItemDesc itemDesc, int mediaType) {
		// An item counts as supported when the matcher returns a resource. Photos and videos are
		// matched against the shared capability lists, audio without one, and any other type is
		// unsupported.
		boolean bRet = false;
		switch (mediaType) {
			case 3:
				bRet = (UPnPUtils.DMPPhotoMatchProtocol(mPhotoDeviceCapsList,
						itemDesc) != null ? true : false);
				break;
			case 1:
				bRet = (UPnPUtils.DMPAudioMatchProtocol2(itemDesc) != null ? true
						: false);
				break;
			case 2:
				bRet = (UPnPUtils.DMPVideoMatchProtocol(mVideoDeviceCapsList,
						itemDesc) != null ? true : false);
				break;
			default:
				bRet = false;
				break;
		}
		return bRet;
	}
	
	/**
	 * Get whether the special media protocol descriptor string is
	 * supported,which include the mime type and format info
	 * 
	 * @param protocoInfoStr
	 *            description for media
	 * @param mediaType
	 *            service engine media type value
	 * @return true-the service engine support the media file, otherwise
	 *         false-don't support
	 */
	public static boolean IsSupportedLinkDms(String protocoInfoStr, int mediaType) {

		// Checks only the protocol string, so no item or resource list is needed.
		boolean bRet = false;
		switch (mediaType) {
			case 3:
				bRet = UPnPUtils.isDMPPhotoMatchProtocol(protocoInfoStr);
				break;
			case 1:
				bRet = UPnPUtils.isDMPAudioMatchProtocol(protocoInfoStr);
				break;
			case 2:
				bRet = UPnPUtils.isDMPVideoMatchProtocol(protocoInfoStr);
				break;
			default:
				bRet = false;
				break;
		}
		return bRet;
	}

	/**
	 * Returns the first album-art URI. It returns an empty string rather than null when the item,
	 * its present item or the art list is missing, or the list is empty, which lets the photo case
	 * test its length.
	 */
	private static String getThumbPath(RemoteItemDesc itemDesc) {

		if (itemDesc != null && itemDesc.m_PresentItem != null && itemDesc.m_PresentItem.m_AlbumArtUriList != null)
		{
			return itemDesc.m_PresentItem.m_AlbumArtUriList.size() == 0 ? "" : itemDesc.m_PresentItem.m_AlbumArtUriList
					.get(0).m_strAlbumArtUri;
		}
		else
		{
			return "";
		}
	}
	
	/**
	 * A single resource is used directly. Otherwise the audio matcher picks one, and if none
	 * matches, the last resource is used: with three resources and no match, index 2 is chosen.
	 * The resource list must be non-null and non-empty, which from checks beforehand.
	 */
	private static String getAudioBestURL(RemoteItemDesc itemDesc) {
		String m_strUri;
		List<PresentItem_Resource> rsList = itemDesc.m_PresentItem.m_ResourceList;
		if (rsList.size() == 1) {
			m_strUri = rsList.get(0).m_strUri;
		} else {
			PresentItem_Resource res = UPnPUtils.DMPAudioMatchProtocol2(itemDesc);
			if (res != null) {
				m_strUri = res.m_strUri;
			} else {
				m_strUri = rsList.get(rsList.size() - 1).m_strUri;
			}
		}
		return m_strUri;
	}
	
	/**
	 * Same choice as for audio, but the resource is matched against the shared video capability
	 * list.
	 */
	private static String getVideoBestPath(RemoteItemDesc itemDesc) {
		String m_strUri;
		List<PresentItem_Resource> rsList = itemDesc.m_PresentItem.m_ResourceList;
		if (rsList.size() == 1) {
			m_strUri = rsList.get(0).m_strUri;
		} else {
			PresentItem_Resource res = UPnPUtils.DMPVideoMatchProtocol(mVideoDeviceCapsList, itemDesc);
			if (res != null) {
				m_strUri = res.m_strUri;
			} else {
				m_strUri = rsList.get(rsList.size() - 1).m_strUri;
			}
		}
		return m_strUri;
	}
	
	/**
	 * Same choice as for audio, but the resource is matched against the shared photo capability
	 * list.
	 */
	private static String getPhotoBestPath(RemoteItemDesc itemDesc) {
		String m_strUri;
		List<PresentItem_Resource> rsList = itemDesc.m_PresentItem.m_ResourceList;
		if (rsList.size() == 1) {
			m_strUri = rsList.get(0).m_strUri;
		} else {
			PresentItem_Resource res = UPnPUtils.DMPPhotoMatchProtocol(mPhotoDeviceCapsList, itemDesc);
			if (res != null) {
				m_strUri = res.m_strUri;
			} else {
				m_strUri = rsList.get(rsList.size() - 1).m_strUri;
			}
		}
		return m_strUri;
	}

	/**
	 * Builds a minimal info from a renderer playlist entry. Every type gets a name and a path, and
	 * music also gets duration, album and artist. A type other than 1, 2 or 3 gets a plain
	 * MediaInfoMock carrying that type.
	 */
	public static IXMediaInfo formatMediaInfo(
			SelfDMRPlaylistItem currentMediaInfo, int type) {
		MediaInfoMock info = null;
		switch(type) {
		case 3:
			PhotoInfo photoInfo = new PhotoInfo();
			photoInfo.setName(currentMediaInfo.m_strTitle);
			photoInfo.setPath(currentMediaInfo.m_strUrl);
			photoInfo.setType(3);
			info = photoInfo;
			break;
		case 1:
			MusicInfo musicInfo = new MusicInfo();
			musicInfo.setName(currentMediaInfo.m_strTitle);
			musicInfo.setPath(currentMediaInfo.m_strUrl);
			musicInfo.setType(1);
			musicInfo.setDuration(currentMediaInfo.m_lDuration);
			musicInfo.setAlbum(currentMediaInfo.m_strAlbum);
			musicInfo.setArtist(currentMediaInfo.m_strArtist);
			info = musicInfo;
			break;
		case 2:
			VideoInfo videoInfo = new VideoInfo();
			videoInfo.setName(currentMediaInfo.m_strTitle);
			videoInfo.setPath(currentMediaInfo.m_strUrl);
			videoInfo.setType(2);
			info = videoInfo;
			break;
		default:
			info = new MediaInfoMock(type);
			info.setName(currentMediaInfo.m_strTitle);
			info.setPath(currentMediaInfo.m_strUrl);
			
			break;
		}
		
		return info;
	}
	
	/**
	 * Same as the playlist version, but MediaInfoBase supplies no URL, so the path is never set.
	 */
	public static IXMediaInfo formatMediaInfo(MediaInfoBase currentMediaInfo, int type) {
		MediaInfoMock info = null;
		switch (type) {
		case 3:
			PhotoInfo photoInfo = new PhotoInfo();
			photoInfo.setName(currentMediaInfo.m_strTitle);
			photoInfo.setType(3);
			info = photoInfo;
			break;
		case 1:
			MusicInfo musicInfo = new MusicInfo();
			musicInfo.setName(currentMediaInfo.m_strTitle);
			musicInfo.setType(1);
			musicInfo.setDuration(currentMediaInfo.m_lDuration);
			musicInfo.setAlbum(currentMediaInfo.m_strAlbum);
			musicInfo.setArtist(currentMediaInfo.m_strArtist);
			info = musicInfo;
			break;
		case 2:
			VideoInfo videoInfo = new VideoInfo();
			videoInfo.setName(currentMediaInfo.m_strTitle);
			videoInfo.setType(2);
			info = videoInfo;
			break;
		default:
			info = new MediaInfoMock(type);
			info.setName(currentMediaInfo.m_strTitle);
			break;
		}
		return info;
	}
	
	/**
	 * Placeholder info named "unknown" with only its type set. The same type codes pick the class.
	 */
	public static IXMediaInfo formatMediaInfo(int type) {
		MediaInfoMock info = null;
		switch (type) {
		case 3:
			PhotoInfo photoInfo = new PhotoInfo();
			photoInfo.setName("unknown");
			photoInfo.setType(3);
			info = photoInfo;
			break;
		case 1:
			MusicInfo musicInfo = new MusicInfo();
			musicInfo.setName("unknown");
			musicInfo.setType(1);
			info = musicInfo;
			break;
		case 2:
			VideoInfo videoInfo = new VideoInfo();
			videoInfo.setName("unknown");
			videoInfo.setType(2);
			info = videoInfo;
			break;
		default:
			info = new MediaInfoMock(type);
			info.setName("unknown");
			break;
		}
		
		return info;
	}
	
	/**
	 * Maps UI type 3 to 54, 2 to 52 and 1 to 53. Any other value yields -1, so callers must check
	 * for it.
	 */
	public static int UIMediaTypeToEngineMediaType(int uiMediaType)
	{
		int selType = -1;
		switch(uiMediaType)
		{
			case 3:
			{
				selType = 54;
				break;
			}
			case 2:
			{
				selType = 52;
				break;
			}
			case 1:
			{
				selType = 53;
				break;
			}
			
			default:
				//-1 : type is invalid
				break;
		}
		return selType;
	}

}
