/** Stand-in for the Facebook Graph API (not the real SDK): the raw answer to a request. */
package com.facebook;

public class GraphResponse {
    private final String mRaw;

    GraphResponse(String raw) {
        mRaw = raw;
    }

    @Override
    public String toString() {
        return "GraphResponse{" + mRaw + "}";
    }
}
