/*
 * Builds a provider for one of three component setups, chosen by which constructor ran. Each
 * constructor stores a kind code (0, 1 or 2) together with a source object of a matching type: an
 * OrientationHandler, a ProductDetailsResponse or a ComponentOverride. create fills the shared
 * SavedState with the owner, default arguments and a callback binding, and attaches optional
 * settings. It then builds the matching component and returns the provider attached to its
 * aggregate. Because savedState is held across calls and mutated on every create, values written
 * by one call remain for the next.
 */
package unnamed;

import android.os.Bundle;

public final class ProviderFactory extends BaseFactory {
    public final byte kind;
    public final ConfigHolder config;
    public final CallbackHolder callbackHolder;
    public final ComponentRef component;
    /**
     * Typed as Object because its class depends on kind. create casts it back only in the branch
     * whose constructor stored that type.
     */
    public final Object source;
    public final SavedState savedState;
    public final ModuleComponent module;

    public ProviderFactory(ModuleComponent moduleComponent, SavedState savedState, ComponentRef componentRef, ComponentOverride componentOverride, CallbackHolder callbackHolder, ConfigHolder configHolder) {
        super();
        // Kind 2 selects the default branch of create, the only branch that can set a component
        // override.
        this.kind = (byte) 2;
        this.module = moduleComponent;
        this.savedState = savedState;
        this.component = componentRef;
        this.source = componentOverride;
        this.callbackHolder = callbackHolder;
        this.config = configHolder;
    }

    public ProviderFactory(ModuleComponent moduleComponent, OrientationHandler orientationHandler, SavedState savedState, ComponentRef componentRef, CallbackHolder callbackHolder, ConfigHolder configHolder) {
        super();
        // Kind 0 pairs with an OrientationHandler source, which the first branch of create casts
        // back.
        this.kind = 0;
        this.module = moduleComponent;
        this.source = orientationHandler;
        this.savedState = savedState;
        this.component = componentRef;
        this.callbackHolder = callbackHolder;
        this.config = configHolder;
    }

    public ProviderFactory(ModuleComponent moduleComponent, SavedState savedState, ProductDetailsResponse productDetailsResponse, ComponentRef componentRef, CallbackHolder callbackHolder, ConfigHolder configHolder) {
        super();
        // Kind 1 pairs with a ProductDetailsResponse source.
        this.kind = (byte) 1;
        this.module = moduleComponent;
        this.savedState = savedState;
        this.source = productDetailsResponse;
        this.component = componentRef;
        this.callbackHolder = callbackHolder;
        this.config = configHolder;
    }

    @Override
    public final ProviderResult create(OwnerRef ownerRef, Bundle bundle, RegistryRef registryRef, HandleRef handleRef) {
        byte kind = this.kind;
        ModuleComponent moduleComponent = this.module;
        ConfigHolder configHolder = this.config;
        Object obj = this.source;
        CallbackHolder callbackHolder = this.callbackHolder;
        SavedState savedState = this.savedState;
        switch (kind) {
            case 0:
                // Owner, default arguments and callback binding are reassigned on every call, so
                // the latest call's values win.
                savedState.owner = ownerRef;
                savedState.defaultArgs = bundle;
                savedState.factory = new CallbackBinding(handleRef, registryRef, callbackHolder, (byte) 20);
                SettingKey configKey = SettingKeys.ATTACH_CONFIG;
                // The flag is read from the settings store on each call and unboxed, so a null
                // entry would throw. config is only ever set here and never cleared, so once
                // attached it stays on savedState even if the flag later turns false.
                if (((Boolean) SettingsHolder.INSTANCE.store.get(configKey)).booleanValue()) {
                    savedState.config = configHolder;
                }
                ModuleComponent parentComponent = moduleComponent.inner;
                // The builder receives a new SavedState constructed from the shared one, not the
                // shared object itself.
                SavedState savedStateForCap = new SavedState(savedState);
                OrientationHandler orientationHandler = (OrientationHandler) obj;
                ProviderArgs requestArgs = new ProviderArgs(null, (byte) 1);
                ComponentRef filter = this.component;
                // filter and the cast source are both passed to requireInstance before any builder
                // is constructed.
                LoadCallback.requireInstance(filter, ComponentRef.class);
                LoadCallback.requireInstance(orientationHandler, OrientationHandler.class);
                ScopeProvider scopeProvider = new ScopeProvider((byte) 24);
                FactoryProvider factoryProvider = new FactoryProvider((byte) 10);
                // Builder A is the only builder given request arguments and the orientation
                // handler.
                ComponentBuilderA componentBuilderA = new ComponentBuilderA(parentComponent, requestArgs, orientationHandler, scopeProvider, filter, savedStateForCap, factoryProvider, null, null);
                // Building takes two steps: build yields the handle, and handle.build yields the
                // aggregate. attach then joins them into the returned result.
                ProviderHandle handle = (ProviderHandle) componentBuilderA.builder.build();
                AggregateProvider aggregateId = handle.build();
                return handle.attach(aggregateId);
            case 1:
                savedState.owner = ownerRef;
                savedState.defaultArgs = bundle;
                savedState.factory = new CallbackBinding(handleRef, registryRef, callbackHolder, (byte) 20);
                SettingKey configKey2 = SettingKeys.ATTACH_CONFIG;
                if (((Boolean) SettingsHolder.INSTANCE.store.get(configKey2)).booleanValue()) {
                    savedState.config = configHolder;
                }
                ModuleComponent parentComponent2 = moduleComponent.inner;
                SavedState savedStateForDec = new SavedState(savedState);
                ProductDetailsResponse productDetailsResponse = (ProductDetailsResponse) obj;
                ComponentRef filter2 = this.component;
                LoadCallback.requireInstance(filter2, ComponentRef.class);
                LoadCallback.requireInstance(productDetailsResponse, ProductDetailsResponse.class);
                ScopeProvider scopeProvider2 = new ScopeProvider((byte) 24);
                FactoryProvider factoryProvider2 = new FactoryProvider((byte) 10);
                // Builder B receives the product details response in place of orientation data.
                ComponentBuilderB componentBuilderB = new ComponentBuilderB(parentComponent2, scopeProvider2, filter2, savedStateForDec, factoryProvider2, productDetailsResponse, null, null);
                ProviderHandle productHandle = (ProviderHandle) componentBuilderB.builder.build();
                AggregateProvider productId = productHandle.build();
                return productHandle.attach(productId);
            default:
                savedState.owner = ownerRef;
                savedState.defaultArgs = bundle;
                savedState.factory = new CallbackBinding(handleRef, registryRef, callbackHolder, (byte) 20);
                SettingKey overrideKey = SettingKeys.ATTACH_COMPONENT_OVERRIDE;
                // The override is applied only when the setting is on and a source was stored. A
                // null source under kind 2 leaves any component set by an earlier call unchanged.
                if (((Boolean) SettingsHolder.INSTANCE.store.get(overrideKey)).booleanValue() && obj != null) {
                    savedState.component = (ComponentOverride) obj;
                }
                SettingKey configKey3 = SettingKeys.ATTACH_CONFIG;
                if (((Boolean) SettingsHolder.INSTANCE.store.get(configKey3)).booleanValue()) {
                    savedState.config = configHolder;
                }
                ModuleComponent parentComponent3 = moduleComponent.inner;
                SavedState savedStateForRich = new SavedState(savedState);
                ComponentRef filter3 = this.component;
                LoadCallback.requireInstance(filter3, ComponentRef.class);
                ScopeProvider scopeProvider3 = new ScopeProvider((byte) 24);
                FactoryProvider factoryProvider3 = new FactoryProvider((byte) 10);
                // Builder C gets neither orientation nor product data, only the scope, filter,
                // state and factory providers.
                ComponentBuilderC componentBuilderC = new ComponentBuilderC(parentComponent3, scopeProvider3, filter3, savedStateForRich, factoryProvider3, null, null);
                ProviderHandle defaultHandle = componentBuilderC.build();
                AggregateProvider defaultId = defaultHandle.build();
                return defaultHandle.attach(defaultId);
        }
    }
}
