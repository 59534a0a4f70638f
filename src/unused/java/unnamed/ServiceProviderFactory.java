/*
 * Produces one of two objects depending on mode, using the module's context source and two
 * providers. Mode 0 builds a ConfiguredService from a ContextService, a config from the primary
 * provider, the shared defaults and a helper from the fallback provider. Every other mode returns
 * a ContextService, or the primary provider's ConfiguredService when the fallback's list contains
 * "2".
 */
package unnamed;

import android.content.Context;

import java.util.List;

public final class ServiceProviderFactory implements InstanceFactory {
    public final AppModule module;
    public final InstanceProvider primaryProvider;
    public final InstanceProvider fallbackProvider;
    public final byte mode;

    public ServiceProviderFactory(AppModule module, InstanceProvider primaryProvider, InstanceProvider fallbackProvider, byte mode) {
        this.mode = mode;
        this.module = module;
        this.primaryProvider = primaryProvider;
        this.fallbackProvider = fallbackProvider;
    }

    @Override
    public final Object get() {
        Context context;
        switch (mode) {
            case 0: {
                context = module.contextSource.getContext();
                ContextService contextService = new ContextService(context, (byte) 0);
                ServiceConfig config = (ServiceConfig) primaryProvider.get();
                SharedDefaults defaults = Defaults.instance;
                Checks.requireNonNull(defaults);
                ServiceHelper helper = (ServiceHelper) fallbackProvider.get();
                // 2147483647L is Integer.MAX_VALUE widened to long.
                return new ConfiguredService(contextService, 2147483647L, config, defaults, helper);
            }

            default: {
                context = module.contextSource.getContext();
                Object medium = new ContextService(context, (byte) 0);
                // The primary provider is queried even when its result is not returned, and a
                // ContextService is built in either case.
                ConfiguredService service = (ConfiguredService) primaryProvider.get();

                // Only an exact "2" entry counts; in this branch the fallback provider must supply
                // a List, while in mode 0 it supplies a ServiceHelper.
                if (((List) fallbackProvider.get()).contains("2")) {
                    medium = service;
                }

                Checks.requireNonNull(medium);
                return medium;
            }
        }
    }
}
