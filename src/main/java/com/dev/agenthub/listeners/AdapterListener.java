/*
 * Callback through which an adapter passes an untyped message to its owner.
 */
package com.dev.agenthub.listeners;

public interface AdapterListener {

    public void onMessage(Object message);

}
