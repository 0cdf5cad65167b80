/*
 * Wraps a response as a code, a message and a generic result. With no setters or constructor, the
 * values arrive only through deserialization.
 */
package com.syveren.common.vo;

import java.io.Serializable;

/**
 * @ClassName: BaseVo
 * @Description: 接口返回的公用结构 {code, message, result}<br>
 */
public class BaseVo<T> implements Serializable {

    private int code;
    private String message;
    private T result;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }
}
