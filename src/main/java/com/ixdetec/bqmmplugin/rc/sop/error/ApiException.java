package com.ixdetec.bqmmplugin.rc.sop.error;

/**
 * Failure reported by the API client, e.g. when no token could be granted.
 */
public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
