/*
 * Declares callbacks a view holder implements for when its item is selected and later cleared.
 */
package com.arcsoft.hitachi.recycler.helper;

public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
