/*
 * Callbacks a music row sends, with its position, on a row or delete tap.
 */
package com.arcsoft.hitachi.activity.content.adapter;

import android.view.View;

public interface OnRecyclerViewItemClickListener {
    public void onItemClick(View view, int positon);
    public void onItemDelete(View view, int positon);
}
