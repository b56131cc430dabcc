package com.obbevo.impact.huluser.dataobjects;

/**
 * A worker from the workerList reply. Gson reads and writes it with the field names as keys.
 * workertype is "delivery boy", "driver" or "cashier"; isDefault 1 means preselected.
 */
public class WorkerDO {

    private int workerid;
    private String name;
    private String workertype;
    private int isDefault;

    public WorkerDO(int workerid, String name) {
        this.workerid = workerid;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getWorkertype() {
        return workertype;
    }

    public int getIsDefault() {
        return isDefault;
    }
}
