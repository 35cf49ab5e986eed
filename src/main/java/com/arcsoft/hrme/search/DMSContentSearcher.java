/*
 * Runs a PIN-checked, paged crawl of one media server and mirrors its video, music and photo items
 * into local storage through a ContentResolver. start() hands off to a DMSPinCodeValidator, and
 * onValidateEnd then sends the first music request. Each reply passed into OnDirContentUpdated is
 * matched to its media type by update ID, stored on a background AsyncTask and posted to mHandler
 * as a DataProcCompleted. On the handler's thread, judgeSearchNext decides whether to page on,
 * browse a queued child object or move to another type, and it runs the expiry pass once a type
 * has nothing left. Per-type outstanding command IDs, remaining item counts, queued object IDs and
 * last finished pages are the shared state; onSearchEnd fires when every type is over or no
 * request can be sent, and stop() silences everything routed through the handler.
 */
package com.arcsoft.hrme.search;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.arcsoft.adk.atv.MSCPCallback;
import com.arcsoft.adk.atv.UPnP;
import com.arcsoft.dlna.UPnPManager;
import com.arcsoft.hrme.EngineMusicDataHelper;
import com.arcsoft.hrme.EnginePhotoDataHelper;
import com.arcsoft.hrme.EngineVideoDataHelper;

import java.util.ArrayList;
import java.util.List;

// Media types: 52 = video, 53 = music, 54 = photo
public class DMSContentSearcher implements DMSPinCodeValidator.IServerValidatorListener {
	
	/**
	 * Callbacks for the owner. onSearchValidateEnd runs once the PIN step finishes and before the
	 * first request is sent, and not at all after stop(). onSearchEnd runs on mHandler when the
	 * run ends.
	 */
	public interface IContentSearchListener {
		void onSearchValidateEnd(DMSContentSearcher searcher, DMSPinCodeValidator validator);
		void onSearchEnd(DMSContentSearcher searcher);
	}
	
	private static final String LOG_TAG = DMSContentSearcher.class.getSimpleName();
	
	/**
	 * What codes for mHandler. SEARCHOVER ends the run through onSearchEnd. COMPELETED carries a
	 * DataProcCompleted in obj for judgeSearchNext.
	 */
	private static final int MSG_DATAPROC_SEARCHOVER				= 0x1;
	private static final int MSG_DATAPROC_COMPELETED				= 0x4;
	
	private final Context mContext;
	private final String serverUUID;
	private final UPnPManager m_UPnP;
	/**
	 * PIN taken from the validator and passed with every Search and Browse request.
	 */
	private String m_StrPin;
	private String m_TimeStamp;
	private final IContentSearchListener mListener;
	private DMSPinCodeValidator validator;
	/**
	 * Set by stop(). Once true, onValidateEnd and mHandler ignore everything, though background
	 * tasks already running still write rows and broadcast.
	 */
	private boolean closingFlag = false;
	/**
	 * True while the validator owns incoming replies; during this step OnDirContentUpdated offers
	 * each reply to the validator first.
	 */
	private boolean inStepValidate = true;
	/**
	 * Copied from the validator. True uses Search with a per-type criteria string; false walks
	 * folders with Browse.
	 */
	private boolean mIsSearchType = false;
	private final DMSPasswordManager passwordManager;
	
	/**
	 * Page size for every request.
	 */
	private static int SEARCHITEM_COUNT = 20;
	
	private String m_curSearchOrBrowseObjectID;	
	/**
	 * Object ID of the last request sent per type, indexed by type - 52 (0 video, 1 music, 2
	 * photo); paging within a folder continues from it.
	 */
	private final String[] m_curObjectIDsByType = new String[3];
	/**
	 * Update IDs of requests still outstanding per type. A reply whose ID is in none of the three
	 * lists does not belong to this searcher.
	 */
	private final ArrayList<Integer> m_videoCommandIds = new ArrayList<Integer>();
	private final ArrayList<Integer> m_musicCommandIds = new ArrayList<Integer>();
	private final ArrayList<Integer> m_photoCommandIds = new ArrayList<Integer>();
	/**
	 * Last page of each type that counted as finished. Null means the type has not finished a page
	 * in this run, which makes searchForStepMore start it at root "0".
	 */
	private DataProcCompleted latestCompletedMusicData;
	private DataProcCompleted latestCompletedPhotoData;
	private DataProcCompleted latestCompletedVideoData;
	/**
	 * Items the current request of each type still expects, indexed like m_curObjectIDsByType. It
	 * is set to the page size on send and lowered by each reply's count.
	 */
	private int[] nCommandItemCountLeft = new int[3];
	/**
	 * FIFO queues of object IDs found during Browse, visited after the folder being read is done.
	 */
	private final ArrayList<String> m_willBrowseVideoObjIds = new ArrayList<String>();
	private final ArrayList<String> m_willBrowseMusicObjIds = new ArrayList<String>();
	private final ArrayList<String> m_willBrowsePhotoObjIds = new ArrayList<String>();
	
	public DMSContentSearcher(Context context, String serverUUID, UPnPManager uPnP, IContentSearchListener listener, DMSPasswordManager passwordManager) {
		mContext = context;
		this.serverUUID = serverUUID;
		m_UPnP = uPnP;
		mListener = listener;
		this.passwordManager = passwordManager;
	}
	
	/**
	 * Clears the finished pages so every type restarts from root, then starts a new validator
	 * whose result arrives in onValidateEnd. Returns the validator's own start result.
	 */
	public boolean start() {
		inStepValidate = true;
		latestCompletedMusicData = null;
	    latestCompletedPhotoData = null;
	    latestCompletedVideoData = null;
		
		validator = new DMSPinCodeValidator(mContext, serverUUID, m_UPnP, this, passwordManager);
		return validator.start();
	}
	
	@Override
	public void onValidateEnd(DMSPinCodeValidator validator) {
		// From here on, replies are no longer offered to the validator.
		inStepValidate = false;
		if (!closingFlag) {
			if (mListener != null) {
				mListener.onSearchValidateEnd(this, validator);
			}
			
			// The mode must be read before switchServer, which branches on it.
			mIsSearchType = validator.isSearchType();
			
			boolean okFlag = validator.isVerifyOK();
			if (!okFlag) {
				notifyPinCodeError();
			} else {
				m_StrPin = validator.getPinCode();
				m_TimeStamp = String.valueOf(System.currentTimeMillis());
				// Every run starts with music from root object "0" at index 0. m_TimeStamp is
				// fixed here, so all rows written in this run carry the same stamp for the later
				// expiry pass. If the request cannot be sent, the search ends at once.
				if (!switchServer(53, "0", 0, SEARCHITEM_COUNT)) {
					mHandler.sendEmptyMessage(MSG_DATAPROC_SEARCHOVER);
				}
			}
		}
	}
	
	/**
	 * Validation is stopped only while it is still running. Outstanding requests are cancelled and
	 * the queues and finished pages are dropped. onSearchEnd is not sent afterwards because
	 * mHandler checks closingFlag.
	 */
	public void stop() {
		closingFlag = true;
		if (inStepValidate && validator != null) {
			validator.stop();
		}
		cancelCurrentSearch();
	}
	
	public String getUUID() {
		return serverUUID;
	}
	
	public boolean isUUIDMatch(String cmpUUID) {
		return serverUUID.equals(cmpUUID);
	}
	
	/**
	 * Cancels every outstanding request of all three types and forgets queued folders and finished
	 * pages. Remaining item counts are left as they are.
	 */
	private void cancelCurrentSearch() {
		int i = 0;
		for (i = 0; i < m_videoCommandIds.size(); i++) {
			m_UPnP.CancelBrowseorSearch(m_videoCommandIds.get(i).intValue());
		}
		m_videoCommandIds.clear();
		
		for (i = 0; i < m_musicCommandIds.size(); i++) {
			m_UPnP.CancelBrowseorSearch(m_musicCommandIds.get(i).intValue());
		}
		m_musicCommandIds.clear();
		
		for (i = 0; i < m_photoCommandIds.size(); i++) {
			m_UPnP.CancelBrowseorSearch(m_photoCommandIds.get(i).intValue());
		}
		m_photoCommandIds.clear();
		
		m_willBrowseMusicObjIds.clear();
		m_willBrowsePhotoObjIds.clear();
		m_willBrowseVideoObjIds.clear();
		
		latestCompletedMusicData = null;
		latestCompletedPhotoData = null;
		latestCompletedVideoData = null;
	}
	
	/**
	 * Any value other than 53 or 54 yields "video".
	 */
	private static String getTypeName(int type) {
		String tyName = "video";
		if (type == 53) {
			tyName = "music";
		} else if (type == 54) {
			tyName = "photo";
		} else {
			tyName = "video";
		}
		
		return tyName;
	}
	
	// Issues a search or browse request for the given media type
    private boolean switchServer(int nMedia, String szObjID, int iStartIndex, int iCount) {
    	// Bookkeeping happens only if the send succeeds: the object ID is kept for paging, the
    	// remaining count is set to iCount, and the update ID written into nUpdateID[0] is
    	// registered so getCommandType can match the reply. Example: a successful switchServer(54,
    	// "0", 0, 20) sets index 2 to "0" and the remaining photo count to 20.
    	boolean ok;
    	if (mIsSearchType) {
	    	int[] nUpdateID = new int[1];
	    	ok = m_UPnP.Search(serverUUID, szObjID, SearchUtils.getSearchString(nMedia), iStartIndex, iCount, m_StrPin, nUpdateID);
	    	if (ok) {
	    		m_curSearchOrBrowseObjectID = szObjID;
	    		m_curObjectIDsByType[nMedia - 52] = szObjID;
		    	setCommandNeedItemCount(nMedia, iCount);
		    	addCommandID(nMedia, nUpdateID[0]);
	    	}
    	} else {
    		int[] nUpdateID = new int[1];
    		ok = m_UPnP.Browse(serverUUID, szObjID, iStartIndex, iCount, m_StrPin, false, nUpdateID);
    		if (ok) {
    			m_curSearchOrBrowseObjectID = szObjID;
    			m_curObjectIDsByType[nMedia - 52] = szObjID;
	    		setCommandNeedItemCount(nMedia, iCount);
	    		addCommandID(nMedia, nUpdateID[0]);
    		}
    	}
    	
    	return ok;
    }
    
    /**
     * Returns true when the reply belonged to this searcher, either to the validator or to one of
     * its commands. Returns false when the update ID is unknown, so the caller can route the reply
     * elsewhere.
     */
    public boolean OnDirContentUpdated(final MSCPCallback.DataOnDirContentUpdated dirContent, final String strDeviceId, final String strObjId) {
    	boolean resultFlag = true;
    	// During validation the validator gets the reply first. The reply is matched to a media
    	// command only if the validator declines it or validation is over.
    	if (!inStepValidate || validator == null || !validator.OnDirContentUpdated(dirContent, strDeviceId, strObjId)) {
    		int curUpdateId = dirContent.m_nUpdateId;
    		final int constType = getCommandType(curUpdateId);
    		if (constType == 0) {
    			resultFlag = false;
    		} else {
    			// A result of SERVER_PINCODE_ERROR is handled as the PIN being rejected. All outstanding commands
    			// and queues are dropped before the error is reported.
    			if (dirContent.m_nRes == SearchUtils.SERVER_PINCODE_ERROR) {
    				cancelCurrentSearch();
    				notifyPinCodeError();
    			} else {
	    			doContentUpdate(dirContent, constType);
    			}
    		}
    	}
    	
    	return resultFlag;
    }
    
    /**
     * Runs the expiry pass for all three types using the current time rather than the run's stamp,
     * and broadcasts a changed intent for each type it reports. It then posts SEARCHOVER and
     * broadcasts the PIN error, all on a background thread. After stop(), only the onSearchEnd
     * part is dropped; the broadcasts still go out.
     */
    private void notifyPinCodeError() {
    	final ContentResolver cr = mContext.getContentResolver();
    	final String deviceId = serverUUID;
    	final String timeStamp = String.valueOf(System.currentTimeMillis());
    	new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				if (EngineVideoDataHelper.deleteExpiredVideos(cr, deviceId, timeStamp)) {
    				Intent videoIntent = new Intent("com.arcsoft.dlnaengine.videochanged");
    				videoIntent.putExtra("uuid", deviceId);
    				mContext.sendBroadcast(videoIntent);
    			}
    			if (EngineMusicDataHelper.deleteExpiredMusics(cr, deviceId, timeStamp)) {
    				Intent musicIntent = new Intent("com.arcsoft.dlnaengine.musicchanged");
    				musicIntent.putExtra("uuid", deviceId);
    				mContext.sendBroadcast(musicIntent);
    			}
    			if (EnginePhotoDataHelper.deleteExpiredPhotos(cr, deviceId, timeStamp)) {
    				Intent photoIntent = new Intent("com.arcsoft.dlnaengine.photochanged");
    				photoIntent.putExtra("uuid", deviceId);
    				mContext.sendBroadcast(photoIntent);
    			}

    			mHandler.sendEmptyMessage(MSG_DATAPROC_SEARCHOVER);
    			Intent intent = new Intent("com.arcsoft.dlnaengine.serverpincodeerror");
				intent.putExtra("uuid", serverUUID);
				mContext.sendBroadcast(intent);
				return null;
			}
    	}.execute();
    }
    
    /**
     * The stamp is copied before the task starts, so rows from this reply keep this run's stamp
     * even if onValidateEnd sets a new one. Storage runs off the calling thread, and its
     * completion is posted to mHandler, where judgeSearchNext picks the next step.
     */
    private void doContentUpdate(MSCPCallback.DataOnDirContentUpdated dirContent, final int constType) {
    	final String serverUUID = this.serverUUID;
    	final String timestamp = m_TimeStamp;
		// Maps 52, 53 and 54 to 1, 2 and 3 for comparison with each item's item class; any other
		// type gives 0.
		final int uPnPType = getPnPTypeByCommandType(constType);
    	// In Search mode all returned items are stored without filtering, since the type is
    	// already selected by the search string.
    	if (mIsSearchType) {
    		final MSCPCallback.DataOnDirContentUpdated reentrantContent = dirContent;
    		new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					updateItemDescs(serverUUID, reentrantContent, reentrantContent.m_Contents, constType, timestamp);
					DataProcCompleted completed = new DataProcCompleted(reentrantContent, constType);
					SendDataProcComleted(completed);
					return null;
				}
    		}.execute();
    	} else {
    		final List<UPnP.RemoteItemDesc> itemDescs = new ArrayList<UPnP.RemoteItemDesc>();
    		// Filtering happens here, before the task, so queued child IDs are in place by the
    		// time judgeSearchNext checks hasMoreBrowseObjectIDs. The loop reads m_nCount entries
    		// from m_Contents.
    		for (int i = 0; i < dirContent.m_nCount; i++) {
    			UPnP.RemoteItemDesc oneItem = dirContent.m_Contents.get(i);
    			// Items of the wanted class are stored; everything else is browsed later
    			if (((oneItem.m_lProperty & 1) == 1)
						&& oneItem.m_PresentItem.m_iItemClass == uPnPType) {
    				itemDescs.add(oneItem);
    			} else {
    				addBrowseObjectID(constType, oneItem.m_strObjId);
    			}
    		}
    		final MSCPCallback.DataOnDirContentUpdated reentrantContent = dirContent;
    		new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					updateItemDescs(serverUUID, reentrantContent, itemDescs, constType, timestamp);
					DataProcCompleted completed = new DataProcCompleted(reentrantContent, constType);
					SendDataProcComleted(completed);
					return null;
				}
    		}.execute();    		
    	}
    }
    
	/**
	 * Runs on the looper of the thread that built this object, so judgeSearchNext and onSearchEnd
	 * run there. Every message is dropped once closingFlag is set.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message m) {
			if (!closingFlag) {
				switch (m.what) {
				case MSG_DATAPROC_SEARCHOVER : {
					if (mListener != null) {
						mListener.onSearchEnd(DMSContentSearcher.this);
					}
					break;
				}
				case MSG_DATAPROC_COMPELETED : {
					DataProcCompleted data = (DataProcCompleted) m.obj;
					judgeSearchNext(data);
					break;
				}
				default :
					super.handleMessage(m);
				}
			}
		}
	};

    /**
     * Hands a stored page from the background task over to mHandler's thread.
     */
    private void SendDataProcComleted(DataProcCompleted obj) {
    	Message m = new Message();
		m.what = MSG_DATAPROC_COMPELETED;
		m.obj = obj;
		mHandler.sendMessage(m);
    }
    
    /**
     * Subtracts the reply's count from what the request still expects, then either closes the
     * request and moves on or waits for more replies with the same update ID. Example: a request
     * for 20 from index 0, with a total of 100, gets a reply of 8. The remaining count is 12 and
     * the total is not reached, so nothing happens until the rest arrives. A reply of 20 would
     * drop the count to 0, close the page and call searchForMore.
     */
    private void judgeSearchNext(DataProcCompleted data) {
    	commandNeedItemHasDone(data.m_mediaType, data.m_nCount);
    	
    	// The completed broadcast is sent for every request whose listing reached the server's
    	// total; in Browse mode that is once per folder.
    	if (data.isTotalAllReached()) {
    		switch (data.m_mediaType) {
			case 53:
				Intent intent = new Intent("com.arcsoft.dlnaengine.musiccompleted");
				intent.putExtra("uuid", serverUUID);
				mContext.sendBroadcast(intent);
				break;
			case 54:
				Intent pIntent = new Intent("com.arcsoft.dlnaengine.photocompleted");
				pIntent.putExtra("uuid", serverUUID);
				mContext.sendBroadcast(pIntent);
				break;
			case 52:
				Intent vIntent = new Intent("com.arcsoft.dlnaengine.videocompleted");
				vIntent.putExtra("uuid", serverUUID);
				mContext.sendBroadcast(vIntent);
				break;
			}
    	}
    	
    	
    	if (data.isTotalAllReached()) {
    		removeCommandID(data.m_mediaType, data.m_nUpdateId); // 需要在 setLatestCompletedData 之前 remove id，这样可以有效保证 hasMoreCommandIDs 的准确性
    		resetCommandNeedItemCount(data.m_mediaType);
    		setLatestCompletedData(data.m_mediaType, data);
    		if (hasMoreCommandIDs(data.m_mediaType)) {
    			throw new RuntimeException("can't be here, for the search data is all done, but command why exist more!");
    		} else {
    			// With no queued folders this type is done. Its expiry pass runs, and the run ends
    			// if the other two types are also over; otherwise another type is tried.
    			if (!hasMoreBrowseObjectIDs(data.m_mediaType)) {
    				final boolean isCompleted = isAllMediaTypeSearchOver();
    				sendBrowserCompleted(data.m_mediaType, isCompleted);
    				if (!isCompleted) {
    					searchForMore(data.m_mediaType);
    				}
    			} else {
    				searchForMore(data.m_mediaType);
    			}
    		}
    	} else {
    		// Partial listing. The page is closed only once the requested count has arrived, and
    		// the next request then continues from this reply's nextStartIndex.
    		if (!haveCommandNeedItemNotDone(data.m_mediaType)) {
    			removeCommandID(data.m_mediaType, data.m_nUpdateId); // 需要在 setLatestCompletedData 之前 remove id，这样可以有效保证 hasMoreCommandIDs 的准确性
    			resetCommandNeedItemCount(data.m_mediaType);
    			setLatestCompletedData(data.m_mediaType, data);
    			searchForMore(data.m_mediaType);
    		}
    	}
    }
    
    // Tries the next two media types in turn, then falls back to the current one
    private void searchForMore(int curType) {
    	int dataType = SearchUtils.nextSearchType(curType);
    	boolean hasSearchVideo = searchForStepMore(dataType);
    	if (!hasSearchVideo) {
    		dataType = SearchUtils.nextSearchType(dataType);
    		boolean hasSearchPhotos = searchForStepMore(dataType);
    		if (!hasSearchPhotos) {
    			// Falling back to curType lets the same type keep going when neither of the other
    			// two has anything to send.
    			if (!searchForStepMore(curType)) {
    				// No request could be sent for any type, so no reply will come; end the search.
    				mHandler.sendEmptyMessage(MSG_DATAPROC_SEARCHOVER);
    			}
    		}
    	}
    }
    
    /**
     * Returns false when this type has a full last page and no queued object IDs, or when the
     * request could not be sent; in both cases no request is outstanding.
     */
    private boolean searchForStepMore(int dataType) {
    	boolean isMoreFuncSearch = true;
    	// Example: the last music page had index 20, count 20 and total 45. The total is not
    	// reached, so the next request asks for 20 from index 40 under the stored object ID.
    	DataProcCompleted latestCompleted = getLatestCompletedData(dataType);
    	if (latestCompleted == null) {
    		// 首次进行子目录浏览
    		isMoreFuncSearch = switchServer(dataType, "0", 0, SEARCHITEM_COUNT);
    	} else if (!latestCompleted.isTotalAllReached()) {
    		// 该并发已经完成，如果没完成，则翻页获取
    		isMoreFuncSearch = switchServer(dataType, m_curObjectIDsByType[dataType - 52], latestCompleted.nextStartIndex(), SEARCHITEM_COUNT);
    	} else {
    		// 当前类型的媒体已完成搜索
    		String nextObjectID = "";
    		// The next folder is taken from the head of the queue and read from index 0. The taken
    		// ID leaves the queue even if the send fails.
    		if (hasMoreBrowseObjectIDs(dataType)) {
    			nextObjectID = retrieveBrowseObjectID(dataType);
    			isMoreFuncSearch = switchServer(dataType, nextObjectID, 0, SEARCHITEM_COUNT);
    		} else {
    			isMoreFuncSearch = false;
    		}
    	}
    	return isMoreFuncSearch;
    }
    
    /**
     * Runs the expiry pass for one type with this run's stamp and broadcasts a changed intent if
     * the helper reports a change. When isCompleted, it posts SEARCHOVER afterwards, so
     * onSearchEnd comes only after this last delete.
     */
    private void sendBrowserCompleted(final int mediaType, final boolean isCompleted) {
    	final String timeStamp = m_TimeStamp;
    	final String deviceId = serverUUID;
    	new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				ContentResolver cr;
				switch (mediaType) {
				case 52	: 
					cr = mContext.getContentResolver();
					if (EngineVideoDataHelper.deleteExpiredVideos(cr, deviceId, timeStamp)) {
		    			Intent intent = new Intent("com.arcsoft.dlnaengine.videochanged");
		    			intent.putExtra("uuid", deviceId);
		    			mContext.sendBroadcast(intent);
		    		}
					break;
				case 53	: 
					cr = mContext.getContentResolver();
					if (EngineMusicDataHelper.deleteExpiredMusics(cr, deviceId, timeStamp)) {
		    			Intent intent = new Intent("com.arcsoft.dlnaengine.musicchanged");
		    			intent.putExtra("uuid", deviceId);
		    			mContext.sendBroadcast(intent);
		    		}
					break;
				case 54	: 
					cr = mContext.getContentResolver();
					if (EnginePhotoDataHelper.deleteExpiredPhotos(cr, deviceId, timeStamp)) {
		    			Intent intent = new Intent("com.arcsoft.dlnaengine.photochanged");
		    			intent.putExtra("uuid", deviceId);
		    			mContext.sendBroadcast(intent);
		    		}
					break;
				// Other types delete nothing, but SEARCHOVER is still posted when isCompleted.
				default:
				}
				if (isCompleted) {
					mHandler.sendEmptyMessage(MSG_DATAPROC_SEARCHOVER);
				}
				return null;
			}
    	}.execute();
    }
    
    /**
     * A type is over only when a page reached its total, no request of that type is outstanding
     * and no folder is queued. Null means the type never finished a page.
     */
    private boolean isMusicSearchOver() {
    	return latestCompletedMusicData != null
    			&& latestCompletedMusicData.isTotalAllReached()
    			&& !hasMoreCommandIDs(53)
    			&& !hasMoreBrowseObjectIDs(53);
    }
    
    private boolean isVideoSearchOver() {
    	return latestCompletedVideoData != null
    			&& latestCompletedVideoData.isTotalAllReached()
    			&& !hasMoreCommandIDs(52)
    			&& !hasMoreBrowseObjectIDs(52);
    }
    
    private boolean isPhotoSearchOver() {
    	return latestCompletedPhotoData != null
    			&& latestCompletedPhotoData.isTotalAllReached()
    			&& !hasMoreCommandIDs(54)
    			&& !hasMoreBrowseObjectIDs(54);
    }
    
    /**
     * All three checks are evaluated; the run ends only when each type is over.
     */
    private boolean isAllMediaTypeSearchOver() {
    	boolean isVideoCompleted = isVideoSearchOver();
    	boolean isPhotoCompleted = isPhotoSearchOver();
    	boolean isMusicCompleted = isMusicSearchOver();
    	
    	return isVideoCompleted && isPhotoCompleted && isMusicCompleted;
    }
    
    /**
     * Runs on the AsyncTask thread. An empty list writes nothing and sends no broadcast. Otherwise
     * the type's helper stores the items with the run's stamp, and if it reports a change, the
     * changed intent carries the reply's start index and the server total.
     */
    private void updateItemDescs(final String serverUUID, final MSCPCallback.DataOnDirContentUpdated reentrantContent, final List<UPnP.RemoteItemDesc> itemDescs, final int mediatype, final String timestamp) {
    	if (itemDescs.size() > 0) {
    		final Context context = mContext;
    		final ContentResolver cr = context.getContentResolver();
    		switch (mediatype) {
    		case 52 : 
    			if (EngineVideoDataHelper.updateVideos(cr, itemDescs, serverUUID, timestamp)) {
					Intent intent = new Intent("com.arcsoft.dlnaengine.videochanged");
					intent.putExtra("uuid", serverUUID);
					intent.putExtra("com.arcsoft.dlnaengine.videocount", reentrantContent.m_nIndex);
					intent.putExtra("com.arcsoft.dlnaengine.videototalcount", reentrantContent.m_nTotalSize);
					context.sendBroadcast(intent);
				}
    			break;
    		case 53: 
    			if (EngineMusicDataHelper.updateMusics(cr, itemDescs, serverUUID, timestamp)) {
    				Intent intent = new Intent("com.arcsoft.dlnaengine.musicchanged");
					intent.putExtra("uuid", serverUUID);
					intent.putExtra("com.arcsoft.dlnaengine.musiccount", reentrantContent.m_nIndex);
					intent.putExtra("com.arcsoft.dlnaengine.musitotalccount", reentrantContent.m_nTotalSize);
					context.sendBroadcast(intent);
				}
    			break;
    		case 54: 
    			if (EnginePhotoDataHelper.updatePhotos(cr, itemDescs, serverUUID, timestamp)) {
    				Intent intent = new Intent("com.arcsoft.dlnaengine.photochanged");
					intent.putExtra("uuid", serverUUID);
					intent.putExtra("com.arcsoft.dlnaengine.photocount", reentrantContent.m_nIndex);
					intent.putExtra("com.arcsoft.dlnaengine.photototalcount", reentrantContent.m_nTotalSize);
					context.sendBroadcast(intent);
				}
    			break;
    		}
    	}
    }
    
    /**
     * Types outside 52 to 54 are ignored here and in removeCommandID, hasMoreCommandIDs and
     * addBrowseObjectID.
     */
    private void addCommandID(int type, int commandID) {
    	switch (type) {
		case 52: m_videoCommandIds.add(commandID); break;
		case 53: m_musicCommandIds.add(commandID); break;
		case 54: m_photoCommandIds.add(commandID); break;
		}
    }
    
    /**
     * An ID of -1, which is the default of a DataProcCompleted not built from a reply, clears the
     * whole list. Integer.valueOf makes remove drop the entry by value; an int argument would
     * remove by position.
     */
    private void removeCommandID(int type, int commandID) {
    	switch (type) {
		case 52:
			if (commandID == -1) {
				m_videoCommandIds.clear();
			} else {
				m_videoCommandIds.remove(Integer.valueOf(commandID)); 
			}
			break;
		case 53: 
			if (commandID == -1) {
				m_musicCommandIds.clear();
			} else {
				m_musicCommandIds.remove(Integer.valueOf(commandID));
			}
			break;
		case 54: 
			if (commandID == -1) {
				m_photoCommandIds.clear();
			} else {
				m_photoCommandIds.remove(Integer.valueOf(commandID)); 
			}
			break;
		}
    }
    
    private boolean hasMoreCommandIDs(int type) {
    	boolean result = false;
    	switch (type) {
		case 52: result = m_videoCommandIds.size() > 0; break;
		case 53: result = m_musicCommandIds.size() > 0; break;
		case 54: result = m_photoCommandIds.size() > 0; break;
		}
    	return result;
    }
    
    /**
     * Lists are checked in the order video, music, photo, and the first hit wins. Returns 0 when
     * no list holds the ID.
     */
    private int getCommandType(int searchID) {
    	if (m_videoCommandIds.contains(searchID)) {
    		return 52;
    	} 
    	if (m_musicCommandIds.contains(searchID)) {
    		return 53;
    	}
    	if (m_photoCommandIds.contains(searchID)) {
    		return 54;
    	}
    	return 0;
    }
    
    private void addBrowseObjectID(int type, String strObjID) {
    	switch (type) {
		case 52: m_willBrowseVideoObjIds.add(strObjID); break;
		case 53: m_willBrowseMusicObjIds.add(strObjID); break;
		case 54: m_willBrowsePhotoObjIds.add(strObjID); break;
		}
    }
    
    /**
     * Takes from the head, so folders are visited in the order they were found.
     */
    private String retrieveBrowseObjectID(int type) {
    	String result = "";
    	switch (type) {
		case 52: result = m_willBrowseVideoObjIds.size() > 0 ? m_willBrowseVideoObjIds.remove(0) : ""; break;
		case 53: result = m_willBrowseMusicObjIds.size() > 0 ? m_willBrowseMusicObjIds.remove(0) : ""; break;
		case 54: result = m_willBrowsePhotoObjIds.size() > 0 ? m_willBrowsePhotoObjIds.remove(0) : ""; break;
		}
    	return result;
    }
    
    private boolean hasMoreBrowseObjectIDs(int type) {
    	boolean result = false;
    	switch (type) {
		case 52: result = m_willBrowseVideoObjIds.size() > 0; break;
		case 53: result = m_willBrowseMusicObjIds.size() > 0; break;
		case 54: result = m_willBrowsePhotoObjIds.size() > 0; break;
		}
    	return result;
    }
    
    private int getPnPTypeByCommandType(int type) {
		int uPnPType = 0;
		if (type == 52) {
			uPnPType = 1;
		} else if (type == 53) {
			uPnPType = 2;
		} else if (type == 54) {
			uPnPType = 3;
		}
		return uPnPType;
	}
    
    /**
     * The index is type - 52, so only 52 to 54 are valid; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    private void setCommandNeedItemCount(int type, int count) {
    	int typeIndex = type - 52;
    	nCommandItemCountLeft[typeIndex] = count;
    }
    
    private int getCommandNeedItemCount(int type) {
    	int typeIndex = type - 52;
    	return nCommandItemCountLeft[typeIndex];
    }
    
    private void resetCommandNeedItemCount(int type) {
    	setCommandNeedItemCount(type, 0);
    }
    
    /**
     * The count can go below zero if a reply carries more than was asked;
     * haveCommandNeedItemNotDone then treats the request as done.
     */
    private void commandNeedItemHasDone(int type, int count) {
    	int typeIndex = type - 52;
    	nCommandItemCountLeft[typeIndex] -= count;
    }
    
    private boolean haveCommandNeedItemNotDone(int type) {
    	return getCommandNeedItemCount(type) > 0;
    }
    
    /**
     * Unlike the list helpers, an unknown type throws here.
     */
    private void setLatestCompletedData(int type, DataProcCompleted data) {
    	if (type == 53) {
    		latestCompletedMusicData = data;
    	} else if (type == 54) {
    		latestCompletedPhotoData = data;
    	} else if (type == 52) {
    		latestCompletedVideoData = data;
    	} else {
    		throw new RuntimeException("can't be here, the mediatype is error = " + type);
    	}
    }
    
    private DataProcCompleted getLatestCompletedData(int type) {
    	DataProcCompleted data;
    	if (type == 53) {
    		data = latestCompletedMusicData;
    	} else if (type == 54) {
    		data = latestCompletedPhotoData;
    	} else if (type == 52) {
    		data = latestCompletedVideoData;
    	} else {
    		throw new RuntimeException("can't be here, the mediatype is error = " + type);
    	}
    	return data;
    }
    
    
    /**
     * Snapshot of one reply's paging fields. Example: index 40, count 5 and total 45 give reached
     * (45 <= 45) and nextStartIndex 45. Index 20, count 20 and total 45 are not reached, and the
     * next page starts at 40.
     */
    public static class DataProcCompleted {
    	public int m_nUpdateId = -1;
    	/**
    	 * With the defaults of index 0 and count 0, a bare DataProcCompleted(type) never counts as
    	 * reached.
    	 */
    	private int m_nTotalSize = Integer.MAX_VALUE;
   	    private int m_nIndex = 0;
   	    public  int m_nCount = 0;
   	    
   	    public  int m_mediaType = -1;
	   	
	   	public DataProcCompleted(int type) {
	   		m_mediaType = type;
	   	}
   	    
   	    public DataProcCompleted(MSCPCallback.DataOnDirContentUpdated other, int type) {
   	    	m_nUpdateId = other.m_nUpdateId;
   	    	m_nTotalSize = other.m_nTotalSize;
   	    	m_nIndex = other.m_nIndex;
   	    	m_nCount = other.m_nCount;
   	    	m_mediaType = type;
   	    }
   	    
   	    public boolean isTotalAllReached() {
   	    	// Also true for an empty folder with total 0, since 0 <= 0 + 0.
   	    	return m_nTotalSize <= m_nIndex + m_nCount;
   	    }
   	    
   	    public int nextStartIndex() {
   	    	return m_nIndex + m_nCount;
   	    }
	}
}
