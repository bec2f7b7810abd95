/*
 * A callback delivering a boolean result together with a PPAdError value.
 */
package com.seldalia.nativesdk.interfaces;

import com.seldalia.nativesdk.admobext.exts.PPAdError;

public interface OnAdCompleteListener {
    void onComplete(boolean result, PPAdError ad);
}
