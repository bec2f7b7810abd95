/*
 * Sends the SDK's backend HTTP calls and hands the raw response text to a RequestServiceResponse.
 * Each public method checks its inputs and reports a failed check at once, with false and a
 * message. It then builds a POST form or a GET query from a URL kept in string resources and
 * passes it to doRequest. doRequest runs the call asynchronously through OkHttp, wrapped by
 * Firebase Performance monitoring, so network results arrive later on an OkHttp background thread.
 */
package com.seldalia.nativesdk.service;

import android.app.Activity;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.seldalia.nativesdk.R;
import com.seldalia.nativesdk.classes.dataclass.UserData;
import com.seldalia.nativesdk.interfaces.RequestServiceResponse;
import com.seldalia.nativesdk.manager.SeldaLiaManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class RequestService {


    /**
     * Builds a new OkHttpClient for every request. The callback gets true with the body text, or
     * an empty string, for any HTTP response whatever its status code. It gets false with the
     * exception message only when the call itself fails, so callers must judge success from the
     * body.
     */
    private static void doRequest(Request request, final RequestServiceResponse callback) {
        Call call = new OkHttpClient().newCall(request);
        FirebasePerfOkHttpClient.enqueue(call, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onResponse(false, e.getLocalizedMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback != null) {
                    ResponseBody responseBody = response.body();
                    String result = "";
                    if (responseBody != null) {
                        // string() reads the whole body and closes it, which releases the
                        // connection.
                        result = responseBody.string();
                    }
                    callback.onResponse(true, result);
                } else {
                    // With no callback the body is never read, so the response is closed here to
                    // free the connection.
                    response.close();
                }
            }
        });
    }

    /**
     * Common fields for the form-based calls: a fixed platform value and the app and device
     * identifiers held statically by SeldaLiaManager.
     */
    private static FormBody.Builder publicBuilder() {
        return new FormBody.Builder()
                .add("platform", "gp")
                .add("appId", SeldaLiaManager.PACKAGE_NAME)
                .add("deviceId", SeldaLiaManager.DEVICE_ID);
    }

    public static void unionUser(Activity activity, final UserData userData, final String userType, final RequestServiceResponse callback) {
        if (userData == null) {
            if (callback != null) {
                callback.onResponse(false, "userData is empty");
            }
            return;
        }

        String url = activity.getString(R.string.pp_union_user_api);
        // These fields come after publicBuilder's, so the form carries platform twice, "gp" first
        // and then "android", next to both appId and app_id.
        RequestBody formBody = publicBuilder()
                .add("platform", "Android".toLowerCase())
                .add("app_id", SeldaLiaManager.PACKAGE_NAME)
                .add("device_id", SeldaLiaManager.DEVICE_ID)
                .add("user_type", userType)
                .add("user_id", userData.getId())
                .add("user_name", userData.getName())
                .add("user_avatar", userData.getAvatar())
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        doRequest(request, callback);
    }

    public static void policy(Activity activity, final String userId, final String userType, final String acceptance, final RequestServiceResponse callback) {
        if (TextUtils.isEmpty(userId)) {
            if (callback != null) {
                callback.onResponse(false, "user id is empty");
            }
            return;
        }

        // acceptance is sent as given in the accept field; only userId is checked before the call.
        String url = activity.getString(R.string.api_url_policy);
        RequestBody formBody = publicBuilder()
                .add("user_type", userType)
                .add("user_id", userId)
                .add("accept", acceptance)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        doRequest(request, callback);
    }

    public static void crossing(Activity activity, String lang, final RequestServiceResponse callback) {
        String url = activity.getString(R.string.api_url_crossing);
        // The parameters are joined by hand, with lang appended as passed and platform fixed at 1.
        url += "?" + "package_name=" + SeldaLiaManager.PACKAGE_NAME + "&platform=1" + "&lang=" + lang;

        Request request = new Request.Builder()
                .url(url)
                .build();

        doRequest(request, callback);
    }

    public static void checkUpgrade(Activity activity, String packageName, String currentVersionCode, final RequestServiceResponse callback) {
        if (packageName == null || currentVersionCode == null) {
            if (callback != null) {
                callback.onResponse(false, "packageName or versionCode is null");
            }
            return;
        }
        // parse returns null when the resource string is not a valid http or https URL, and that
        // case is reported through the callback instead of throwing.
        HttpUrl url = HttpUrl.parse(activity.getString(R.string.pp_check_upgrade_api));
        if (url == null) {
            if (callback != null) {
                callback.onResponse(false, "url parse null");
            }
            return;
        }
        HttpUrl.Builder urlBuilder = url.newBuilder();
        // 添加请求参数
        urlBuilder.addQueryParameter("packageName", packageName);
        urlBuilder.addQueryParameter("publish", "gp");
        urlBuilder.addQueryParameter("versionCode", currentVersionCode);

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .get()
                .build();
        doRequest(request, callback);
    }

    public static void appVersion(Activity activity, String packageName, final RequestServiceResponse callback) {
        // Unlike checkUpgrade, which only rejects null, this also rejects an empty package name.
        if (TextUtils.isEmpty(packageName)) {
            if (callback != null) {
                callback.onResponse(false, "packageName param is empty");
            }
            return;
        }

        HttpUrl url = HttpUrl.parse(activity.getString(R.string.pp_app_version_api));
        if (url == null) {
            if (callback != null) {
                callback.onResponse(false, "api url parse null");
            }
            return;
        }
        HttpUrl.Builder urlBuilder = url.newBuilder();
        urlBuilder.addQueryParameter("package_name", packageName);
        urlBuilder.addQueryParameter("publish", "gp");

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .get()
                .build();
        doRequest(request, callback);
    }

}
