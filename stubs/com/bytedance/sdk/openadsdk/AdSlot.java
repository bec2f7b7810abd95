/** Stand-in for the Pangle SDK (not the real SDK): what an ad load asks for. */
package com.bytedance.sdk.openadsdk;

/**
 * Keeps the code id, the reward amount and the user id; the other settings change nothing here.
 */
public class AdSlot {
    private final String mCodeId;
    private final int mRewardAmount;
    private final String mUserID;

    private AdSlot(String codeId, int rewardAmount, String userID) {
        mCodeId = codeId;
        mRewardAmount = rewardAmount;
        mUserID = userID;
    }

    public String getCodeId() {
        return mCodeId;
    }

    public int getRewardAmount() {
        return mRewardAmount;
    }

    public String getUserID() {
        return mUserID;
    }

    public static class Builder {
        private String mCodeId;
        private int mRewardAmount;
        private String mUserID;

        public Builder setCodeId(String codeId) {
            mCodeId = codeId;
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            mRewardAmount = rewardAmount;
            return this;
        }

        public Builder setUserID(String userID) {
            mUserID = userID;
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot(mCodeId, mRewardAmount, mUserID);
        }
    }
}
