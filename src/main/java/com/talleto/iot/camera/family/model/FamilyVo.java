/*
 * Serializable holder for a family: its id, its name, the owning user id, an admin member and the
 * member list, where both the admin and the members are FamilyMemberVo entries. Name and user id
 * have setters; the rest are read-only here.
 */
package com.talleto.iot.camera.family.model;

import java.io.Serializable;
import java.util.List;

public class FamilyVo implements Serializable {

    private long tid;
    private String name;
    private long userId;
    private FamilyMemberVo admin;
    private List<FamilyMemberVo> members;

    public long getTid() {
        return tid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public FamilyMemberVo getAdmin() {
        return admin;
    }

    public List<FamilyMemberVo> getMembers() {
        // Returns the stored list itself, so a change a caller makes to it shows up in this
        // object; the list is null if it was never filled.
        return members;
    }
}
