package com.seldalia.nativesdk.admobext.exts;

/**
 * Events that the admobext ads report through PPAdCallback.
 */
public enum PPAdEvent {
    ON_LOADED,
    ON_FAILED,
    ON_OPENED,
    ON_REWARD,
    ON_HIDDEN,
    ON_CLOSED
}
