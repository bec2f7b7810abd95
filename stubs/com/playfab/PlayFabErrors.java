/** Stand-in for the PlayFab client SDK (not the real SDK): results and errors of the client calls. */
package com.playfab;

import java.util.List;
import java.util.Map;

public class PlayFabErrors {

    public enum PlayFabErrorCode {
        Unknown(1),
        InvalidParams(1000),
        AccountNotFound(1001),
        InvalidTitleId(1004),
        NotAuthenticated(1074);

        public final int id;

        PlayFabErrorCode(int id) {
            this.id = id;
        }
    }

    public static class PlayFabError {
        public int httpCode;
        public PlayFabErrorCode pfErrorCode;
        public String errorMessage;
        public Map<String, List<String>> errorDetails;
    }

    public static class PlayFabResult<T> {
        public T Result;
        public PlayFabError Error;
    }
}
