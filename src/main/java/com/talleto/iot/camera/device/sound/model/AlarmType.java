/*
 * Serializable holder for one alarm type option: a selection flag, a type string and an int
 * answer, set and read through plain accessors.
 */
package com.talleto.iot.camera.device.sound.model;

import java.io.Serializable;

public class AlarmType implements Serializable {
    private boolean isSelect;
    private String mType;
    private int answer;

    public boolean isSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public String getmType() {
        return mType;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }

    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }
}
