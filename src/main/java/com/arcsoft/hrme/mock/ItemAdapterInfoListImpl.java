/*
 * Wraps a list of media items as an IXItemAdapter for access by position, removal, reordering and
 * lookup by path. After closeX drops the list, every method acts as on an empty list: count 0,
 * item null, index -1, and edits are ignored.
 */
package com.arcsoft.hrme.mock;

import com.arcsoft.hrme.entity.IXItemAdapter;
import com.arcsoft.hrme.entity.IXMediaInfo;

import java.util.ArrayList;
import java.util.List;

public class ItemAdapterInfoListImpl implements IXItemAdapter {
	private List<IXMediaInfo> itemInfos;

	public ItemAdapterInfoListImpl(IXMediaInfo mediaInfo) {
		this.itemInfos = new ArrayList<IXMediaInfo>();
		if (mediaInfo != null)
			this.itemInfos.add(mediaInfo);
	}

	public ItemAdapterInfoListImpl(List<IXMediaInfo> items) {
		// Keeps the caller's list itself rather than a copy, so edits made through either side
		// show in both. A null list behaves as if closed.
		this.itemInfos = items;
	}

	@Override
	public int getCount() {
		return itemInfos == null ? 0 : itemInfos.size();
	}

	@Override
	public IXMediaInfo getItem(int posIndex) {
		return itemInfos == null ? null : itemInfos.get(posIndex);
	}

	@Override
	public void removeItem(int posIndex) {
		if (itemInfos != null)
			itemInfos.remove(posIndex);
	}

	@Override
	public void moveItem(int fromIndex, int toIndex) {
		if (itemInfos == null)
			return;

		// Removing first shifts later items down, so toIndex counts positions in the shortened
		// list. Moving index 0 to 2 in [a,b,c,d] gives [b,c,a,d].
		IXMediaInfo moveItem = itemInfos.remove(fromIndex);
		itemInfos.add(toIndex, moveItem);
	}

	@Override
	public void closeX() {
		this.itemInfos = null;
	}

	@Override
	public int getCurrentIndex(String urlPath) {
		if (urlPath == null || itemInfos == null)
			return -1;
		
		for (int i = 0; i < itemInfos.size(); i++) {
			// Paths are compared ignoring case, and the first match wins.
			if (itemInfos.get(i).getPath().equalsIgnoreCase(urlPath))
				return i;
		}
		return -1;
	}

}
