/*
 * Declares one Recycle method that implementing classes provide.
 */
package com.arcsoft.base;

public interface Recycleble {
	public abstract void Recycle();
}
