package unnamed;

import com.mirino.ivcam.MainActivity;

/**
 * The exposure time reported by the camera (slot 16), posted for a kind 0 listener. The readouts
 * are refreshed the way MainActivityAction mode 6 does it, from the camera's live values.
 */
public final class TimedValueTask implements Runnable {
    public final MessageHandlerTask listener;
    public final int value;
    public final long exposureTime;

    public TimedValueTask(MessageHandlerTask listener, int value, long exposureTime) {
        this.listener = listener;
        this.value = value;
        this.exposureTime = exposureTime;
    }

    @Override
    public final void run() {
        // Nothing happens unless the screen is resumed; mode 6 takes the readouts from the camera,
        // not from these fields.
        if (((MainActivity) this.listener.owner).isResumed) {
            new MainActivityAction(this.listener, (byte) 6).run();
        }
    }
}
