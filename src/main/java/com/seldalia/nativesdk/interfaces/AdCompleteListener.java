/*
 * A single callback method receiving an int result code and a String id.
 */
package com.seldalia.nativesdk.interfaces;

public interface AdCompleteListener {
    void onComplete(int code, String id);
}
