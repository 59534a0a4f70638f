/*
 * Performs one action on a SearchView, picked by the mode byte given at construction: modes 0 and
 * 1 move focus to the view in field F, mode 1 also shows the soft keyboard, mode 2 calls k(), and
 * any other mode calls i().
 */
package unnamed;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.search.SearchView;

public final class SearchViewRunnable implements Runnable {
    public final byte mode;
    public final SearchView searchView;

    public SearchViewRunnable(final SearchView searchView, final byte mode) {
        this.mode = mode;
        this.searchView = searchView;
    }

    @Override public final void run() {
        final byte mode = this.mode;
        final SearchView searchView = this.searchView;
        switch (mode) {
            default: {
                searchView.i();
                return;
            }
            case 2: {
                searchView.k();
                return;
            }
            case 0: {
                View view = searchView.F;
                // The accessibility event is sent only when the view actually took focus.
                if (view.requestFocus()) {
                    view.sendAccessibilityEvent(8);
                }
                return;
            }
            case 1: {
                final View view2 = searchView.F;
                if (view2.requestFocus()) {
                    view2.sendAccessibilityEvent(8);
                }
                // When V is set and an insets controller exists, the keyboard is shown through it;
                // otherwise the code falls back to InputMethodManager.
                if (searchView.V) {
                    final InsetsController controller = ViewCompatStore.getInsetsController(view2);
                    if (controller != null) {
                        controller.impl.showKeyboard();
                        return;
                    }
                }
                ((InputMethodManager)view2.getContext().getSystemService((Class)InputMethodManager.class)).showSoftInput(view2, 1);
                return;
            }
        }
    }
}
