/*
 * Serializable map of OutletTimes keyed by string; getOutlets creates an empty HashMap when none
 * is held, so callers can add entries without a null check.
 */
package com.obbevo.impact.huluser.dataobjects;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class OutletTimesList implements Serializable
{
    private static final long serialVersionUID = 1L;
    private Map<String, OutletTimes> outlets;

    public Map<String, OutletTimes> getOutlets()
    {
        if (outlets == null)
            outlets = new HashMap<String, OutletTimes>();
        return outlets;
    }

    public void setOutlets(Map<String, OutletTimes> outlets)
    {
        this.outlets = outlets;
    }

}
