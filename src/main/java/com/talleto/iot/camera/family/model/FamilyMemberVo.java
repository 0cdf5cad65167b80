/*
 * Serializable holder for one family member: id, login name, display name and image URL. No
 * setters exist, so nothing in this class changes these values after creation.
 */
package com.talleto.iot.camera.family.model;

import java.io.Serializable;

public class FamilyMemberVo implements Serializable {

    private long tid;
    private String loginName;
    private String userName;
    private String imageUrl;

    public long getTid() {
        return tid;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getUserName() {
        return userName;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
