// Stand-in for com.dou361.dialogui.bean.TieBean (dou361 DialogUI), not served by any registry: one sheet item.
package com.dou361.dialogui.bean;

public class TieBean {
    private String title;

    public TieBean(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
