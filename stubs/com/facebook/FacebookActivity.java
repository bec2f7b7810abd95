/** Stand-in for Facebook Login (not the real SDK): the login screen; whoever plays the user answers it with an activity result (extras id, name, picture, friends; or error). */
package com.facebook;

import android.app.Activity;

public class FacebookActivity extends Activity {
}
