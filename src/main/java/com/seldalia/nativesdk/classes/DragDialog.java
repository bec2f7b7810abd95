/*
 * Dialog whose window the user can drag around the screen, clamped to a range derived from the
 * screen size and the window size. Touch moves start a Scroller animation. A handler message, sent
 * back to this dialog on the creating thread's looper, steps that animation and moves the window
 * through WindowManager until the scroll finishes. A touch-up after less than 3 px of movement
 * counts as a click. The public onClick and onMoveEnd methods only log and can be overridden. Call
 * setScreenWidthHeight, setWidth and setHeight before the dialog is attached, because
 * onAttachedToWindow reads them once.
 */
package com.seldalia.nativesdk.classes;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Scroller;

import com.seldalia.nativesdk.lib.Util;

public class DragDialog extends Dialog implements Handler.Callback {
    private static final int SCROLLER_HANDLER = 1809;

    private int width;
    private int height;
    private int screenWidth;
    private int screenHeight;

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams layoutParams;
    private int moveWidth;
    private int moveHeight;
    private int oldX;
    private int oldY;
    private float oldChangeX, oldChangeY;
    private float startX;
    private float startY;
    float changeX;
    float changeY;
    private Scroller mScroller;
    private Handler mHandler;


    /**
     * Time of the last accepted move, used to drop moves arriving less than 50 ms apart.
     */
    private long lastTime = 0;

    public DragDialog(Context context) {
        super(context);
        init(context);
    }

    public DragDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected DragDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    private void init(Context context) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mScroller = new Scroller(context);
        // Looper.myLooper() ties the handler to the thread that builds the dialog, so every
        // animation step runs on that thread.
        mHandler = new Handler(Looper.myLooper(), this);
    }

    public void setScreenWidthHeight(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public void dismiss() {
        // Stopping the scroller and dropping pending step messages keeps realMove from updating a
        // window that is being removed.
        mScroller.abortAnimation();
        mHandler.removeMessages(SCROLLER_HANDLER);
        super.dismiss();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        if (window != null) {
            layoutParams = (WindowManager.LayoutParams) window.getDecorView().getLayoutParams();
            if (width != 0) layoutParams.width = width;
            if (height != 0) layoutParams.height = height;

            // Drag range, e.g. screen 1080 wide and dialog 300 gives x from 0 to 780. Without a
            // screen size it stays 0, which pins the window to the top-left corner. A size left
            // unset is measured at touch-down instead.
            if (screenWidth != 0) moveWidth = screenWidth - layoutParams.width;
            if (screenHeight != 0) moveHeight = screenHeight - layoutParams.height;

            mWindowManager.updateViewLayout(window.getDecorView(), layoutParams);

            // This attach-time position is the target that revert() animates back to.
            oldX = layoutParams.x;
            oldY = layoutParams.y;
        }
    }

    /**
     * Returns true and keeps lastTime when less than 50 ms have passed. For example, moves at 0,
     * 30 and 60 ms are accepted at 0 and 60 only.
     */
    private boolean isTooFast() {
        long time = System.currentTimeMillis();
        if (time - lastTime < 50) return true;
        lastTime = time;
        return false;
    }

    private boolean isOutWindow(float changeX, float changeY) {
        int left = layoutParams.x;
        int top = layoutParams.y;
        boolean a = left + changeX <= 0 && top + changeY <= 0;
        boolean b = left + changeX >= moveWidth && top + changeY >= moveHeight;
        return !((left > 0 || !a) && (left <= moveWidth || !b) && (top >= 0 || !a) && (top <= moveHeight || !b));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                changeX = changeY = 0;
                // A size left unset is a negative wrap or match constant, so the laid-out window
                // gives the drag range.
                if (screenWidth != 0 && layoutParams.width < 0) moveWidth = screenWidth - getWindow().getDecorView().getWidth();
                if (screenHeight != 0 && layoutParams.height < 0) moveHeight = screenHeight - getWindow().getDecorView().getHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                changeX = event.getX() - startX;
                changeY = event.getY() - startY;
                // 只有移动距离足够、位置有变化且不过于频繁时才移动窗口
                if ((Math.abs(changeX) >= 3 || Math.abs(changeY) >= 3)
                        && (changeX != oldChangeX || changeY != oldChangeY)
                        && !isTooFast()
                ) {
                    // The assignments record this offset, so an identical next move is ignored.
                    translateXY(oldChangeX = changeX, oldChangeY = changeY);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                //用来区分是点击事件还是滑动事件; a cancelled gesture is no click either
                if (event.getAction() == MotionEvent.ACTION_UP && (Math.abs(changeX) < 3 && (Math.abs(changeY) < 3))) {
                    onClick();
                }
        }
        // Returns Dialog's own result, so this class never consumes the event itself.
        return super.onTouchEvent(event);
    }

    public void onMoveEnd(int destX, int destY) {
        Util.log("move " + destX + " " + destY);
    }

    public void onClick() {
        Util.log("click");
    }

    public void revert() {
        // Animates from the current position back to oldX and oldY using the Scroller's default
        // duration.
        mScroller.startScroll(layoutParams.x, layoutParams.y, oldX - layoutParams.x, oldY - layoutParams.y);
        mHandler.obtainMessage(SCROLLER_HANDLER).sendToTarget();
    }

    public void translateXY(float deltaX, float deltaY) {
        // The deltas are truncated to int; for example, 12.7 px becomes 12.
        mScroller.startScroll(layoutParams.x, layoutParams.y, (int) deltaX, (int) deltaY);
        mHandler.obtainMessage(SCROLLER_HANDLER).sendToTarget();
    }

    private void realMove() {
        // Clamps each axis to 0..moveWidth and 0..moveHeight. For example, a scroll at x=900 with
        // moveWidth 780 lands at 780.
        int destX = Math.min(Math.max(mScroller.getCurrX(), 0), moveWidth);
        int destY = Math.min(Math.max(mScroller.getCurrY(), 0), moveHeight);
        if (getWindow() != null) {
            layoutParams.x = destX;
            layoutParams.y = destY;
            mWindowManager.updateViewLayout(getWindow().getDecorView(), layoutParams);
            // Each step posts the next message, and handleMessage ends the chain once
            // computeScrollOffset returns false after the scroll is finished.
            mHandler.obtainMessage(SCROLLER_HANDLER).sendToTarget();
        }

        // This is true on the step that reached the final position, so onMoveEnd fires once per
        // completed scroll with the clamped coordinates.
        if (mScroller.isFinished()) {
            onMoveEnd(layoutParams.x, layoutParams.y);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == SCROLLER_HANDLER) {
            if (mScroller.computeScrollOffset()) {
                realMove();
            }
        }
        // Returning false passes the message on to Handler.handleMessage, which does nothing for a
        // plain Handler.
        return false;
    }
}
