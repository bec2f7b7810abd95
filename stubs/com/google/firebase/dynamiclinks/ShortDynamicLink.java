/** Stand-in for Firebase Dynamic Links (not the real SDK): a short link made by buildShortDynamicLink. */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {
    Uri getShortLink();
}
