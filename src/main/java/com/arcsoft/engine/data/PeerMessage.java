/*
 * Defines the command codes, state and type constants and fixed-size binary records that peer
 * messages are built from. Records implement IDataMethod: getBytes writes fields into a
 * zero-filled array of the record's fixSize, and parse reads them back from the same fixed
 * offsets, with integers in 4- or 8-byte slots through ByteUtils and strings as UTF-8 in fixed
 * slots. Records nest: PeerDevInfo sits inside PeerFileInfo and PeerMVPInfo_IN, PeerFileInfo
 * inside PeerMVPInfo and PeerDownInfo, PeerDownInfo and TcTransOut inside StreamInfo, and
 * PeerMVPInfo inside ShareRootInfo. Each outer fixSize adds the inner one, so a change to an inner
 * layout shifts every outer offset. A device sort and album and song holders that cache small and
 * big bitmaps sit alongside.
 */
package com.arcsoft.engine.data;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.arcsoft.engine.Setting;
import com.arcsoft.util.ByteUtils;
import com.arcsoft.util.CommonUtils;
import com.arcsoft.util.UtilException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Nested types declared without static (FullPath, ArtistInfo, AlbumInfo, SingleLongData,
 * ShareRootInfo and several constant holders) are inner classes, so creating one needs a
 * PeerMessage instance, as in msg.new AlbumInfo(). Their static final int constants can still be
 * read through the class name alone.
 */
public class PeerMessage {
	
	public static final int MAXDATASEND = 65536;
	/**
	 * PeerDevInfo gives the id and the name a slot one byte longer than these limits, 41 bytes
	 * each.
	 */
	public static final int MAX_DEVICE_ID = 40;
	public static final int MAX_DEVICE_NAME = 40;
	public static final int MAX_MAC_ADDR = 12;
	public static final int MAX_PATH = 260;
	/**
	 * Width of the fileName slot in PeerFileInfo, placed right after the 1041-byte fullPath slot.
	 */
	public static final int MAX_DISPLAY_NAME = 260;
	public static final int MAX_ARTIST_PATH = 100;
	public static final int MAX_ALBUM_PATH = 100;
	/**
	 * Only bit 31 is set, so as a Java int this equals Integer.MIN_VALUE (-2147483648), and OR-ing
	 * it into any non-negative int gives a negative result.
	 */
	public static final int UPLOAD_APP_ID_FLAG = 0x80000000;
	
	//按设备状态从大到小排序设备列表
	public static void DeviceSort(ArrayList<PeerDevInfo> list ){
		// The comparator calls compareTo with the second status first, which reverses the natural
		// order. Collections.sort is a stable sort, so devices with equal status keep their
		// current relative order. Example: statuses 0x0001, 0x0010, 0x0000, 0x0001 sort to 0x0010,
		// 0x0001, 0x0001, 0x0000. A null list or a null element throws NullPointerException.
		Collections.sort(list, new Comparator<PeerDevInfo>(){
			public int compare(PeerDevInfo object1, PeerDevInfo object2) {
				Integer Int1 = new Integer(object1.devStatus);
				Integer Int2 = new Integer(object2.devStatus);
				return Int2.compareTo(Int1);
			}
		});
	}
	
	//enum EuCommand 
	public static class UserCmd
	{
		public static final int CMD_Login = 0x201;			// 登录
		public static final int CMD_Forgotpwd = 0x202;		// 忘记密码
		public static final int CMD_Register = 0x203;		// 注册用户
		public static final int CMD_CodeVerify = 0x204;		// 验证码验证
		public static final int CMD_ChangePwd = 0x205;		// 修改用户密码
		public static final int CMD_GetDeviceList = 0x206;	// 获取设备列表
		
		//! 错误返回
		public static final int CMD_Err_Rec = 0x7900;
		public static final int CMD_NoRight_Rec = 0x7901;
		
		/**
		 * From here on, each request code in the 0x5xx or 0x6xx range is declared next to a _Rec
		 * code in the 0x80xx range. The pairs follow no fixed offset: 0x503 pairs with 0x8087,
		 * 0x504 with 0x8086 and 0x600 with 0x8085, so a reply code cannot be computed from its
		 * request code.
		 */
		public static final int CMD_LoginP2P = 0x503;
		public static final int CMD_LoginP2P_Rec = 0x8087;
		//! 获得文件列表
		public static final int CMD_GetFileList = 0x504;
		public static final int CMD_GetFileList_Rec = 0x8086;
		//! 下载文件
		public static final int CMD_DownloadFile = 0x600;
		public static final int CMD_DownloadFile_Rec = 0x8085;
		
		//! 上传文件
		public static final int	CMD_UploadFile  = 0x602;
		public static final int	CMD_UploadFile_Rec = 0x8088;
		
		public static final int	CMD_TranscodeFile = 0x601;
		public static final int	CMD_Transcode_Rec = 0x8090;
		
		public static final int	CMD_GetMvpFileList = 0x505;
		public static final int	CMD_GetMvpFileList_Rec = 0x808d;
		
		public static final int	CMD_GetMvpFileThumbnail = 0x506;
		public static final int	CMD_GetMvpFileThumbnail_Rec = 0x808e;
		
		public static final int	CMD_GetRootShare = 0x510;
		public static final int	CMD_GetRootShare_Rec = 0x808c;
		
		/**
		 * These three codes have no _Rec code declared beside them.
		 */
		public static final int CMD_GetDms = 0x604;
		public static final int CMD_DmsStateChange = 0x605;
		public static final int CMD_SendDmsList = 0x606;
	};
	
	/* 设备类型  */										
	public static class EnDevType
	{
		public static final int euDP_Unknown 		= 0;	
		public static final int euDP_Windows 		= 1;		
		public static final int euDP_AndroidPhone 	= 2;	
		public static final int euDP_Linux 			= 3;   	
	}
	
	/* 设备状态  */										
	public static class DevState
	{
		public static final int enOnline 		= 0x0001;
		/**
		 * enOffline and enBlocking share the value 0, so a status of 0 reads as either one, and a
		 * switch cannot carry both as case labels.
		 */
		public static final int enOffline 		= 0x0000;
		public static final int enBlocking 		= 0x0000;
		public static final int enNoshare_off 	= 0x0002;
		public static final int enNoshare_on 	= 0x0003;
		/**
		 * This is the largest status value, so DeviceSort orders devices as 0x0010 first, then
		 * 0x0003, 0x0002, 0x0001 and finally 0.
		 */
		public static final int enSharing 	    = 0x0010;
	}
		
	
	/* 登陆区域  */										
	public class EuLoginRegion
	{
		public static final int euLR_Null 		= 0x0000;
		/**
		 * Each value sets a single bit at or above bit 16. This keeps them apart from the euDM_
		 * values, which use bits 8 and 9.
		 */
		public static final int euLR_NASDev 	= 0x10000;		
		public static final int euLR_NASUser   	= 0x20000;	
	}
	
	/* 设备厂商  */										
	public class EuDeviceManufacturer
	{
		public static final int euDM_Common 	= 0x0000;
		public static final int euDM_Toshiba 	= 0x0100;
		public static final int euDM_Dell      	= 0x0200;
	}
	
	/* 设备位置  */										
	public class DevLocation
	{

		public static final int DEV_NORMAL_LAN = 0;
		public static final int DEV_NORMAL_WAN = 1;
		public static final int DEV_DMS_LAN = 2;
		public static final int DEV_DMS_WAN = 3;
		
		public static final int DEV_ANDROID_LAN = 100;
		public static final int DEV_ANDROID_WAN = 101;
		
		/**
		 * PeerDevInfo.devLocation starts at this value until a constructor or parse sets it.
		 */
		public static final int DEV_INVALID = -1;
		
	}
	
	/* 注册状态  */										
	public class RegState
	{

		public static final int enOK = 0;
		public static final int enPending = 1;
		public static final int enActice = 2;
		public static final int euRegCancel = 3;						
		public static final int euRegOtherErr = 4;
		
	}
	
	/* 用户验证码接口返回信息  */		
	public class AuthState
	{
		public static final int enOK = 0;
		public static final int enEmailErr = 1;
		public static final int enAuthCodeErr = 2;
		public static final int enActiveErr = 3;
		
	}
	
	/* 登陆错误类型  */	
	public class loginState
	{
		public static final int enOK = 0;
		public static final int enPwdErr = 1;
		public static final int enEmilErr = 2;
		/**
		 * Several holders reuse the same names with different values: enPending is 1 in RegState,
		 * 3 here and 2 in forgotpwdState. A result code must therefore be compared against the
		 * holder that belongs to its command.
		 */
		public static final int enPending = 3;
		public static final int enRegisterOut = 4;//注册过期
		public static final int enFirstLogin = 5;
		
	}

	public class forgotpwdState
	{
		public static final int enOK = 0;
		public static final int enEmilErr = 1;
		public static final int enPending = 2;
		public static final int enRegisterOut = 3;
		public static final int enAuthCodeErr = 4;
		
	}

	
	/* 修改密码错误类型  */	
	public class editpwdState
	{
		public static final int enOK = 0;
		public static final int enOldPwdErr = 1;
		public static final int enUserIdErr = 2;
	
	}

	public class FullPath implements IDataMethod
	{
		/**
		 * The layout is a 4-byte size at offset 0, then a 1041-byte UTF-8 path at offset 4, for
		 * 1045 bytes in total.
		 */
		public static final int fixSize = 4 + 1041;//1045
		
		public int size = fixSize;
		public String fullPath;

		public String getFullPath() {
			return fullPath;
		}
		
		public void setFullPath(String strPath) throws UnsupportedEncodingException {
			this.fullPath = strPath;
		}

		/**
		 * fullPath must be non-null. Its UTF-8 form must fit in 1041 bytes, or arraycopy throws
		 * IndexOutOfBoundsException; bytes after a shorter path stay zero.
		 */
		public byte[] getBytes() throws UtilException, UnsupportedEncodingException {
			byte[] bytes = new byte[FullPath.fixSize];
			System.arraycopy(ByteUtils.integerToFourBytes(this.size), 0, bytes, 0, 4);
			System.arraycopy(this.fullPath.getBytes("UTF-8"), 0, bytes, 4,this.fullPath.getBytes("UTF-8").length);
			return bytes;
		}
		
		
	
		/**
		 * data must hold at least 1045 bytes. A single 1041-byte buffer is used first for the
		 * 4-byte size and then for the whole path slot.
		 */
		public void parse(byte[] data) throws MessageException, UtilException {
			byte[] tmp=new byte[FullPath.fixSize-4];
			System.arraycopy(data, 0, tmp, 0, 4);
			this.size = (int)ByteUtils.fourBytesToLong(tmp);
			System.arraycopy(data, 4, tmp, 0, FullPath.fixSize-4);
			this.fullPath =ByteUtils.byteArrayToString(tmp);
		}
		
	}
	
	/**
	 * Plain holder grouping AlbumInfo entries under an artist name; it has no wire layout.
	 */
	public class ArtistInfo
	{

		public String artistName;									// 歌手名称		
		public ArrayList<AlbumInfo> albumList = new ArrayList<AlbumInfo>();  // 专辑信息
	}
	
	public class AlbumInfo
	{
		public BitmapDrawable bitmapDrawalbe = null;
		private Bitmap bitmap = null;	
		private Bitmap bigBitmap = null;	
		public String albumName;									// 专辑名称
		public ArrayList<PeerMVPInfo> songList = new ArrayList<PeerMVPInfo>();       // 所有歌曲列表
		
		/**
		 * 获得小图标
		 */
		public Bitmap getBitmap(){
			return getBitmap(false);
		}
		
		/**
		 * @param bBig 真取大图标，否则是小图标
		 */
		public Bitmap getBitmap(boolean bBig)
		{
			// If the big bitmap is requested but not set, this falls back to the small one. So
			// getBitmap(true) can return the small bitmap, or null when neither is set.
			if(bBig && bigBitmap != null)
				return bigBitmap;
			return bitmap;
		}
		
		/**
		 * A null argument is ignored, so setBitmap can never clear a slot; only recycleBitmap sets
		 * the fields back to null.
		 */
		public void setBitmap(Bitmap bitmapin , boolean bBig)
		{
			if(bitmapin != null){
				if(bBig)
					bigBitmap =bitmapin;
				else
					bitmap = bitmapin;
			}
		}
		
		public void recycleBitmap()
		{
			recycleBitmap(false);
		}
		
		/**
		 * 释放Bitmap内存，只有大图标会被回收
		 * @param bBig true=大图标   false=小图标
		 */
		public void recycleBitmap(boolean bBig)
		{
			// The lock is this album object. The chosen field is cleared in both cases, but only
			// the big bitmap has Bitmap.recycle() called. The small one is only unlinked, so a
			// view still holding it can keep drawing it, while a recycled big bitmap must not be
			// drawn by anyone afterwards.
			synchronized (this){
				Bitmap bmp = bitmap;
				if(bBig)
					bmp = bigBitmap;
				if(bmp != null){
					if(bBig)
						bigBitmap = null;
					else
						bitmap = null;
					if(bBig)
						bmp.recycle();
				}
			}
		}
	}
	
	public static class PeerMVPInfo implements IDataMethod
	{
		/**
		 * The fields end at offset 1641 (4 + 1415 + 101 + 101 + 5 × 4). getBytes leaves bytes 1641
		 * to 2160 zero, and parse never reads them.
		 */
		public static final int fixSize = 2161;

		public int size = fixSize;
		
		/**
		 * Created in the constructor and filled in place by parse, so this reference stays the
		 * same object across parses.
		 */
		public  PeerFileInfo peerFileInfo;
		
		public String artist;												// 歌手
		public String album;												// 专辑
		public int nDuration;												// 长度
		public int nCreateTime;											//
		public int mvpType;                                            // 媒体类型 : enMvpType
		
		public int width;												// 图片的宽度
		public int height;												// 图片的高度
	
		
		private Bitmap bitmap = null;
		private Bitmap bigBitmap = null;
		/**
		 * Used only for music entries with a known album. It lets songs take their cover from the
		 * album instead of their own bitmaps.
		 */
		public AlbumInfo albumInfo = null;
		public PeerMVPInfo parentFolder = null;
		public boolean bClearFlag = false;
		/**
		 * 保存文件的下载信息
		 */
		public TransFileInfo downloadedInfo = null;		
		
		/**
		 * 获得大图标
		 * @return
		 */
		public Bitmap getBigBitmap(){
			// The album's big bitmap wins only when all four conditions hold: the entry is music,
			// albumInfo is set, album is not STR_UNKNOW, and the album has a big bitmap. Otherwise
			// this entry's own big bitmap is returned, which may be null. Because parse turns an
			// empty album into STR_UNKNOW, untitled songs always use their own art.
			if(mvpType == enMvpType.enMusic && albumInfo != null && !Setting.STR_UNKNOW.equals(this.album) && albumInfo.bigBitmap != null)
				return albumInfo.bigBitmap;
			return bigBitmap;
		}
		
		/**
		 * 获得小图标
		 * @return
		 */
		public Bitmap getBitmap(){
			return getBitmap(false);
		}
		/**
		 * @param bBig true=大图标  false=小图标
		 * @return
		 */
		public Bitmap getBitmap(boolean bBig)
		{
			// Fallback order for a big request: album big, then own big (both via getBigBitmap),
			// then album small for qualifying music, then own small. A small request skips the
			// first two steps.
			if(bBig && getBigBitmap() != null)
				return getBigBitmap();
			if(mvpType == enMvpType.enMusic && albumInfo != null && !Setting.STR_UNKNOW.equals(this.album) && albumInfo.getBitmap(false) != null)
				return albumInfo.getBitmap(false);
			return bitmap;
		}
		/**
		 * 设置大小图标
		 * @param bitmapin
		 * @param bBig
		 */
		public void setBitmap(Bitmap bitmapin , boolean bBig)
		{
			// Stores only into this entry's own fields, never into albumInfo, and ignores null.
			if(bitmapin != null){
				if(bBig)
					bigBitmap =bitmapin;
				else
					bitmap = bitmapin;
			}
		}
		public void recycleBitmap()
		{
			recycleBitmap(false);
		}
		
		public void recycleBitmap(boolean bBig)
		{
			// The album's bitmap of the same size is released inside the same lock. So
			// recycleBitmap(true) also recycles the album's big bitmap, and any other entry
			// pointing to the same AlbumInfo loses that cover as well.
			synchronized (this){
				Bitmap bmp = bitmap;
				if(bBig)
					bmp = bigBitmap;
				if(bmp != null){
					if(bBig)
						bigBitmap = null;
					else
						bitmap = null;
					if(bBig)
						bmp.recycle();
				}
				if(albumInfo != null)
					albumInfo.recycleBitmap(bBig);
			}
		}
		
		public PeerMVPInfo()
		{
			
			size = fixSize;
			peerFileInfo = new PeerFileInfo();
			
		}
		
		/**
		 * artist and album must be non-null. Offsets: size 0, peerFileInfo 4, artist 1419, album
		 * 1520, nDuration 1621, nCreateTime 1625, mvpType 1629, width 1633, height 1637. UTF-8 is
		 * always available in Java, so the catch below is not expected to run.
		 */
		public byte[] getBytes() throws UtilException {
			byte[] bytes = new byte[PeerMVPInfo.fixSize];
			try{
				
				System.arraycopy(ByteUtils.integerToFourBytes(this.size), 0,bytes, 0, 4);
				System.arraycopy(this.peerFileInfo.getBytes(),0,bytes,4,PeerFileInfo.fixSize);
				//歌手名转化为UTF-8存储
				System.arraycopy(this.artist.getBytes("UTF-8"), 0, bytes, 
						4+PeerFileInfo.fixSize, this.artist.getBytes("UTF-8").length);
				//专辑名转化为UTF-8存储
				System.arraycopy(this.album.getBytes("UTF-8"), 0, bytes, 
						4+PeerFileInfo.fixSize+101, this.album.getBytes("UTF-8").length);
				
				System.arraycopy(ByteUtils.integerToFourBytes(this.nDuration), 0, bytes, 
						4+PeerFileInfo.fixSize+101+101, 4);
				System.arraycopy(ByteUtils.integerToFourBytes(this.nCreateTime), 0, bytes, 
						4+PeerFileInfo.fixSize+101+101+4, 4);
				System.arraycopy(ByteUtils.integerToFourBytes(this.mvpType), 0, bytes, 
						4+PeerFileInfo.fixSize+101+101+4+4, 4);
				
				System.arraycopy(ByteUtils.integerToFourBytes(this.width), 0, bytes, 
						4+PeerFileInfo.fixSize+101+101+4+4+4, 4);
				System.arraycopy(ByteUtils.integerToFourBytes(this.height), 0, bytes, 
						4+PeerFileInfo.fixSize+101+101+4+4+4+4, 4);
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return bytes;
		}

		/**
		 * data must hold at least 1641 bytes. The 1415-byte tmp buffer is big enough for the
		 * nested PeerFileInfo block, so one buffer serves every field.
		 */
		public void parse(byte[] data) throws MessageException, UtilException {
			byte[] tmp = new byte[PeerFileInfo.fixSize];
			System.arraycopy(data, 0, tmp, 0, 4);
			this.size = (int)ByteUtils.fourBytesToLong(tmp);
			System.arraycopy(data, 4, tmp, 0, PeerFileInfo.fixSize);
			this.peerFileInfo.parse(tmp);
			
			System.arraycopy(data,4+PeerFileInfo.fixSize, tmp, 0, 101);
			this.artist = ByteUtils.byteArrayToString(tmp);
				
			System.arraycopy(data,4+PeerFileInfo.fixSize+101, tmp, 0, 101);
			this.album  = ByteUtils.byteArrayToString(tmp);
			
			System.arraycopy(data,4+PeerFileInfo.fixSize+101+101, tmp, 0, 4);
			this.nDuration   = (int)ByteUtils.fourBytesToLong(tmp);
			System.arraycopy(data,4+PeerFileInfo.fixSize+101+101+4, tmp, 0, 4);
			this.nCreateTime = (int)ByteUtils.fourBytesToLong(tmp);
			System.arraycopy(data,4+PeerFileInfo.fixSize+101+101+4+4, tmp, 0, 4);				
			this.mvpType      = (int)ByteUtils.fourBytesToLong(tmp);
			
			System.arraycopy(data,4+PeerFileInfo.fixSize+101+101+4+4+4, tmp, 0, 4);
			this.width        = (int)ByteUtils.fourBytesToLong(tmp);
			System.arraycopy(data,4+PeerFileInfo.fixSize+101+101+4+4+4+4, tmp, 0, 4);
			this.height       = (int)ByteUtils.fourBytesToLong(tmp);
		
			// A missing creation time falls back to the file's edit time; the int cast keeps only
			// the low 32 bits of the long.
			if(this.nCreateTime==0){
				this.nCreateTime = (int)this.peerFileInfo.editTime;
			}
			
			// Empty names become STR_UNKNOW. getBitmap and getBigBitmap compare against STR_UNKNOW
			// to skip album art, so this keeps that check working.
			if (this.artist == null || this.artist.equals("")) {
				this.artist = Setting.STR_UNKNOW;
			}
	
			if (album == null || album.equals("")) {
				album = Setting.STR_UNKNOW;
			}
		}
	}
	

	public static class PeerMVPInfo_IN implements IDataMethod
	{
		/**
		 * 98 = 4 (size) + 4 (mvpType) + 90 (PeerDevInfo), with the device block at offset 8.
		 */
		public static final int fixSize = 4 + 4 + PeerDevInfo.fixSize;//98
		
		public int size = fixSize;
		
		public int mvpType;                                            // 媒体类型 : enMvpType
		public PeerDevInfo devInfo;							//设备信息
		
		
		
	
		public PeerMVPInfo_IN()
		{
			
			this.size = fixSize;
			this.devInfo = new PeerDevInfo();
		}
		
		public byte[] getBytes() throws UtilException, UnsupportedEncodingException {
			byte[] bytes = new byte[PeerMVPInfo_IN.fixSize];
			
			System.arraycopy(ByteUtils.integerToFourBytes(this.size), 0, bytes,
					0, 4);

			System.arraycopy(ByteUtils.integerToFourBytes(this.mvpType), 0, bytes,
					4, 4);
			
			System.arraycopy(this.devInfo.getBytes(), 0, bytes,
					8, PeerDevInfo.fixSize);

			return bytes;
		}

		/**
		 * data needs at least 98 bytes. tmp is sized to the 90-byte device block, so the same
		 * buffer also serves the two 4-byte fields.
		 */
		public void parse(byte[] data) throws MessageException, UtilException {
			int size = PeerDevInfo.fixSize;
			byte[] tmp = new byte[size];

			System.arraycopy(data, 0, tmp, 0, 4);
			this.size = (int) ByteUtils.fourBytesToLong(tmp);
			
			System.arraycopy(data, 4, tmp, 0, 4);
			this.mvpType = (int) ByteUtils.fourBytesToLong(tmp);
			
			System.arraycopy(data, 8, tmp, 0, size);
			this.devInfo.parse(tmp);
		}
	}
	
	public static class PeerDownInfo implements IDataMethod
	{
		/**
		 * The written fields end at 2460 (4 + 1415 + 1041). The last 12 bytes stay zero in
		 * getBytes and are skipped by parse; reserved is neither written nor read.
		 */
		public static final int fixSize = 2472;

		public int size = fixSize;
		public PeerFileInfo peerFileInfo;
		public String localPath="";
		public int[] reserved;
		
		
		public PeerDownInfo ()
		{
			this.peerFileInfo = new PeerFileInfo();
		}
		
		/**
		 * Keeps the given PeerFileInfo reference as is. localPath must be non-null before getBytes
		 * is called.
		 */
		public PeerDownInfo(PeerFileInfo peerFileInfo,String localPath)
		{
			this.peerFileInfo = peerFileInfo;
			this.localPath=localPath;
		}
			
		
		/**
		 * Offsets: size at 0, peerFileInfo at 4, and localPath as UTF-8 at 1419, with room for up
		 * to 1041 bytes.
		 */
		public byte[] getBytes() throws UtilException, UnsupportedEncodingException {
			byte[] bytes = new byte[PeerDownInfo.fixSize];
			
			System.arraycopy(ByteUtils.integerToFourBytes(this.size), 0, bytes,
					0, 4);

			System.arraycopy(this.peerFileInfo.getBytes(), 0, bytes,
					4, PeerFileInfo.fixSize);

			System.arraycopy(this.localPath.getBytes("UTF-8"), 0, bytes,4 + PeerFileInfo.fixSize , this.localPath.getBytes("UTF-8").length);
			return bytes;
		}

		public void parse(byte[] data) throws MessageException, UtilException {
			int size = PeerFileInfo.fixSize;
			byte[] tmp = new byte[size];

			System.arraycopy(data, 0, tmp, 0, 4);
			this.size = (int) ByteUtils.fourBytesToLong(tmp);
			
			System.arraycopy(data, 4, tmp, 0, size);
			this.peerFileInfo.parse(tmp);
			
			
			// A fresh zero-filled buffer exactly the size of the path slot is used, rather than
			// reusing the 1415-byte one.
			tmp = new byte[1041];
			System.arraycopy(data, 4 + PeerFileInfo.fixSize, tmp, 0, 1041);
			this.localPath = ByteUtils.byteArrayToString(tmp);
		}
	}
	
	public static class PeerFileInfo implements IDataMethod, Cloneable
	{
		/**
		 * 1415 = 4 + 90 + 1041 + 260 + 4 + 8 + 8. Offsets: devInfo 4, fullPath 94, fileName 1135,
		 * bFile 1395, editTime 1399, llSize 1407.
		 */
		public static final int fixSize = 4 + PeerDevInfo.fixSize + 1041 + MAX_DISPLAY_NAME + 4 + 8 + 8;//1415;

		public int size = fixSize;
		public PeerDevInfo devInfo;
		
		public String fullPath;
		public String fileName;
		/**
		 * isDir tests only for 0, so any non-zero value counts as a file.
		 */
		public int bFile;			// 是否为文件,1是文件,0是目录
		public long    editTime;	// 修改时间
		public long    llSize;	// 文件大小
		
		/**
		 * reqThumbSize and bitmapDecodeSize are not part of the byte layout.
		 */
		public int reqThumbSize;
		public int bitmapDecodeSize;
		
		public PeerFileInfo()
		{
			this.devInfo = new PeerDevInfo();
		}
		
		public boolean isDir(){
			return bFile==0;
		}
		
		/**
		 * fullPath and devInfo.devId must be non-null. A null fileName leaves its 260-byte slot
		 * zero.
		 */
		public byte[] getBytes() throws UtilException, UnsupportedEncodingException {
			byte[] bytes = new byte[PeerFileInfo.fixSize];
			
			System.arraycopy(ByteUtils.integerToFourBytes(this.size), 0, bytes,
					0, 4);

			System.arraycopy(this.devInfo.getBytes(), 0, bytes,
					4, PeerDevInfo.fixSize);

			System.arraycopy(this.fullPath.getBytes("UTF-8"), 0, bytes,
					4 + PeerDevInfo.fixSize, this.fullPath.getBytes("UTF-8").length);
			
			if(this.fileName != null)
			{
				System.arraycopy(this.fileName.getBytes("UTF-8"), 0, bytes,
						4 + PeerDevInfo.fixSize + 1041, this.fileName.getBytes("UTF-8").length);
			}
			
			System.arraycopy(ByteUtils.integerToFourBytes(this.bFile), 0, bytes,
					4 + PeerDevInfo.fixSize + 1041 + MAX_DISPLAY_NAME, 4);
			
			System.arraycopy(ByteUtils.integerToEightBytes(this.editTime), 0, bytes,
					4 + PeerDevInfo.fixSize + 1041 + MAX_DISPLAY_NAME +4, 8);
			
			System.arraycopy(ByteUtils.integerToEightBytes(this.llSize), 0, bytes,
					4 + PeerDevInfo.fixSize + 1041 + MAX_DISPLAY_NAME + 4 + 8, 8);
			
			return bytes;
		}

		/**
		 * tmp holds 1041 bytes, the largest slot, so one buffer covers the size, device, path,
		 * name and numeric fields in turn.
		 */
		public void parse(byte[] data) throws MessageException, UtilException {
			int size = PeerDevInfo.fixSize;
			byte[] tmp = new byte[1041];

			System.arraycopy(data, 0, tmp, 0, 4);
			this.size = (int) ByteUtils.fourBytesToLong(tmp);
			
			System.arraycopy(data, 4, tmp, 0, size);
			this.devInfo.parse(tmp);
			
			System.arraycopy(data, 4 + PeerDevInfo.fixSize, tmp, 0, 1041);
			this.fullPath = ByteUtils.byteArrayToString(tmp);
			
			System.arraycopy(data, 4 + PeerDevInfo.fixSize + 1041, tmp, 0, MAX_DISPLAY_NAME);
			this.fileName = ByteUtils.byteArrayToString(tmp);

			System.arraycopy(data, 4 + PeerDevInfo.fixSize + 1041 + MAX_DISPLAY_NAME, tmp, 0, 4);
			this.bFile= (int)ByteUtils.fourBytesToLong(tmp);
			
			System.arraycopy(data, 4 + PeerDevInfo.fixSize + 1041 + MAX_DISPLAY_NAME + 4, tmp, 0, 8);
			this.editTime= ByteUtils.eightBytesToLong(tmp);
			
			System.arraycopy(data, 4 + PeerDevInfo.fixSize + 1041 + MAX_DISPLAY_NAME + 4 + 8, tmp, 0, 8);
			this.llSize= ByteUtils.eightBytesToLong(tmp);
		}
		
		/**
		 * Object.clone is shallow, so the copy shares the same PeerDevInfo instance, and changing
		 * its devId affects both.
		 */
		public Object clone() throws CloneNotSupportedException {
			return (PeerFileInfo)super.clone();
		}
		
		/**
		 * Only bFile, editTime, llSize and fullPath are copied. fileName and devInfo keep their
		 * current values.
		 */
		public void copyPath(PeerFileInfo peerFile)
		{
			this.bFile = peerFile.bFile;
			this.editTime = peerFile.editTime;
			this.llSize = peerFile.llSize;
			this.fullPath = peerFile.fullPath;
		}

		/**
		 * The name is derived from fullPath only while fileName is null. After that it stays
		 * cached, even if setFullPath or copyPath later changes the path.
		 */
		public String getFileName()
		{
			if(this.fileName == null)
				this.fileName = CommonUtils.getFileName(this.fullPath);
			return this.fileName;
		}
		
		/**
		 * Directories keep their full name even when the hide-extensions setting is on.
		 */
		public String getDisplayFileName()
		{
			String strName = getFileName();
			if(Setting.appSettings.Get_Setting_HideFileExtensions() && !isDir())
				strName = CommonUtils.removeExtOfFileName(strName);
			return strName;
		}

		public String getFullPath() {
			return fullPath;
		}
		
		public void setFullPath(String strPath) {
			this.fullPath = strPath;
		}
	}
	
	public static class ReadParam implements IDataMethod
	{
		/**
		 * 20 bytes: size at 0, lOffset at 4 and readSize at 12. pData is not part of the layout.
		 */
		public static final int fixSize = 4 + 8 + 8;//

		public int size = fixSize;
		public long lOffset;
		public long readSize;
		public byte[] pData;
		
		public byte[] getBytes() throws UtilException{
			byte[] bytes = new byte[ReadParam.fixSize];

			System.arraycopy(ByteUtils.integerToFourBytes(this.size), 0, bytes,
					0, 4);

			System.arraycopy(ByteUtils.integerToEightBytes(this.lOffset), 0, bytes,
					4, 8);
			
			System.arraycopy(ByteUtils.integerToEightBytes(this.readSize), 0, bytes,
					4+8, 8);
			
			return bytes;
		}
		
		public void parse(byte[] data) throws MessageException, UtilException {
			byte[] tmp = new byte[8];
			
			System.arraycopy(data, 0, tmp, 0, 4);
			this.size = (int)ByteUtils.fourBytesToLong(tmp);
			
			System.arraycopy(data, 4, tmp, 0, 8);
			this.lOffset = ByteUtils.eightBytesToLong(tmp);
			
			System.arraycopy(data, 4+8, tmp, 0, 8);
			this.readSize = (int)ByteUtils.eightBytesToLong(tmp);
		}
	}
	
	public class SingleLongData implements IDataMethod
	{
		/**
		 * 12 bytes: a 4-byte size at offset 0 and the 8-byte llRt at offset 4.
		 */
		public static final int fixSize = 4 + 8;//

		public int size = fixSize;
		public long llRt = 0;
		
		public byte[] getBytes() throws UtilException{
			byte[] bytes = new byte[SingleLongData.fixSize];

			System.arraycopy(ByteUtils.integerToFourBytes(this.size), 0, bytes,
					0, 4);

			System.arraycopy(ByteUtils.integerToEightBytes(this.llRt), 0, bytes,
					4, 8);
			
			return bytes;
		}


		public void parse(byte[] data) throws MessageException, UtilException {
			byte[] tmp = new byte[8];

			System.arraycopy(data, 0, tmp, 0, 4);
			this.size = (int) ByteUtils.fourBytesToLong(tmp);
			
			System.arraycopy(data, 4, tmp, 0, 8);
			this.llRt = ByteUtils.eightBytesToLong(tmp);
		}

		
	}
	
	public static class FileThumbnailInfo implements IDataMethod
	{
		public static final int fixSize = 4 + 4 + 4 + 4 + 4 + 1041;//1061

		public int size = fixSize;
		public int dw;
		public int dh;
		public int type;
		public int tbSize;
		public String fileName;
		
		public byte[] getBytes() throws UtilException{
			return null;
		}

		/**
		 * Layout is size, dw, dh, type and tbSize as 4-byte fields at offsets 0, 4, 8, 12 and 16,
		 * then a 1041-byte name at 20. data must hold at least 1061 bytes.
		 */
		public void parse(byte[] data) throws MessageException, UtilException {
			byte[] tmp = new byte[1041];
			
			System.arraycopy(data, 0, tmp, 0, 4);
			this.size = (int) ByteUtils.fourBytesToLong(tmp);
			
			System.arraycopy(data, 4, tmp, 0, 4);
			this.dw = (int) ByteUtils.fourBytesToLong(tmp);
			
			System.arraycopy(data, 8, tmp, 0, 4);
			this.dh = (int) ByteUtils.fourBytesToLong(tmp);

			System.arraycopy(data, 12, tmp, 0, 4);
			this.type = (int) ByteUtils.fourBytesToLong(tmp);

			System.arraycopy(data, 16, tmp, 0, 4);
			this.tbSize = (int) ByteUtils.fourBytesToLong(tmp);

			System.arraycopy(data, 20, tmp, 0, 1041);
			this.fileName = ByteUtils.byteArrayToString(tmp);
		}

		
	}
	
	public static class TcTransOut implements IDataMethod
	{
		public int outFileName;
		public int fFormat;
		public int vFormat;
		public int target_x;
		public int target_y;
		public int target_bitrate;
		public int target_frame_rate;
		/**
		 * getBytes and parse loop over exactly 9 and 14 entries. An array shorter than these
		 * counts makes them throw ArrayIndexOutOfBoundsException.
		 */
		public int  reservedVideo[] = new int[9];
		public int aFormat;
		public int aSub;
		public int  reservedAudio[] = new int[14];
		
		/**
		 * 128 bytes of 32 ints with no size prefix, unlike the other records. Offsets: outFileName
		 * 0 to target_frame_rate 24, reservedVideo 28 to 63, aFormat 64, aSub 68, reservedAudio 72
		 * to 127.
		 */
		public static final int fixSize = 4 * 7 + 4 * 9 + 4 * 2 + 4 * 14;//128
		
		public byte[] getBytes() throws UtilException{
			byte[] bytes = new byte[TcTransOut.fixSize];

			int offset = 0;

			System.arraycopy(ByteUtils.integerToFourBytes(this.outFileName), 0, bytes,
					offset, 4);
			offset += 4;
			System.arraycopy(ByteUtils.integerToFourBytes(this.fFormat), 0, bytes,
					offset, 4);
			offset += 4;
			System.arraycopy(ByteUtils.integerToFourBytes(this.vFormat), 0, bytes,
					offset, 4);
			offset += 4;
			System.arraycopy(ByteUtils.integerToFourBytes(this.target_x), 0, bytes,
					offset, 4);
			offset += 4;
			System.arraycopy(ByteUtils.integerToFourBytes(this.target_y), 0, bytes,
					offset, 4);
			offset += 4;
			System.arraycopy(ByteUtils.integerToFourBytes(this.target_bitrate), 0, bytes,
					offset, 4);
			offset += 4;
			System.arraycopy(ByteUtils.integerToFourBytes(this.target_frame_rate), 0, bytes,
					offset, 4);
			offset += 4;
			
			for(int i=0; i<9; i++)
			{
				System.arraycopy(ByteUtils.integerToFourBytes(this.reservedVideo[i]), 0, bytes,
						offset, 4);
				offset += 4;
			}
			System.arraycopy(ByteUtils.integerToFourBytes(this.aFormat), 0, bytes,
					offset, 4);
			offset += 4;

			System.arraycopy(ByteUtils.integerToFourBytes(this.aSub), 0, bytes,
					offset, 4);
			offset += 4;

			for(int i=0; i<14; i++)
			{
				System.arraycopy(ByteUtils.integerToFourBytes(this.reservedAudio[i]), 0, bytes,
						offset, 4);
				offset += 4;
			}

			return bytes;
		}
		
		/**
		 * A single 4-byte buffer is reused for every field, and offset advances by 4 after each
		 * read.
		 */
		public void parse(byte[] data) throws MessageException, UtilException {
			byte[] tmp = new byte[4];

			int offset = 0;
			
			System.arraycopy(data, offset, tmp, 0, 4);
			this.outFileName = (int)ByteUtils.fourBytesToLong(tmp);
			offset += 4;
			
			System.arraycopy(data, offset, tmp, 0, 4);
			this.fFormat = (int)ByteUtils.fourBytesToLong(tmp);
			offset += 4;
			
			System.arraycopy(data, offset, tmp, 0, 4);
			this.vFormat = (int)ByteUtils.fourBytesToLong(tmp);
			offset += 4;
			
			System.arraycopy(data, offset, tmp, 0, 4);
			this.target_x = (int)ByteUtils.fourBytesToLong(tmp);
			offset += 4;
			
			System.arraycopy(data, offset, tmp, 0, 4);
			this.target_y = (int)ByteUtils.fourBytesToLong(tmp);
			offset += 4;
			
			System.arraycopy(data, offset, tmp, 0, 4);
			this.target_bitrate = (int)ByteUtils.fourBytesToLong(tmp);
			offset += 4;
			
			System.arraycopy(data, offset, tmp, 0, 4);
			this.target_frame_rate = (int)ByteUtils.fourBytesToLong(tmp);
			offset += 4;
			
			for(int i=0; i<9; i++)
			{
				System.arraycopy(data, offset, tmp, 0, 4);
				this.reservedVideo[i] = (int)ByteUtils.fourBytesToLong(tmp);
				offset += 4;
			}
			
			System.arraycopy(data, offset, tmp, 0, 4);
			this.aFormat = (int)ByteUtils.fourBytesToLong(tmp);
			offset += 4;

			System.arraycopy(data, offset, tmp, 0, 4);
			this.aSub = (int)ByteUtils.fourBytesToLong(tmp);
			offset += 4;
			
			for(int i=0; i<14; i++)
			{
				System.arraycopy(data, offset, tmp, 0, 4);
				this.reservedAudio[i] = (int)ByteUtils.fourBytesToLong(tmp);
				offset += 4;
			}
		}
	}
	
	public static class StreamInfo implements IDataMethod
	{
		/**
		 * 2616 = 4 + 128 + 2472 + 12. Offsets: tnsOut 4, peerDownInfo 132, bEnd 2604,
		 * bNeedTransCode 2608, dwStart 2612.
		 */
		public static final int fixSize = 4 + TcTransOut.fixSize + PeerDownInfo.fixSize + 4 + 4 +4;//2616

		public int size = fixSize;
		public TcTransOut tnsOut;
		public PeerDownInfo peerDownInfo;
		public int bEnd;
		public int bNeedTransCode;
		public int dwStart;
		
		public StreamInfo ()
		{
			this.tnsOut = new TcTransOut();
			this.peerDownInfo = new PeerDownInfo();
		}
		
		public byte[] getBytes() throws UtilException, UnsupportedEncodingException {
			byte[] bytes = new byte[StreamInfo.fixSize];
			
			int offset = 0;
			System.arraycopy(ByteUtils.integerToFourBytes(this.size), 0, bytes,
					offset, 4);
			offset+=4;

			System.arraycopy(this.tnsOut.getBytes(), 0, bytes,
					offset, TcTransOut.fixSize);
			offset+=TcTransOut.fixSize;

			System.arraycopy(this.peerDownInfo.getBytes(), 0, bytes,
					offset, PeerDownInfo.fixSize);
			offset+=PeerDownInfo.fixSize;
			
			System.arraycopy(ByteUtils.integerToFourBytes(this.bEnd), 0, bytes,
					offset, 4);
			offset+=4;
			
			System.arraycopy(ByteUtils.integerToFourBytes(this.bNeedTransCode), 0, bytes,
					offset, 4);
			offset+=4;
			
			System.arraycopy(ByteUtils.integerToFourBytes(this.dwStart), 0, bytes,
					offset, 4);
			offset+=4;
			
			return bytes;
		}

		/**
		 * tmp is sized to the largest nested block (2472), so it can hold every part.
		 * TcTransOut.parse receives the whole buffer but reads only its first 128 bytes.
		 */
		public void parse(byte[] data) throws MessageException, UtilException {
			byte[] tmp = new byte[PeerDownInfo.fixSize];
			int offset = 0;
			
			System.arraycopy(data, offset, tmp, 0, 4);
			this.size = (int)ByteUtils.fourBytesToLong(tmp);
			offset += 4;
			
			System.arraycopy(data, offset, tmp, 0, TcTransOut.fixSize);
			this.tnsOut.parse(tmp);
			offset += TcTransOut.fixSize;
			
			System.arraycopy(data, offset, tmp, 0, PeerDownInfo.fixSize);
			this.peerDownInfo.parse(tmp);
			offset += PeerDownInfo.fixSize;

			System.arraycopy(data, offset, tmp, 0, 4);
			this.bEnd = (int)ByteUtils.fourBytesToLong(tmp);
			offset += 4;

			System.arraycopy(data, offset, tmp, 0, 4);
			this.bNeedTransCode = (int)ByteUtils.fourBytesToLong(tmp);
			offset += 4;

			System.arraycopy(data, offset, tmp, 0, 4);
			this.dwStart = (int)ByteUtils.fourBytesToLong(tmp);
			offset += 4;
		}

		
	}
	
	public static class PeerDevInfo implements IDataMethod
	{
		/**
		 * 90 bytes: size at 0, a 41-byte devId at 4, a 41-byte devName at 45, and devLocation at
		 * 86. devStatus is not in the layout, so neither getBytes nor parse touches it.
		 */
		public static final int fixSize = 4 + MAX_DEVICE_ID + 1 + MAX_DEVICE_NAME + 1 + 4;//4+41+41+4;

		public int size = fixSize;		//
		public String devId;		// 设备Id
		public String devName;		// 设备名称
		public int devStatus;		// 设备状态
		public int devLocation = DevLocation.DEV_INVALID;    	//设备位置
		public PeerDevInfo () {}// do nothing
		
		public PeerDevInfo(String strDevID)
		{
			this.devId = strDevID;
		}
		
		public PeerDevInfo(String strDevID, String strDevName, int nDevLocation)
		{
			this.devId = strDevID;
			this.devName = strDevName;
			this.devLocation = nDevLocation;
		}
		
		/**
		 * 是否匹配此设备编号
		 * @param cmpID
		 * @return
		 */
		public boolean isMatch(String cmpID)
		{
			// A null devId throws NullPointerException. The comparison is exact and
			// case-sensitive.
			return this.devId.equals(cmpID);
		}


		/**
		 * devId must be non-null. A null devName leaves its 41-byte slot zero.
		 */
		public byte[] getBytes() throws UtilException, UnsupportedEncodingException {
			byte[] bytes = new byte[PeerDevInfo.fixSize];
			
			System.arraycopy(ByteUtils.integerToFourBytes(this.size), 0, bytes,
					0, 4);

			System.arraycopy(this.devId.getBytes("UTF-8"), 0, bytes,
					4, this.devId.getBytes("UTF-8").length);

			if(this.devName != null){
				System.arraycopy(this.devName.getBytes("UTF-8"), 0, bytes,
						4 + MAX_DEVICE_ID + 1, this.devName.getBytes("UTF-8").length);
			}
			
			System.arraycopy(ByteUtils.integerToFourBytes(this.devLocation), 0, bytes,
					4 + MAX_DEVICE_ID + 1 + MAX_DEVICE_NAME + 1, 4);

			return bytes;
		}

		/**
		 * The 41-byte tmp buffer exactly fits each name slot and is reused for the size and
		 * devLocation fields.
		 */
		public void parse(byte[] data) throws MessageException, UtilException {
			byte[] tmp = new byte[MAX_DEVICE_ID+1];
			
			System.arraycopy(data, 0, tmp, 0, 4);
			this.size = (int)ByteUtils.fourBytesToLong(tmp);

			System.arraycopy(data, 4, tmp, 0, MAX_DEVICE_ID+1);
			this.devId = ByteUtils.byteArrayToString(tmp);
			System.arraycopy(data, 4 + MAX_DEVICE_ID + 1, tmp, 0, MAX_DEVICE_NAME+1);
			this.devName = ByteUtils.byteArrayToString(tmp);
			
			System.arraycopy(data, 4 + MAX_DEVICE_ID + 1 + MAX_DEVICE_NAME + 1, tmp, 0, 4);
			this.devLocation = (int)ByteUtils.fourBytesToLong(tmp);
		}

		
	}
	
public class ShareRootInfo implements IDataMethod 
{
	public int size ;
	
	public PeerMVPInfo shareFileInfo;
	public byte shareName[] ;
	
	/**
	 * 2426 = 4 (size) + 2161 (PeerMVPInfo) + 261 (share name). The nested entry sits at offset 4
	 * and the name at 2165.
	 */
	public static final int fixSize = PeerMVPInfo.fixSize + 4 + 260 + 1;//2426
	
	public ShareRootInfo()
	{
		this.size = this.fixSize;
		this.shareFileInfo = new PeerMVPInfo();
		this.shareName = new byte[260+1];
	}
	
	public byte[] getBytes() throws UtilException {

		return null;
	}


	/**
	 * After decoding, the entry is forced to look like a folder: bFile 0 makes isDir true, mvpType
	 * becomes enFile, and fileName is replaced by the share name. This overrides whatever the
	 * nested block carried.
	 */
	public void parse(byte[] data) throws MessageException, UtilException {
		byte[] tmp = new byte[PeerMVPInfo.fixSize];
		
		System.arraycopy(data, 0, tmp, 0, 4);
		this.size = (int)ByteUtils.fourBytesToLong(tmp);
		
		System.arraycopy(data, 4, tmp, 0, PeerMVPInfo.fixSize);
		this.shareFileInfo.parse(tmp);

		System.arraycopy(data, 4 + PeerMVPInfo.fixSize, this.shareName, 0, 261);
		
		this.shareFileInfo.peerFileInfo.bFile = 0;
		this.shareFileInfo.mvpType = PeerMessage.enMvpType.enFile;
		this.shareFileInfo.peerFileInfo.fileName = ByteUtils.byteArrayToString(this.shareName);
	}

	
}
	
	public static class enMvpType
	{
		public static final int enVideo = 0x00;
		/**
		 * getBitmap and getBigBitmap give only enMusic entries album-cover lookup.
		 */
		public static final int enMusic = 0x01;
		public static final int enPicture = 0x02;
		public static final int enFile = 0x03;
		public static final int enMedias = 0x04;
	}

	public class TCCodecSubType
	{
		/**
		 * Written in decimal, but in hex each value is a group in the top digit plus an index. For
		 * example 4097 is 0x1001 and 12290 is 0x3002.
		 */
		public static final int TC_CODEC_SUBTYPE_NULL = 0;
		public static final int TC_CODEC_SUBTYPE_Video_MPEG2 = 4097;
		public static final int TC_CODEC_SUBTYPE_MPEG2_PAL = 4098;
		public static final int TC_CODEC_SUBTYPE_MPEG2_NTSC = 4099;
		public static final int TC_CODEC_SUBTYPE_Audio_MPEG = 8192;
		public static final int TC_CODEC_SUBTYPE_MPEG_L1 = 8193;
		public static final int TC_CODEC_SUBTYPE_MPEG_L2 = 8194;
		public static final int TC_CODEC_SUBTYPE_MPEG_L3 = 8195;
		public static final int TC_CODEC_SUBTYPE_Audio_AAC = 12288;
		public static final int TC_CODEC_SUBTYPE_AAC_RAW = 12289;
		public static final int TC_CODEC_SUBTYPE_AAC_ADTS = 12290;
		public static final int TC_CODEC_SUBTYPE_AAC_LATM = 12291;
		public static final int TC_CODEC_SUBTYPE_Audio_PCM = 16384;
		public static final int TC_CODEC_SUBTYPE_PCM_LPCM = 16385;
		public static final int TC_CODEC_SUBTYPE_PCM_SOWT = 16386;
		public static final int TC_CODEC_SUBTYPE_PCM_TWOS = 16387;
		public static final int TC_CODEC_SUBTYPE_PCM_RAW = 16388;
		public static final int TC_CODEC_SUBTYPE_Audio_ADPCM = 20480;
		public static final int TC_CODEC_SUBTYPE_MS_ADPCM = 20481;
		public static final int TC_CODEC_SUBTYPE_INTEL_ADPCM = 20482;
		public static final int TC_CODEC_SUBTYPE_ULAW = 20483;
		public static final int TC_CODEC_SUBTYPE_ALAW = 20484;
	}

	public class TCCodecType
	{
		public static final int TC_CODEC_TYPE_NULL = 0;
		public static final int TC_CODEC_TYPE_VIDEO = 4096;
		public static final int TC_CODEC_TYPE_MPEG1 = 4097;
		public static final int TC_CODEC_TYPE_MPEG2 = 4098;
		public static final int TC_CODEC_TYPE_H264 = 4099;
		public static final int TC_CODEC_TYPE_AVC1 = 4100;
		public static final int TC_CODEC_TYPE_MVC = 4101;
		public static final int TC_CODEC_TYPE_WMV1 = 4102;
		public static final int TC_CODEC_TYPE_WMV2 = 4103;
		public static final int TC_CODEC_TYPE_WMV3 = 4104;
		public static final int TC_CODEC_TYPE_VC1 = 4105;
		/**
		 * After 4105 (0x1009) the next value is 4112 (0x1010), so indexes step in hex rather than
		 * decimal. The same jump appears from 8201 to 8208.
		 */
		public static final int TC_CODEC_TYPE_MPEG4 = 4112;
		public static final int TC_CODEC_TYPE_H263 = 4113;
		public static final int TC_CODEC_TYPE_MJPEG = 4114;
		public static final int TC_CODEC_TYPE_AVS = 4115;
		public static final int TC_CODEC_TYPE_Theora = 4116;
		public static final int TC_CODEC_TYPE_DV = 4117;
		public static final int TC_CODEC_TYPE_AUDIO = 8192;
		public static final int TC_CODEC_TYPE_MPEG_AUDIO = 8193;
		public static final int TC_CODEC_TYPE_AAC = 8194;
		public static final int TC_CODEC_TYPE_PCM = 8195;
		public static final int TC_CODEC_TYPE_ADPCM = 8196;
		public static final int TC_CODEC_TYPE_AC3 = 8197;
		public static final int TC_CODEC_TYPE_DDPLUS = 8198;
		public static final int TC_CODEC_TYPE_MLP = 8199;
		public static final int TC_CODEC_TYPE_DTS = 8200;
		public static final int TC_CODEC_TYPE_DTS_HD = 8201;
		public static final int TC_CODEC_TYPE_DTS_LBR = 8208;
		public static final int TC_CODEC_TYPE_AMR = 8209;
		public static final int TC_CODEC_TYPE_QCELP = 8210;
		public static final int TC_CODEC_TYPE_WMA = 8211;
		public static final int TC_CODEC_TYPE_Vorbis = 8212;
		public static final int TC_CODEC_TYPE_TEXT = 12289;
		public static final int TC_CODEC_TYPE_SUBTITLE = 12290;
		public static final int TC_CODEC_TYPE_TELETEXT = 12291;
		public static final int TC_CODEC_TYPE_SRT = 12292;
		public static final int TC_CODEC_TYPE_DVD_SUBPICTURE = 12293;
		public static final int TC_CODEC_TYPE_SSA = 12294;
		public static final int TC_CODEC_TYPE_ASS = 12295;
		/**
		 * TC_CODEC_TYPE_IMAGE and TC_CODEC_TYPE_TIF share the value 16385, so they cannot be told
		 * apart.
		 */
		public static final int TC_CODEC_TYPE_IMAGE = 16385;
		public static final int TC_CODEC_TYPE_TIF = 16385;
		public static final int TC_CODEC_TYPE_JPEG = 16386;
		public static final int TC_CODEC_TYPE_BMP = 16387;
		public static final int TC_CODEC_TYPE_PNG = 16388;
		public static final int TC_CODEC_TYPE_GIF = 16389;
		/**
		 * 61440 is 0xF000. ANDing a type with it keeps only the top hex digit: 4099 & 61440 =
		 * 4096, the value of TC_CODEC_TYPE_VIDEO, and 8194 & 61440 = 8192, the value of
		 * TC_CODEC_TYPE_AUDIO.
		 */
		public static final int TC_CODEC_TYPE_MASK = 61440;
	}

	public class TCFileFormat
	{
		/**
		 * Consecutive values from 0 to 14. Unlike the codec tables, they have no high-digit
		 * grouping.
		 */
		public static final int TC_FILE_FORMAT_UNDEFINED = 0;
		public static final int TC_FILE_FORMAT_TS = 1;
		public static final int TC_FILE_FORMAT_PS = 2;
		public static final int TC_FILE_FORMAT_MP4 = 3;
		public static final int TC_FILE_FORMAT_3GP = 4;
		public static final int TC_FILE_FORMAT_QT = 5;
		public static final int TC_FILE_FORMAT_MKV = 6;
		public static final int TC_FILE_FORMAT_AVI = 7;
		public static final int TC_FILE_FORMAT_ASF = 8;
		public static final int TC_FILE_FORMAT_FLV = 9;
		public static final int TC_FILE_FORMAT_OGG = 10;
		public static final int TC_FILE_FORMAT_WAVE = 11;
		public static final int TC_FILE_FORMAT_ES = 12;
		public static final int TC_FILE_FORMAT_IMAGE = 13;
		public static final int TC_FILE_FORMAT_CAPTURE = 14;
	}

}
