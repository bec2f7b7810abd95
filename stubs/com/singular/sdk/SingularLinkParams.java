/** Stand-in for the Singular SDK (not the real SDK): the deep link (_dl) and passthrough (_p) of a Singular link. */
package com.singular.sdk;

public class SingularLinkParams {
    private final String mDeeplink;
    private final String mPassthrough;

    SingularLinkParams(String deeplink, String passthrough) {
        mDeeplink = deeplink;
        mPassthrough = passthrough;
    }

    public String getDeeplink() {
        return mDeeplink;
    }

    public String getPassthrough() {
        return mPassthrough;
    }
}
