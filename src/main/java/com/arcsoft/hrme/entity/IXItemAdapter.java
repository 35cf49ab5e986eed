/*
 * List contract for media items, indexed by position, with moving, removal, and lookup of an
 * item's index from its idKey.
 */
package com.arcsoft.hrme.entity;

public abstract interface IXItemAdapter {
	public abstract IXMediaInfo getItem(int position);

	public abstract int getCount();

	public abstract void moveItem(int preIdKey, int nextIdKey);

	public abstract void removeItem(int position);

	public abstract int getCurrentIndex(String idKey);

	public abstract void closeX();
}
