/*
 * Keeps a callback and, on construction, hands the SDK an adapter wrapping this listener;
 * event-name registration does nothing.
 */
package unnamed;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

import java.util.HashSet;

public final class MeasurementListener implements EventListener
{
    public final Observer callback;
    
    public MeasurementListener(final AppMeasurementSdk sdk, final Observer callback) {
        this.callback = callback;
        sdk.a(new EventListenerAdapter(this, (byte)1));
    }

    @Override
    public final void registerEventNames(final HashSet set) {
    }
}
