/*
 * Single-method listener that receives an ad event together with its error result.
 */
package com.seldalia.nativesdk.admobext.exts;

public interface PPAdCallback {
    void onCallback(PPAdEvent event, PPAdError error);
}
