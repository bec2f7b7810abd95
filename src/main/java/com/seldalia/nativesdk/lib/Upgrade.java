/*
 * Runs two kinds of upgrade check against a server, each started on a new background thread, and
 * turns the reply into an update prompt through PPAlert. checkInThread reads a short verdict
 * string and prompts only for "force" or "tips". checkVersionInThread parses a JSON version
 * record, compares its code with the SDK's own version code, and either shows a dialog listing
 * both versions or calls onContinue straight away. Both dialogs choose their message, and whether
 * a "later" button appears, from the force flag. Failures of the version check are reported to the
 * single static UpgradeEvent listener, if one is registered.
 */
package com.seldalia.nativesdk.lib;

import android.app.Activity;
import android.text.TextUtils;

import com.seldalia.nativesdk.R;
import com.seldalia.nativesdk.classes.Constants;
import com.seldalia.nativesdk.classes.ProgressBar;
import com.seldalia.nativesdk.interfaces.CommonCallback;
import com.seldalia.nativesdk.manager.SeldaLiaManager;
import com.seldalia.nativesdk.service.RequestService;

import org.json.JSONException;
import org.json.JSONObject;

public class Upgrade {

    /**
     * Single static listener shared by the whole process; registering again replaces it, and
     * registering null silences events.
     */
    private static UpgradeEvent sUpgradeEvent;

    public interface UpgradeEvent {
        void onEvent(int event);
    }

    public static void registerUpgradeEvent(UpgradeEvent upgradeEvent) {
        sUpgradeEvent = upgradeEvent;
    }

    /**
     * Events raised while no listener is registered are dropped, not queued.
     */
    private static void triggerUpgradeEvent(int event) {
        if (sUpgradeEvent != null) {
            sUpgradeEvent.onEvent(event);
        }
    }

    private static void upgradeConfirm(Activity activity, Boolean force, CommonCallback callback) {
        String title =  activity.getString(R.string.pp_new_version_title);
        // Each message resource is used as a format string with one slot, which is filled with the
        // app name below.
        String formatMsg =  activity.getString(!force ?
                R.string.pp_new_version_msg : R.string.pp_new_version_msg_force);
        String msg = String.format(formatMsg, Util.getAppName(activity));
        String ok = activity.getString(R.string.pp_version_button_update);
        // A forced prompt never gets the localized "later" label; DIALOG_BUTTON_NONE is passed in
        // its place.
        String cancel = force ? Constants.DIALOG_BUTTON_NONE :  activity.getString(R.string.pp_version_button_later);

        // The callback is wired as the update button's action; the slot after the false flag
        // receives null here, while upgradeDialog passes onContinue in that position.
        PPAlert.getInstance().shadeDialog(
                activity,
                title,
                msg,
                ok,
                cancel,
                callback::onCallback,
                false,
                null,
                true
        );
    }

    public static void checkInThread(Activity activity, String packageName, String currentVersionCode, CommonCallback callback) {

        // The request runs off the calling thread, and the result lambda below decides whether to
        // prompt.
        new Thread(() -> RequestService.checkUpgrade(
                activity,
                packageName,
                currentVersionCode,
                (success, msg) -> {
                    // A failed request or an empty verdict ends the check silently, with no prompt
                    // and no event.
                    if (!success) return;
                    if (TextUtils.isEmpty(msg)) return;

                    Util.log("upgrade check: " + msg);

                    // Only the exact verdicts "force" and "tips" lead to a prompt; any other
                    // string is logged and ignored.
                    if (msg.equals("force")) { // Force update
                        upgradeConfirm(activity, true, callback);
                    } else if (msg.equals("tips")) { // Prompt update
                        upgradeConfirm(activity, false, callback);
                    }
                })
        ).start();
    }

    /// App 版本号检测

    private static void upgradeDialog(Activity activity, Boolean force, String info, CommonCallback onContinue, CommonCallback onUpdate) {
        // Same layout as upgradeConfirm, but the message may carry a version block, and onContinue
        // is passed to the dialog as well.
        String title = activity.getString(R.string.pp_new_version_title);
        String formatMsg = activity.getString(!force ?
                R.string.pp_new_version_msg : R.string.pp_new_version_msg_force);

        if (!TextUtils.isEmpty(info)) {
            // The version block is appended before formatting, so it becomes part of the format
            // string after the app-name placeholder; its percent signs are escaped to stay text.
            formatMsg += info.replace("%", "%%");
        }

        String msg = String.format(formatMsg, Util.getAppName(activity));
        String ok =  activity.getString(R.string.pp_version_button_update);
        String cancel = force ? Constants.DIALOG_BUTTON_NONE :  activity.getString(R.string.pp_version_button_later);

        // onUpdate takes the slot upgradeConfirm uses for its callback, and onContinue takes the
        // slot where upgradeConfirm passes null.
        PPAlert.getInstance().shadeDialog(
                activity,
                title,
                msg,
                ok,
                cancel,
                onUpdate::onCallback,
                false,
                onContinue::onCallback,
                true
        );
    }

    public static void checkVersionInThread(Activity activity, String packageName, CommonCallback onContinue, CommonCallback onUpdate) {

        // The progress indicator is shown before the thread starts and closed first thing in the
        // result handler, on both the success and the failure path.
        ProgressBar.start(activity);

        new Thread(() -> RequestService.appVersion(
                activity,
                packageName,
                (success, data) -> {
                    ProgressBar.end();

                    // On failure the server data is shown as a tip, event 68010 is raised, and
                    // neither onContinue nor onUpdate runs.
                    if (!success) {
                        PPAlert.getInstance().provideTips(activity, data);
                        triggerUpgradeEvent(68010);
                        return;
                    }

                    String currentVersionName = SeldaLiaManager.VERSION_NAME;
                    // VERSION_CODE has to be a decimal integer string, because Integer.parseInt
                    // throws NumberFormatException otherwise.
                    int currentVersionCode =  Integer.parseInt(SeldaLiaManager.VERSION_CODE);
                    int version_code = 0;
                    String version_name = "";
                    String type = "";

                    try {
                        JSONObject jsonObject = new JSONObject(data);

                        version_name = jsonObject.optString("name");
                        version_code = jsonObject.optInt("code");
                        type = jsonObject.optString("type");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // After a parse failure the fields keep their defaults (code 0), so the
                        // flow still reaches onContinue below.
                        triggerUpgradeEvent(68011);
                    }

                    // optInt gives 0 for a missing code, and the > 0 check treats that as "no
                    // upgrade". Example: current 12, server 13 shows the dialog; server 12 or 0
                    // calls onContinue.
                    if (version_code > 0 && currentVersionCode < version_code) {
                        // Builds two lines under a blank line, e.g. the current label with "1.2
                        // (12)" and the upgrade label with "1.3 (13)". An empty server name is
                        // shown as "-".
                        String info = String.format("\n\n%s: %s (%s)\n%s: %s (%s)",
                                activity.getString(R.string.pp_current_version),
                                currentVersionName,
                                currentVersionCode,
                                activity.getString(R.string.pp_upgrade_version),
                                TextUtils.isEmpty(version_name) ? "-" : version_name,
                                version_code
                        );
                        // Only a type of exactly "force" makes the dialog forced; an empty or any
                        // other type gives the optional form.
                        upgradeDialog(activity, type.equals("force"), info, onContinue, onUpdate);
                    } else {
                        // When no newer version exists, onContinue runs directly and onUpdate is
                        // never used.
                        onContinue.onCallback();
                    }
                })
        ).start();
    }
}
