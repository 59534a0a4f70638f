package unnamed;

import android.os.Bundle;

public final class InterstitialLoader implements LoadCallback, SessionCallback {
    /**
     * The count is static and shared by all loaders. It is never lowered, so once it reaches the
     * limit every later call does nothing.
     */
    public static int loadCount;
    public static final Object loadLock = new Object();
    public final AdHost host;
    public final Settings settings;

    public InterstitialLoader(AdHost adHost, Settings settings) {
        this.host = adHost;
        this.settings = settings;
    }

    /**
     * Requests a signal only while signals are enabled, settings are unrestricted and fewer than
     * the configured limit have been requested process-wide.
     */
    public final void loadInterstitial(boolean loaded) {
        SettingKey enabledKey = SettingKeys.signalEnabled;
        SettingsHolder settingsHolder = SettingsHolder.INSTANCE;
        if (((Boolean) settingsHolder.store.get(enabledKey)).booleanValue() && !this.settings.isRestricted()) {
            int count;
            int limit;
            // The check and the increment are one step under the lock, so concurrent callers
            // never pass the limit. A request counts once it is let through, not when it
            // completes; the count is never lowered here.
            synchronized (loadLock) {
                count = loadCount;
                SettingKey limitKey = SettingKeys.signalLimit;
                // The limit is read under the lock on each call, so lowering it stops further
                // requests at once.
                limit = ((Integer) settingsHolder.store.get(limitKey)).intValue();
                if (count < limit) {
                    loadCount++;
                }
            }
            // count holds the value from before the increment, so this repeats the exact test made
            // under the lock. Signal generation then runs outside the lock.
            if (count < limit) {
                AdHost adHost = this.host;
                Bundle bundle = new Bundle();
                SignalFuture future = adHost.signalSource.generate(bundle);
                SignalCallback callback = new SignalCallback(adHost, loaded);
                AdExecutor executor = AdExecutors.callbackExecutor;
                // The callback gets loaded as passed: true from onLoadSuccess and false from
                // onLoadFailed.
                future.addListener(new FutureCallbackRunner(future, callback, (byte) 0), executor);
            }
        }
    }

    @Override
    public final void onLoadFailed(AdError adError) {
        // A failed load still requests a signal, with loaded set to false.
        loadInterstitial(false);
    }

    @Override
    public final void onLoadSuccess() {
        loadInterstitial(true);
    }
}
