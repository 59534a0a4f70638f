package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.mirino.ivcam.MainActivity;

/**
 * Follows the power supply for the streamer (registered in initCameraManager): charging or not,
 * and the battery level, which a main screen listener shows as its battery mark (MainUiUpdater
 * kind 0).
 */
public final class PowerReceiver extends BroadcastReceiver {
    public final CameraStreamer owner;

    public PowerReceiver(CameraStreamer owner) {
        this.owner = owner;
    }

    /**
     * The level for MainUiUpdater kind 0 from a battery broadcast: 5 while charging or full, else
     * 0 (low, drawn red) to 4 (nearly full) by charge. -1 without battery data, which changes
     * nothing.
     */
    public static int batteryLevel(Intent battery) {
        if (battery == null) {
            return -1;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // A missing level or a scale of 0 would break the division below; -1 leaves the mark as it
        // is.
        if (level < 0 || scale <= 0) {
            return -1;
        }
        if (isCharging(battery)) {
            return 5;
        }
        // Integer division. Example: level 45 of scale 50 is 90 percent, mark 4; 5 of 50 is 10
        // percent, mark 0.
        int percent = level * 100 / scale;
        if (percent <= 10) {
            return 0;
        } else if (percent <= 30) {
            return 1;
        } else if (percent <= 55) {
            return 2;
        } else if (percent <= 80) {
            return 3;
        }
        return 4;
    }

    /** A battery broadcast's status: charging, or full, which also counts as charging. */
    private static boolean isCharging(Intent battery) {
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A null intent or action matches none of the branches and is ignored.
        String action = intent != null ? intent.getAction() : null;
        if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
            // Connect and disconnect broadcasts carry no level, so only the charging flag changes.
            owner.isCharging = true;
        } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
            owner.isCharging = false;
        } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            owner.isCharging = isCharging(intent);
            // Read once, so the check and the use below see the same listener.
            MessageHandlerTask listener = owner.listener;
            // The owner is cast to MainActivity only for a kind 0 listener. The mark is drawn on
            // the UI thread.
            if (listener != null && listener.kind == 0) {
                ((MainActivity) listener.owner).runOnUiThread(new MainUiUpdater(listener, batteryLevel(intent), (byte) 0));
            }
        }
    }
}
