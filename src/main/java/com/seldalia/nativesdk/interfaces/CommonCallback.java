/*
 * A no-argument callback that returns nothing and carries no data.
 */
package com.seldalia.nativesdk.interfaces;

public interface CommonCallback {
    void onCallback();
}
