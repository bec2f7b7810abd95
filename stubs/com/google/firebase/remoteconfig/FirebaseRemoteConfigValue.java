/** Stand-in for Firebase Remote Config (not the real SDK): one config value. */
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {
    String asString();
}
