/*
 * Holds a connectivity state and a picker built for the initial IDLE state. setState sets ready on
 * READY or TRANSIENT_FAILURE, clears it on IDLE, and leaves it unchanged for any other state.
 */
package unnamed;

public final class ConnectivityStateHolder {
    public final ChannelHelper helper;
    public boolean ready = false;
    public ConnectivityState state;
    public PickerHolder picker;

    public ConnectivityStateHolder(ChannelHelper helper) {
        ConnectivityState initialState = ConnectivityState.IDLE;
        picker = PickerHolder.forState(initialState);
        this.helper = helper;
        state = initialState;
    }

    public final void setState(ConnectivityState newState) {
        state = newState;
        if (newState == ConnectivityState.READY || newState == ConnectivityState.TRANSIENT_FAILURE) {
            ready = true;
        } else if (newState == ConnectivityState.IDLE) {
            ready = false;
        }

    }
}
