/*
 * A mutable pair of an HTTP status code and a body text, filled through setters and printed whole
 * by toString.
 */
package com.obbevo.impact.huluser.dataobjects;

/**
 * The HTTP status code and body text of one request.
 */
public class NetworkResponseObject {

    /**
     * Stays 0 until setResponseCode is called.
     */
    private int responseCode;
    private String responseString;

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseString() {
        return responseString;
    }

    public void setResponseString(String responseString) {
        this.responseString = responseString;
    }

    @Override
    public String toString() {
        return "NetworkResponseObject{" +
                "responseCode=" + responseCode +
                ", responseString='" + responseString + '\'' +
                '}';
    }
}
