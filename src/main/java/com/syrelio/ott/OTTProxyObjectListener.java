/*
 * Callback that an OTTProxyObject uses on the UI thread to report whether a load finished or
 * failed.
 */
package com.syrelio.ott;

public interface OTTProxyObjectListener {
    
    public void onObjectLoaded(OTTProxyObject object);
    /**
     * error is the negative stage code built by the loading task, never zero.
     */
    public void onObjectFailed(OTTProxyObject object, int error);
    
}
