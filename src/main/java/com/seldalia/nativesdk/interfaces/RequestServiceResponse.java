/*
 * A callback delivering a success flag and a response body string.
 */
package com.seldalia.nativesdk.interfaces;

public interface RequestServiceResponse {
    void onResponse(boolean success, String body);
}
