package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's player activity (not the Unity engine): a plain Activity that the game's
 * MainActivity extends. Unity itself calls MainActivity's public methods; here the tests and
 * example/UnityHost do.
 */
public class UnityPlayerActivity extends Activity {
}
