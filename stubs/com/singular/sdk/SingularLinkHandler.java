/** Stand-in for the Singular SDK (not the real SDK): called with the link the app was opened with. */
package com.singular.sdk;

public interface SingularLinkHandler {
    void onResolved(SingularLinkParams params);
}
