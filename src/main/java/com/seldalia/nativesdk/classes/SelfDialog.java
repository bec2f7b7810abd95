/*
 * Builds a non-cancelable dialog whose title, message, button labels and listeners are stored by
 * the setters and applied only when onCreate sets up the layout. The setters therefore must be
 * called before the dialog is first shown. bindButton either hides each button or labels it and
 * wires it to its listener, and setFlipButton moves the yes button to the front of the button row.
 */
package com.seldalia.nativesdk.classes;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldalia.nativesdk.R;

/**
 * The SDK's own dialog: a title, a message and a yes and a no button. A button labelled
 * Constants.DIALOG_BUTTON_NONE ("gone") is hidden.
 */
public class SelfDialog extends Dialog {

    /**
     * Runs when a bound button is clicked. The click by itself does not dismiss the dialog.
     */
    public interface onButtonClickListener {
        void onClick();
    }

    private final Activity mActivity;
    private final float mDimAmount;
    private CharSequence mTitle;
    private CharSequence mMessage;
    private String mYesText;
    private String mNoText;
    private onButtonClickListener mYesListener;
    private onButtonClickListener mNoListener;
    private boolean mFlipButton = false;

    public SelfDialog(Activity activity) {
        this(activity, -1f);
    }

    /**
     * dimAmount from 0 (no dim) to 1 (black) behind the dialog; a negative value keeps the
     * window's default.
     */
    public SelfDialog(Activity activity, float dimAmount) {
        super(activity);
        mActivity = activity;
        mDimAmount = dimAmount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features can only be requested before
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.self_dialog);
        // Neither back nor an outside touch closes the dialog, so only code, such as a button
        // listener, can close it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (mDimAmount >= 0) {
                window.setDimAmount(mDimAmount);
            }
        }

        ((TextView) findViewById(R.id.self_dialog_title)).setText(mTitle);
        TextView message = findViewById(R.id.self_dialog_message);
        message.setText(mMessage);
        // LinkMovementMethod makes links in a Spanned message clickable.
        message.setMovementMethod(LinkMovementMethod.getInstance());
        Button yes = findViewById(R.id.self_dialog_yes);
        Button no = findViewById(R.id.self_dialog_no);
        bindButton(yes, mYesText, mYesListener);
        bindButton(no, mNoText, mNoListener);
        if (mFlipButton) {
            // The yes button moves to the left of the no button.
            LinearLayout buttons = findViewById(R.id.self_dialog_buttons);
            buttons.removeView(yes);
            buttons.addView(yes, 0);
        }
    }

    private void bindButton(Button button, String text, onButtonClickListener listener) {
        // A null label hides the button too, so a button whose setter was never called stays
        // hidden.
        if (text == null || Constants.DIALOG_BUTTON_NONE.equals(text)) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick();
            }
        });
    }

    /**
     * Overridden to only store the title. The layout's title view is filled in onCreate, since
     * FEATURE_NO_TITLE removes the window's own title.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    public void setMessage(CharSequence message) {
        mMessage = message;
    }

    public void setYesOnclickListener(String text, onButtonClickListener listener) {
        mYesText = text;
        mYesListener = listener;
    }

    public void setNoOnclickListener(String text, onButtonClickListener listener) {
        mNoText = text;
        mNoListener = listener;
    }

    public void setFlipButton(boolean flip) {
        mFlipButton = flip;
    }

    public Activity getActivity() {
        return mActivity;
    }
}
