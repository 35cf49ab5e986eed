/*
 * Holds one process-wide playlist state: the media list, the current position, the media type, and
 * the shuffle and repeat modes used to choose the next or previous item. mPosition counts in play
 * order. When shuffle is on, it indexes mShuffleMapList, whose entries are playlist indices.
 * getPlaylistPosition and getShuffledPosition convert between the two orders, so the public
 * position methods take and return playlist indices. setType loads the shuffle and repeat settings
 * for each type from ConfigInit. setShuffle rebuilds the map with the current item first, so that
 * item stays current.
 */
package com.arcsoft.hitachi.activity.manager;

import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hrme.entity.IXMediaInfo;
import com.arcsoft.hrme.mock.MusicInfo;
import com.arcsoft.hrme.mock.VideoInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayStatusHelper {
	private static PlayStatusHelper mInstance = null;
	private List<IXMediaInfo> mPlayList = new ArrayList<IXMediaInfo>();
	/**
	 * Index in play order, not in the playlist, whenever shuffle is on.
	 */
	private int mPosition = 0;
	/**
	 * -1 until setType is called.
	 */
	private int mType = -1;

	protected boolean mShuffle = false;
	protected RepeatMode mRepeatMode = RepeatMode.NoRepeat;
	/**
	 * Maps a play-order slot to a playlist index; it is empty while shuffle is off.
	 */
	private ArrayList<Integer> mShuffleMapList = new ArrayList<Integer>();
	private List<IXMediaInfo> mMusicList = new ArrayList<IXMediaInfo>();
	
	private PlayStatusHelper() {
		
	}
	
	public static PlayStatusHelper getInstance() {
		if (mInstance == null) {
			mInstance = new PlayStatusHelper();
		}
		return mInstance;
	}
	public void setType(int type,boolean isFromList) {
		mType = type;
		// type 2: music, type 3: video
		if (mType == 2) {
			setShuffle(ConfigInit.getMusicShuffle());
			if (ConfigInit.getMusicRepeat()) {
				setRepeatMode(isFromList ? RepeatMode.RepeatAll : RepeatMode.RepeatOne);
			} else {
				setRepeatMode(RepeatMode.NoRepeat);
			}
		} else if (mType == 3) {
			// Video is never shuffled, whatever the music setting says.
			setShuffle(false);
			if (ConfigInit.getVideoRepeat()) {
				setRepeatMode(isFromList ? RepeatMode.RepeatAll : RepeatMode.RepeatOne);
			} else {
				setRepeatMode(RepeatMode.NoRepeat);
			}
		} else {
			setShuffle(false);
			setRepeatMode(RepeatMode.NoRepeat);
		}
	}
	public int getType() {
		return mType;
	}
	public void setMeidaPlayList(List<IXMediaInfo> playlist) {
		mPlayList = playlist;
		if (mShuffle) {
			// -1 pins no item first, so the whole new list is shuffled; mPosition is left as it
			// was and now points into the new map.
			buildShuffleList(-1);
		}
	}
	public List<IXMediaInfo> getMediaPlayList() {
		return mPlayList;
	}
	public IXMediaInfo getMediaPlayInfo(int index) {
		IXMediaInfo info = null;
		// A null list or an index past the end gives null.
		if (mPlayList != null && index < mPlayList.size()) {
			info = mPlayList.get(index);
		}
		return info;
	}

	public String getMediaPlayPath(int index) {
		IXMediaInfo info = null;
		if (mPlayList != null && index < mPlayList.size()) {
			info = mPlayList.get(index);
			if (info != null) {
				return info.getPath();
			}
		}
		return null;
	}

	public int getMediaPlayListCount() {
		int count = 0;
		if (mPlayList != null) {
			count = mPlayList.size();
		}
		return count;
	}

	public void setCurrentPosition(int position) {
		// Turns a playlist index into its play-order slot.
		mPosition = getShuffledPosition(position);
	}

	public int getCurrentPosition() {
		return getPlaylistPosition(mPosition);
	}

	public int getNextIndex(boolean dowantinc,boolean ignorerepeatmode) {
		int index = -1;
		RepeatMode repeatmode = getRepeatMode();
		// ignorerepeatmode only downgrades RepeatOne, so an explicit skip still moves on while
		// RepeatAll keeps wrapping.
		if (ignorerepeatmode && repeatmode == RepeatMode.RepeatOne) {
			repeatmode = RepeatMode.NoRepeat;
		}
		switch (repeatmode) {
		case RepeatAll:
			// With 5 items and mPosition 4, RepeatAll gives 0 and NoRepeat gives -1.
			if (mPosition >= getMediaPlayListCount() - 1) {
				index = 0;
			} else {
				index = mPosition + 1;
			}
			break;
		case RepeatOne:
			index = mPosition;
			break;
		case NoRepeat:
			if (mPosition >= getMediaPlayListCount() - 1) {
				index = -1;
			} else {
				index = mPosition + 1;
			}
			break;
		}
		// A -1 result is returned as it is and leaves mPosition unchanged; dowantinc commits the
		// move before the slot is turned into a playlist index.
		if (index >= 0) {
			if (dowantinc) {
				mPosition = index;
			}
			index = getPlaylistPosition(index);
		}
		return index;
	}

	public int getPrevIndex(boolean dowantinc,boolean ignorerepeatmode) {
		int index = -1;
		RepeatMode repeatmode = getRepeatMode();
		if (ignorerepeatmode && repeatmode == RepeatMode.RepeatOne) {
			repeatmode = RepeatMode.NoRepeat;
		}
		switch (repeatmode) {
		case RepeatAll:
			// With 5 items and mPosition 0, RepeatAll wraps to 4.
			if (mPosition <= 0) {
				index = getMediaPlayListCount() - 1;
			} else {
				index = mPosition - 1;
			}
			break;
		case RepeatOne:
			index = mPosition;
			break;
		case NoRepeat:
			if (mPosition <= 0) {
				index = -1;
			} else {
				index = mPosition - 1;
			}
			break;
		}
		if (index >= 0) {
			if (dowantinc) {
				mPosition = index;
			}
			index = getPlaylistPosition(index);
		}
		return index;
	}
	
	public long getDuration() {
		long duration = 0;
		// Only VideoInfo and MusicInfo carry a duration; any other item, or no item, gives 0.
		IXMediaInfo mediainfo = getMediaPlayInfo(getCurrentPosition());
		if (mediainfo != null) {
			if (mediainfo instanceof VideoInfo) {
				duration = ((VideoInfo)mediainfo).getDuration();
			} else if (mediainfo instanceof MusicInfo) {
				duration = ((MusicInfo)mediainfo).getDuration();
			}
		}
		return duration;
	}

	public void setShuffle(boolean shuffle) {
		if (mShuffle != shuffle) {
			// The current playlist index is read before mShuffle flips, because getCurrentPosition
			// translates through the old mode.
			int mediaindex = getCurrentPosition();
			if (!shuffle) {
				mShuffleMapList.clear();
			} else {
				buildShuffleList(mediaindex);
			}
			
			mShuffle = shuffle;
			// Recomputes mPosition under the new mode; with shuffle on, the current item lands in
			// slot 0.
			setCurrentPosition(mediaindex);
		}
	}

	public boolean isShuffled() {
		return mShuffle;
	}

	/**
	 * With 5 items and current index 2, the list 0,1,3,4 is shuffled and 2 is inserted at the
	 * front, giving for example [2,4,0,3,1].
	 */
	private void buildShuffleList(int curmediaindex) {
		mShuffleMapList.clear();
		for (int i = 0; i < curmediaindex; i++) {
			mShuffleMapList.add(i);
		}
		for (int i = curmediaindex + 1; i < getMediaPlayListCount(); i++) {
			mShuffleMapList.add(i);
		}
		Collections.shuffle(mShuffleMapList);
		if (curmediaindex >= 0) {
			mShuffleMapList.add(0, curmediaindex);
		}
	}

	private int getShuffledPosition(int position) {
		if (isShuffled()) {
			// Linear search for the slot holding this playlist index; if nothing matches, the
			// index is returned unchanged.
			for (int i = 0; i < getMediaPlayListCount(); i++) {
				if (mShuffleMapList.get(i).intValue() == position) {
					position = i;
					break;
				}
			}
			return position;
		}
		return position;
	}

	private int getPlaylistPosition(int position) {
		if (isShuffled()) {
			position = mShuffleMapList.get(position);
		}
		return position;
	}

	public void setRepeatMode(RepeatMode repeatmode) {
		mRepeatMode = repeatmode;
	}

	public RepeatMode getRepeatMode() {
		return mRepeatMode;
	}
	
	public void setMusicList(List<IXMediaInfo> musiclist) {
		mMusicList = musiclist;
	}

	public List<IXMediaInfo> getMusicList() {
		return mMusicList;
	}
	public enum RepeatMode {
		NoRepeat, RepeatOne, RepeatAll
	}
}
