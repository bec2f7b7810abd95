/** Stand-in for Google Sign-In (not the real SDK): the sign-in screen is SignInHubActivity started for a result; its result extras hold the chosen account. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** Status of a sign-in the user cancelled (GoogleSignInStatusCodes.SIGN_IN_CANCELLED). */
    public static final int SIGN_IN_CANCELLED = 12501;
    private static GoogleSignInAccount sLastAccount;
    private static GoogleSignInOptions sOptions;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        Log.i("GoogleSignIn", "getClient idToken=" + options.isIdTokenRequested() + " email=" + options.isEmailRequested());
        sOptions = options;
        return new GoogleSignInClient(activity);
    }

    /**
     * Reads the sign-in screen's result: extras id, name, photo, token (an id token only when the
     * options asked for one), or status for a failure. No account: the user cancelled (12501).
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra("id");
        if (id == null) {
            int status = data == null ? SIGN_IN_CANCELLED : data.getIntExtra("status", SIGN_IN_CANCELLED);
            Log.i("GoogleSignIn", "sign-in failed: " + status + " " + CommonStatusCodes.getStatusCodeString(status));
            return Tasks.forException(new ApiException(new Status(status)));
        }
        String photo = data.getStringExtra("photo");
        boolean withToken = sOptions != null && sOptions.isIdTokenRequested();
        sLastAccount = new GoogleSignInAccount(id, data.getStringExtra("name"),
                photo == null ? null : Uri.parse(photo), withToken ? data.getStringExtra("token") : null);
        Log.i("GoogleSignIn", "signed in: " + sLastAccount);
        return Tasks.forResult(sLastAccount);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return sLastAccount;
    }
}
