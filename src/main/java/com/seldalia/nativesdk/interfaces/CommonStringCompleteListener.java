/*
 * A callback delivering an int code together with its data as a String.
 */
package com.seldalia.nativesdk.interfaces;

public interface CommonStringCompleteListener {
    void onComplete(int code, String data);
}
