package com.syveren.common.vo;

import java.io.Serializable;

/**
 * @ClassName: BaseListVo
 * @Description: 分页列表结构，列表在 result 中<br>
 */
public class BaseListVo<T> implements Serializable {

    private T result;

    public T getResult() {
        return result;
    }
}
