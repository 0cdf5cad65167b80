/*
 * Serializable holder for a room: its id, name and home name, an admin marker, a default-room
 * flag, and its devices as DeviceVo entries. Every field is read-only here.
 */
package com.talleto.iot.camera.family.model;

import com.talleto.iot.camera.device.sound.model.DeviceVo;

import java.io.Serializable;
import java.util.List;

public class RoomVo implements Serializable {

    /**
     * tid is a boxed Long, unlike the primitive ids in the other holders, so it can be null, and
     * unboxing a null value throws.
     */
    private Long tid;
    private String name;
    private String homeName;
    private String isAdmin;
    private int defaultRoom;
    private List<DeviceVo> devices;

    public Long getTid() {
        return tid;
    }

    public String getName() {
        return name;
    }

    public String getHomeName() {
        return homeName;
    }

    public String getIsAdmin() {
        return isAdmin;
    }

    public int getDefaultRoom() {
        return defaultRoom;
    }

    public List<DeviceVo> getDevices() {
        return devices;
    }
}
