package com.obbevo.impact.huluser.dataobjects;

/**
 * Holds the statusMessage text of a server reply.
 */
public class NetworkStatusObject {

    private String statusMessage;

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }
}
