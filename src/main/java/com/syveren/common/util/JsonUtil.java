package com.syveren.common.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * @param json  json
     * @param clazz clazz
     * @param <T>   t
     * @return model
     */
    public static <T> T getModelFromJSON(JSONObject json, Class<T> clazz) {
        return getModelFromJSON(json == null ? null : json.toString(), clazz);
    }

    /**
     * @param json  json
     * @param clazz clazz
     * @param <T>   t
     * @return model
     */
    public static <T> T getModelFromJSON(String json, Type clazz) {
        // Null or empty JSON is parsed as "{}", so Gson returns an instance with default field
        // values instead of null.
        if (json == null || json.isEmpty()) {
            json = "{}";
        }
        Gson gson = new Gson();
        return gson.fromJson(json, clazz);
    }


    /**
     * @param json  json
     * @param clazz clazz
     * @param <T>   t
     * @return model
     */
    public static <T> T getModelFromJSON(String json, Class<T> clazz) {
        if (json == null || json.isEmpty()) {
            json = "{}";
        }
        Gson gson = new Gson();
        return gson.fromJson(json, clazz);
    }

    /**
     * @param json  json
     * @param cl  cl
     * @param <T>   t
     * @return list
     */
    public static <T> List<T> getListFromJSON(JSONArray json, Class<T[]> cl) {
        // An empty JSONArray is treated the same as null.
        return getListFromJSON(json != null && json.length() > 0 ?json.toString() : null,cl);
    }

    /**
     * @param json json
     * @param cl cl
     * @param <T>  t
     * @return list
     */
    public static <T> List<T> getListFromJSON(String json, Class<T[]> cl) {
        if (json == null || json.isEmpty()) {
            // Null or empty JSON becomes "[]", giving an empty list.
            json = "[]";
        }
        Gson gson = new Gson();
        T[] m = gson.fromJson(json, cl);
        // Arrays.asList returns a fixed-size list backed by the array; add or remove throws
        // UnsupportedOperationException.
        return Arrays.asList(m);
    }

}
