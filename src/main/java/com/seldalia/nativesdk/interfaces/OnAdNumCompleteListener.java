/*
 * A callback delivering a single int value, named num.
 */
package com.seldalia.nativesdk.interfaces;

public interface OnAdNumCompleteListener {
    void onComplete(int num);
}
