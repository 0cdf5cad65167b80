/*
 * Describes one row of a settings list: its type constant, the id reported on click, title and
 * detail text, arrow visibility, switch state or an embedded view. The public constructors cover
 * each row shape, and addLine and makeSeperator build the rows that have no content.
 */
package com.syveren.common.view.selection.model;

import android.view.View;

/**
 * @ClassName: SelectionTemplate
 * @Description: 设置列表的行数据<br>
 */
public class SelectionTemplate {

    /** 普通行：标题 + 详情 + 箭头 */
    public static final int TYPE_NORMAL = 1;
    /** 二维码行 */
    public static final int TYPE_QR = 10;
    /** 分割线 */
    public static final int TYPE_LINE = 2;
    /** 分组间隔 */
    public static final int TYPE_SEPARATOR = 3;
    /** 自定义View */
    public static final int TYPE_VIEW = 4;
    /** 开关行 */
    public static final int TYPE_SWITCH = 5;

    private int type;
    private int id;
    private String title;
    private String detail;
    private boolean showArrow = true;
    private boolean checked;
    private View view;

    private SelectionTemplate(int type) {
        this.type = type;
        // -1 is the id for rows built without one, such as lines and separators.
        this.id = -1;
    }

    public SelectionTemplate(int id, View view) {
        // Custom-view row: title and detail stay null, and the adapter reads only the view.
        this(TYPE_VIEW);
        this.id = id;
        this.view = view;
    }

    public SelectionTemplate(int type, int id, String title) {
        // Detail defaults to an empty string, and the arrow defaults to shown.
        this(type, id, title, "");
    }

    public SelectionTemplate(int type, int id, String title, String detail) {
        this(type, id, title, detail, true);
    }

    public SelectionTemplate(int type, int id, String title, String detail, boolean showArrow) {
        this(type);
        this.id = id;
        this.title = title;
        this.detail = detail;
        this.showArrow = showArrow;
    }

    public SelectionTemplate(int id, String title, String detail, boolean showArrow) {
        this(TYPE_NORMAL, id, title, detail, showArrow);
    }

    public SelectionTemplate(int id, String title, boolean checked) {
        // Switch row: detail stays null and showArrow keeps its default of true; the adapter reads
        // neither for this type.
        this(TYPE_SWITCH);
        this.id = id;
        this.title = title;
        this.checked = checked;
    }

    public static SelectionTemplate addLine() {
        return new SelectionTemplate(TYPE_LINE);
    }

    public static SelectionTemplate makeSeperator() {
        return new SelectionTemplate(TYPE_SEPARATOR);
    }

    public int getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public boolean isShowArrow() {
        return showArrow;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // The adapter sets this when the user flips a switch, so the list model always holds the
        // current state.
        this.checked = checked;
    }

    public View getView() {
        return view;
    }
}
