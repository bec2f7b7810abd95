/** Stand-in for the Pangle SDK (not the real SDK): the settings passed to TTAdSdk.init. */
package com.bytedance.sdk.openadsdk;

/**
 * Only the app id and name are kept; the other settings change nothing in the stand-in.
 */
public class TTAdConfig {
    private final String mAppId;
    private final String mAppName;

    private TTAdConfig(String appId, String appName) {
        mAppId = appId;
        mAppName = appName;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAppName() {
        return mAppName;
    }

    public static class Builder {
        private String mAppId;
        private String mAppName;

        public Builder appId(String appId) {
            mAppId = appId;
            return this;
        }

        public Builder appName(String appName) {
            mAppName = appName;
            return this;
        }

        public Builder useTextureView(boolean useTextureView) {
            return this;
        }

        public Builder titleBarTheme(int theme) {
            return this;
        }

        public Builder allowShowPageWhenScreenLock(boolean allow) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public Builder coppa(int coppa) {
            return this;
        }

        public Builder setGDPR(int gdpr) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(mAppId, mAppName);
        }
    }
}
