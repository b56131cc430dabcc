package com.obbevo.impact.huluser.dataobjects;

/**
 * The emergency message of the workerList reply, filled by Gson: a header, a sub-header, a video
 * link and an image link, each possibly null.
 */
public class EmergencyMsgObject {

    private String headerText;
    private String subHeaderText;
    private String videolink;
    private String imagelink;

    public String getHeaderText() {
        return headerText;
    }

    public String getSubHeaderText() {
        return subHeaderText;
    }

    public String getVideolink() {
        return videolink;
    }

    public String getImagelink() {
        return imagelink;
    }
}
