/*
 * Serializable holder that pairs a numeric code with a list of items of type T.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.http;

import java.io.Serializable;
import java.util.List;

/**
 * 列表请求响应类
 */
public class ListResponse<T> implements Serializable {
    /**
     * Kept as an Integer, so it stays null when never set.
     */
    private Integer code;
    private List<T> data;

    public void setCode(Integer code) {
        this.code = code;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
