/*
 * Callback reporting a clicked position together with the SkuProductObject list it indexes into.
 */
package com.dev.agenthub.listeners;

import com.obbevo.impact.huluser.dataobjects.SkuProductObject;

import java.util.ArrayList;

public interface ClickListener {
    public void onClick(int position, ArrayList<SkuProductObject> skuProductObjectArrayList);

}
