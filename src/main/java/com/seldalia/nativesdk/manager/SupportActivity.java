/*
 * Shows a support web page in a WebView placed under the layout's header bar and lets the page
 * upload an image taken from the gallery or the camera. onCreate builds the URL from the launching
 * intent's name and metadata extras, configures and loads the WebView, and shows a progress bar.
 * That bar is ended after the page finishes loading and again in onDestroy. When the page asks for
 * a file, onShowFileChooser keeps the WebView's callback and showFileChooser opens a chooser.
 * onActivityResult then returns the picked or captured image's Uri, or null, to that callback.
 * mCameraFilePath is saved and restored across recreation so a camera result can still be located.
 */
package com.seldalia.nativesdk.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;

import com.seldalia.nativesdk.R;
import com.seldalia.nativesdk.classes.ProgressBar;
import com.seldalia.nativesdk.lib.Util;

import java.io.File;

public class SupportActivity extends Activity {

    private static final int REQUEST_CODE_FILE_CHOOSER = 10023;
    private static final String CAMERA_FILE_PATH = "camera_file_path";
    /**
     * Pending WebView file request. It is cleared after being answered, so it is never answered
     * twice.
     */
    private ValueCallback<Uri[]> mUploadCallBackAboveL;
    /**
     * Target file given to the camera, renewed each time the chooser opens.
     */
    private String mCameraFilePath;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mCameraFilePath = savedInstanceState.getString(CAMERA_FILE_PATH);
        }

        setContentView(R.layout.support_activity);

        findViewById(R.id.support_back).setOnClickListener((view) -> finish());

        WebView pageWebView = new WebView(this);

        WebSettings webSettings = pageWebView.getSettings();

        // 让WebView能够执行javaScript
        webSettings.setJavaScriptEnabled(true);
        // 让JavaScript可以自动打开windows
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 允许文件URL跨域访问
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        // 设置DOM存储已启用
        webSettings.setDomStorageEnabled(true);
        // 启用数据库存储
        webSettings.setDatabaseEnabled(true);
        // 设置图片自动加载
        webSettings.setLoadsImagesAutomatically(true);
        // 设置默认编码方式
        webSettings.setDefaultTextEncodingName("UTF-8");
        // 不使用宽视口
        webSettings.setUseWideViewPort(false);
        // 关闭WebView中缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 设置允许访问文件数据
        webSettings.setAllowFileAccess(true);
        pageWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        //设置在WebView中打开网页链接

        pageWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Posted through mainHandler rather than run directly, so onDestroy can remove it
                // if it is still pending.
                mainHandler.postDelayed(ProgressBar::end, 100);
            }
        });
        String name = getIntent().getStringExtra("name");
        String metadata = getIntent().getStringExtra("metadata");
        String url = getString(R.string.pp_support_page_url);
        // The new URL is used only when both extras are non-empty. For example, name "abc" and
        // metadata "xyz" append "?game=abc&metadata=xyz". Otherwise the plain support URL is
        // loaded.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(metadata)) {
            String params = String.format("?game=%s&metadata=%s", name, metadata);
            url = getString(R.string.pp_support_page_new_url) + params;
        }
        Util.log("Support url: " + url);
        pageWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                mUploadCallBackAboveL = filePathCallback;
                showFileChooser();
                // Returning true tells the WebView that this activity will answer
                // filePathCallback.
                return true;
            }
        });
        pageWebView.loadUrl(url);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View pageLayout = findViewById(R.id.support_layout);
        // Offsets the WebView by the header's declared height so it starts below the header. This
        // needs a fixed height in the layout, since MATCH_PARENT and WRAP_CONTENT are negative
        // constants.
        params.topMargin = pageLayout.getLayoutParams().height;
        addContentView(pageWebView, params);

        // Show progress bar
        ProgressBar.start(this);
    }

    private void showFileChooser() {
        Intent contentSelectionIntent = new Intent(Intent.ACTION_PICK, null);
        contentSelectionIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file name is the current time in milliseconds, for example share/1700000000000.jpg
        // under the app's external files directory.
        File cameraFile = new File(getExternalFilesDir("share").getPath() + "/" + System.currentTimeMillis() + ".jpg");
        mCameraFilePath = cameraFile.getPath();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N onward the camera gets a content Uri from the FileProvider authority
            // "<package>.fp", which must be declared in the manifest. Older versions receive a
            // file Uri.
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fp", cameraFile));
        } else {
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        }
        // chooser
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Please select your screenshot");
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        // The camera is offered as an extra entry next to the gallery pick.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{captureIntent});
        startActivityForResult(chooserIntent, REQUEST_CODE_FILE_CHOOSER);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app may outlive this process; the path is needed when its result comes.
        outState.putString(CAMERA_FILE_PATH, mCameraFilePath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_FILE_CHOOSER) {
            // A Uri is taken from data only when the result is RESULT_OK.
            Uri resultUri = data != null && resultCode == Activity.RESULT_OK ? data.getData() : null;
            if (resultUri == null) {
                // The camera writes to EXTRA_OUTPUT and usually returns no data, so the saved path
                // is tried whenever no Uri arrived. It is used only if that file exists.
                File tempFile = new File(mCameraFilePath);
                if (tempFile.exists()) {
                    resultUri = Uri.fromFile(tempFile);
                    // Asks the media scanner to index the new photo.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, resultUri));
                }
            }
            if (mUploadCallBackAboveL != null) {
                // Passing null when nothing was chosen still answers the WebView, which lets the
                // page's file input be used again.
                mUploadCallBackAboveL.onReceiveValue(resultUri == null ? null : new Uri[]{resultUri});
                mUploadCallBackAboveL = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hide progress bar
        ProgressBar.end();
        // Drops a pending delayed ProgressBar.end so it cannot run after the activity is gone.
        mainHandler.removeCallbacksAndMessages(null);
    }
}
