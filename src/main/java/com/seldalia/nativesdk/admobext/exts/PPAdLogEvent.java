/*
 * Single-method sink for an event name and its parameters passed as one string.
 */
package com.seldalia.nativesdk.admobext.exts;

public interface PPAdLogEvent {
    void logEvent(String event, String paramsJson);
}
