/*
 * A callback delivering an int code, a message string and a UserData.
 */
package com.seldalia.nativesdk.interfaces;

import com.seldalia.nativesdk.classes.dataclass.UserData;

public interface LoginCallbackInterface {
    void onCallback(int code, String message, UserData user);
}
