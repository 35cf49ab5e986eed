/*
 * Stand-in for the native UPnP/DLNA SDK's metadata code: builds the RemoteItemDesc of a local file
 * (or of a media record read through Metadatahelper), writes it as DIDL-Lite and parses DIDL-Lite
 * back into a RemoteItemDesc.
 */
package com.arcsoft.adk.atv;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

final class StandInDidl {
	private static final String[] CLASSES = {"object.item", "object.item.videoItem", "object.item.audioItem.musicTrack", "object.item.imageItem.photo"};
	private static final String[] MIME_TYPES = {"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "bmp", "image/bmp",
			"gif", "image/gif", "mp4", "video/mp4", "m4v", "video/mp4", "3gp", "video/3gpp", "mkv", "video/x-matroska",
			"avi", "video/x-msvideo", "mov", "video/quicktime", "wmv", "video/x-ms-wmv", "mpg", "video/mpeg", "mp3", "audio/mpeg",
			"m4a", "audio/mp4", "aac", "audio/aac", "wav", "audio/x-wav", "wma", "audio/x-ms-wma", "ogg", "audio/ogg", "flac", "audio/flac"};

	static String mimeType(String path) {
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		for (int i = 0; i < MIME_TYPES.length; i += 2) {
			if (MIME_TYPES[i].equals(ext)) {
				return MIME_TYPES[i + 1];
			}
		}
		String mime = URLConnection.guessContentTypeFromName(path);
		return mime == null ? "application/octet-stream" : mime;
	}

	private static int itemClass(String mime) {
		return mime.startsWith("video/") ? 1 : mime.startsWith("audio/") ? 2 : mime.startsWith("image/") ? 3 : 0;
	}

	private static UPnP.RemoteItemDesc item(String id, String parent, String title, int itemClass, String date) {
		UPnP.RemoteItemDesc item = new UPnP.RemoteItemDesc();
		item.m_strObjId = id;
		item.m_strParentId = parent;
		item.m_strTitle = title;
		item.m_lProperty = 1;
		item.m_PresentItem = new UPnP.PresentItem();
		item.m_PresentItem.m_iItemClass = itemClass;
		item.m_PresentItem.m_strDate = date;
		return item;
	}

	private static UPnP.PresentItem_Resource resource(String uri, String mime, long size) {
		UPnP.PresentItem_Resource res = new UPnP.PresentItem_Resource();
		res.m_strUri = uri;
		res.m_strProtocolInfo = "http-get:*:" + mime + ":DLNA.ORG_OP=01;DLNA.ORG_CI=0";
		res.m_lSize = size;
		return res;
	}

	/** The item of a local file, served at uri; null when there is no such file. */
	static UPnP.RemoteItemDesc fromFile(String path, String uri) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		String mime = mimeType(path);
		String name = file.getName();
		String title = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
		UPnP.RemoteItemDesc item = item(path, file.getParent(), title, itemClass(mime),
				new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(file.lastModified())));
		UPnP.PresentItem_Resource res = resource(uri, mime, file.length());
		item.m_PresentItem.m_ResourceList.add(res);
		if (item.m_PresentItem.m_iItemClass == 3) {
			MetadataImage.LocalImageInfoManager image = new MetadataImage.LocalImageInfoManager(path);
			if (image.getDimensionWidth() > 0) {
				res.m_strResolution = image.getDimensionWidth() + "x" + image.getDimensionHeight();
			}
		} else if (item.m_PresentItem.m_iItemClass != 0) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(path);
				String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				res.m_lDuration = duration == null ? 0 : Long.parseLong(duration) / 1000;
				String w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
				String h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
				res.m_strResolution = w == null || h == null ? null : w + "x" + h;
				item.m_PresentItem.m_strArtist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
				item.m_PresentItem.m_strAlbum = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
			} catch (Exception e) {
				// not a media file the platform can read: the item goes without duration
			} finally {
				try {
					retriever.release();
				} catch (Exception ignored) {
				}
			}
		}
		return item;
	}

	/** The item of a media record the app keeps for "<m|v|p>/<uuid>/<path>"; null when none. */
	static UPnP.RemoteItemDesc fromMetadata(String uriPath) {
		Metadata.MetadataInfo info;
		try {
			// looked up by name, as the native stack does through JNI
			info = (Metadata.MetadataInfo) Class.forName("com.arcsoft.hrme.utilis.LinkDataUtils")
					.getMethod("format", android.content.Context.class, String.class).invoke(null, Metadatahelper.mContext, uriPath);
		} catch (Exception e) {
			info = null;
		}
		if (info == null) {
			return null;
		}
		String mime = info.strMimeType == null ? mimeType(info.strPath) : info.strMimeType;
		UPnP.RemoteItemDesc item = item(uriPath, "0", info.strTitle, itemClass(mime), info.strDate);
		UPnP.PresentItem_Resource res = resource(info.strPath, mime, info.lSize);
		item.m_PresentItem.m_ResourceList.add(res);
		if (info instanceof MetadataAudio.AudioInfo) {
			MetadataAudio.AudioInfo audio = (MetadataAudio.AudioInfo) info;
			res.m_lDuration = audio.lDuration;
			item.m_PresentItem.m_strArtist = audio.strArtist;
			item.m_PresentItem.m_strAlbum = audio.strAlbum;
		} else if (info instanceof MetadataVideo.VideoInfo) {
			MetadataVideo.VideoInfo video = (MetadataVideo.VideoInfo) info;
			res.m_lDuration = video.lDuration;
			res.m_strResolution = video.lResolutionX > 0 ? video.lResolutionX + "x" + video.lResolutionY : null;
		} else if (info instanceof MetadataImage.ImageInfo) {
			MetadataImage.ImageInfo image = (MetadataImage.ImageInfo) info;
			res.m_strResolution = image.lResolutionX > 0 ? image.lResolutionX + "x" + image.lResolutionY : null;
		}
		return item;
	}

	static String duration(long seconds) {
		return String.format(Locale.US, "%d:%02d:%02d.000", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	private static long seconds(String duration) {
		String[] p = duration.split(":");
		long s = 0;
		for (String v : p) {
			s = s * 60 + (long) Double.parseDouble(v);
		}
		return s;
	}

	private static String esc(String s) {
		return TextUtils.htmlEncode(s);
	}

	private static void element(StringBuilder sb, String name, String value) {
		if (!TextUtils.isEmpty(value)) {
			sb.append('<').append(name).append('>').append(esc(value)).append("</").append(name).append('>');
		}
	}

	private static void attribute(StringBuilder sb, String name, String value) {
		if (!TextUtils.isEmpty(value) && !"0".equals(value)) {
			sb.append(' ').append(name).append("=\"").append(esc(value)).append('"');
		}
	}

	static String write(UPnP.RemoteItemDesc item) {
		boolean container = (item.m_lProperty & 2) != 0;
		String tag = container ? "container" : "item";
		StringBuilder sb = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
				+ " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"><" + tag);
		attribute(sb, "id", item.m_strObjId);
		attribute(sb, "parentID", item.m_strParentId);
		if (container) {
			attribute(sb, "childCount", String.valueOf(item.m_lChildCount));
			attribute(sb, "searchable", (item.m_lProperty & 4) != 0 ? "1" : null);
		}
		sb.append(" restricted=\"1\">");
		element(sb, "dc:title", item.m_strTitle);
		UPnP.PresentItem p = item.m_PresentItem;
		if (p != null) {
			element(sb, "dc:creator", p.m_strCreator);
			element(sb, "dc:date", p.m_strDate);
			element(sb, "upnp:artist", p.m_strArtist);
			element(sb, "upnp:album", p.m_strAlbum);
			element(sb, "upnp:genre", p.m_strGenre);
		}
		element(sb, "upnp:class", container ? "object.container" : CLASSES[p == null || p.m_iItemClass > 3 ? 0 : p.m_iItemClass]);
		if (p != null) {
			for (UPnP.PresentItem_AlbumArtUri art : p.m_AlbumArtUriList) {
				element(sb, "upnp:albumArtURI", art.m_strAlbumArtUri);
			}
			for (UPnP.PresentItem_Resource res : p.m_ResourceList) {
				sb.append("<res");
				attribute(sb, "protocolInfo", res.m_strProtocolInfo);
				attribute(sb, "protection", res.m_strProtection);
				attribute(sb, "size", String.valueOf(res.m_lSize));
				attribute(sb, "duration", res.m_lDuration > 0 ? duration(res.m_lDuration) : null);
				attribute(sb, "resolution", res.m_strResolution);
				attribute(sb, "bitrate", String.valueOf(res.m_lBitrate));
				attribute(sb, "bitsPerSample", String.valueOf(res.m_lBitsPerSample));
				attribute(sb, "sampleFrequency", String.valueOf(res.m_lSampleFrequency));
				attribute(sb, "nrAudioChannels", String.valueOf(res.m_lNbAudioChannels));
				attribute(sb, "colorDepth", String.valueOf(res.m_lColorDepth));
				sb.append('>').append(res.m_strUri == null ? "" : esc(res.m_strUri)).append("</res>");
			}
		}
		return sb.append("</").append(tag).append("></DIDL-Lite>").toString();
	}

	private static long number(Element e, String name) {
		String v = e.getAttribute(name);
		try {
			return v.isEmpty() ? 0 : name.equals("duration") ? seconds(v) : Long.parseLong(v);
		} catch (NumberFormatException ex) {
			return 0;
		}
	}

	/** The first item or container of a DIDL-Lite document; null when there is none. */
	static UPnP.RemoteItemDesc read(String didl) {
		if (TextUtils.isEmpty(didl)) {
			return null;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(didl.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && ("item".equals(n.getLocalName()) || "container".equals(n.getLocalName()))) {
					return read((Element) n);
				}
			}
		} catch (Exception e) {
			// not DIDL-Lite
		}
		return null;
	}

	private static UPnP.RemoteItemDesc read(Element e) {
		boolean container = "container".equals(e.getLocalName());
		UPnP.RemoteItemDesc item = item(e.getAttribute("id"), e.getAttribute("parentID"), null, 0, null);
		item.m_lProperty = container ? 2 | ("1".equals(e.getAttribute("searchable")) ? 4 : 0) : 1;
		item.m_lChildCount = number(e, "childCount");
		UPnP.PresentItem p = item.m_PresentItem;
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) {
				continue;
			}
			Element c = (Element) n;
			String name = c.getLocalName();
			String text = c.getTextContent().trim();
			if (name.equals("title")) {
				item.m_strTitle = text;
			} else if (name.equals("creator")) {
				p.m_strCreator = text;
			} else if (name.equals("date")) {
				p.m_strDate = text;
			} else if (name.equals("artist")) {
				p.m_strArtist = text;
			} else if (name.equals("album")) {
				p.m_strAlbum = text;
			} else if (name.equals("genre")) {
				p.m_strGenre = text;
			} else if (name.equals("class")) {
				p.m_iItemClass = text.startsWith(CLASSES[1]) ? 1 : text.startsWith("object.item.audioItem") ? 2 : text.startsWith("object.item.imageItem") ? 3 : 0;
			} else if (name.equals("albumArtURI")) {
				p.m_AlbumArtUriList.add(new UPnP.PresentItem_AlbumArtUri(text));
			} else if (name.equals("res")) {
				UPnP.PresentItem_Resource res = resource(text, "", number(c, "size"));
				res.m_strProtocolInfo = c.getAttribute("protocolInfo");
				res.m_strProtection = c.getAttribute("protection");
				res.m_strResolution = c.getAttribute("resolution");
				res.m_lDuration = number(c, "duration");
				res.m_lBitrate = number(c, "bitrate");
				res.m_lBitsPerSample = number(c, "bitsPerSample");
				res.m_lSampleFrequency = number(c, "sampleFrequency");
				res.m_lNbAudioChannels = number(c, "nrAudioChannels");
				res.m_lColorDepth = number(c, "colorDepth");
				p.m_ResourceList.add(res);
			}
		}
		return item;
	}
}
