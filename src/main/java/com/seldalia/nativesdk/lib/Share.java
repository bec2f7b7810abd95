/*
 * Builds and launches Android share intents for text, links and images, and reports which target
 * apps are installed. The public shareApp entry runs a chain of steps: shareAppPayload shortens a
 * non-http link through getSdkShortLink, and shareAppImg turns an http URL, absolute path or asset
 * name into a content Uri. shareAppTarget then picks a special route for the facebook and
 * instagram targets, and shareLauncher and shareChooser build the ACTION_SEND chooser. Each
 * asynchronous step (HTTP callback, download, worker thread) posts to the main handler before the
 * next step runs. Every share file is written under the app's external files "share" directory and
 * exposed through a FileProvider whose authority is the package name plus ".fp".
 */
package com.seldalia.nativesdk.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.seldalia.nativesdk.R;
import com.seldalia.nativesdk.classes.Constants;
import com.seldalia.nativesdk.interfaces.CommonStringCompleteListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Share {
    private final static String FACEBOOK = "facebook";
    private final static String INSTAGRAM = "instagram";
    private final static String SHARE_FP = ".fp";
    private final static String TYPE_JPEG = "jpeg";
    private final static String TYPE_PNG = "png";
    private final static String TYPE_WEBP = "webp";

    private final static String SHARE_DIR = "share";

    /**
     * Maps short target names to package ids; shareAppCheck and shareLauncher fall back
     * differently for names missing here (checked as a raw package name versus not pinned at all).
     */
    private final static Map<String, String> TARGET_PACKAGES = new HashMap<String, String>()
    {{
        put(FACEBOOK, "com.facebook.katana");
        put("whatsapp", "com.whatsapp");
        put("messenger", "com.facebook.orca");
        put(INSTAGRAM, "com.instagram.android");
    }};


    /**
     * imagePathAsUri calls this once per request, with a content Uri or with null when no image
     * could be produced.
     */
    private  interface TransferUri{
        void onComplete(Uri uri);
    }

    /**
     * google的分享
     * @param content 标记
     * @param contentName 标记
     * @param id 包名
     *
     */
    public static String getGoogleShareUri(String content, String contentName, String id) {
        // This builder has no scheme or path, so its toString is
        // "?utm_source=seldalia.com&utm_medium=share&...", and substring(1) strips the leading
        // "?".
        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("utm_source", "seldalia.com");
        builder.appendQueryParameter("utm_medium", "share");
        builder.appendQueryParameter("utm_term", "share");
        builder.appendQueryParameter("utm_content", content);
        builder.appendQueryParameter("utm_campaign", contentName);

        Uri.Builder builder2 = new Uri.Builder();
        // The full store URL is set as an already-encoded path, so the result is that URL followed
        // by "?id=...&referrer=...", with the referrer query string encoded a second time as one
        // parameter value.
        builder2.encodedPath("https://play.google.com/store/apps/details");
        builder2.appendQueryParameter("id",id);
        builder2.appendQueryParameter("referrer", builder.toString().substring(1));
        return builder2.toString();
    }


    /**
     * base64转bitmap
     *
     * @param imgString base64字符串
     * @return bitmap 解码后的bitmap
     */
    public static Bitmap base64StringToBitmap(String imgString) {
        Bitmap bitmap = null;
        try {
            // A data URI such as "data:image/png;base64,AAAA" keeps only the part after the first
            // comma; plain base64 passes through unchanged.
            if (imgString.contains("base64,")){
                imgString = imgString.split(",")[1];
            }
            byte[] bitmapArray = Base64.decode(imgString, Base64.DEFAULT);
            // Any failure, whether null input, bad base64 or bytes that are not an image, ends
            // with a null bitmap instead of an exception.
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 保存bitmap到文件中
     *
     * @param bitmap bitmap
     * @param file 目标文件
     * @param format bitmap格式
     */
    public  static void saveBitmapToFile(Bitmap bitmap, File file, Bitmap.CompressFormat format) {

        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 matters only for lossy formats; the stream is closed by
            // try-with-resources even when compress fails.
            bitmap.compress(format, 100, out);
            out.flush();

        } catch (IOException e) {
            e.printStackTrace();
            // A part-written file is not kept, so a later share makes it anew.
            file.delete();
        }
    }

    /**
     * 从base64的前缀里获取类型
     *
     * @param base64 base64字符串
     * @return 图片类型
     */
    private static String getBase64Type(String base64) {
        // The whole string is searched, not just its prefix, checking png before webp, so the
        // first match wins and anything else counts as jpeg.
        if (base64.contains(TYPE_PNG)) {
            return TYPE_PNG;
        } else if (base64.contains(TYPE_WEBP)) {
            return TYPE_WEBP;
        } else {
            return TYPE_JPEG;
        }
    }


    /**
     * Renders the merged text and link into a PNG card with a QR code below the text, caching it
     * by content. It is run on a worker thread by shareAppTarget.
     */
    public static Uri textToShareUri(@NonNull Activity activity, String text, String link) {


        String share_text = mergeTextLink(text, link);

        // Equal text and link give the same md5 name, so the exists check below reuses an earlier
        // rendering instead of drawing again.
        String image_name = Util.md5(share_text)+".png";
        File share_file = makeShareFile(activity, image_name);

        if (!share_file.exists()) {
            // With a link the QR side is at least 120 px; without one the QR part may shrink to
            // nothing.
            int minQrSize = !TextUtils.isEmpty(link)? 120: 0;

            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.RED);
            float textSize = 24;
            textPaint.setTextSize(textSize);
            // Text wraps at 640 px, and layout.getWidth() returns this width, so the bitmap is
            // always 660 px wide.
            int layoutSize = 640;

            StaticLayout layout;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                layout = StaticLayout.Builder.obtain(share_text, 0, share_text.length(), textPaint, layoutSize)
                        .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                        .setLineSpacing(0, 1.3f)
                        .setIncludePad(true)
                        .build();
            } else {
                layout = new StaticLayout(share_text, textPaint, layoutSize, Layout.Alignment.ALIGN_NORMAL, 1.3F, 0.0F, true);
            }

            // The QR side follows the text height with a floor; e.g. text 100 px high with a link
            // gives qrSize 120 and bitHeight 100+40+120 = 260.
            int qrSize = Math.max(layout.getHeight(), minQrSize) ;

            int bitHeight = layout.getHeight()+40+qrSize;

            int bitWidth = layout.getWidth()+20;
            Bitmap bitmap = Bitmap.createBitmap(bitWidth, bitHeight, Bitmap.Config.ARGB_8888);
            bitmap.setHasAlpha(true);

            Canvas canvas = new Canvas(bitmap);

            // After shifting by 20 and starting the rectangle at -10, the white rounded card spans
            // bitmap pixels 10 to bitWidth-10 and 10 to bitHeight-10, leaving a transparent 10 px
            // border.
            canvas.translate(20, 20);

            int canWidth = bitWidth - 30;
            int canHeight = bitHeight - 30;
            Paint background_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            background_paint.setColor(Color.WHITE);
            background_paint.setStyle(Paint.Style.FILL);

            RectF rect_all = new RectF(-10, -10, canWidth, canHeight);
            canvas.drawRoundRect(rect_all, 20, 20, background_paint);

            layout.draw(canvas);

            if (!TextUtils.isEmpty(link))  {
                Bitmap qr_bitmap = QrCode.createQRCodeBitmap(link, qrSize,   qrSize, "UTF-8", "H", "0", Color.BLACK, Color.WHITE, BitmapFactory.decodeResource(activity.getResources(), R.drawable.logo_new), 0.2F);
                // The QR is centred horizontally and aligned to the card bottom; with the example
                // above, canWidth 630 and canHeight 230 give left (630-120-20)/2 = 245 and top
                // 110, i.e. 130 px in the bitmap, 10 px under the text.
                float left = (canWidth - qrSize -20)/2F;
                float top = canHeight - qrSize ;
                canvas.drawBitmap(qr_bitmap, left, top, null);

            }

            // createShareFile clears any stale file first, and the ".png" name makes switchFormat
            // pick PNG.
            share_file = createShareFile(activity, image_name);
            saveBitmapToFile(bitmap, share_file, switchFormat(guessImageExt(share_file.getName())));

        }

        // The Uri is returned both for a fresh rendering and for a cached file.
        return providerFileUri(activity, share_file);

    }

    /**
     * base64分享
     *
     * @param context 上下文
     * @param imgString base64字符串
     * @param text 文字
     */
    public static void shareBase64(@NonNull Context context, String imgString, String text) {
        // The type is read from the raw string before decoding, so the data URI prefix still
        // counts.
        String type = getBase64Type(imgString);
        // Decoding runs off the main thread and the share intent is started back on the main
        // handler; a failed decode gives a null bitmap and a text-only share.
        new Thread(() -> {
            Bitmap bitmap = base64StringToBitmap(imgString);
            Util.getMainHandler().post(()-> {
                shareBitmap(context, bitmap, text, type);
            });
        }).start();
    }


    /**
     * 分享图片
     *
     * @param context 上下文
     * @param bitmap 图片
     * @param text 文字
     * @param type 图片类型
     */
    private static void shareBitmap(@NonNull Context context, Bitmap bitmap, String text, String type) {

        Intent share_intent = new Intent(Intent.ACTION_SEND);
        share_intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_title));
        // The same text goes into three extras so that receivers reading different keys all find
        // it.
        share_intent.putExtra("Kdescription", text);
        share_intent.putExtra(Intent.EXTRA_TEXT, text);
        share_intent.putExtra("sms_body", text);
        share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


        Uri image=null;
        if (bitmap != null) {
            try {
                // The name is a fixed resource string plus the type, e.g. "<name>.png", so each
                // share overwrites the previous image.
                File file = createShareFile(context, String.format("%s.%s", context.getString(R.string.share_img_name), type));


                saveBitmapToFile(bitmap, file, switchFormat(type));
                // If writing or mapping the file throws, image stays null and the share continues
                // as text only.
                image = providerFileUri(context, file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        shareChooser(context, share_intent, image);

    }

    /**
     * 类型转换
     *
     * @param format 类型
     * @return 类型
     */
    public static Bitmap.CompressFormat switchFormat(String format) {
        // JPEG is the default, so inputs such as ".jpg" or ".gif" both compress as JPEG.
        Bitmap.CompressFormat type = Bitmap.CompressFormat.JPEG;
        if (format.contains(TYPE_PNG)) {
            type = Bitmap.CompressFormat.PNG;
        } else if (format.contains(TYPE_WEBP)) {
            // From API 30 the plain WEBP constant is deprecated, so the lossless variant is used
            // there.
            type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? Bitmap.CompressFormat.WEBP_LOSSLESS : Bitmap.CompressFormat.WEBP;
        }

        return type;
    }


    /**
     * 生成分享文件
     *
     * @param context 上下文
     * @param name 文件名字
     * @return 文件
     */
    public static File makeShareFile(Context context, String name) {
        // Only builds the path under the app-specific external "share" directory; no file is
        // touched here.
        String path = context.getExternalFilesDir(SHARE_DIR).getPath() + "/" + name;
        return new File(path);
    }

    /**
     * 生成分享文件
     *
     * @param context 上下文
     * @param name 文件名字
     * @return 文件
     */
    public static File createShareFile(Context context, String name) {
        File file = makeShareFile(context, name);
        boolean done;
        try {
            if (!file.exists()) {
                File parent = file.getParentFile();
                // Missing parent directories are created before the empty file.
                done = (parent == null || parent.isDirectory() || parent.mkdirs()) && file.createNewFile();
            } else {
                // An existing file is deleted and recreated, so callers always start from an empty
                // file.
                done = file.delete() && file.createNewFile();
            }
        } catch (IOException e) {
            done = false;
            e.printStackTrace();
        }

        // Failure is only logged and the File is still returned, so callers go on to write to it.
        if (!done) {
            Util.log("create file false");
        }

        return file;
    }


    /**
     * 是否配置了链接
     *
     * @param context 上下文
     * @return 是否配置
     */
    public static Boolean isSingularShare(Context context){
        // True when the share link resource string is non-empty.
        return !TextUtils.isEmpty(context.getString(R.string.singular_share_link));
    }

    /**
     * 文字跟链接合并
     *
     * @param text 文字
     * @param link 链接
     * @return 合并的文字
     */
    public static String mergeTextLink(String text, String link){
        if (!TextUtils.isEmpty(link)){
            text = (TextUtils.isEmpty(text)?"": text +"\n")+link;
        }
        return text;
    }


    /**
     * singular短链接
     *
     * @param context 上下文
     * @param link 链接
     * @param listener 回调
     */
    public static void getSingularShortLink(Context context, String link, CommonStringCompleteListener listener) {
        // A link already starting with "http" is reported as is, synchronously and with no
        // request.
        if(!TextUtils.isEmpty(link) && link.startsWith("http")){
            listener.onComplete(0, link);
            return;
        }

        String url = String.format(Constants.SINGULAR_SHORT_API,context.getString(R.string.singular_api_key));
        String long_link = context.getString(R.string.singular_deep_link);
        String param;
        if (!TextUtils.isEmpty(link)) {

            // A non-http link is base64-encoded behind the configured prefix and carried in the _p
            // parameter; an empty link adds no query.
            param = "?_dl=pp&_p="+context.getString(R.string.singular_share_prefix) + Util.base64Encode(link);
        } else {
            param = "";
        }
        String def_link = context.getString(R.string.singular_share_link);
        // Without a configured deep link no request is made and the default link plus param is
        // returned at once.
        if (TextUtils.isEmpty(long_link)) {
            listener.onComplete(0, def_link + param);


        }else{

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("long_link", long_link + param);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Http.postJson(url, jsonObject, null, (successful, resultObj) -> {

                Util.log("Singular short: "+resultObj.toString());

                boolean has = false;
                if(successful)
                {
                    String short_link = resultObj.optString("short_link","");
                    if (!TextUtils.isEmpty(short_link)) {
                        // Only the last path segment of the returned short link is kept and
                        // appended to the default link, e.g. ".../abc" gives def_link + "/abc"; a
                        // link ending in "/" is rejected.
                        int index = short_link.lastIndexOf("/");
                        if (index > 0 && index + 1 < short_link.length()) {
                            String str = short_link.substring(index + 1);

                            if (!TextUtils.isEmpty(str)) {
                                has = true;

                                listener.onComplete(0, def_link + "/" + str);
                            }
                        }

                    }
                }

                // Any failed request or unusable response falls back to the default link plus
                // param, so the listener is called exactly once either way.
                if (!has) {
                    listener.onComplete(0, def_link+param);
                }

            });


        }

    }

    /**
     * 短链接
     *
     * @param context 上下文
     * @param link 链接
     * @param listener 回调
     */
    public static void getSdkShortLink(Context context, String link, CommonStringCompleteListener listener) {
        // As in getSingularShortLink, http links pass straight through without a request.
        if(!TextUtils.isEmpty(link) && link.startsWith("http")){
            listener.onComplete(0, link);
            return;
        }

        String url = context.getString(R.string.pp_sdk_short_api);
        String def_link = context.getString(R.string.singular_share_link);
        String param = "";
        String p = "";
        if (!TextUtils.isEmpty(link)) {

            p = context.getString(R.string.singular_share_prefix) + Util.base64Encode(link);
            param = "?_dl=pp&_p="+p;
        }
        // The fallback puts a slash before the query, e.g. "<def>/?_dl=pp&_p=<p>", unlike the form
        // built by getSingularShortLink.
        String last_link = def_link +"/"+param;
        // p is empty only when link is empty, so then no request is sent and "<def>/" is returned.
        if (TextUtils.isEmpty(p)) {
            listener.onComplete(0, last_link);

        } else {

            Map<String, String> form = new HashMap<>();
            form.put("p", p);

            Http.postForm(url, form, null, (successful, resultObj) -> {
                Util.log("SDK short: "+resultObj.toString());

                boolean has = false;
                if(successful) {
                    int code = resultObj.optInt("code", -1);
                    String key = resultObj.optString("key", "");

                    // Only code 0 with a non-empty key counts as success and yields def_link + "/"
                    // + key.
                    if (0 == code && !TextUtils.isEmpty(key)) {

                        has = true;
                        listener.onComplete(0, def_link + "/" + key);
                    }

                }
                // Every other outcome reports last_link, so the listener is called exactly once.
                if (!has) {
                    listener.onComplete(0, last_link);
                }

            });
        }

    }


    /**
     * 写入文件
     *
     * @param in input流
     * @param file 文件
     * @return 文件
     */
    private static File writeInputStreamToFile(InputStream in, File file) {
        // Copies in 8 KB chunks; it returns the file on success and null for null input or any IO
        // error, and leaves closing the input to the caller.
        if(null == in) return null;
        int bytesRead;
        byte[] buffer = new byte[8192];

        try (FileOutputStream fos = new FileOutputStream(file)) {
            while ((bytesRead = in.read(buffer)) > -1) {
                fos.write(buffer, 0, bytesRead);
            }
            fos.flush();
            return file;

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * 从资源里复制到文件
     *
     * @param context 上下文
     * @param name 文件名
     * @return 文件
     */
    private static File copyAssetsFileToExternalDir(Context context, String name) {
        // The asset name is reused as the file name under the share directory, and a missing asset
        // ends in null.
        if(null == name) return null;
        try (InputStream in = context.getAssets().open(name)) {
            return writeInputStreamToFile(in, createShareFile(context, name));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 从手机文件中复制到文件
     *
     * @param context 上下文
     * @param path 文件路径
     * @return 文件
     */
    private static File copyFileToExternalDir(Context context, String path){
        // The copy keeps the source file's name; a null or missing path gives null.
        if(null == path) return null;
        File src = new File(path);
        if(!src.exists()) return null;

        try (FileInputStream in = new FileInputStream(src)) {
            return writeInputStreamToFile(in, createShareFile(context, src.getName()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据图片地址猜扩展名
     *
     * @param imageUrl 链接
     * @return 后缀
     */
    private static String guessImageExt(String imageUrl) {
        String ext;

        // The URL is searched anywhere, so "x.png?v=1" gives ".png"; the order is png, jpeg, gif,
        // otherwise ".jpg".
        if(imageUrl.contains(".png")) {
            ext = ".png";
        } else if(imageUrl.contains(".jpeg")) {
            ext = ".jpeg";
        } else if(imageUrl.contains(".gif")) {
            ext = ".gif";
        } else {
            ext = ".jpg";
        }

        return ext;
    }


    private static Uri providerFileUri(Context context, File file) {
        Uri uri = null;
        if (null != file) {

            // The authority must match a FileProvider declared in the manifest, and the file must
            // lie under a path that provider exposes, or getUriForFile throws
            // IllegalArgumentException.
            String auth = context.getPackageName() + SHARE_FP;
            uri = FileProvider.getUriForFile(context, auth, file);

        }

        return uri;
    }

    /**
     * A known package counts, including one uninstalled with its data kept; from API 30 only
     * packages visible to this app are found, so others report false.
     */
    private static boolean checkAppExists(Context context, String target) {
        if (TextUtils.isEmpty(target)) return false;

        try {
            @SuppressLint("QueryPermissionsNeeded")
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(target, PackageManager.GET_UNINSTALLED_PACKAGES);
            if (applicationInfo != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return false;
    }

    /**
     * 检查应用是否存在
     *
     * @param context 上下文
     * @param targets 逗号分隔的渠道
     * @return 应用集合
     */
    public static List<String> shareAppCheck(@NonNull Context context, String targets) {
        List<String> existsApp = new ArrayList<>();

        if (TextUtils.isEmpty(targets)) return existsApp;

        // E.g. "facebook,com.foo,,whatsapp" checks com.facebook.katana, com.foo and com.whatsapp
        // and returns the names as given; empty entries are skipped, and entries are neither
        // trimmed nor de-duplicated.
        String[] list = targets.split(",");
        for (String target : list) {
            if (TextUtils.isEmpty(target)) continue;

            // Names not in the map are checked as package ids themselves.
            if (checkAppExists(context, TARGET_PACKAGES.containsKey(target) ? TARGET_PACKAGES.get(target) : target)) {
                existsApp.add(target);
            }
        }

        return existsApp;
    }

    /**
     * 图片链接获取Uri
     *
     * @param context 上下文
     * @param imageUrl 图片链接
     * @param listener 回调
     */
    private static void imagePathAsUri(Context context, String imageUrl, TransferUri listener){
        Uri uri = null;
        if(!TextUtils.isEmpty(imageUrl)) {
            if (imageUrl.startsWith("http")) {
                // The file is recreated before the download, so an earlier download of the same
                // URL is always fetched again.
                File file = createShareFile(context, Util.md5(imageUrl)+ guessImageExt(imageUrl));

                Http.download(imageUrl, file, (complete, resp) -> {
                    if (complete) {
                        Uri share_image = providerFileUri(context, file);
                        listener.onComplete(share_image);

                        return;
                    }

                    listener.onComplete(null);
                });

                // Returning here leaves the single listener call to the download callback.
                return;
            }else{
                File file;
                if (imageUrl.startsWith("/")) {
                    file = copyFileToExternalDir(context, imageUrl);
                }else{
                    file = copyAssetsFileToExternalDir(context, imageUrl);
                }

                // Paths starting with "/" are copied from storage; any other string is read as an
                // asset name, and either copy failing leaves uri null.
                if(null != file) uri = providerFileUri(context, file);
            }
        }

        // Empty URLs and local copies report synchronously, on the caller's thread.
        listener.onComplete(uri);
    }

    /**
     * 分享应用外，有分享图片跟链接的时候
     *
     * @param context 上下文
     * @param target 分享目标渠道
     */
    public static void shareApp(@NonNull Context context, String text, String imageUrl, String linkUrl, String target){
        // Text, image, link and target are all optional; each step below skips what is empty.
        shareAppPayload(context, text, imageUrl, linkUrl, target);
    }

    /**
     * 分享的时候短链接处理
     *
     * @param context 上下文
     * @param text 文字
     * @param imageUrl 图片
     * @param linkUrl 链接
     * @param target 分享目标渠道
     */
    private static void shareAppPayload(@NonNull Context context, String text, String imageUrl, String linkUrl, String target){
        // The short link result is posted to the main handler before the image step runs.
        if (!TextUtils.isEmpty(linkUrl)) {
            getSdkShortLink(context, linkUrl, (code, result) -> Util.getMainHandler().post(()->{
                shareAppImg(context, text, imageUrl, result, target);
            }));
        }else{
            shareAppImg(context, text, imageUrl, null, target);
        }
    }

    /**
     * 分享的时候图片Url转换成Uri
     *
     * @param context 上下文
     * @param text 文字
     * @param imageUrl 图片
     * @param linkUrl 链接
     * @param target 分享目标渠道
     */
    private static void shareAppImg(@NonNull Context context, String text, String imageUrl, String linkUrl, String target){
        // The image Uri, or null on failure, is posted to the main handler; a null image then
        // leads to a text share.
        if(!TextUtils.isEmpty(imageUrl)) {
            imagePathAsUri(context, imageUrl, image_uri -> Util.getMainHandler().post(()-> shareAppTarget(context, text, image_uri, linkUrl, target)));

        } else {

            shareAppTarget(context, text, null, linkUrl, target);
        }
    }

    /**
     * 选择渠道分享
     *
     * @param context 上下文
     * @param text 文字
     * @param image 图片
     * @param link 链接
     * @param target 分享目标渠道
     */
    private static void shareAppTarget(@NonNull Context context, String text, Uri image, String link, String target){
        if(null != target) {
            // A facebook target with no app installed opens the web sharer with only the link,
            // dropping text and image; this needs an Activity context.
            if (target.equals(FACEBOOK) && !checkAppExists(context, TARGET_PACKAGES.get(FACEBOOK)) && context instanceof Activity) {
                shareFacebookWeb((Activity) context, link);
                return;
            } else if (target.equals(INSTAGRAM) && context instanceof Activity) {
                if (!TextUtils.isEmpty(link)){
                    new Thread(()->{
                        Uri uri =  textToShareUri((Activity)context, text, link);


                        Util.getMainHandler().post(()-> shareLauncher(context, "", uri, "", target));
                    }).start();
                    return;
                }
            }
        }
        shareLauncher(context, text, image, link, target);
    }

    /**
     * 启动分享
     *
     * @param context 上下文
     * @param text 文字
     * @param image 图片
     * @param link 链接
     * @param target 分享目标渠道
     */
    private static void shareLauncher(@NonNull Context context, String text, Uri image, String link, String target){

        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);
        share_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The link is appended to the text on its own line.
        if(!TextUtils.isEmpty(link)) {
            text = mergeTextLink(text,link);
        }
        if(!TextUtils.isEmpty(text)) share_intent.putExtra(Intent.EXTRA_TEXT, text);
        // Known targets pin the intent to their package; unknown ones leave the full app list.
        if(!TextUtils.isEmpty(target) && TARGET_PACKAGES.containsKey(target)) share_intent.setPackage(TARGET_PACKAGES.get(target));

        shareChooser(context, share_intent, image);
    }

    /**
     * 选择渠道分享
     *
     * @param context 上下文
     * @param share_intent Intent
     * @param image 图片
     */
    private static void shareChooser(@NonNull Context context, Intent share_intent, Uri image){
        Intent chooser_intent = null;


        if (null != image) {

            share_intent.putExtra(Intent.EXTRA_STREAM, image);
            share_intent.setType("image/*");

            chooser_intent = Intent.createChooser(share_intent, null);

            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(chooser_intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resInfo : resInfoList) {
                String packageName = resInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, image, Intent.FLAG_GRANT_READ_URI_PERMISSION |Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }

        // Without an image the intent is sent as text/plain.
        if (null == chooser_intent) {
            share_intent.setType("text/plain");
            chooser_intent = Intent.createChooser(share_intent, null);
        }

        context.startActivity(chooser_intent);
    }

    /**
     * 分享到facebook webview
     *
     * @param activity activity
     * @param mainPageUrl 链接
     */
    private static void shareFacebookWeb(@NonNull Activity activity, String mainPageUrl){
        // The page URL is URL-encoded into the sharer's u parameter and opened with ACTION_VIEW.
        String sharerUrl = String.format("https://www.facebook.com/sharer/sharer.php?u=%s", Http.urlEncode(mainPageUrl));
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl)));
    }



}
