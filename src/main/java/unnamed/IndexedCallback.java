package unnamed;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentResultListener;

/**
 * Result listener the settings screen registers under "requestKey" for each sub-screen it opens
 * (kind 17). The sub-screens send no result today; one that arrives is logged.
 */
public final class IndexedCallback implements FragmentResultListener {
    public final Object target;
    public final byte kind;

    public IndexedCallback(Object target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle result) {
        // The result is only logged; target and kind are not read here.
        Log.d("SettingsActivity", "Fragment result " + requestKey + ": " + result);
    }
}
