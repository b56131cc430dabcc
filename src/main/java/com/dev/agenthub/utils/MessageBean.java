package com.dev.agenthub.utils;

/**
 * Result of a server call: a return number (0 until set) and an optional message (null until
 * set).
 */
public class MessageBean {

    private int ret_no;
    private String message;

    public int getRet_no() {
        return ret_no;
    }

    public void setRet_no(int ret_no) {
        this.ret_no = ret_no;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
