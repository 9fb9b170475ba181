/*
 * Callback for a long-pressed row, given its adapter position and item.
 */
package com.garmerex.controller.adapter;

public interface OnItemLongClickListener<T> {
    void onItemLongClicked(int position, T item);
}
