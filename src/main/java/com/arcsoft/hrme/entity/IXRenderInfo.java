/*
 * A playback target with an id and name that can play one item or a list; getData returns an
 * untyped Object.
 */
package com.arcsoft.hrme.entity;

import java.util.List;

public abstract interface IXRenderInfo {
	public abstract String getId();

	public abstract String getName();

	public abstract void play(List<IXMediaInfo> mediaList);

	public abstract void play(IXMediaInfo mediaInfo);

	public abstract Object getData();
}
