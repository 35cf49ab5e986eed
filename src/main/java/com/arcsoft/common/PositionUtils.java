package com.arcsoft.common;

public class PositionUtils {

	/**
	 * Where the item at current ends up after the item at from is taken out and put back at to.
	 * For example moving 0 to 3 while 2 is current gives 1.
	 */
	public static int getNewIndex(int from, int to, int current) {
		if (current == from) {
			return to;
		}
		if (from < current && to >= current) {
			return current - 1;
		}
		if (from > current && to <= current) {
			return current + 1;
		}
		return current;
	}
}
