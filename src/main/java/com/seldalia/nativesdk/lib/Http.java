/*
 * Wraps OkHttp for the SDK: each request validates its URL, copies headers whose keys are
 * non-empty, builds a fresh client and enqueues the call through the Firebase Performance wrapper
 * so it runs asynchronously. Replies reach HttpResponse as a parsed JSONObject with success true,
 * while bad URLs, transport failures and unparseable bodies go through responseError with success
 * false. postJson and postForm only build a body and delegate to post; get adds query parameters,
 * and download streams bytes to a file instead of parsing. pullErrorMsg and urlEncode turn server
 * replies or text into strings.
 */
package com.seldalia.nativesdk.lib;

import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class Http {
    public static final String JSON_TYPE = "application/json";

    public interface HttpResponse {
        void onResponse(boolean success, JSONObject result);
    }

    /**
     * A null response is ignored, so request methods may be called without a listener; depth 1 is
     * passed to Json.messageJson for the error position.
     */
    public static void responseError(HttpResponse response, String error) {
        if (response != null) {
            response.onResponse(false, Json.messageJson(error, 1));
        }
    }

    public static void get(String url, Map<String, String> param, Map<String, String> header,
                           HttpResponse response) {

        if (TextUtils.isEmpty(url)) {
            responseError(response, "url is empty");
            return;
        }

        HttpUrl parseUrl = HttpUrl.parse(url);
        if (parseUrl == null) {
            responseError(response, "url is invalid");
            return;
        }

        HttpUrl.Builder builder = parseUrl.newBuilder();

        // Entries with an empty or null key are skipped; values are added as given and
        // percent-encoded by HttpUrl.
        if (param != null) {
            for (Map.Entry<String, String> v : param.entrySet()) {
                String key = v.getKey();
                if (!TextUtils.isEmpty(key)) {
                    builder.addQueryParameter(key, v.getValue());
                }
            }
        }

        Headers.Builder headerBuilder = new Headers.Builder();
        if (header != null) {
            for (Map.Entry<String, String> v : header.entrySet()) {
                String key = v.getKey();
                if (!TextUtils.isEmpty(key)) {
                    headerBuilder.add(key, v.getValue());
                }
            }
        }

        Request request = new Request.Builder()
                .url(builder.build())
                .headers(headerBuilder.build())
                .build();

        // A new client is created for every request, so no connection pool or settings are shared
        // between calls.
        OkHttpClient client = new OkHttpClient();

        Call call = client.newCall(request);
        // Returns at once; either callback runs later on an OkHttp worker thread, not the
        // caller's.
        FirebasePerfOkHttpClient.enqueue(call, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                responseError(response, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call call, Response res) throws IOException {
                if (response != null) {
                    ResponseBody body = res.body();
                    // A missing body is treated as an empty object, which reports success with {}.
                    String result = (body != null ? body.string() : "{}");
                    JSONObject json = null;
                    try {
                        // The HTTP status is not inspected: any body that parses as a JSON object
                        // is reported as success, while a top-level JSON array fails here and is
                        // reported as invalid json.
                        json = new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (json != null) {
                        response.onResponse(true, json);
                    } else {
                        responseError(response, "invalid json: " + result);
                    }
                }
            }
        });
    }

    public static void postJson(String url, JSONObject param, Map<String, String> header,
                                HttpResponse response) {
        if (header == null) {
            header = new HashMap<>();
        }
        // The caller's header map is modified in place to carry the JSON content type, the only
        // content type the request gets because the byte body is created without one.
        header.put("Content-Type", JSON_TYPE);
        byte[] data = param.toString().getBytes(StandardCharsets.UTF_8);
        post(url, RequestBody.create(data), header, response);
    }

    public static void postForm(String url, Map<String, String> param, Map<String, String> header,
                                HttpResponse response) {
        // Empty-keyed entries are dropped; FormBody supplies the form content type itself.
        FormBody.Builder builder = new FormBody.Builder();
        if (param != null) {
            for (Map.Entry<String, String> v : param.entrySet()) {
                String key = v.getKey();
                if (!TextUtils.isEmpty(key)) {
                    builder.add(key, v.getValue());
                }
            }
        }
        post(url, builder.build(), header, response);
    }

    public static void post(String url, RequestBody body, Map<String, String> header,
                            HttpResponse response) {
        if (TextUtils.isEmpty(url)) {
            responseError(response, "url is empty");
            return;
        }

        HttpUrl parseUrl = HttpUrl.parse(url);
        if (parseUrl == null) {
            responseError(response, "url is invalid");
            return;
        }

        // post adds no query parameters; the builder only rebuilds the parsed URL.
        HttpUrl.Builder builder = parseUrl.newBuilder();

        Headers.Builder headerBuilder = new Headers.Builder();
        if (header != null) {
            for (Map.Entry<String, String> v : header.entrySet()) {
                String key = v.getKey();
                if (!TextUtils.isEmpty(key)) {
                    headerBuilder.add(key, v.getValue());
                }
            }
        }

        Request request = new Request.Builder()
                .url(builder.build())
                .headers(headerBuilder.build())
                .post(body)
                .build();

        OkHttpClient client = new OkHttpClient();

        Call call = client.newCall(request);
        FirebasePerfOkHttpClient.enqueue(call, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                responseError(response, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call call, Response res) throws IOException {
                if (response != null) {
                    ResponseBody body = res.body();
                    String result = (body != null ? body.string() : "{}");
                    JSONObject json = null;
                    try {
                        // Bodies with neither brace nor bracket skip parsing and go straight to
                        // the error path with the raw text, e.g. a plain OK reply yields "invalid
                        // json string: OK"; as in get, the status code is not checked.
                        if (result.contains("{") || result.contains("[")) {
                            json = new JSONObject(result);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (json != null) {
                        response.onResponse(true, json);
                    } else {
                        responseError(response, "invalid json string: " + result);
                    }
                }
            }
        });
    }

    /**
     * Streams the body into outFile in 8 KB chunks and reports success with an empty JSON object.
     * An error status is reported as an error and leaves the file alone.
     */
    public static void download(String url, File outFile, HttpResponse response) {
        if (TextUtils.isEmpty(url)) {
            responseError(response, "url is empty");
            return;
        }

        HttpUrl parseUrl = HttpUrl.parse(url);
        if (parseUrl == null) {
            responseError(response, "url is invalid");
            return;
        }

        HttpUrl.Builder builder = parseUrl.newBuilder();

        // Asks the server to close the connection after the transfer.
        Request request = new Request.Builder()
                .url(builder.build())
                .addHeader("Connection", "close")
                .build();

        OkHttpClient client = new OkHttpClient();

        Call call = client.newCall(request);
        FirebasePerfOkHttpClient.enqueue(call, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                responseError(response, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call call, Response res) {
                ResponseBody body = res.body();
                // The response is closed here because its body is never read on this path; the
                // status goes into the message, e.g. "http status 404".
                if (!res.isSuccessful()) {
                    res.close();
                    responseError(response, "http status " + res.code());
                    return;
                }
                if (body != null) {
                    byte[] buffer = new byte[8192];
                    int read;
                    // Both streams are closed by try-with-resources whether copying finishes or
                    // throws.
                    try (
                            InputStream stream = body.byteStream();
                            FileOutputStream fos = new FileOutputStream(outFile)
                    ) {
                        // read returns -1 at end of stream; only the bytes actually read are
                        // written.
                        while ((read = stream.read(buffer)) != -1) {
                            fos.write(buffer, 0, read);
                        }
                        fos.flush();
                        if (response != null) {
                            response.onResponse(true, new JSONObject());
                        }
                        // Returning here keeps the success path from also sending the "empty byte
                        // data" error below.
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Reached for a null body or after an IOException during the copy.
                responseError(response, "empty byte data");
            }
        });
    }

    /**
     * Looks up key and returns the first value of a nested object, the string itself, or else the
     * whole JSON text. For {"k":{"email":"invalid"}} with key k the result is invalid; for {"k":3}
     * it is the full JSON string.
     */
    public static String pullErrorMsg(JSONObject json, String key) {
        Object message = json.opt(key);
        if (message instanceof JSONObject) {
            return Json.firstError((JSONObject) message, json.toString());
        } else if (message instanceof String) {
            return (String) message;
        } else {
            return json.toString();
        }
    }

    public static String urlEncode(String source) {
        // Null or empty input returns an empty string, as does any encoding exception.
        if (TextUtils.isEmpty(source)) {
            return "";
        }

        try {
            return URLEncoder.encode(new String(source.getBytes(), StandardCharsets.UTF_8), "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }
}
