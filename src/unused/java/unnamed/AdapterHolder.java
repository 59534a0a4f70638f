/*
 * Immutable bundle of a mediation adapter object, its name and its listener wrapper, handed to
 * callback stubs such as InterstitialCallbackStub.
 */
package unnamed;

public final class AdapterHolder {
    public final String adapterName;
    public final Object adapter;
    public final ListenerWrapper listener;

    public AdapterHolder(Object adapter, ListenerWrapper listenerWrapper, String adapterName) {
        this.adapter = adapter;
        this.listener = listenerWrapper;
        this.adapterName = adapterName;
    }
}
