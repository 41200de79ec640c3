/*
 * Copies the given map when built, so the source map can change freely afterwards. getResponseMap
 * returns that copy itself, not another one.
 */
package com.lannotix.fortpaymentsdk.domain.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** The gateway's answer, by parameter name; handed back to the merchant's app in the result intent. */
public class SdkResponse implements Serializable {
    private final HashMap<String, Object> responseMap;

    public SdkResponse(Map<String, Object> responseMap) {
        this.responseMap = new HashMap<>(responseMap);
    }

    public Map<String, Object> getResponseMap() {
        return responseMap;
    }

    /** A response code is a status followed by a three-digit message code; "000" is success. */
    public boolean isSuccess() {
        // A missing code becomes the text "null" and so reads as failure, while a code such as
        // 12000 ends in 000 and counts as success.
        return String.valueOf(responseMap.get("response_code")).endsWith("000");
    }
}
