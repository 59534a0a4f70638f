/*
 * Holds a fixed set of ad collaborators. On each createView call it loads the request, extras and
 * callbacks into the shared ViewModelState, snapshots that state and builds an AdComponentGraph
 * from the snapshot plus the collaborators. The graph's resultProvider yields an AdViewFactory,
 * whose prepare result is passed to finish to produce the returned AdResult.
 */
package unnamed;

import android.os.Bundle;
import android.widget.FrameLayout;

public final class AdComponentBuilder extends AdComponentFactory {
    public final ViewController viewController;
    public final AdTracker tracker;
    public final AdEventListener eventListener;
    public final AdViewHolder viewHolder;
    public final FrameLayout container;
    public final AdStateHolder adStateHolder;
    public final ViewModelState viewModel;
    public final AdDispatcher dispatcher;
    public final OrientationHandler orientationHandler;
    public final AdScope dependencies;

    public AdComponentBuilder(AdScope dependencies, ViewModelState viewModel, AdStateHolder adStateHolder, ViewController viewController, OrientationHandler orientationHandler, AdEventListener eventListener, FrameLayout container, AdViewHolder viewHolder, AdDispatcher dispatcher, AdTracker tracker) {
        this.dependencies = dependencies;
        this.viewModel = viewModel;
        this.adStateHolder = adStateHolder;
        this.viewController = viewController;
        this.orientationHandler = orientationHandler;
        this.eventListener = eventListener;
        this.container = container;
        this.viewHolder = viewHolder;
        this.dispatcher = dispatcher;
        this.tracker = tracker;
    }

    @Override // unnamed.AdComponentFactory
    public final AdResult createView(AdRequestInfo request, Bundle bundle, AdLoadListener listener, AdLoadCallback callback) {
        // These writes go to the one viewModel shared by every call, so each call overwrites the
        // previous call's request, extras and callbacks.
        this.viewModel.request = request;
        this.viewModel.extras = bundle;
        this.viewModel.callbacks = new CallbackBundle(callback, listener, this.dispatcher, (byte) 20);
        // The tracker is assigned only when the TRACKER_ENABLED setting reads true; otherwise the
        // field keeps whatever it already held.
        if (((Boolean) SettingsHolder.instance.reader.get(SettingKeys.TRACKER_ENABLED)).booleanValue()) {
            this.viewModel.tracker = this.tracker;
        }
        AdScope root = this.dependencies.root;
        // The copy is taken after the writes above, so the graph receives this call's values.
        ViewModelState stateCopy = new ViewModelState(this.viewModel);
        PairedModule pairedModule = new PairedModule(this.eventListener, this.viewHolder, (byte) 4);
        ValueBox containerBox = new ValueBox(this.container, (byte) 1);
        // Requirement checks on viewController, adStateHolder and orientationHandler run before
        // the graph is built, so a failing check stops createView before any component exists.
        BuilderChecks.checkRequirement(this.viewController, ViewController.class);
        BuilderChecks.checkRequirement(this.adStateHolder, AdStateHolder.class);
        DefaultModule defaultModule = new DefaultModule((byte) 10);
        BuilderChecks.checkRequirement(this.orientationHandler, OrientationHandler.class);
        AdViewFactory component = (AdViewFactory) new AdComponentGraph(root, containerBox, this.orientationHandler, new ProviderModule((byte) 24), this.viewController, stateCopy, defaultModule, this.adStateHolder, pairedModule, null, null).resultProvider.get();
        // prepare runs first, and its result is the input that finish turns into the AdResult.
        return component.finish(component.prepare());
    }
}
