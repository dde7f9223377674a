package com.ixdetec.bqmmplugin.rc.sop.api.models;

/**
 * Raw response envelope: the parsed error_code and message, and the whole response body as data.
 */
public class HttpResult {

    private Integer code;

    private String message;

    private String data;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
