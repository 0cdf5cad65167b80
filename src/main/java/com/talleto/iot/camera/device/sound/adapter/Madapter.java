/*
 * Adds selection, item-list, display-key and selected-image hooks that each subclass must supply
 * on top of BaseAdapter.
 */
package com.talleto.iot.camera.device.sound.adapter;

import android.widget.BaseAdapter;

import java.util.List;

public abstract class Madapter extends BaseAdapter {

    public abstract void setSelectedPosition(int choosePosition);

    public abstract List<?> getItems();

    public abstract String getShowKey(int position, String key);

    public abstract void setSelectImage(int index);

}
