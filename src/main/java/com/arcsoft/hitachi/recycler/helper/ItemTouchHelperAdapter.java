/*
 * Declares callbacks an adapter implements to react to an item being moved or dismissed.
 */
package com.arcsoft.hitachi.recycler.helper;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

}
