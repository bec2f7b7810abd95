package com.seldalia.nativesdk.classes.dataclass;

import android.text.TextUtils;

import com.seldalia.nativesdk.lib.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One cross-promotion item from the crossing API: the promoted app's package, its video and the
 * URL a tap opens. The answer is {"code":0,"data":{"interval":seconds,"list":[{"package_name",
 * "name","video","redirect_url"}]}}.
 */
public class CrossingData {
    /**
     * Seconds to wait between two shows, taken from the latest answer; 0 until one arrives.
     */
    public static int INTERVAL = 0;

    private final String mPackageName;
    private final String mName;
    private final String mVideoUrl;
    private final String mRedirectUrl;

    public CrossingData(String packageName, String name, String videoUrl, String redirectUrl) {
        mPackageName = packageName;
        mName = name;
        mVideoUrl = videoUrl;
        mRedirectUrl = redirectUrl;
    }

    /**
     * The items to show, in the answer's order, leaving out packageName (this app) and items
     * without a video. A body that is not a code-0 answer gives an empty list.
     */
    public static List<CrossingData> parseApiData(String body, String packageName) {
        List<CrossingData> list = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(body);
            JSONObject data = json.optJSONObject("data");
            if (json.optInt("code", -1) != 0 || data == null) {
                Util.log("crossing answer: " + body);
                return list;
            }
            INTERVAL = data.optInt("interval", 0);
            JSONArray items = data.optJSONArray("list");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                CrossingData crossing = new CrossingData(item.optString("package_name"),
                        item.optString("name"), item.optString("video"), item.optString("redirect_url"));
                if (crossing.mPackageName.equals(packageName) || TextUtils.isEmpty(crossing.mVideoUrl)) {
                    continue;
                }
                list.add(crossing);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getName() {
        return mName;
    }

    public String getVideoUrl() {
        return mVideoUrl;
    }

    public String getRedirectUrl() {
        return mRedirectUrl;
    }
}
