/*
 * Shared constants: a success code, notification keys and actions, language codes, ad-finish event
 * names, a dialog button marker, a secret placeholder and a URL format.
 */
package com.seldalia.nativesdk.classes;

public class Constants {
    public static final int OK = 0;
    public static final String NOTIFICATION_ID = "pp_notification_id";
    public static final String EMAIL_API_ERROR_MSG = "errorMsg";
    public static final String STRING_SPLIT_CHAR = ",";
    public static final String NOTIFICATION_ADD = "add";
    public static final String NOTIFICATION_REMOVE = "remove";
    public static final String NOTIFICATION_CLICK = "return";

    public static final String LANG_CODE_HANS = "zh_hans";
    public static final String LANG_CODE_HANT = "zh_hant";
    public static final String LANG_CODE_JA = "ja";
    public static final String LANG_CODE_EN = "en";
    public static final String LANG_CODE_SYSTEM = "";

    public static final String API_SECRET = "YOUR_API_SECRET";
    /**
     * The single %s placeholder is filled by String.format with one argument.
     */
    public static final String SINGULAR_SHORT_API = "https://s2s.singular.net/api/v1/s2s/shorten_link?a=%s";
    public static final String AD_FINISH_EVENT_IT = "pp_sdk_interstitialAds";
    public static final String AD_FINISH_EVENT_RW = "pp_sdk_rewardedAds";
    public static final String AD_FINISH_EVENT_BN = "pp_sdk_bannerAds";
    public static final String DIALOG_BUTTON_NONE = "gone";
}
