/*
 * One byte-tagged class serves as a flag-value provider, a dispatcher and a result provider, and
 * kind chooses the behaviour in each role. getValue reads one named configuration flag per kind:
 * each branch first calls its loader's get(), then reads a typed flag with a default from the
 * matching source. dispatch casts its argument to the type the kind expects and calls one method
 * on it. getResult returns null for every kind. The static constants are the shared instances, one
 * per kind value.
 */
package unnamed;

import java.util.List;

public final class FlagType implements ValueProvider, Dispatcher, ResultProvider {
    public static final FlagType BOOLEAN_FLAG_0 = new FlagType((byte) 0);
    public static final FlagType BOOLEAN_FLAG_1 = new FlagType((byte) 1);
    public static final FlagType BOOLEAN_FLAG_2 = new FlagType((byte) 2);
    public static final FlagType BOOLEAN_FLAG_3 = new FlagType((byte) 3);
    public static final FlagType INT_FLAG_4 = new FlagType((byte) 4);
    public static final FlagType INT_FLAG_5 = new FlagType((byte) 5);
    public static final FlagType LONG_FLAG_7 = new FlagType((byte) 7);
    public static final FlagType INT_FLAG_8 = new FlagType((byte) 8);
    public static final FlagType INT_FLAG_9 = new FlagType((byte) 9);
    public static final FlagType FLAG_10 = new FlagType((byte) 10);
    public static final FlagType FLAG_11 = new FlagType((byte) 11);
    public static final FlagType FLAG_12 = new FlagType((byte) 12);
    public static final FlagType FLAG_13 = new FlagType((byte) 13);
    public static final FlagType FLAG_14 = new FlagType((byte) 14);
    public static final FlagType LONG_FLAG_15 = new FlagType((byte) 15);
    public static final FlagType STRING_FLAG_16 = new FlagType((byte) 16);
    public static final FlagType FLAG_17 = new FlagType((byte) 17);
    public static final FlagType FLAG_18 = new FlagType((byte) 18);
    public static final FlagType FLAG_19 = new FlagType((byte) 19);
    public static final FlagType FLAG_20 = new FlagType((byte) 20);
    public static final FlagType STRING_FLAG_21 = new FlagType((byte) 21);
    public static final FlagType LONG_FLAG_22 = new FlagType((byte) 22);
    public static final FlagType LONG_FLAG_23 = new FlagType((byte) 23);
    public static final FlagType STRING_FLAG_24 = new FlagType((byte) 24);
    public static final FlagType LONG_FLAG_26 = new FlagType((byte) 26);
    public static final FlagType BOOLEAN_FLAG_27 = new FlagType((byte) 27);
    /**
     * Kind 25 has no case in getValue, so it takes the default branch, as do kinds 10–14, 17, 19,
     * 20, 28 and 29.
     */
    public static final FlagType LONG_FLAG_DEFAULT = new FlagType((byte) 25);
    public static final FlagType FLAG_28 = new FlagType((byte) 28);
    public static final FlagType FLAG_29 = new FlagType((byte) 29);
    /**
     * Set at construction and never changed; it selects the branch in both switches.
     */
    public final byte kind;

    public FlagType(byte b) {
        this.kind = b;
    }

    @Override
    public final Object getValue() {
        long value;
        Object longFlag;
        // Long-valued branches either narrow to int and return at once, or break to the final cast
        // to Long. String and boolean branches return directly.
        switch (this.kind) {
            case 0:
                // The cast throws ClassCastException if the root provider is not a BooleanFlags.
                // The returned value itself comes from the static BooleanFlags.flag.
                BooleanFlags booleanFlags = (BooleanFlags) FlagRoot.instance.provider.provider;
                return Boolean.valueOf(((Boolean) BooleanFlags.flag.get()).booleanValue());
            case 1:
                List configLists = ConfigLists.INSTANCE;
                BooleanFlagLoader.instance.get();
                return (Boolean) BooleanFlagSource.source.flag(4, "measurement.rb.attribution.service", true).get();
            case 2:
                List configLists2 = ConfigLists.INSTANCE;
                BooleanFlagLoader.instance.get();
                return (Boolean) BooleanFlagSource.source.flag(2, "measurement.rb.attribution.service.enable_max_trigger_uris_queried_at_once", true).get();
            case 3:
                List configLists3 = ConfigLists.INSTANCE;
                BooleanFlagLoader.instance.get();
                return (Boolean) BooleanFlagSource.source.flag(1, "measurement.rb.attribution.service.trigger_uris_high_priority", true).get();
            case 4:
                List configLists4 = ConfigLists.INSTANCE;
                LongFlagLoader.instance.get();
                value = ((Long) LongFlagSource.source.longFlag(74, 1000L, "measurement.upload.max_error_events_per_day").get()).longValue();
                // Narrowing keeps the low 32 bits, so the default 1000 stays 1000 but a stored
                // 4294967297 would become 1. The result is boxed as an Integer.
                return (int)value;
            case 5:
                List configLists5 = ConfigLists.INSTANCE;
                LongFlagLoader.instance.get();
                value = ((Long) LongFlagSource.source.longFlag(73, 10000L, "measurement.upload.max_conversions_per_day").get()).longValue();
                return (int)value;
            case 7:
                List configLists6 = ConfigLists.INSTANCE;
                LongFlagLoader.instance.get();
                return LongFlagSource.source.longFlag(56, 120000L, "measurement.sgtm.upload.retry_interval").get();
            case 8:
                List configLists7 = ConfigLists.INSTANCE;
                LongFlagLoader.instance.get();
                // The default -1 narrows unchanged to the int -1.
                value = ((Long) LongFlagSource.source.longFlag(41, -1L, "measurement.sgtm.batch.retry_max_count").get()).longValue();
                return (int)value;
            case 9:
                List configLists8 = ConfigLists.INSTANCE;
                LongFlagLoader.instance.get();
                value = ((Long) LongFlagSource.source.longFlag(50, 50L, "45784435").get()).longValue();
                return (int)value;
            case 15:
                List configLists9 = ConfigLists.INSTANCE;
                LongFlagLoader.instance.get();
                longFlag = LongFlagSource.source.longFlag(45, 3600000L, "45811200").get();
                // Breaks to the shared return at the end, which casts the fetched object to Long;
                // a value of another type throws ClassCastException there.
                break;
            case 16:
                List configLists10 = ConfigLists.INSTANCE;
                LongFlagLoader.instance.get();
                return (String) LongFlagSource.source.stringFlag(44, "45811201", "org.example.shopone,org.example.outletone,org.example.bankone,com.measurement.testapp,org.example.homeone,org.example.travelone,org.example.careone").get();
            case 18:
                List configLists11 = ConfigLists.INSTANCE;
                CallSiteDescriptor callSiteDescriptor = (CallSiteDescriptor) SecondaryFlagRoot.instance.provider.provider;
                // This works like kind 0: the cast fails unless SecondaryFlagRoot's provider is a
                // CallSiteDescriptor, and the flag is then read from the static
                // CallSiteDescriptor.source.
                return (Boolean) CallSiteDescriptor.source.flag(4, "45845613", false).get();
            case 21:
                List configLists12 = ConfigLists.INSTANCE;
                LongFlagLoader.instance.get();
                return (String) LongFlagSource.source.stringFlag(8, "measurement.config.url_scheme", "https").get();
            case 22:
                List configLists13 = ConfigLists.INSTANCE;
                LongFlagLoader.instance.get();
                longFlag = LongFlagSource.source.longFlag(32, 10000L, "measurement.upload.realtime_upload_interval").get();
                break;
            case 23:
                List configLists14 = ConfigLists.INSTANCE;
                LongFlagLoader.instance.get();
                longFlag = LongFlagSource.source.longFlag(26, 60000L, "measurement.alarm_manager.minimum_interval").get();
                break;
            case 24:
                List configLists15 = ConfigLists.INSTANCE;
                LongFlagLoader.instance.get();
                return LongFlagSource.source.stringFlag(7, "measurement.config.url_authority", "app-measurement.com").get();
            case 26:
                List configLists16 = ConfigLists.INSTANCE;
                LongFlagLoader.instance.get();
                longFlag =  LongFlagSource.source.longFlag(35, 5000, "measurement.service_client.idle_disconnect_millis").get();
                break;
            case 27:
                List configLists17 = ConfigLists.INSTANCE;
                TestFlagLoader.instance.get();
                return (Boolean) TestFlagSource.source.flag(0, "measurement.test.boolean_flag", false).get();
            // Every kind without its own case lands here, including LONG_FLAG_DEFAULT, and reads
            // the test long flag with default -1.
            default:
                List configLists18 = ConfigLists.INSTANCE;
                TestFlagLoader.instance.get();
                longFlag = TestFlagSource.source.longFlag(1, -1L, "measurement.test.cached_long_flag").get();
                break;
        }
        return (Long) longFlag;
    }

    @Override
    public final void dispatch(Object obj) {
        // Each case casts obj to the type its kind expects, so passing a different object throws
        // ClassCastException. Kinds without a case, including every flag kind, fall to the default
        // and are run as an Action.
        switch (this.kind) {
            case 10:
                ((Cleanup) obj).cleanup();
                return;
            case 11:
                ((Disposable) obj).dispose();
                return;
            case 12:
                ((Engine) obj).refresh();
                return;
            case 13:
                ((Engine) obj).release();
                return;
            case 14:
                Channel channel = (Channel) obj;
                // The channel lock is held throughout, and in the not-ready branch the timer lock
                // is taken inside it. Other code that locks both should take them in this same
                // order.
                synchronized (channel) {
                    StateHolder stateHolder = channel.state;
                    if (stateHolder.isReady()) {
                        stateHolder.update();
                    } else {
                        Timer timer = stateHolder.timer;
                        Sender sender = stateHolder.sender;
                        int i = 0;
                        synchronized (timer) {
                            // Only the read of timer.value is under the timer lock. The value is
                            // sent after that lock is released, while the channel lock is still
                            // held.
                            i = timer.value;
                        }
                        sender.sendValue(i);
                    }
                }
                return;
            case 17:
                ((Completable) obj).complete();
                return;
            case 19:
                ((Reportable) obj).report();
                return;
            default:
                ((Action) obj).run();
                return;
        }
    }

    @Override
    public final ResultHandle getResult() {
        // Every kind returns null, so callers must handle a null handle.
        return null;
    }
}
