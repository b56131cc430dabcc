/*
 * Serializable holder for a batch of ActivityDO records and the device time string attached at
 * upload.
 */
package com.dev.agenthub.network;

import com.obbevo.impact.huluser.dataobjects.ActivityDO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActivityList implements Serializable {

 /**
  * A fixed id keeps older serialized instances readable after the class changes.
  */
 private static final long serialVersionUID = 4023210447804819456L;
   private List<ActivityDO> activities;
    private String devicetimeAtUpload;


    public ActivityList() {
        // Starts with an empty list, so getActivities returns a non-null list unless setActivities
        // is given null.
        this.setActivities(new ArrayList<ActivityDO>());
    }

    public List<ActivityDO> getActivities() {
        return activities;
    }

    public void setActivities(List<ActivityDO> activities) {
        this.activities = activities;
    }

    public String getDevicetimeAtUpload() {
        return devicetimeAtUpload;
    }

    public void setDevicetimeAtUpload(String devicetimeAtUpload) {
        this.devicetimeAtUpload = devicetimeAtUpload;
    }
}
