/*
 * Keeps a foreground service running so that, on API 23 and later, a LedTorchCallback receives
 * camera torch state changes for as long as the service lives. The static start helper launches
 * the service. From API 26 it does so as a foreground service, and only when Settings reports the
 * service enabled. onCreate creates and registers the callback with the CameraManager, then enters
 * the foreground, building a minimal notification on a silent channel from API 26. onDestroy
 * unregisters that same callback instance, and START_STICKY asks the system to recreate the
 * service after it is killed.
 */
package ch.garmevio.ledflashlight.core.ledlight;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import ch.garmevio.common.tools.DeviceInfo;
import ch.garmevio.ledflashlight.core.Settings;
import ch.garmevio.ledflashlight.free.R;

import shared.common.core.app.BaseApplication;
import shared.common.core.log.AppLog;

public class LedStateDetectorService extends Service {

    boolean started;
    private CameraManager.TorchCallback torchCallback;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // CameraManager torch callbacks exist only from API 23, so older devices never create or
        // register one.
        if(DeviceInfo.getSdkVersion() >= 23) {
            torchCallback = new LedTorchCallback(this);
            registerLedStateListener();
        }

        if(DeviceInfo.getSdkVersion() < 26) {
            startForeground(0, null);
        } else {
            String channelId = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channelId = createNotificationChannel();
            }
            // From API 26 a service started with startForegroundService must call startForeground
            // with a real notification. This one is minimal priority, local only and in the
            // service category.
            Notification notification =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.pref_icon_autolaunch)
                            .setPriority(NotificationCompat.PRIORITY_MIN)
                            .setLocalOnly(true)
                            .setCategory(Notification.CATEGORY_SERVICE)
                            .build();
            startForeground(1, notification);
        }
    }

    private String createNotificationChannel() {
        // The user-visible name of the channel.
        CharSequence name = getString(R.string.notification_channel_name);

        // IMPORTANCE_NONE keeps the channel, and the foreground notification posted on it, silent.
        NotificationChannel mChannel = new NotificationChannel("LedStateNotificationChannel", name, NotificationManager.IMPORTANCE_NONE);

        mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);

        NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        service.createNotificationChannel(mChannel);

        // The returned ID must match the one passed to the NotificationChannel constructor, or the
        // builder would target a channel that does not exist.
        return "LedStateNotificationChannel";
    }


    public static void start(Context context) {
        Intent intent = new Intent(context, LedStateDetectorService.class);
        // From API 26 the service starts only when the setting enables it. Older versions start it
        // unconditionally.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Settings.isServiceEnabled()) {
                context.startForegroundService(intent);
            }
        } else {
            context.startService(intent);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The torch callback only exists when it was registered in onCreate
        if (torchCallback != null) {
            unregisterLedStateListener();
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }


    public void registerLedStateListener() {
        AppLog.log(Log.DEBUG, "LedStateDetectorService", "registerLedStateListener() called");

        CameraManager cameraManager = (CameraManager) BaseApplication.getInstance().getSystemService(Context.CAMERA_SERVICE);
        // A null handler makes the callbacks run on the calling thread's looper, here the thread
        // running onCreate.
        cameraManager.registerTorchCallback(torchCallback, null);
    }


    public void unregisterLedStateListener() {
        AppLog.log(Log.DEBUG, "LedStateDetectorService", "unregisterLedStateListener() called");

        CameraManager cameraManager = (CameraManager) BaseApplication.getInstance().getSystemService(Context.CAMERA_SERVICE);
        // This must be the same instance that was registered, which is why it is kept in the
        // torchCallback field.
        cameraManager.unregisterTorchCallback(torchCallback);
    }
}
