/*
 * A callback delivering an int code with id, name and avatar strings.
 */
package com.seldalia.nativesdk.interfaces;

public interface LoginCompleteListener {
    void onComplete(int code, String id, String name, String avatar);
}
