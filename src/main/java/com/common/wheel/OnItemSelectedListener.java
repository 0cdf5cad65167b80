/*
 * Callback that LoopView calls with the item index once scrolling has settled.
 */
package com.common.wheel;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
