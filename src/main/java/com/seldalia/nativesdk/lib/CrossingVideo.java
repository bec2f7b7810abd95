package com.seldalia.nativesdk.lib;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.seldalia.nativesdk.classes.DragDialog;
import com.seldalia.nativesdk.classes.ScreenSize;
import com.seldalia.nativesdk.classes.dataclass.CrossingData;

/**
 * Cross-promotion video: plays each item's video in turn, muted, in a small floating DragDialog
 * that the user can drag. A tap reports the item showing; the dialog closes after the last
 * video, on a tap or on its close mark.
 */
public abstract class CrossingVideo {
    private static final int VIDEO_WIDTH_DP = 200;

    private final Activity mActivity;
    private DragDialog mDialog;
    private VideoView mVideoView;
    private TextView mNameView;
    private CrossingData[] mItems;
    private int mIndex;
    // Seconds (Util.timestamp) of the latest show, 0 before the first.
    private long mLastShowTime = 0;

    public CrossingVideo(Activity activity) {
        mActivity = activity;
    }

    /**
     * @param state 1 when the dialog shows, 0 when it closes
     */
    public abstract void onShowListener(int state);

    public abstract void onClickListener(String packageName, String redirectUrl);

    public boolean isShow() {
        return mDialog != null && mDialog.isShowing();
    }

    /**
     * True when the latest show started less than seconds ago.
     */
    public boolean inInterval(int seconds) {
        return mLastShowTime > 0 && Util.timestamp() - mLastShowTime < seconds;
    }

    /**
     * Shows the items from the first on; may be called from any thread.
     */
    public void loopShow(CrossingData[] items) {
        mActivity.runOnUiThread(() -> {
            if (!Util.isLive(mActivity) || isShow() || items.length == 0) {
                return;
            }
            mItems = items;
            mIndex = 0;
            createDialog();
            mDialog.show();
            mLastShowTime = Util.timestamp();
            play();
            onShowListener(1);
        });
    }

    public void onResume() {
        if (isShow()) {
            mVideoView.start();
        }
    }

    public void onPause() {
        if (isShow()) {
            mVideoView.pause();
        }
    }

    private void play() {
        Util.log("Crossing video: " + mItems[mIndex].getVideoUrl());
        mNameView.setText(mItems[mIndex].getName());
        mVideoView.setVideoURI(Uri.parse(mItems[mIndex].getVideoUrl()));
        mVideoView.start();
    }

    // The next item, or closes after the last one.
    private void next() {
        if (mIndex + 1 >= mItems.length) {
            close();
            return;
        }
        mIndex++;
        play();
    }

    private void close() {
        if (isShow()) {
            mDialog.dismiss();
        }
    }

    private void createDialog() {
        ScreenSize size = Screen.getSize(mActivity);
        int width = Math.min(size.getDensityInt(VIDEO_WIDTH_DP), size.getWidth() / 2);
        int height = width * 9 / 16;

        mDialog = new DragDialog(mActivity) {
            @Override
            public void onClick() {
                CrossingData item = mItems[mIndex];
                close();
                onClickListener(item.getPackageName(), item.getRedirectUrl());
            }
        };
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout layout = new FrameLayout(mActivity);
        mVideoView = new VideoView(mActivity);
        mVideoView.setOnPreparedListener(mp -> mp.setVolume(0f, 0f));
        mVideoView.setOnCompletionListener(mp -> next());
        mVideoView.setOnErrorListener((mp, what, extra) -> {
            Util.log("Crossing video error " + what + " " + extra);
            next();
            return true;
        });
        layout.addView(mVideoView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // The promoted app's name at the bottom left.
        mNameView = new TextView(mActivity);
        mNameView.setTextColor(Color.WHITE);
        mNameView.setPadding(size.getDensityInt(8), size.getDensityInt(4), size.getDensityInt(8), size.getDensityInt(4));
        layout.addView(mNameView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
        // The close mark takes its own touches, so they never reach the dialog's onClick.
        TextView closeView = new TextView(mActivity);
        closeView.setText("\u2715");
        closeView.setTextColor(Color.WHITE);
        closeView.setPadding(size.getDensityInt(8), size.getDensityInt(4), size.getDensityInt(8), size.getDensityInt(4));
        closeView.setOnClickListener(v -> close());
        layout.addView(closeView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        mDialog.setContentView(layout);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnDismissListener(dialog -> {
            mVideoView.stopPlayback();
            onShowListener(0);
        });

        // DragDialog keeps the window inside the screen, measuring x and y from the top left.
        mDialog.setWidth(width);
        mDialog.setHeight(height);
        mDialog.setScreenWidthHeight(size.getWidth(), size.getHeight());
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Touches outside the video go on to the game.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.TOP | Gravity.START;
            params.x = size.getWidth() - width;
            params.y = size.getHeight() / 4;
            window.setAttributes(params);
        }
    }
}
