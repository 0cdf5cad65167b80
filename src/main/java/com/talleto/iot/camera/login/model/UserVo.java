/*
 * Read-only, Serializable holder for a logged-in user: id, token, names, phone with country code,
 * portrait, QR code and notice settings. DataUtil.saveUserData copies every field except the token
 * into an AccountInfo for storage, using loginName for both the user name and the login name
 * there.
 */
package com.talleto.iot.camera.login.model;

import java.io.Serializable;

public class UserVo implements Serializable {

    private long userId;
    private String token;
    private String loginName;
    private String nickName;
    private String phone;
    private String countryCode;
    private String portrait;
    private String qrcode;
    private int loginType;
    private int noticeMode;
    private int notice;

    public long getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhone() {
        return phone;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getQrcode() {
        return qrcode;
    }

    public int getLoginType() {
        return loginType;
    }

    public int getNoticeMode() {
        return noticeMode;
    }

    public int getNotice() {
        return notice;
    }
}
