package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for Unity's player (not the Unity engine): UnitySendMessage would call a method on a
 * game object; here it logs "object method data" (tag "Unity") and prints it.
 */
public class UnityPlayer {
    public static void UnitySendMessage(String object, String method, String data) {
        String line = object + " " + method + " " + data;
        Log.i("Unity", line);
        System.out.println("UnitySendMessage: " + line);
    }
}
