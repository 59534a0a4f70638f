/*
 * Builds a saved-state Bundle from optional extras plus the state of each SavedStateHandle held in
 * a lazily created holder, keyed by that holder's map keys. The holder comes from the owner
 * provider on first use, and every toBundle call clears the dirty flag.
 */
package unnamed;

import android.os.Bundle;

import androidx.lifecycle.SavedStateHandle;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

public final class BundleProvider implements BundleSource {
    public final StateRegistry browser;
    public final LazyValue lazyState;
    public Bundle extras;
    public boolean dirty;

    public BundleProvider(StateRegistry browser, OwnerProvider ownerProvider) {
        this.browser = browser;
        // The supplier wrapping ownerProvider is invoked only when lazyState is first read in
        // toBundle.
        this.lazyState = new LazyValue(new SupplierLambda(ownerProvider, (byte) 6));
    }

    @Override // unnamed.BundleSource
    public final Bundle toBundle() {
        Bundle bundle = BundleUtils.bundleOf((KeyValuePair[]) Arrays.copyOf(new KeyValuePair[0], 0));
        Bundle additionalExtras = this.extras;
        if (additionalExtras != null) {
            // Extras go in first, so a handle whose key equals an extras key replaces that entry.
            bundle.putAll(additionalExtras);
        }
        Iterator it = ((HandlesHolder) this.lazyState.getValue()).handles.entrySet().iterator();
        // Each registered handle's state goes into the bundle under its key; an empty one is left
        // out.
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            Bundle savedState = ((SavedStateHandle) entry.getValue()).savedStateProvider().saveState();
            if (!savedState.equals(Bundle.EMPTY)) {
                bundle.putBundle(key, savedState);
            }
        }
        this.dirty = false;
        return bundle;
    }
}
