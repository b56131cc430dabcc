/*
 * Records a salesperson's beat: a numeric status, start and end times as strings and as Dates,
 * display strings, a color, and device, salesperson and distributor ids. getDisplay lists
 * whichever of displayST and displayET are non-empty, and getAlertMessage appends a start-beat or
 * stop-beat prompt chosen from status.
 */
package com.obbevo.impact.huluser.dataobjects;

import java.io.Serializable;
import java.util.Date;

public class SalesmanStatus implements Serializable
{
    private static final long serialVersionUID = 1L;

    private int status;

    private String startTime;
    private String endTime;

    /**
     * Only held here; the summary text comes from displayST and displayET, not from these Dates.
     */
    private Date timestampStart;
    private Date timestampEnd;

    private String displayST;
    private String displayET;

    private String imei;
    private int spid;
    private int distid;

    private String color;

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public String getStartTime()
    {
        return startTime;
    }

    public void setStartTime(String startTime)
    {
        this.startTime = startTime;
    }

    public String getEndTime()
    {
        return endTime;
    }

    public void setEndTime(String endTime)
    {
        this.endTime = endTime;
    }

    public Date getTimestampStart()
    {
        return timestampStart;
    }

    public void setTimestampStart(Date timestampStart)
    {
        this.timestampStart = timestampStart;
    }

    public Date getTimestampEnd()
    {
        return timestampEnd;
    }

    public void setTimestampEnd(Date timestampEnd)
    {
        this.timestampEnd = timestampEnd;
    }

    /**
     * Only status 1 gives the stop prompt; 0, 2 and every other value offer to start. Example:
     * with status 1 and displayST "09:00", this returns "\nBeat Start: 09:00\n\nDo You Want to
     * STOP Beat?".
     */
    public String getAlertMessage()
    {
        String message = getDisplay() + "\n\n";
        switch (status)
        {
            case 0:
            case 2:
                message += "Do You Want to START Beat?";
                break;
            case 1:
                message += "Do You Want to STOP Beat?";
                break;
            default:
                message += "Do You Want to START Beat?";
                break;
        }
        return message;
    }

    public String getImei()
    {
        return imei;
    }

    public void setImei(String imei)
    {
        this.imei = imei;
    }

    public int getSpid()
    {
        return spid;
    }

    public void setSpid(int spid)
    {
        this.spid = spid;
    }

    public int getDistid()
    {
        return distid;
    }

    public void setDistid(int distid)
    {
        this.distid = distid;
    }

    public String getColor()
    {
        return color;
    }

    public void setColor(String color)
    {
        this.color = color;
    }

    /**
     * Skips null or empty values, so the result is "" when neither display time is set and
     * otherwise starts with a newline.
     */
    public String getDisplay()
    {
        String message = "";
        if (displayST != null && !"".equalsIgnoreCase(displayST))
            message += "\nBeat Start: " + displayST;
        if (displayET != null && !"".equalsIgnoreCase(displayET))
            message += "\nBeat End: " + displayET;
        return message;
    }

    public String getDisplayST()
    {
        return displayST;
    }

    public void setDisplayST(String displayST)
    {
        this.displayST = displayST;
    }

    public String getDisplayET()
    {
        return displayET;
    }

    public void setDisplayET(String displayET)
    {
        this.displayET = displayET;
    }
}
