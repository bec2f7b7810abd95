/*
 * Schedules, cancels and clears one-shot alarms that broadcast TIMER_ACTION, which AlarmReceiver
 * turns into notifications. Each caller id maps to a PendingIntent request code kept in the SP_MAP
 * store map. A later call for the same id finds that code and replaces or cancels the alarm, and
 * AlarmReceiver removes the entry once the alarm fires. Listeners get 0 on success and -1 when
 * AlarmManager is unavailable; cancelAlarmTimer also reports -2 when the id has no stored code.
 */
package com.seldalia.nativesdk.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.seldalia.nativesdk.interfaces.CommonCompleteListener;
import com.seldalia.nativesdk.lib.Store;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class AlarmTimer {

    public static final String TIMER_ACTION = "com.seldalia.nativesdk.TIMER_ACTION";
    public static final String TIMER_ACTION_REPEATING = "com.seldalia.nativesdk.TIMER_ACTION_REPEATING";
    public static final String SP_MAP = "pp_alarm_timer_map";

    /**
     * Uses the fixed request code 0 and no extras, so calling again replaces the previous
     * repeating alarm; rtcType is passed straight through as the AlarmManager alarm type.
     */
    public static void setRepeatingAlarmTimer(Context context, long startTimeMs, long intervalTime, int rtcType) {
        Intent intent = new Intent();
        intent.setAction(TIMER_ACTION_REPEATING);
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmMgr != null) {
            alarmMgr.setRepeating(rtcType, startTimeMs, intervalTime, pIntent);
        }
    }

    public static void setAlarmTimer(Context context, long delaySeconds, String id, String title, String body, String clazz, CommonCompleteListener listener) {
        Intent intent = new Intent();
        intent.setAction(TIMER_ACTION);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("body", body);
        intent.putExtra("class_name", clazz);
        // Reusing the stored code for this id makes the PendingIntent match the existing one, so
        // AlarmManager.set replaces that alarm instead of adding a second. A stored 0 counts as no
        // code, and a fresh one is drawn from Store.counts.
        int requestCode = Store.getMapInt(context, SP_MAP, id);
        if (requestCode == 0) {
            requestCode = Store.counts(context, 100);
        }

        int result = 0;
        // The new title and body replace the extras of an alarm already set for this id.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Example: a delaySeconds of 60 schedules the alarm at the current wall-clock time plus
        // 60000 ms and wakes the device if it is asleep.
        if (alarmMgr != null) {
            // delaySeconds 为相对当前时间的秒数
            alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delaySeconds * 1000, pIntent);

            // The code is saved only after scheduling, so an unavailable AlarmManager leaves no
            // mapping for this id.
            Store.putMapInt(context, SP_MAP, id, requestCode);
        } else {
            result = -1;
        }

        if (listener != null) {
            listener.onComplete(result, new JSONObject());
        }
    }

    public static void cancelAlarmTimer(Context context, String id, CommonCompleteListener listener) {
        int requestCode = Store.getMapInt(context, SP_MAP, id);
        if (requestCode == 0) {
            if (listener != null) {
                listener.onComplete(-2, new JSONObject());
            }
            return;
        }

        Intent intent = new Intent();
        intent.setAction(TIMER_ACTION);
        int result = 0;
        // Extras are not part of PendingIntent matching, so an intent with only the action and the
        // stored request code finds the alarm that setAlarmTimer set.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmMgr != null) {
            alarmMgr.cancel(pendingIntent);
            Store.removeMapInt(context, SP_MAP, id);
        } else {
            result = -1;
        }

        if (listener != null) {
            listener.onComplete(result, new JSONObject());
        }
    }

    /**
     * Matches alarms the same way as cancelAlarmTimer, without touching the store or reporting;
     * clearAlarmTimer calls it for each stored code.
     */
    private static void cancel(Context context, int requestCode) {
        Intent intent = new Intent();
        intent.setAction(TIMER_ACTION);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmMgr != null) {
            alarmMgr.cancel(pendingIntent);
        }
    }

    /**
     * Cancels every stored alarm first and then wipes the whole map in one step; the listener
     * always receives 0, even when the map was empty.
     */
    public static void clearAlarmTimer(Context context, CommonCompleteListener listener) {
        LinkedHashMap<String, Integer> map = Store.getMap(context, SP_MAP);
        for (String key : map.keySet()) {
            Integer requestCode = map.get(key);
            if (requestCode != null) {
                cancel(context, requestCode);
            }
        }

        Store.clearMapInt(context, SP_MAP);

        if (listener != null) {
            listener.onComplete(0, new JSONObject());
        }
    }
}
