package com.mirino.ivcam;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import unnamed.AppController;
import unnamed.ServiceHelper;
import unnamed.MessageHandlerTask;
import unnamed.NotificationBuilder;
import unnamed.NotificationApiCompat;
import unnamed.NotifyTask;
import unnamed.SideChannelManager;
import unnamed.CameraStreamer;
import unnamed.NotificationManagerHelper;
import unnamed.MediaBinder;

public class MediaService extends Service
{
  public static final int DEFAULT_STATE = 0;
  public NotificationBuilder notificationBuilder;
  public final MediaBinder binder = new MediaBinder(this);
  public final MessageHandlerTask messageTask = new MessageHandlerTask(this, (byte) 1);
  public long lastUpdateTime = 0L;
  public int cameraIndex = 0;
  public String currentCameraName;
  
  /**
   * Registers the single notification channel every notification here uses; on API levels below 26
   * it does nothing, and any failure is swallowed so a missing channel never blocks service
   * startup.
   */
  public static void createNotificationChannel(Context context)
  {
    if (Build.VERSION.SDK_INT >= 26) {
      try
      {
        NotificationApiCompat.init();
        String channelName = context.getString(R.string.notify_channel_name);
        // Importance 3 is NotificationManager.IMPORTANCE_DEFAULT; the channel id must match the
        // one passed to every NotificationBuilder in this class.
        NotificationChannel localChannel = new NotificationChannel("iVCam.notification.channel", channelName, 3);
        localChannel.enableVibration(false);
        // 1 is Notification.VISIBILITY_PUBLIC, so the full content shows on the lock screen.
        localChannel.setLockscreenVisibility(1);
        ((NotificationManager)context.getSystemService("notification")).createNotificationChannel(localChannel);
      }
      catch (Exception localException) {}
    }
  }
  
  /**
   * Builds the ongoing notification. A non-empty text becomes the title as given; otherwise the
   * title comes from the known device names (several, one, or none).
   */
  public final NotificationBuilder buildNotification(String text, boolean playing)
  {
    Context localContext = getApplicationContext();
    NotificationBuilder localBuilder = new NotificationBuilder(localContext, "iVCam.notification.channel");
    localBuilder.notification.icon = R.drawable.ic_notification;
    localBuilder.priority = 0;
    CharSequence[] cameraNames = AppController.instance.getDeviceNames();
    int cameraCount = cameraNames.length;
    if (TextUtils.isEmpty(text))
    {
      if (cameraNames.length > 1)
      {
        text = getString(R.string.search_camera_found_multi, new Object[] { Integer.valueOf(cameraNames.length) });
        localBuilder.setContentTitle(text);
        // The modulo keeps cameraIndex in range if the device list shrank after it was set, e.g.
        // index 3 with 2 names selects name 1.
        int selected = cameraIndex % cameraNames.length;
        currentCameraName = cameraNames[selected].toString();
        localBuilder.contentText = NotificationBuilder.limitCharSequenceLength(cameraNames[selected]);
      }
      else if (cameraNames.length > 0)
      {
        localBuilder.setContentTitle(cameraNames[0]);
      }
      else
      {
        localBuilder.setContentTitle(getString(R.string.search_camera));
      }
    }
    else {
      localBuilder.setContentTitle(text);
    }
    if (playing)
    {
      // 201326592 is FLAG_IMMUTABLE | FLAG_UPDATE_CURRENT. Every action uses request code 0, but
      // the intents differ by action string, so each gets its own PendingIntent.
      localBuilder.addAction(R.drawable.ic_notification_stop, PendingIntent.getService(this, 0, new Intent(localContext, MediaService.class).setAction("stop"), 201326592), getString(R.string.notify_stop));
    }
    else
    {
      // Switch appears only with more than one camera and play only with at least one; quit is
      // always added.
      if (cameraCount > 1) {
        localBuilder.addAction(R.drawable.ic_notification_switch, PendingIntent.getService(this, 0, new Intent(localContext, MediaService.class).setAction("next"), 201326592), getString(R.string.notify_switch));
      }
      if (cameraCount > 0) {
        localBuilder.addAction(R.drawable.ic_notification_play, PendingIntent.getService(this, 0, new Intent(localContext, MediaService.class).setAction("play"), 201326592), getString(R.string.notify_pay));
      }
    }
    localBuilder.addAction(R.drawable.ic_notification_quit, PendingIntent.getService(this, 0, new Intent(localContext, MediaService.class).setAction("quit"), 201326592), getString(R.string.notify_quit));
    // Flag 16 clears auto-cancel, 8 sets only-alert-once, and 2 sets ongoing, so the notification
    // stays put and updates make no sound.
    localBuilder.setFlag(16, false);
    localBuilder.setFlag(8, true);
    localBuilder.setFlag(2, true);
    localBuilder.silent = true;
    localBuilder.category = "service";
    localBuilder.visibility = 1;
    return localBuilder;
  }
  
  /**
   * Promotes the service to the foreground with the saved notification, or a fresh "searching" one
   * if onCreate failed to build it. Errors are ignored, so the foreground flag and message 128 are
   * skipped on failure.
   */
  public final void startInForeground()
  {
    try
    {
      NotificationBuilder localBuilder = notificationBuilder;
      if (localBuilder == null) {
        localBuilder = buildNotification(getString(R.string.search_camera), false);
      }
      int sdkInt = Build.VERSION.SDK_INT;
      // From API 29 the helper is used, which presumably passes a foreground service type; older
      // levels use id 1, the same id updateNotification posts under.
      if (sdkInt >= 29)
      {
        ServiceHelper.startForeground(this, localBuilder.build());
      }
      else
      {
        Notification localNotification = localBuilder.build();
        startForeground(1, localNotification);
      }
      CameraStreamer localStreamManager = CameraStreamer.instance;
      localStreamManager.foreground.set(true);
      MessageHandlerTask localMessageHandlerTask = messageTask;
      // hand the callback task over to the stream handler
      localStreamManager.handler.obtainMessage(128, localMessageHandlerTask).sendToTarget();
    }
    catch (Exception localException) {}
  }
  
  /**
   * The inner try lets a failing stream or store teardown still clear the foreground flag and stop
   * the service. stopSelf runs even if stopForeground throws.
   */
  public final void shutdown()
  {
    try
    {
      try
      {
        AppController localStore = AppController.instance;
        localStore.prepareStop(true);
        CameraStreamer.instance.reset();
        localStore.release(true);
      }
      catch (Exception localException) {}
      CameraStreamer.instance.foreground.set(false);
      // 1 is STOP_FOREGROUND_REMOVE, so the notification is removed as well.
      stopForeground(1);
    }
    catch (Exception localException) {}
    try
    {
      stopSelf();
    }
    catch (Exception localException1) {}
  }
  
  /**
   * Reposts notification id 1. A notification flagged for the compat side channel is queued to the
   * SideChannelManager and the system copy is cancelled, so it never shows in both places.
   */
  public final void updateNotification(String text, boolean playing)
  {
    NotificationBuilder localBuilder = buildNotification(text, playing);
    NotificationManagerHelper localHelper = new NotificationManagerHelper(this);
    Notification localNotification = localBuilder.build();
    BaseBundle localExtras = localNotification.extras;
    if ((localExtras != null) && (localExtras.getBoolean("android.support.useSideChannel")))
    {
      NotifyTask localTask = new NotifyTask(getPackageName(), localNotification);
      // The manager is created lazily under the shared lock so concurrent callers end up with one
      // instance.
      synchronized (NotificationManagerHelper.sideChannelLock)
      {
        if (NotificationManagerHelper.sideChannelManager == null) {
          NotificationManagerHelper.sideChannelManager = new SideChannelManager(getApplicationContext());
        }
        SideChannelManager localSideChannelManager = NotificationManagerHelper.sideChannelManager;
        localSideChannelManager.handler.obtainMessage(0, localTask).sendToTarget();
      }
      localHelper.notificationManager.cancel(null, 1);
    }
    else
    {
      localHelper.notificationManager.notify(null, 1, localNotification);
    }
  }
  
  @Override
  public final IBinder onBind(Intent intent)
  {
    return binder;
  }
  
  @Override
  public final void onCreate()
  {
    // Prebuilds the idle "searching" notification with only a quit action; if it fails,
    // startInForeground builds one itself.
    if (notificationBuilder == null) {
      try
      {
        Context localContext = getApplicationContext();
        NotificationBuilder localBuilder = new NotificationBuilder(localContext, "iVCam.notification.channel");
        localBuilder.notification.icon = R.drawable.ic_notification;
        localBuilder.priority = 0;
        localBuilder.contentTitle = NotificationBuilder.limitCharSequenceLength(getString(R.string.search_camera));
        localBuilder.addAction(R.drawable.ic_notification_quit, PendingIntent.getService(this, 0, new Intent(localContext, MediaService.class).setAction("quit"), 201326592), getString(R.string.notify_quit));
        localBuilder.setFlag(16, false);
        localBuilder.setFlag(8, true);
        localBuilder.setFlag(2, true);
        localBuilder.silent = true;
        localBuilder.category = "service";
        localBuilder.visibility = 1;
        notificationBuilder = localBuilder;
      }
      catch (Exception localException) {}
    }
  }
  
  @Override
  public final void onDestroy()
  {
    CameraStreamer.instance.foreground.set(false);
  }
  
  /**
   * Every path returns 1 (START_STICKY). A null intent, as on a sticky restart, does nothing, and
   * an empty action is ignored.
   */
  @Override
  public final int onStartCommand(Intent intent, int flags, int startId)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if (TextUtils.isEmpty(action)) {
        return 1;
      }
      switch (action)
      {
      case "next":
        // Switching is ignored while streaming. With no devices the index resets to 0 instead of
        // dividing by zero.
        if (!CameraStreamer.instance.streaming.get())
        {
          int count = AppController.instance.getDeviceCount();
          if (count > 0) {
            cameraIndex = ((cameraIndex + 1) % count);
          } else {
            cameraIndex = 0;
          }
          updateNotification(null, false);
        }
        return 1;
      case "play":
        try
        {
          CameraStreamer localStreamManager = CameraStreamer.instance;
          // Message 129 carries the selected camera index as arg1.
          localStreamManager.handler.obtainMessage(129, cameraIndex, 0, getApplicationContext()).sendToTarget();
        }
        catch (Exception localException) {}
        return 1;
      case "stop":
        try
        {
          AppController localStore = AppController.instance;
          // The false here, unlike shutdown's true, keeps the store alive so searching restarts
          // after the stream is torn down.
          localStore.prepareStop(false);
          CameraStreamer localStreamManager = CameraStreamer.instance;
          localStreamManager.disconnect();
          localStreamManager.reset();
          updateNotification(null, false);
          localStore.restartSearch();
        }
        catch (Exception localException) {}
        return 1;
      case "start":
        startInForeground();
        return 1;
      default:
        // "quit" and any other action end the service
        break;
      }
      shutdown();
    }
    return 1;
  }
}
