package com.talleto.iot.camera.bean;

import java.io.Serializable;

/**
 * Read-only record of a user id, name, image url, role and permissions. Permissions is a single
 * String, so any list it encodes must be parsed by the caller.
 */
public class UserPermissionBean implements Serializable {

    private long userId;
    private String userName;
    private String imageUrl;
    private String role;
    private String permissions;

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getRole() {
        return role;
    }

    public String getPermissions() {
        return permissions;
    }
}
