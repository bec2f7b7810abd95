/** Stand-in for the PlayFab client SDK (not the real SDK): the title the client talks to. */
package com.playfab;

public class PlayFabSettings {
    public static String TitleId;
}
