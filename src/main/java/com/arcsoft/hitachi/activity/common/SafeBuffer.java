package com.arcsoft.hitachi.activity.common;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * FIFO list in which every method synchronizes on the buffer. Nulls are never stored, and pick,
 * query and get return null instead of throwing when empty.
 */
public final class SafeBuffer<T> {
	
	private LinkedList<T> mQueue;
	
	public SafeBuffer() {
		mQueue = new LinkedList<T>();
	}
	
	/**
	 * add T position
	 * @param t
	 * @return true : success , false : failed
	 */
	public synchronized boolean append(T t) {
		if (t == null) return false;
		boolean bRtn = false;
		mQueue.add(t);
		bRtn = true;
		return bRtn;
	}
	
	/**
	 * add T[] t
	 * @param t
	 * @return count : count = number of successful
	 */
	public synchronized int append(T[] t) {
		// Null elements are skipped. The count is the number actually added.
		int count = 0;
		for (int i = 0; i < t.length; i++) {
			if (t[i] != null) {
				mQueue.add(t[i]);
				count++;
			}
		}
		return count;
	}

	public synchronized int append(Collection<T> t) {
		int count = 0;
		Iterator<T> iter = t.iterator();
		while(iter.hasNext()) {
			// Calls the synchronized single append while already holding the lock, which Java's
			// reentrant monitors allow.
			boolean bRtn = append(iter.next());
			if (bRtn) count++;
		}
		return count;
	}

	/**
	 * insert index position
	 * @param t index
	 * @return true : success , false : failed
	 */
	public synchronized boolean insert(T t, int index) {
		if (t == null) return false;
		boolean bRtn = false;
		// An index outside 0..size throws from LinkedList.add, unlike pick and query.
		mQueue.add(index, t);
		bRtn = true;
		return bRtn;
	}
	
	/**
	 * Insert from the end of the first T[] t	
	 * @param t 
	 * @return count : count = number of successful
	 */
	public synchronized int insert(T[] t, int index) {
		int count = 0;
		// Inserting from the last element backwards at one fixed index keeps the array's order.
		// For example, {a, b} at 0 gives [a, b, ...].
		for (int i = t.length-1; i >= 0; i--) {
			boolean bRtn = insert(t[i], index);
			if (bRtn) count++;
		}
		return count;
	}
	
	/**
	 * Insert from the first index
	 * @param t index
	 * @return count : count = number of successful
	 */
	public synchronized int insert(Collection<T> t, int index) {
		int count = 0;
		Iterator<T> iter = t.iterator();
		while(iter.hasNext()) {
			boolean bRtn = insert(iter.next(), index);
			if (bRtn) {
				// The index advances only on success, so null elements leave no gap.
				index++;
				count++;
			}
		}
		return count;
	}

	/**
	 * remove first data
	 * @return
	 */
	public synchronized T pick() {
		T t = null;
		try{
			// An empty queue or a bad index yields null rather than an exception.
			t = mQueue.remove();
		}catch(Exception e){
		}
		return t;
	}
	
	/**
	 * remove index data
	 * @param index
	 * @return
	 */
	public synchronized T pick(int index) {
		T t = null;
		try{
			t = mQueue.remove(index);
		}catch(Exception e){
		}
		return t;
	}
	
	/**
	 * find index data, don't remove
	 * @param index
	 * @return
	 */
	public synchronized T query(int index) {
		T t = null;
		try{
			t = mQueue.get(index);
		}catch(Exception e){
		}
		return t;
	}

	/**
	 * find all src data, and remove
	 * @param src
	 * @param comparator
	 * @return
	 */
	public synchronized int removeSame(T src, Comparator<T> comparator) {
		int count = 0;
		Iterator<T> iter = mQueue.iterator();
		while(iter.hasNext()) {
			T t = iter.next();
			boolean bRtn = false;
			if (comparator == null) {
				// With no comparator, src.equals is used, so src must be non-null.
				bRtn = src.equals(t);
			} else {
				bRtn = (comparator.compare(src, t) == 0);
			}
			
			if (bRtn) {
				count++;
				iter.remove();
			}
		}
		return count;
	}

	/**
     * remove first data
     * @return t : if null no found first data
     */
    public synchronized T get() {
    	T t = null;
        int count = getCount();
        if (count == 0) {
            return t;
        } else {
        	t = mQueue.remove();
        }
        return t;
    }
    
    public synchronized void get(int count, List<T> outbuffer) {
        int getcount = count;
        // Takes at most what is held, in FIFO order. For example, count 5 with 3 held moves 3.
        if (count > getCount()) {
            getcount = getCount();
        }
        if (getcount == 0) return;
        for (int i = 0; i < getcount; i++) {
        	T t = mQueue.remove();
            outbuffer.add(t);
        }
    }

    public synchronized int getCount() {
        return mQueue.size();
    }
    
    public synchronized void clear() {
        mQueue.clear();
    }

}
