package com.arcsoft.hitachi.activity.content.view;

/**
 * Adapter contract for a drag-sortable grid: items can be exchanged
 * and the item being dragged can be hidden.
 */
public interface DragGridBaseAdapter {

    /**
     * move an item from one position to another
     *
     * @param oldPosition mapping position with old location
     * @param newPosition mapping position with new location
     */
    public void reorderItems(int oldPosition, int newPosition);

    /**
     * set a item hide, when exchange with other item in your user operation experience.
     *
     * @param hidePosition hide position
     */
    public void setHideItem(int hidePosition);
}
