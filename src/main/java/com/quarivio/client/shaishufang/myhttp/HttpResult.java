/*
 * A generic envelope where T is fixed by each call's declared type. Every field stays null until
 * filled in, so check code before reading result.
 */
package com.quarivio.client.shaishufang.myhttp;

/**
 * The server's JSON envelope: {"code":"10000","error":"","msg":"","result":...}. A code of
 * "10000" (or none) means success.
 */
public class HttpResult<T> {
    /**
     * The code is a String, so compare it with equals, not ==.
     */
    private String code;
    private String error;
    private String msg;
    private T result;

    public String getCode() {
        return code;
    }

    public String getError() {
        return error;
    }

    public String getMsg() {
        return msg;
    }

    public T getResult() {
        return result;
    }
}
