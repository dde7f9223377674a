/*
 * Generic response envelope holding an integer id, a message, a timestamp and either one payload
 * of type T or a list of T, filled through its setters or the two-argument constructor.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ApiResult<T> implements Serializable {

    private Integer id;

    private String message;

    //单体
    private T data;

    //多体
    private List<T> list = new ArrayList<T>();

    private Long timestamp;


    public ApiResult() {

    }

    public ApiResult(Integer id, String message) {
        this.id = id;
        this.message = message;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Returns an empty string rather than null when no message was set.
     */
    public String getMessage() {
        if (message != null) {
            return message;
        }
        return "";
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    /**
     * Stores the argument times 1000, so setting 5 makes getTimestamp return 5000; a null argument
     * fails on unboxing.
     */
    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp * 1000;
    }


}
