/*
 * Pairs two Android views with a select flag. It is not Serializable, and View is not Serializable
 * either, so it cannot be passed as an Intent extra.
 */
package com.talleto.iot.camera.bean;

import android.view.View;

public class TableRowBean {

    private View view;
    private View tableRowView;
    private boolean select;

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public View getTableRowView() {
        return tableRowView;
    }

    public void setTableRowView(View tableRowView) {
        this.tableRowView = tableRowView;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
