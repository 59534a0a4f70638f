/*
 * Tells its listener once each time a RecyclerView comes to rest (state 0, idle) after having
 * actually moved; callbacks with zero delta on both axes don't count as movement, so settling
 * without motion fires nothing.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public final class ScrollTracker extends ScrollListener {
    public final ScrollSettleListener listener;
    public boolean scrolling;

    public ScrollTracker(ScrollSettleListener listener) {
        this.listener = listener;
        this.scrolling = false;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView v, int newState) {
        if (newState == 0 && this.scrolling) {
            this.scrolling = false;
            this.listener.onScrollSettled();
        }
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dx == 0 && dy == 0) {
            return;
        }
        this.scrolling = true;
    }
}
