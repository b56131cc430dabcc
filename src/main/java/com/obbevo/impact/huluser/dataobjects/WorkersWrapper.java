/*
 * Bundles one device's data into a single object: its imei, a worker list, notifications, delivery
 * SKUs, an emergency message, a temporary-worker count, and last-updated strings for workers,
 * outlets, bills and notifications. There is no logic here. Lists are stored and returned as
 * given, and object fields stay null until set. Unlike the other data objects, this class is not
 * Serializable.
 */
package com.obbevo.impact.huluser.dataobjects;

import java.util.List;
import java.util.Map;

public class WorkersWrapper
{
    private String imei;
    private List<WorkerDO> workers;
    /**
     * The last-updated values are plain strings; nothing here parses or compares them.
     */
    private String workersLastUpdated;
    private String outletsLastUpdated;
    private String billsLastUpdated;
    /**
     * Starts at 0 explicitly; no other value of it is interpreted in this class.
     */
    private int firsttimeFlag=0;
    private EmergencyMsgObject emergencyMessage;

    public EmergencyMsgObject getEmergencyMessage() {
		return emergencyMessage;
	}

	public void setEmergencyMessage(EmergencyMsgObject emergencyMessage) {
		this.emergencyMessage = emergencyMessage;
	}

	public String getWorkersLastUpdated()
    {
        return workersLastUpdated;
    }

    public void setWorkersLastUpdated(String workersLastUpdated)
    {
        this.workersLastUpdated = workersLastUpdated;
    }

    public List<WorkerDO> getWorkers()
    {
        return workers;
    }

    public void setWorkers(List<WorkerDO> workers)
    {
        this.workers = workers;
    }

    public String getOutletsLastUpdated()
    {
        return outletsLastUpdated;
    }

    public void setOutletsLastUpdated(String outletsLastUpdated)
    {
        this.outletsLastUpdated = outletsLastUpdated;
    }

    public String getImei()
    {
        return imei;
    }

    public void setImei(String imei)
    {
        this.imei = imei;
    }

    public String getBillsLastUpdated()
    {
        return billsLastUpdated;
    }

    public void setBillsLastUpdated(String billsLastUpdated)
    {
        this.billsLastUpdated = billsLastUpdated;
    }

    public int getFirsttimeFlag()
    {
        return firsttimeFlag;
    }

    public void setFirsttimeFlag(int firsttimeFlag)
    {
        this.firsttimeFlag = firsttimeFlag;
    }

    private int temporaryWorkers;

    public int getTemporaryWorkers()
    {
        return temporaryWorkers;
    }

    public void setTemporaryWorkers(int temporaryWorkers)
    {
        this.temporaryWorkers = temporaryWorkers;
    }

    private String notificationsLastUpdated;

    public String getNotificationsLastUpdated()
    {
        return notificationsLastUpdated;
    }

    public void setNotificationsLastUpdated(String notificationsLastUpdated)
    {
        this.notificationsLastUpdated = notificationsLastUpdated;
    }

    /**
     * Each entry maps strings to strings; no keys are defined or checked here.
     */
    private List<Map<String, String>> notifications;

    public List<Map<String, String>> getNotifications()
    {
        return notifications;
    }

    public void setNotifications(List<Map<String, String>> notifications)
    {
        this.notifications = notifications;
    }

    /**
     * Each DeliverySKU can write itself to the OutletSkus table through its insertRow.
     */
    private List<DeliverySKU> skus;

    public List<DeliverySKU> getSkus()
    {
        return skus;
    }

    public void setSkus(List<DeliverySKU> skus)
    {
        this.skus = skus;
    }

}
