/** Stand-in for Google Sign-In (not the real SDK): the sign-in screen; whoever plays the user answers it with an activity result (extras id, name, photo, token). */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public class SignInHubActivity extends Activity {
}
