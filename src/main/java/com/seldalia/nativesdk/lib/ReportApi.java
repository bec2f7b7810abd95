package com.seldalia.nativesdk.lib;

import android.content.Context;
import android.os.Build;

import com.seldalia.nativesdk.R;
import com.seldalia.nativesdk.classes.Constants;
import com.seldalia.nativesdk.manager.SeldaLiaManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the app and device facts to the SDK's report endpoint. The request is signed with
 * md5(Util.sortKeyValue(facts) + Constants.API_SECRET).
 */
public class ReportApi {

    /**
     * Builds and posts the report on a new thread, so it never blocks the caller. uuid is the
     * email user's uuid, or "" before there is one.
     */
    public static void reportInThread(Context context, String uuid) {
        String url = context.getString(R.string.pp_report_api);
        Map<String, String> param = new HashMap<>();
        param.put("platform", Util.PLATFORM);
        param.put("packageName", SeldaLiaManager.PACKAGE_NAME);
        param.put("versionName", SeldaLiaManager.VERSION_NAME);
        param.put("versionCode", SeldaLiaManager.VERSION_CODE);
        param.put("deviceId", SeldaLiaManager.DEVICE_ID);
        param.put("uuid", uuid == null ? "" : uuid);
        param.put("systemVersion", Build.VERSION.RELEASE);
        param.put("model", Build.MODEL);
        param.put("lang", Util.getLangCode(context));
        param.put("country", SeldaLiaManager.countryCode(context));
        param.put("timestamp", String.valueOf(Util.timestamp()));
        param.put("sign", Util.md5(Util.sortKeyValue(param) + Constants.API_SECRET));

        new Thread(() -> Http.postForm(url, param, null, (success, result) ->
                Util.log("report " + success + ": " + result))).start();
    }
}
