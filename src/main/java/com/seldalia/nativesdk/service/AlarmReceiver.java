/*
 * Turns alarm broadcasts scheduled by AlarmTimer into visible notifications. For the one-shot
 * action it reads the id, title and body extras and drops the id from AlarmTimer's stored map. It
 * then builds a launch intent for the host app that carries the id, and posts a high-priority
 * notification on a channel it creates as needed. The large icon is the app's own launcher icon,
 * tried at several densities, with a bundled logo as fallback. The repeating action is only
 * logged.
 */
package com.seldalia.nativesdk.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.seldalia.nativesdk.R;
import com.seldalia.nativesdk.classes.Constants;
import com.seldalia.nativesdk.lib.Store;
import com.seldalia.nativesdk.lib.Util;

/***
 * 本地通知广播
 *
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * The system identifies a channel by its id, so changing this id would create a separate
     * channel with fresh user settings; the name is what users see in system settings.
     */
    private static final String CHANNEL_ID = "potato_play_sdk_notice_id";
    private static final String CHANNEL_NAME = "potato_play_sdk_notice_name";
    /**
     * Shared by all receptions in the process; each notification adds a random 0 to 99 to it and
     * uses the result both as the PendingIntent request code and as the notification id. Example:
     * 10000 might become 10042, then 10105.
     */
    private static int REQUEST_CODE = 10000;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() == null) {
            return;
        }

        if (intent.getAction().equals(AlarmTimer.TIMER_ACTION_REPEATING)) {
            Util.log("AlarmReceiver action repeating");
        } else if (intent.getAction().equals(AlarmTimer.TIMER_ACTION)) {
            Util.log("AlarmReceiver action");
            String id = intent.getStringExtra("id");
            String title = intent.getStringExtra("title");
            String content = intent.getStringExtra("body");
            // Both title and body are needed for the notification, so a missing one stops here,
            // before the stored id is removed.
            if (title == null || content == null) {
                Util.log("AlarmReceiver has null");
                return;
            }

            // Removing the id marks the one-shot alarm as consumed, so a later cancelAlarmTimer
            // for this id reports -2 instead of cancelling.
            if (!TextUtils.isEmpty(id)) {
                Store.removeMapInt(context, AlarmTimer.SP_MAP, id);
            }

            // 跳转
            PackageManager packageManager = context.getPackageManager();
            Intent notificationIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
            // The launched activity can read the id under Constants.NOTIFICATION_ID. NEW_TASK is
            // needed because the launch does not come from an activity, and SINGLE_TOP reuses an
            // instance already on top instead of stacking another.
            notificationIntent.putExtra(Constants.NOTIFICATION_ID, id);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

            int pendingIntentFlags;
            // From Android 12 a PendingIntent must state its mutability explicitly; this one is
            // marked mutable there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntentFlags = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            } else {
                pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
            }

            // A changing request code keeps each notification's PendingIntent distinct, so
            // FLAG_UPDATE_CURRENT does not overwrite the id extra of an earlier notification that
            // is still showing.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, REQUEST_CODE += (int)(Math.random() * 100), notificationIntent, pendingIntentFlags);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, createNotificationChannel(context))
                    .setSmallIcon(R.drawable.pp_logo_notify_96)
                    .setLargeIcon(getAppIcon(context))
                    .setTicker(title)  // 横幅文字
                    .setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(pendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(true)// 通知被点击后删除
                    .setNumber(1); // 通知显示的序号

            // 发送通知信息
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);

            // REQUEST_CODE was already advanced when the PendingIntent was built, so this
            // notification id equals that request code.
            notificationManagerCompat.notify(REQUEST_CODE, builder.build());
        }
    }

    /**
     * 创建通知渠道
     *
     * @return 返回渠道id，否则返回""
     */
    private String createNotificationChannel(Context context) {
        // Below Android 8.0 channels do not exist, and the empty id is passed to the builder.
        // Registering the same id again on each alarm leaves an existing channel's user settings
        // in place.
        String channelId = "";
        // 8.0及以上需要特殊处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            // 指示灯
            channel.enableLights(true);
            // 震动
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
            channelId = CHANNEL_ID;
        }
        return channelId;
    }

    /**
     * The bundled 192-pixel logo is decoded only when no icon drawable could be found at all.
     */
    private static Bitmap getAppIcon(Context context) {
        Drawable drawable = AlarmReceiver.getIconFromPackageName(context);
        if (drawable == null) {
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.pp_logo_notify_192);
        } else {
            return getBitmapFromDrawable(drawable);
        }
    }

    /**
     * Renders any drawable, including non-bitmap ones such as adaptive icons, into an ARGB_8888
     * bitmap at its intrinsic size, since setLargeIcon takes a Bitmap.
     */
    private static Bitmap getBitmapFromDrawable(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Loads the app's own icon through a package context, trying densities from highest down so
     * the large icon is as sharp as possible. A density whose resource is missing is logged and
     * skipped. If every density fails or the package lookup throws, loadIcon is tried next, and
     * only a NameNotFoundException there yields null. The method is synchronized on the class.
     */
    public static synchronized Drawable getIconFromPackageName(Context context) {
        PackageManager pm = context.getPackageManager();
        // first PackageInfo.
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            Context packageContext = context.createPackageContext(context.getPackageName(), Context.CONTEXT_IGNORE_SECURITY);
            // then, Get from Resources.
            int[] resolutionArray = new int[]{
                    DisplayMetrics.DENSITY_XXXHIGH,
                    DisplayMetrics.DENSITY_XXHIGH,
                    DisplayMetrics.DENSITY_XHIGH,
                    DisplayMetrics.DENSITY_HIGH,
                    DisplayMetrics.DENSITY_TV};
            for (int resolution : resolutionArray) {
                try {
                    Drawable drawable = packageContext.getResources().getDrawableForDensity(pi.applicationInfo.icon, resolution);
                    if (null != drawable) {
                        return drawable;
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // IF all fail, try again.
        try {
            return pm.getApplicationInfo(context.getPackageName(), 0).loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
