/*
 * Profile of the logged-in user, saved as JSON by AccountUtil through Gson. The field names are
 * the JSON keys, so renaming a field stops previously saved values from loading into it. Fields
 * missing from the stored JSON keep their defaults: 0 for numbers and null for strings. The int
 * loginType here is separate from the string login type that AccountUtil stores under its own key.
 */
package com.syveren.common.model;

import java.io.Serializable;

/**
 * @ClassName: AccountInfo
 * @Description: 当前登录用户信息<br>
 */
public class AccountInfo implements Serializable {

    private long userId;
    private String userName;
    private String loginName;
    private String phone;
    private String countryCode;
    private String nickName;
    private String portrait;
    private String qrcode;
    private int loginType;
    private int noticeMode;
    private int notice;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public int getNoticeMode() {
        return noticeMode;
    }

    public void setNoticeMode(int noticeMode) {
        this.noticeMode = noticeMode;
    }

    public int getNotice() {
        return notice;
    }

    public void setNotice(int notice) {
        this.notice = notice;
    }
}
