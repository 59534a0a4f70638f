package unnamed;

import com.mirino.ivcam.MediaService;

/**
 * Posted on MediaService's main looper (kind 2) when the first search found no desktop and the
 * service is the listener. An activity would ask for the local network permission here
 * (MainActivityAction mode 2); a service cannot ask, so its notification is refreshed to show the
 * search going on.
 */
public final class ServiceListenerTask implements Runnable {
    public final MessageHandlerTask task;
    public final byte kind;

    public ServiceListenerTask(MessageHandlerTask task, byte kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Refreshes with no title. Any exception, including the owner not being a MediaService, is
        // swallowed so the main looper keeps running.
        try {
            ((MediaService) task.owner).updateNotification(null, false);
        } catch (Exception ignored) {
        }
    }
}
