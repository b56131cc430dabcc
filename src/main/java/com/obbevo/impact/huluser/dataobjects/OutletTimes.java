/*
 * Records one outlet's sorting and delivery progress: a numeric status, start and end times as
 * strings and as Dates, preformatted display strings, a color, and device, salesperson and
 * distributor ids. getDisplay builds a multi-line summary from whichever display strings are
 * non-empty. getAlertMessage appends a yes/no prompt chosen by status, so the display fields and
 * the status should be set before the message is built. By their prompts, statuses 0 and 4 offer
 * to start sorting, 1 to stop sorting, 2 to start delivery and 3 to stop delivery.
 */
package com.obbevo.impact.huluser.dataobjects;

import java.io.Serializable;
import java.util.Date;

public class OutletTimes implements Serializable
{
    private static final long serialVersionUID = 1L;
    private int outletId;
    private String outletcode;
    private int status;
    /**
     * The raw time strings and Date fields are only held here; the summary text comes solely from
     * the display* fields.
     */
    private String sortStartTime;
    private String sortEndTime;
    private String deliveryStartTime;
    private String deliveryEndTime;

    private Date sortTimestampStart;
    private Date sortTimestampEnd;
    private Date deliveryTimestampStart;
    private Date deliveryTimestampEnd;

    /**
     * Read by getDisplay; each non-empty one becomes a labelled line.
     */
    private String displaySST;
    private String displaySET;
    private String displayDST;
    private String displayDET;

    /**
     * Stored and returned only; no logic in this class reads it.
     */
    private String color;

    private String imei;
    private int spid;
    private int distid;

    /**
     * Example: with status 2 and only displaySST "10:00" and displaySET "10:30" set, this returns
     * "\nSort Start: 10:00\nSort End: 10:30\n\nDo You Want to START Delivery?". If no display
     * field is set, the message is just "\n\n" followed by the prompt.
     */
    public String getAlertMessage()
    {
        String message = getDisplay() + "\n\n";
        switch (status)
        {
            case 0:
            // Status 4 gets the same prompt as 0.
            case 4:
                message += "Do You Want to START Sorting?";
                break;
            case 1:
                message += "Do You Want to STOP Sorting?";
                break;
            case 2:
                message += "Do You Want to START Delivery?";
                break;
            case 3:
                message += "Do You Want to STOP Delivery?";
                break;
            // Any other status, negative ones included, falls back to the start-sorting prompt.
            default:
                message += "Do You Want to START Sorting?";
                break;
        }
        return message;
    }

    public int getOutletId()
    {
        return outletId;
    }

    public void setOutletId(int outletId)
    {
        this.outletId = outletId;
    }

    public String getOutletcode()
    {
        return outletcode;
    }

    public void setOutletcode(String outletcode)
    {
        this.outletcode = outletcode;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public String getSortStartTime()
    {
        return sortStartTime;
    }

    public void setSortStartTime(String sortStartTime)
    {
        this.sortStartTime = sortStartTime;
    }

    public String getSortEndTime()
    {
        return sortEndTime;
    }

    public void setSortEndTime(String sortEndTime)
    {
        this.sortEndTime = sortEndTime;
    }

    public Date getSortTimestampStart()
    {
        return sortTimestampStart;
    }

    public void setSortTimestampStart(Date sortTimestampStart)
    {
        this.sortTimestampStart = sortTimestampStart;
    }

    public Date getSortTimestampEnd()
    {
        return sortTimestampEnd;
    }

    public void setSortTimestampEnd(Date sortTimestampEnd)
    {
        this.sortTimestampEnd = sortTimestampEnd;
    }

    public String getDeliveryStartTime()
    {
        return deliveryStartTime;
    }

    public void setDeliveryStartTime(String deliveryStartTime)
    {
        this.deliveryStartTime = deliveryStartTime;
    }

    public String getDeliveryEndTime()
    {
        return deliveryEndTime;
    }

    public void setDeliveryEndTime(String deliveryEndTime)
    {
        this.deliveryEndTime = deliveryEndTime;
    }

    public Date getDeliveryTimestampStart()
    {
        return deliveryTimestampStart;
    }

    public void setDeliveryTimestampStart(Date deliveryTimestampStart)
    {
        this.deliveryTimestampStart = deliveryTimestampStart;
    }

    public Date getDeliveryTimestampEnd()
    {
        return deliveryTimestampEnd;
    }

    public void setDeliveryTimestampEnd(Date deliveryTimestampEnd)
    {
        this.deliveryTimestampEnd = deliveryTimestampEnd;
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

    /**
     * Checks the fields in the fixed order sort start, sort end, delivery start, delivery end. It
     * skips null and empty values and prefixes each kept line with a newline, so a non-empty
     * result starts with "\n" and the result is "" when nothing is set. Strings holding only
     * spaces are still printed.
     */
    public String getDisplay()
    {
        String message = "";
        if (displaySST != null && !"".equalsIgnoreCase(displaySST))
            message += "\nSort Start: " + displaySST;
        if (displaySET != null && !"".equalsIgnoreCase(displaySET))
            message += "\nSort End: " + displaySET;
        if (displayDST != null && !"".equalsIgnoreCase(displayDST))
            message += "\nDelivery Start: " + displayDST;
        if (displayDET != null && !"".equalsIgnoreCase(displayDET))
            message += "\nDelivery End: " + displayDET;
        return message;
    }

    public String getDisplaySST()
    {
        return displaySST;
    }

    public void setDisplaySST(String displaySST)
    {
        this.displaySST = displaySST;
    }

    public String getDisplaySET()
    {
        return displaySET;
    }

    public void setDisplaySET(String displaySET)
    {
        this.displaySET = displaySET;
    }

    public String getDisplayDST()
    {
        return displayDST;
    }

    public void setDisplayDST(String displayDST)
    {
        this.displayDST = displayDST;
    }

    public String getDisplayDET()
    {
        return displayDET;
    }

    public void setDisplayDET(String displayDET)
    {
        this.displayDET = displayDET;
    }

    public String getColor()
    {
        return color;
    }

    public void setColor(String color)
    {
        this.color = color;
    }

}
