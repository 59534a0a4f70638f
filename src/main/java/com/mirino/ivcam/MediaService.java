/*
 * Runs a foreground service that keeps an ongoing, silent notification. The notification's actions
 * send intents back to this same service, and onStartCommand dispatches them to the AppController
 * and CameraStreamer singletons. buildNotification picks the title, text and actions from the
 * current device name list and the playing flag, and both startInForeground and updateNotification
 * post the result under notification id 1. cameraIndex is state shared by three paths: "next"
 * advances it, the notification shows the name it selects, and "play" sends it to the streamer.
 * onCreate prepares a minimal builder so startInForeground has something to show before any device
 * names are known.
 */
package com.mirino.ivcam;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.BaseBundle;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import unnamed.AppController;
import unnamed.MessageHandlerTask;
import unnamed.CameraStreamer;
import unnamed.MediaBinder;

public class MediaService extends Service
{
  public static final int DEFAULT_STATE = 0;
  /**
   * Set in onCreate; startInForeground builds a fresh notification instead when this is still
   * null, for example if building threw in onCreate.
   */
  public NotificationCompat.Builder notificationBuilder;
  public final MediaBinder binder = new MediaBinder(this);
  /**
   * Handed to the streamer's capture handler each time startInForeground succeeds.
   */
  public final MessageHandlerTask messageTask = new MessageHandlerTask(this, (byte) 1);
  public long lastUpdateTime = 0L;
  /**
   * Index into the device name list. "next" keeps it below the count at that moment, but the list
   * can shrink afterwards, so buildNotification reduces it modulo the current length.
   */
  public int cameraIndex = 0;
  /**
   * Written only by buildNotification when more than one device is listed, so it keeps the last
   * name shown in that case.
   */
  public String currentCameraName;
  
  /**
   * Does nothing below API 26, which has no channels. Any exception, such as a missing string or
   * service, is swallowed, so callers get no sign that the channel was not created.
   */
  public static void createNotificationChannel(Context context)
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      try
      {
        String channelName = context.getString(R.string.notify_channel_name);
        // The channel id must match the one passed to every NotificationCompat.Builder in this class.
        NotificationChannel localChannel = new NotificationChannel("iVCam.notification.channel", channelName, NotificationManager.IMPORTANCE_DEFAULT);
        localChannel.enableVibration(false);
        // The full content shows on the lock screen.
        localChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(localChannel);
      }
      catch (Exception localException) {}
    }
  }
  
  /**
   * Builds the notification without posting it. A non-empty text is used as the title. Otherwise
   * the device list decides: with three names and cameraIndex 4, the title is the multi-found
   * string with 3 and the text is name 4 % 3 = 1; with one name, that name becomes the title; with
   * none, the searching string is used. When playing, only stop is added; otherwise switch needs
   * two or more devices and play needs at least one. Quit is always added last.
   */
  public final NotificationCompat.Builder buildNotification(String text, boolean playing)
  {
    Context localContext = getApplicationContext();
    NotificationCompat.Builder localBuilder = new NotificationCompat.Builder(localContext, "iVCam.notification.channel");
    localBuilder.setSmallIcon(R.drawable.ic_notification);
    localBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
    // The name list is read once so that the title and the action choice agree on the same count.
    CharSequence[] cameraNames = AppController.instance.getDeviceNames();
    int cameraCount = cameraNames.length;
    if (TextUtils.isEmpty(text))
    {
      if (cameraNames.length > 1)
      {
        text = getString(R.string.search_camera_found_multi, cameraNames.length);
        localBuilder.setContentTitle(text);
        int selected = cameraIndex % cameraNames.length;
        currentCameraName = cameraNames[selected].toString();
        localBuilder.setContentText(cameraNames[selected]);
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
      // Every action uses request code 0, but the intents differ by action string, so each gets its
      // own PendingIntent.
      localBuilder.addAction(R.drawable.ic_notification_stop, getString(R.string.notify_stop), PendingIntent.getService(this, 0, new Intent(localContext, MediaService.class).setAction("stop"), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
    }
    else
    {
      if (cameraCount > 1) {
        localBuilder.addAction(R.drawable.ic_notification_switch, getString(R.string.notify_switch), PendingIntent.getService(this, 0, new Intent(localContext, MediaService.class).setAction("next"), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
      }
      if (cameraCount > 0) {
        localBuilder.addAction(R.drawable.ic_notification_play, getString(R.string.notify_pay), PendingIntent.getService(this, 0, new Intent(localContext, MediaService.class).setAction("play"), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
      }
    }
    localBuilder.addAction(R.drawable.ic_notification_quit, getString(R.string.notify_quit), PendingIntent.getService(this, 0, new Intent(localContext, MediaService.class).setAction("quit"), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
    // The notification stays put and updates make no sound.
    localBuilder.setAutoCancel(false);
    localBuilder.setOnlyAlertOnce(true);
    localBuilder.setOngoing(true);
    localBuilder.setSilent(true);
    localBuilder.setCategory(NotificationCompat.CATEGORY_SERVICE);
    localBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
    return localBuilder;
  }
  
  /**
   * Promotes the service to the foreground, then marks the streamer paused and passes messageTask
   * to its capture handler as message 128. If startForeground throws, the streamer steps are
   * skipped and the exception is swallowed.
   */
  public final void startInForeground()
  {
    try
    {
      NotificationCompat.Builder localBuilder = notificationBuilder;
      if (localBuilder == null) {
        localBuilder = buildNotification(getString(R.string.search_camera), false);
      }
      // From API 29 the foreground service types the manifest declares are passed; every level
      // uses id 1, the same id updateNotification posts under.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
      {
        startForeground(1, localBuilder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST);
      }
      else
      {
        Notification localNotification = localBuilder.build();
        startForeground(1, localNotification);
      }
      CameraStreamer streamer = CameraStreamer.instance;
      // Set true here and cleared again in shutdown and onDestroy.
      streamer.isPaused.set(true);
      MessageHandlerTask callbackTask = messageTask;
      // hand the callback task over to the stream handler
      streamer.captureHandler.obtainMessage(128, callbackTask).sendToTarget();
    }
    catch (Exception localException) {}
  }
  
  /**
   * Tears everything down: the app prepares to stop, the pipeline stops, and the app releases. A
   * failure in that inner block still lets the pause flag be cleared and the foreground
   * notification be removed. stopSelf sits in its own try so it runs even if the block before it
   * throws.
   */
  public final void shutdown()
  {
    try
    {
      try
      {
        AppController app = AppController.instance;
        app.prepareStop(true);
        CameraStreamer.instance.stopPipeline();
        app.release(true);
      }
      catch (Exception localException) {}
      // Reached even when the inner teardown throws.
      CameraStreamer.instance.isPaused.set(false);
      // The notification is removed as well.
      stopForeground(STOP_FOREGROUND_REMOVE);
    }
    catch (Exception localException) {}
    try
    {
      stopSelf();
    }
    catch (Exception localException1) {}
  }
  
  /**
   * Reposts notification id 1. NotificationManagerCompat itself routes a notification flagged for
   * the compat side channel.
   */
  public final void updateNotification(String text, boolean playing)
  {
    // Rebuilds the notification from scratch rather than reusing notificationBuilder, so each
    // update reflects the current device list and cameraIndex. Posting under id 1 replaces the
    // foreground notification in place.
    NotificationCompat.Builder localBuilder = buildNotification(text, playing);
    NotificationManagerCompat localHelper = NotificationManagerCompat.from(this);
    Notification localNotification = localBuilder.build();
    localHelper.notify(null, 1, localNotification);
  }
  
  @Override
  public final IBinder onBind(Intent intent)
  {
    // The same binder instance is returned to every client.
    return binder;
  }
  
  @Override
  public final void onCreate()
  {
    // Builds the notification only once per instance. It matches buildNotification's no-device
    // case, searching title plus a quit action, without reading the device list.
    if (notificationBuilder == null) {
      try
      {
        Context localContext = getApplicationContext();
        NotificationCompat.Builder localBuilder = new NotificationCompat.Builder(localContext, "iVCam.notification.channel");
        localBuilder.setSmallIcon(R.drawable.ic_notification);
        localBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        localBuilder.setContentTitle(getString(R.string.search_camera));
        localBuilder.addAction(R.drawable.ic_notification_quit, getString(R.string.notify_quit), PendingIntent.getService(this, 0, new Intent(localContext, MediaService.class).setAction("quit"), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        localBuilder.setAutoCancel(false);
        localBuilder.setOnlyAlertOnce(true);
        localBuilder.setOngoing(true);
        localBuilder.setSilent(true);
        localBuilder.setCategory(NotificationCompat.CATEGORY_SERVICE);
        localBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        notificationBuilder = localBuilder;
      }
      catch (Exception localException) {}
    }
  }
  
  @Override
  public final void onDestroy()
  {
    // Clears the pause flag even when the system destroys the service without shutdown having been
    // called.
    CameraStreamer.instance.isPaused.set(false);
  }
  
  /**
   * Every path returns START_STICKY. A null intent, as on a sticky restart, does nothing, and
   * an empty action is ignored.
   */
  @Override
  public final int onStartCommand(Intent intent, int flags, int startId)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if (TextUtils.isEmpty(action)) {
        return START_STICKY;
      }
      switch (action)
      {
      case "next":
        // The camera only advances while streaming is not running. For example, index 2 with 3
        // devices wraps to 0, and a count of zero resets the index to 0.
        if (!CameraStreamer.instance.isRunning.get())
        {
          int count = AppController.instance.getDeviceCount();
          if (count > 0) {
            cameraIndex = ((cameraIndex + 1) % count);
          } else {
            cameraIndex = 0;
          }
          updateNotification(null, false);
        }
        return START_STICKY;
      case "play":
        try
        {
          CameraStreamer streamer = CameraStreamer.instance;
          // Sends the selected index as arg1 and the application context as the object with
          // message 129. Any error is ignored and the notification stays unchanged.
          streamer.captureHandler.obtainMessage(129, cameraIndex, 0, getApplicationContext()).sendToTarget();
        }
        catch (Exception localException) {}
        return START_STICKY;
      case "stop":
        try
        {
          AppController app = AppController.instance;
          // Ends the current session but keeps the service alive. It passes false to prepareStop
          // where shutdown passes true, disconnects, stops the pipeline, shows the non-playing
          // notification, and then restarts the device search.
          app.prepareStop(false);
          CameraStreamer streamer = CameraStreamer.instance;
          app.disconnect();
          streamer.stopPipeline();
          updateNotification(null, false);
          app.restartSearch();
        }
        catch (Exception localException) {}
        return START_STICKY;
      case "start":
        // The only action that makes the service foreground.
        startInForeground();
        return START_STICKY;
      default:
        // "quit" and any other action end the service
        break;
      }
      // Reached only through the default branch; every other case returns earlier.
      shutdown();
    }
    return START_STICKY;
  }
}
