/*
 * Serializable holder for a ring entry with an id, a name and a time, each with a getter and a
 * setter.
 */
package com.talleto.iot.camera.device.sound.model;

import com.google.gson.Gson;

import java.io.Serializable;

public class RingVo implements Serializable {

    private long id;
    private String name;
    private int time;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // Builds a new Gson on each call and returns the fields as JSON; for example, id 3, name
        // "a" and time 10 give {"id":3,"name":"a","time":10}, and a null name is left out.
        return new Gson().toJson(this);
    }
}
