/*
 * Holds the caller's map by reference, not as a copy, so later changes to that map are sent too.
 * setRequestMap swaps the whole map.
 */
package com.lannotix.fortpaymentsdk.domain.model;

import java.util.Map;

/** The parameters sent to the gateway in one call. */
public class SdkRequest {
    private Map<String, Object> requestMap;

    public SdkRequest(Map<String, Object> requestMap) {
        this.requestMap = requestMap;
    }

    public Map<String, Object> getRequestMap() {
        return requestMap;
    }

    public void setRequestMap(Map<String, Object> requestMap) {
        this.requestMap = requestMap;
    }
}
