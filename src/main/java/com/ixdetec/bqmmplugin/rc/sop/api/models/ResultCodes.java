package com.ixdetec.bqmmplugin.rc.sop.api.models;

/**
 * Values of the error_code in a response.
 */
public class ResultCodes {

    public static final Integer SUCCESS = 0;

    /**
     * The access token sent is no longer accepted; the client clears it and repeats the call.
     */
    public static final Integer TOKEN_INVALID = 401;
}
