package unnamed;

import androidx.fragment.app.FragmentManager;

import com.mirino.ivcam.R;
import com.mirino.ivcam.SettingsActivity;

/**
 * Back from a settings sub-screen: once the back stack is empty the main settings page is shown
 * again, so its title comes back.
 */
public final class BackStackWatcher implements FragmentManager.OnBackStackChangedListener {
    public final SettingsActivity activity;

    public BackStackWatcher(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBackStackChanged() {
        // Only an empty stack means the main page; going back between nested sub-screens leaves
        // the title alone.
        if (activity.getSupportFragmentManager().getBackStackEntryCount() == 0) {
            activity.setTitle(R.string.settings);
        }
    }
}
