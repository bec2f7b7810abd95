/*
 * Applies a language the user saved in shared preferences to the app's resources. checkLanguage
 * maps the stored code to a Locale and passes it to setAppLanguage, which rewrites the
 * Configuration of the given context's Resources.
 */
package com.seldalia.nativesdk.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.seldalia.nativesdk.classes.Constants;

import java.util.Locale;

public class LangUtils {
    public static final String LANG_KEY = "pp_lang_code";

    public static void checkLanguage(Context context) {
        SharedPreferences preferences = Store.sp(context);
        // With no stored code nothing changes and the current locale stays.
        String code = preferences.getString(LANG_KEY, null);
        Locale locale = null;

        if (code != null) {
            Util.log("store get lang: " + code);
            switch (code) {
                case Constants.LANG_CODE_EN:
                    locale = Locale.US;
                    break;
                case Constants.LANG_CODE_HANS:
                    locale = Locale.SIMPLIFIED_CHINESE;
                    break;
                case Constants.LANG_CODE_HANT:
                    locale = Locale.TRADITIONAL_CHINESE;
                    break;
                case Constants.LANG_CODE_JA:
                    locale = Locale.JAPAN;
                    break;
                // Choosing the system language also deletes the stored key, so later calls find no
                // code and leave the locale untouched.
                case Constants.LANG_CODE_SYSTEM:
                    locale = Locale.getDefault();
                    Store.sp(context)
                            .edit()
                            .remove(LANG_KEY)
                            .apply();
                    break;
                // An unrecognized code leaves locale null, so no change is applied.
                default:
                    break;
            }
        }

        if (locale != null) {
            setAppLanguage(context, locale);
        }
    }

    private static void setAppLanguage(Context context, Locale locale) {
        new WebView(context).destroy();

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
            LocaleList localeList = new LocaleList(locale);
            config.setLocales(localeList);
            // The context returned here is discarded; the locale that takes effect comes from
            // updateConfiguration on the existing Resources below.
            context.createConfigurationContext(config);
        } else {
            config.setLocale(locale);
        }
        // Runs on both API paths, after the locale has been set on the Configuration.
        resources.updateConfiguration(config, metrics);
    }
}
