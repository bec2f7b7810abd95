/** Stand-in for Google Sign-In (not the real SDK): the account chosen on the sign-in screen. */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * Unlike the SDK's account, it keeps no email, even when the options asked for one.
 */
public class GoogleSignInAccount {
    private final String mId;
    private final String mDisplayName;
    private final Uri mPhotoUrl;
    private final String mIdToken;

    GoogleSignInAccount(String id, String displayName, Uri photoUrl, String idToken) {
        mId = id;
        mDisplayName = displayName;
        mPhotoUrl = photoUrl;
        mIdToken = idToken;
    }

    public String getId() {
        return mId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public Uri getPhotoUrl() {
        return mPhotoUrl;
    }

    public String getIdToken() {
        return mIdToken;
    }

    @Override
    public String toString() {
        return "id=" + mId + " name=" + mDisplayName + " photo=" + mPhotoUrl + " idToken=" + (mIdToken != null);
    }
}
