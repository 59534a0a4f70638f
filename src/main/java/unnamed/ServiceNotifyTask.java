package unnamed;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.mirino.ivcam.MediaService;

/**
 * Posted on MediaService's main looper (kind 1) when a desktop that connected to the phone has
 * completed the handshake and the service is the listener. The service counterpart of
 * MainActivityAction mode 1: with auto preview on and the camera permission held, streaming
 * starts (message 32); otherwise the notification shows the connection and waits for its play
 * action.
 */
public final class ServiceNotifyTask implements Runnable {
    public final MessageHandlerTask task;
    public final byte kind;

    public ServiceNotifyTask(MessageHandlerTask task, byte kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public final void run() {
        try {
            MediaService service = (MediaService) task.owner;
            // Auto preview and the camera permission are both required. The capture handler gets
            // the application context, not the service.
            if (AppController.instance.isAutoPreview()
                    && ContextCompat.checkSelfPermission(service, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                CameraStreamer.instance.captureHandler.obtainMessage(32, service.getApplicationContext()).sendToTarget();
            } else {
                // The desktop's title goes into the notification, where its play action can start
                // the stream later.
                service.updateNotification(task.title, false);
            }
        } catch (Exception ignored) {
        }
    }
}
