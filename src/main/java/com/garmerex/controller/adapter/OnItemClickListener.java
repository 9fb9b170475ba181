/*
 * Callback for a tapped row, given its adapter position and item.
 */
package com.garmerex.controller.adapter;

public interface OnItemClickListener<T> {
    void onItemClicked(int position, T item);
}
