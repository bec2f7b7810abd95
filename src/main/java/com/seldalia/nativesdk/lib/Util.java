/*
 * Static helpers shared across the SDK: debug logging tagged with the calling code line, toasts
 * posted on the UI thread, URL and Base64 encoding, MD5 hex digests, random strings, locale and
 * language-code lookup, device and activity state checks, and a generic emptiness test. log()
 * output is gated by the mutable ENABLE_LOG flag, while error() always writes. The public static
 * flags are plain mutable fields with no synchronization. One main-looper Handler is created at
 * class load and handed out by getMainHandler.
 */
package com.seldalia.nativesdk.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.collection.SimpleArrayMap;

import com.seldalia.nativesdk.classes.Constants;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class Util {

    /**
     * When false, log() returns before touching the stack trace, so disabled logging costs only
     * one check.
     */
    public static boolean ENABLE_LOG = false;
    public static boolean DISABLE_UPGRADE_CHECK = false;
    public static boolean SINGULAR_DEBUG = false;
    public static boolean IS_AD_MOB_INIT = false;

    public static final String PLATFORM = "Android";
    private static final String TAG = "POTATO_PLAY";
    /**
     * Created once when the class loads and bound to the main looper, so anything posted through
     * it runs on the UI thread whatever thread posts it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Walks the current stack to the first frame after the run of className frames (matched
     * ignoring case) and formats it as Class.method:line. level rises by one per scanned frame on
     * top of the starting offset. E.g. frames [a, b, Util.codeLine, Util.log, Caller.run] with
     * level 0 stop at index 4 and yield Caller.run's position. If className is never found, level
     * ends past the array and "" is returned.
     */
    public static String codeLine(String className, int level) {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();

        boolean next = false;
        for (StackTraceElement stackTraceElement : stackTraceElements) {
            if (stackTraceElement.getClassName().equalsIgnoreCase(className)) {
                next = true;
            } else if (next) {
                break;
            }
            level++;
        }

        return stackTraceElements.length > level ?
                (stackTraceElements[level].getClassName() + "." + stackTraceElements[level].getMethodName()) + ":" + stackTraceElements[level].getLineNumber() :
                "";
    }

    public static void log(String log) {
        if (!ENABLE_LOG) return;

        String codeLine = codeLine(Util.class.getName(), 0);

        // The location prefix is left out when codeLine finds no caller, and a null message prints
        // as "null".
        Log.e(TAG + "_LOG", (!TextUtils.isEmpty(codeLine) ?
                ("[" + codeLine + "]") + " " :
                codeLine) + (log == null ? "null" : log)
        );
    }

    public static void log(int log) {
        log(String.valueOf(log));
    }

    public static void error(String log) {
        // Written unconditionally, unlike log, under a separate tag suffix.
        Log.e(TAG + "_ERROR", log == null ? "null" : log);
    }

    public static void toast(Context context, String msg) {
        // A null or non-Activity context makes this a no-op. For an Activity the toast runs on its
        // UI thread, so any thread may call this.
        if (!(context instanceof Activity)) return;

        Activity activity = (Activity) context;

        activity.runOnUiThread(() ->
                Toast.makeText(activity, msg == null ? "null" : msg, Toast.LENGTH_SHORT).show()
        );
    }

    public static void toast(Context context, int msg) {
        Util.toast(context, String.valueOf(msg));
    }

    /**
     * Null input returns null without encoding.
     */
    public static String encode(String param) {
        if (param == null) return null;

        String enc = "UTF-8";
        try {
            /*
            将空格转换为加号
            将非文本内容转换为 %xy 的形式，xy是与字符对应的16进制形式的ascll码
            将一些特殊含义的符号为 %ab 的形式，ab 是该特殊含义字符的16进制形式的ascll码
            */
            return URLEncoder.encode(param, enc);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // The fallback returns the input unencoded.
            return param;
        }
    }

    public static String safeString(String str) {
        if ( str == null) return null;

        // Replaces double quote, single quote and backslash with their percent codes, e.g. a"b\c
        // becomes a%22b%5Cc. The regex "\\\\" matches a single backslash.
        return str.replaceAll("\"", "%22").replaceAll("'", "%27").replaceAll("\\\\", "%5C");
    }

    public static boolean isDebug(Context context) {
        try {
            // Reads the debuggable bit from the application info; any exception, such as one from
            // a null context, yields false.
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static String md5(String plainText) {
        // Null and empty input return "" without hashing.
        if (TextUtils.isEmpty(plainText)) return "";

        try {
            // 获得MD5摘要算法的MessageDigest对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用MD5算法更新摘要(使用指定的字节更新摘要)
            mdInst.update(plainText.getBytes());
            // digest()完成哈希计算
            byte[] byteArray = mdInst.digest();
            // 创建一个StringBuilder存放加密后的字符串
            StringBuilder md5StrBuff = new StringBuilder();
            for (byte value : byteArray) {
                // Masking with 0xFF maps a signed byte to 0-255, and single digits get a leading
                // zero. E.g. byte -1 gives "ff" and byte 5 gives "05", so the result is always 32
                // hex characters.
                String tempStr = Integer.toHexString(value & 0XFF);
                if (tempStr.length() == 1) {
                    md5StrBuff.append("0").append(tempStr);
                } else {
                    md5StrBuff.append(tempStr);
                }
            }
            return md5StrBuff.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String randString(int length) {
        // There are 62 possible characters, and a length of zero or less returns "".
        String allowedChars="abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuilder stringBuilder = new StringBuilder();

        for(int i = 0; i < length; i++) {
            stringBuilder.append(allowedChars.charAt(random.nextInt(allowedChars.length())));
        }

        return stringBuilder.toString();
    }

    public static String randomName(String prefix) {
        // Appends 32 random characters after the prefix; a null or empty prefix is treated as
        // none.
        return (TextUtils.isEmpty(prefix) ? "" : prefix) + randString(32);
    }

    public static void finishAndQuit(Activity activity) {
        activity.finish();

        // 延时退出
        Handler handler = new Handler(Looper.getMainLooper());
        // finish() is only requested. System.exit(0) follows 800 ms later from the main looper and
        // ends the whole process.
        handler.postDelayed(() -> System.exit(0), 800);
    }

    public static Locale getLocale(Context context) {
        // From API 24 the first entry of the configuration's locale list is used; before that, the
        // single deprecated locale field.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                context.getResources().getConfiguration().getLocales().get(0) :
                context.getResources().getConfiguration().locale;
    }

    public static String getLangCode(Context context) {
        // Once lowercased, Locale.toString gives forms such as "zh_tw" or "zh_cn_#hans".
        String langCode = getLocale(context).toString().toLowerCase();
        String result;

        if (langCode.startsWith("zh")) {
            // An explicit Hant script wins; otherwise TW, HK or MO marks Traditional unless Hans
            // is named. E.g. "zh_tw" gives Hant, "zh_tw_#hans" and "zh" give Hans, "ja_jp" gives
            // Japanese, and anything else gives English.
            if (langCode.contains("hant") ||
                    (!langCode.contains("hans") && (langCode.contains("tw") || langCode.contains("hk") || langCode.contains("mo")))
            ) {
                result = Constants.LANG_CODE_HANT;
            } else {
                result = Constants.LANG_CODE_HANS;
            }
        } else {
            if (langCode.startsWith("ja")) {
                result = Constants.LANG_CODE_JA;
            } else {
                result = Constants.LANG_CODE_EN;
            }
        }

        // The chosen constant is lowercased too, so callers always get lower case.
        return result.toLowerCase();
    }

    public static long timestamp() {
        // Whole seconds since the epoch, truncated.
        return System.currentTimeMillis() / 1000;
    }

    public static boolean isPad(Activity activity) {
        // LARGE and XLARGE screen size classes both count as a pad.
        return (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isLive(Activity activity) {
        // Null-safe; a destroyed or finishing activity counts as not live.
        return activity != null && !activity.isDestroyed() && !activity.isFinishing();
    }

    public static boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    public static boolean isLandscape(Activity activity) {
        if (!isLive(activity)) return false;

        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isEnable(Context context, @StringRes int stringRes) {
        // The flag lives in a string resource. Only "yes" or "on", in any case, count as enabled,
        // and an empty value gives false.
        String state = context.getString(stringRes);

        if (TextUtils.isEmpty(state)) return false;

        state = state.toLowerCase();

        return state.equals("yes") || state.equals("on");
    }

    public static String base64Encode(String str) {
        // Uses the URL-safe alphabet with no padding and no line breaks, e.g. "a" becomes "YQ"
        // rather than "YQ==". Both directions convert text with the default charset.
        return Base64.encodeToString(str.getBytes(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public static String base64Decode(String base64Str) {
        return new String(Base64.decode(base64Str.getBytes(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP));
    }

    public static String sortKeyValue(Map<String, String> requestMap) {
        // Keys are sorted in natural String order, by UTF-16 code unit, before joining.
        Object[] keyArr = requestMap.keySet().toArray();
        Arrays.sort(keyArr);

        StringBuilder sb = new StringBuilder();

        // 按ASCII排序的key
        for (Object k : keyArr) {
            String key = k.toString();
            sb.append(key);
            sb.append("=");
            sb.append(requestMap.get(key));
            // Every pair ends with '&', including the last, e.g. {b=2, a=1} gives "a=1&b=2&". An
            // empty map gives "", and a null value appears as "null".
            sb.append("&");
        }

        return sb.toString();
    }

    public static String getAppName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A labelRes of 0 means no label resource is set, so nonLocalizedLabel is read instead.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    public static String getType(Object obj) {
        return obj.getClass().toString();
    }

    public static boolean isEmpty(Object obj) {
        // True for null, empty text, zero-length arrays of any component type and the listed empty
        // collection types; any other non-null object gives false. Array length is read through
        // reflection.
        return obj == null ||
                obj instanceof String && ((String) obj).length() == 0 ||
                obj instanceof CharSequence && obj.toString().length() == 0 ||
                (obj.getClass().isArray() && Array.getLength(obj) == 0) ||
                (obj instanceof Collection && ((Collection<?>) obj).isEmpty()) ||
                (obj instanceof Map && ((Map<?, ?>) obj).isEmpty()) ||
                (obj instanceof SimpleArrayMap && ((SimpleArrayMap<?, ?>) obj).isEmpty()) ||
                (obj instanceof SparseArray && ((SparseArray<?>) obj).size() == 0) ||
                (obj instanceof SparseBooleanArray && ((SparseBooleanArray) obj).size() == 0) ||
                (obj instanceof SparseIntArray && ((SparseIntArray) obj).size() == 0) ||
                (obj instanceof SparseLongArray && ((SparseLongArray) obj).size() == 0) ||
                (obj instanceof LongSparseArray && ((LongSparseArray<?>) obj).size() == 0);
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }
}
