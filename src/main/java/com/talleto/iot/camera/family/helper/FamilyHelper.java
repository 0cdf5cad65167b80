/*
 * Decides edit rights by comparing a family's owner user id with the id of the signed-in account.
 * The room variant takes a room but reaches its result from the family alone.
 */
package com.talleto.iot.camera.family.helper;

import android.content.Context;

import com.syveren.common.util.AccountUtil;
import com.talleto.iot.camera.family.model.FamilyVo;
import com.talleto.iot.camera.family.model.RoomVo;

public class FamilyHelper {

    public static boolean isModifyAuth(Context pContext, FamilyVo pFamilyVo) {
        return pFamilyVo.getUserId() == AccountUtil.getInstance().getAccountInfo(pContext).getUserId();
    }

    public static boolean isModifyRoomAuth(Context pContext, FamilyVo pFamilyVo, RoomVo pRoomVo) {
        return pFamilyVo.getUserId() == AccountUtil.getInstance().getAccountInfo(pContext).getUserId();
    }
}
