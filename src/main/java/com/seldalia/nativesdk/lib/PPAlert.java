/*
 * Shows modal SelfDialog popups through one shared instance and tracks every dialog it has shown
 * in a list, so the host can hide them all on pause and show them again on resume. Each show
 * method checks that the activity is live, builds the dialog on the UI thread, checks again, then
 * shows it and adds it to the list. A button that dismisses its dialog removes it from the list
 * first. provideTips only formats an error text and passes it to alertDialog.
 */
package com.seldalia.nativesdk.lib;

import android.app.Activity;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;

import com.seldalia.nativesdk.R;
import com.seldalia.nativesdk.classes.Constants;
import com.seldalia.nativesdk.classes.SelfDialog;

import java.util.ArrayList;
import java.util.List;

public class PPAlert {
    /**
     * Holds dialogs that are on screen or hidden by onPause. A dialog is added only after show()
     * and leaves when a dismissing button is pressed, or in onResume once its activity is gone.
     */
    private final List<SelfDialog> mSimpleDialogList = new ArrayList<>();
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile PPAlert sPPAlert = null;

    /**
     * The unlocked check handles the common case; the second check inside the lock makes two
     * threads racing on the first call build only one instance.
     */
    public static PPAlert getInstance() {
        if (sPPAlert == null) {
            synchronized (PPAlert.class) {
                if (sPPAlert == null) {
                    sPPAlert = new PPAlert();
                }
            }
        }
        return sPPAlert;
    }

    public interface onButtonListener {
        void onClick();
    }

    public void alertDialog(final Activity activity, final String title, final String message) {
        // The liveness check is repeated inside the runnable because the activity can finish
        // between posting and running.
        if (!Util.isLive(activity)) {
            Util.log("alertDialog activity not living.");
            return;
        }

        activity.runOnUiThread(() -> {
            SelfDialog dialog = new SelfDialog(activity);
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setYesOnclickListener(activity.getString(R.string.alert_dialog_ok), () -> {
                mSimpleDialogList.remove(dialog);
                dialog.dismiss();
            });
            // Only the OK button has a listener; the second button gets the DIALOG_BUTTON_NONE
            // label and a null listener.
            dialog.setNoOnclickListener(Constants.DIALOG_BUTTON_NONE, null);

            if (Util.isLive(activity)) {
                dialog.show();
                mSimpleDialogList.add(dialog);
            }
        });
    }

    public void provideTips(final Activity activity, String code) {
        // A null code becomes an empty string so String.format below does not print the word null.
        code = TextUtils.isEmpty(code) ? "" : code;
        String msg = String.format(activity.getString(R.string.pp_provide_msg), activity.getString(R.string.support_email));
        // The result is the network error text, a blank line, the support message with a colon,
        // the Util.codeLine result, and the code on its own last line; for code "E42" the text
        // ends with a line holding E42.
        msg = String.format("%s\n\n%s:\n%s\n%s",
                activity.getString(R.string.pp_network_error),
                msg,
                Util.codeLine(PPAlert.class.getName(), 0),
                code);
        alertDialog(activity, activity.getString(R.string.error_tips_title), msg);
    }

    public void simpleDialog(final Activity activity, final String title, final String message,
                             final String yesButton, final String noButton, boolean swap,
                             final onButtonListener yesListener, final onButtonListener noListener) {

        if (!Util.isLive(activity)) {
            Util.log("simpleDialog activity not living.");
            return;
        }

        activity.runOnUiThread(() -> {
            SelfDialog dialog = new SelfDialog(activity);
            // The flip flag is set only when swap is true; otherwise SelfDialog keeps its own
            // default.
            if (swap) {
                dialog.setFlipButton(true);
            }
            dialog.setTitle(title);
            // Only messages containing an anchor tag are parsed as HTML; any other text, markup
            // included, is shown as plain text.
            if (message.contains("<a href")) {
                // The flags overload exists from API 24; older releases use the single-argument
                // fromHtml.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    dialog.setMessage(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    dialog.setMessage(Html.fromHtml(message));
                }
            } else {
                dialog.setMessage(message);
            }
            // The caller's listener runs before the dialog leaves the list and is dismissed.
            dialog.setYesOnclickListener(yesButton, () -> {
                if (yesListener != null) {
                    yesListener.onClick();
                }
                mSimpleDialogList.remove(dialog);
                dialog.dismiss();
            });
            dialog.setNoOnclickListener(noButton, () -> {
                if (noListener != null) {
                    noListener.onClick();
                }
                mSimpleDialogList.remove(dialog);
                dialog.dismiss();

            });

            if (Util.isLive(activity)) {
                dialog.show();
                mSimpleDialogList.add(dialog);
            }
        });
    }

    /**
     * Same flow as simpleDialog without the swap option, but each button dismisses only when its
     * Dismiss flag is true, so a button can run its listener and leave the dialog open.
     */
    public void shadeDialog(final Activity activity, final String title, final String message,
                            final String yesButton, final String noButton,
                            final onButtonListener yesListener, boolean yesDismiss,
                            final onButtonListener noListener, boolean noDismiss) {

        if (!Util.isLive(activity)) {
            Util.log("simpleDialog activity not living.");
            return;
        }

        activity.runOnUiThread(() -> {
            SelfDialog dialog = new SelfDialog(activity, 0.6f);
            dialog.setTitle(title);
            if (message.contains("<a href")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    dialog.setMessage(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    dialog.setMessage(Html.fromHtml(message));
                }
            } else {
                dialog.setMessage(message);
            }
            dialog.setYesOnclickListener(yesButton, () -> {
                if (yesListener != null) {
                    yesListener.onClick();
                }
                // A dialog left open stays in the list, so onPause and onResume still hide and
                // re-show it.
                if (yesDismiss) {
                    mSimpleDialogList.remove(dialog);
                    dialog.dismiss();
                }
            });
            dialog.setNoOnclickListener(noButton, () -> {
                if (noListener != null) {
                    noListener.onClick();
                }
                if (noDismiss) {
                    mSimpleDialogList.remove(dialog);
                    dialog.dismiss();
                }

            });

            if (Util.isLive(activity)) {
                dialog.show();
                mSimpleDialogList.add(dialog);
            }
        });
    }

    public void onPause() {
        if (mSimpleDialogList.size() == 0) {
            return;
        }
        for (SelfDialog dialog : mSimpleDialogList) {
            if (dialog != null) {
                // hide() keeps the dialog object, unlike dismiss(), so onResume can show it again.
                dialog.hide();
            }
        }
    }

    public void onResume() {
        if (mSimpleDialogList.size() == 0) {
            return;
        }

        // Posted to the main handler so the dialogs are shown on the UI thread. Dialogs whose
        // activity is no longer live leave the list.
        Util.getMainHandler().post(() -> {
            // Iterates over a copy because the loop removes entries from mSimpleDialogList, which
            // would fail if done while iterating the list itself.
            for (SelfDialog dialog : new ArrayList<>(mSimpleDialogList)) {
                if (dialog != null && Util.isLive(dialog.getActivity())) {
                    dialog.show();
                } else {
                    mSimpleDialogList.remove(dialog);
                }
            }
        });
    }
}
