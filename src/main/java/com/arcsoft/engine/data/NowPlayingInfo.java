/*
 * Play queue of PeerMVPInfo items with a current position, a repeat mode and a shuffle order, all
 * guarded by this object's lock. curPlayingIndex is -1 when nothing is selected, and becomes 0
 * once items are added. With shuffle on, shuffleIndexs holds every list index except the current
 * one in random order, and shuffleIndex points at the next entry to use. autoNextSong is the
 * advance used at end of track and may stop, while nextSong keeps going in repeat-all and
 * repeat-off modes. changeShuffleMode and changeRepeatMode keep shuffle from being on at the same
 * time as repeat-one.
 */
package com.arcsoft.engine.data;

import com.arcsoft.engine.data.PeerMessage.PeerMVPInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class NowPlayingInfo{
	public static final int enRepeatAll = 0;
	public static final int enRepeatOne = 1;
	public static final int enRepeatOff = 2;

	private ArrayList<PeerMVPInfo> nowPlayingList = new ArrayList<PeerMVPInfo>();
	private int[] shuffleIndexs;
	private int shuffleIndex = 0;
	private int curPlayingIndex = -1;
	private int curRepeatMode = enRepeatOff;
	private boolean curSuffleOn = false;
	
	/**
	 * An empty queue reports type 3; otherwise the first item's mvpType is returned.
	 */
	public synchronized int getNowPlayingType(){
		return nowPlayingList.size() == 0 ? 3 :nowPlayingList.get(0).mvpType;
	}

    public synchronized int getCurPlayingIndex(){
    	return curPlayingIndex;
    }
    
    public synchronized boolean hasNext(){
    	return curPlayingIndex != -1 && curPlayingIndex != nowPlayingList.size() - 1;
    }
    
    public synchronized boolean hasPrev(){
    	return curPlayingIndex != -1 && curPlayingIndex != 0;
    }
    
    public synchronized PeerMVPInfo getCurPlaying(){
    	// Returns null both when nothing is selected and when a stored index is past the end of
    	// the list, for example after setCurPlayingIndex.
    	return curPlayingIndex == -1 || curPlayingIndex >= nowPlayingList.size() ? null : nowPlayingList.get(curPlayingIndex);
    }
    
    public synchronized void setCurPlayingIndex(int curPlayingIndex){
    	this.curPlayingIndex = curPlayingIndex;
    }
    
    public synchronized boolean nextPlayingIndex(){
    	if(curPlayingIndex == -1 || curPlayingIndex >= nowPlayingList.size() - 1)
    		return false;
    	
    	curPlayingIndex++;
    	
    	return true;
    }
    
    public synchronized boolean prevPlayingIndex(){
    	if(curPlayingIndex == -1 || curPlayingIndex <= 0)
    		return false;
    	
    	curPlayingIndex--;
    	
    	return true;
    }
    
    public synchronized boolean autoNextSong(){
    	
    	if(curPlayingIndex == -1)
    		return false;

    	// In shuffle mode the next index is taken from shuffleIndexs; shuffleIndexs is null when
    	// the list held one item at the last shuffle.
    	if(curSuffleOn){
    		if(shuffleIndexs == null){
    			return curRepeatMode == enRepeatOff ? false : true;
    		}
    		
    		if(shuffleIndex < shuffleIndexs.length){
    			curPlayingIndex = shuffleIndexs[shuffleIndex++];
    		}else{
    			// At the end of the shuffle order, repeat-all builds a fresh order but keeps the
    			// current index for this call and returns true; repeat-one also returns true
    			// without moving.
    			if(curRepeatMode == enRepeatAll){
    				initShuffle(true);
    			} else if(curRepeatMode == enRepeatOff){
    				return false;
    			}
    		} 
    		
    	} else {
    		// Without shuffle, repeat-one keeps the same index, and repeat-all wraps from the last
    		// item back to 0.
    		if(curRepeatMode == enRepeatOne){
    			return true;
    		} else if(curPlayingIndex < nowPlayingList.size() - 1){
    			curPlayingIndex++;
    		} else if(curRepeatMode == enRepeatAll){
    			curPlayingIndex = 0;
    		} else if(curRepeatMode == enRepeatOff){
    			return false;
    		}
    	} 

    	return true;
    }
    
    public synchronized boolean nextSong(){
    	
    	if(curPlayingIndex == -1)
    		return false;
    	
    	if(curSuffleOn){
    		if(shuffleIndexs == null)
    			return true;
    		
    		// In shuffle mode with repeat-one the index does not change, yet the method still
    		// returns true.
    		if(curRepeatMode == enRepeatAll){
    			if(shuffleIndex < shuffleIndexs.length){
    				curPlayingIndex = shuffleIndexs[shuffleIndex++];
    			}else{
    				initShuffle(true);
    			} 
    		} else if(curRepeatMode == enRepeatOff){
    			if(shuffleIndex >= shuffleIndexs.length){
    				initShuffle(true);
    			} 
    			// Repeat-off reshuffles when the order is used up, so nextSong never stops the way
    			// autoNextSong does.
    			curPlayingIndex = shuffleIndexs[shuffleIndex % shuffleIndexs.length];
    			shuffleIndex++;
    		} 
    		
    	} else {
    		// Wraps around: with 3 items, index 2 moves to 0.
    		curPlayingIndex = (curPlayingIndex + 1) % nowPlayingList.size();
    	} 

    	return true;
    }
    
    public synchronized boolean prevSong(boolean bIsPlayinig){

    	if(curPlayingIndex == -1)
    		return false;
    	
    	// The index moves back only when shuffle is off, repeat-one is off and bIsPlayinig is
    	// false; in every other case it stays put and true is returned.
    	if(curSuffleOn){
    		// index stays unchanged in shuffle mode
    	} else if(curRepeatMode == enRepeatOne || bIsPlayinig){
    		// index stays unchanged
    	} else {
    		// Adding the size before the modulo keeps the result non-negative: with 3 items, index
    		// 0 becomes 2.
    		curPlayingIndex = (curPlayingIndex - 1 + nowPlayingList.size()) % nowPlayingList.size();
    	} 

    	return true;
    }
    
    public synchronized void setCurPlaying(PeerMVPInfo curPlaying){

    	if(nowPlayingList.size() == 0){
    		curPlayingIndex = -1;
    		return;
    	}
    	// indexOf compares with equals, and an item missing from the list sets the index to -1.
    	curPlayingIndex = nowPlayingList.indexOf(curPlaying);
    }
    
    public synchronized int getCurRepeatMode(){
    	return curRepeatMode;
    }
    
    /**
     * Cycles repeat-all, then repeat-one, then repeat-off; entering repeat-one turns shuffle off.
     */
    public synchronized void changeRepeatMode(){
    	if(curRepeatMode == enRepeatAll){
    		curRepeatMode = enRepeatOne;
    		curSuffleOn = false;
    	} else if(curRepeatMode == enRepeatOne){
    		curRepeatMode = enRepeatOff;
    	} else if(curRepeatMode == enRepeatOff){
    		curRepeatMode = enRepeatAll;
    	}
    }
    
    public synchronized boolean isCurSuffleOn(){
    	return curSuffleOn;
    }
    
    /**
     * Turning shuffle on builds an order only when the current one is missing or stale, and moves
     * repeat-one to repeat-all.
     */
    public synchronized void changeShuffleMode(){
    	if(curSuffleOn){
    		curSuffleOn = false;
    	} else {
    		curSuffleOn = true;
    		initShuffle(false);
    		if(curRepeatMode == enRepeatOne){
    			curRepeatMode = enRepeatAll;
    		}
    	}
    }
    
    /**
     * Also locks the caller's list while iterating it; items already in the queue, compared with
     * equals, are skipped.
     */
    public synchronized void addNowPlaying(ArrayList<PeerMVPInfo> files){
    	synchronized (files) {
    		Iterator<PeerMVPInfo> iter = files.iterator();
        	while(iter.hasNext()){
        		PeerMVPInfo singleFile = iter.next();
        		if(!nowPlayingList.contains(singleFile)){
        			nowPlayingList.add(singleFile);
        		}
        	}
        	if(curPlayingIndex == -1)
        		curPlayingIndex = 0;
		}
    }
    
    public synchronized void addNowPlaying(ArrayList<PeerMVPInfo> files, int mvpType){
    	synchronized (files) {
    		Iterator<PeerMVPInfo> iter = files.iterator();
        	while(iter.hasNext()){
        		PeerMVPInfo singleFile = iter.next();
        		if(!nowPlayingList.contains(singleFile) && singleFile.mvpType == mvpType){
        			nowPlayingList.add(singleFile);
        		}
        	}
        	if(curPlayingIndex == -1)
        		curPlayingIndex = 0;
		}
    }
    
    /**
     * Every element is cast to PeerMVPInfo, so a list holding any other type throws
     * ClassCastException.
     */
    public synchronized void addNowPlaying2(ArrayList<Object> files){
    	synchronized (files) {
    		Iterator<Object> iter = files.iterator();
        	while(iter.hasNext()){
        		PeerMVPInfo singleFile = (PeerMVPInfo)iter.next();
        		if(!nowPlayingList.contains(singleFile)){
        			nowPlayingList.add(singleFile);
        		}
        	}
        	if(curPlayingIndex == -1)
        		curPlayingIndex = 0;
		}
    }
    
    /**
     * Returns the internal list itself, so changes a caller makes to it bypass this object's lock.
     */
    public synchronized ArrayList<PeerMVPInfo> getNowPlaying(){
    	return nowPlayingList;
    }
    
    public synchronized void clearNowPlaying(){
    	nowPlayingList.clear();
    	curPlayingIndex = -1;
    	shuffleIndex = 0;
    }
    
    public synchronized void initShuffle(boolean bForce){
    	try{
    		// A rebuild happens when forced or when the order no longer has size - 1 entries; for
    		// an empty list the int[-1] allocation throws, the catch prints it, and the old state
    		// is kept.
    		if(bForce || shuffleIndexs == null || shuffleIndexs.length != nowPlayingList.size() - 1){

    			if(nowPlayingList.size() == 1){
    				shuffleIndex = 0;
    				shuffleIndexs = null;
    			} else {
    				if(shuffleIndexs == null || shuffleIndexs.length != nowPlayingList.size() - 1){
    					shuffleIndexs = new int[nowPlayingList.size() - 1];
    				}
    				shuffleIndex = 0;
    				// every index except the one currently playing
    				for(int i=0; i<shuffleIndexs.length; i++){
    					// Indexes below the current one keep their value and the rest shift up by
    					// one: with 4 items and current index 1, the array is 0, 2, 3. When the
    					// index is -1, the last index is left out.
    					if(i < curPlayingIndex || curPlayingIndex == -1){
    						shuffleIndexs[i] = i;
    					} else {
    						shuffleIndexs[i] = i + 1;
    					}
    				}

    				// Shuffles by making length random pair swaps; a draw that picks the same slot
    				// twice swaps nothing.
    				if(shuffleIndexs.length > 1){
    					Random r = new Random();  
    		            for(int i=0; i<shuffleIndexs.length; i++){
    		                int temp1 = r.nextInt(shuffleIndexs.length);  
    		                int temp2 = r.nextInt(shuffleIndexs.length);  
    		                if(temp1 != temp2){  
    		                	int temp3 = shuffleIndexs[temp1];  
    		                	shuffleIndexs[temp1] = shuffleIndexs[temp2];  
    		                	shuffleIndexs[temp2] = temp3;  
    		                }  
    		            }
    				}
    			}
    		}
    	}catch (Exception e) {
    		e.printStackTrace();
		}
    }
}
