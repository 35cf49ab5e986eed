/*
 * Holds a one-byte type tag plus a lazily created list of child objects, and serializes both by
 * hand through Externalizable, writing the tag, then a marker byte, then the list only when one
 * exists.
 */
package com.arcsoft.office.fc.dom4j.node;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

class TypedList implements Externalizable {

	public static final long serialVersionUID = 1L;
	static final byte TYPE_1 = 1;
	static final byte TYPE_2 = 2;
	static final byte TYPE_3 = 3;
	static final byte TYPE_4 = 4;
	static final byte TYPE_5 = 5;
	static final byte TYPE_6 = 6;
	static final byte TYPE_7 = 7;
	static final byte TYPE_8 = 8;
	static final byte TYPE_9 = 9;
	static final byte TYPE_10 = 10;
	static final byte TYPE_11 = 11;
	static final byte TYPE_12 = 12;
	static final byte TYPE_13 = 13;
	static final byte TYPE_14 = 14;
	static final byte TYPE_15 = 15;
	static final byte TYPE_16 = 16;
	static final byte TYPE_17 = 17;
	static final byte TYPE_18 = 18;
	static final byte TYPE_19 = 19;
	/**
	 * Stays null until the first add or a deserialized list; null stands for no children.
	 */
	protected List children;
	protected byte type;

	public TypedList() {
	}

	TypedList(byte type) {
		this.type = type;
	}

	/**
	 * Yields null both when no list exists and when the index is at or past the size, so callers
	 * cannot tell a stored null from a missing entry.
	 */
	Object get(int index) {
		return (this.children != null && index < this.children.size()) ? this.children
				.get(index) : null;
	}

	void add(Object o) {
		if (this.children == null) {
			// Small initial capacity, since the list is only built on first insertion.
			this.children = new ArrayList(3);
		}
		this.children.add(o);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		// Fields must be read in the same order writeExternal writes them; any marker other than 2
		// reads a list.
		this.type = in.readByte();
		// marker byte: 1 = children list follows, 2 = no children
		if (in.readByte() != 2) {
			this.children = (List) in.readObject();
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(this.type);
		// A null list is sent as marker 2 alone, while an empty list is written as an object, so
		// the null versus empty distinction survives a round trip.
		if (this.children == null) {
			out.writeByte(2);
		} else {
			out.writeByte(1);
			out.writeObject(this.children);
		}
	}
}
