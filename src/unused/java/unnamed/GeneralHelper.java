/*
 * Bundles many small callback and factory interfaces into one class, where the byte field kind,
 * fixed at construction, picks the behaviour of getBooleanFlag, createHelper and toString. Static
 * helpers build compact random IDs, test for the main thread, and build and start Android intents
 * from overlay data, reporting the outcome to optional listeners. Other methods convert RPC status
 * codes to and from ASCII digits, read and copy byte blocks, cap stack traces, and hand tasks or
 * executors to shared executors. Several interface methods do nothing or return fixed values.
 */
package unnamed;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;

import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GeneralHelper implements FlagValueSource, SharedResourceFactory, StatusCodeMarshaller, MenuCallback, ScrollFeedbackHandler, StackTraceTrimmer, EventLogger, ValueFormatter, ConstructorProvider, ByteBlockOps, ByteBlockOpsFactory, TaskCallback {
    public static GeneralHelper sharedInstance;
    /**
     * Prebuilt instances, one per kind; getBooleanFlag treats 22, 23 and 25 separately, while 29,
     * 18 and 19 fall to its default branch.
     */
    public static final GeneralHelper KIND_25 = new GeneralHelper((byte) 25);
    public static final GeneralHelper KIND_29 = new GeneralHelper((byte) 29);
    public static final GeneralHelper KIND_22 = new GeneralHelper((byte) 22);
    public static final GeneralHelper KIND_18 = new GeneralHelper((byte) 18);
    public static final GeneralHelper KIND_19 = new GeneralHelper((byte) 19);
    public static final GeneralHelper KIND_23 = new GeneralHelper((byte) 23);

    /**
     * Chooses the branch taken in getBooleanFlag, createHelper and toString; it is final, so an
     * instance's behaviour never changes after construction.
     */
    public final byte kind;

    /**
     * Ignores both arguments; every instance built this way has kind 21.
     */
    public GeneralHelper(final OwnerComponent owner, final ComponentScope scope) {
        this.kind = 21;
    }

    public static String generateId() {
        final UUID random = UUID.randomUUID();
        final byte[] array = new byte[17];
        final ByteBuffer buffer = ByteBuffer.wrap(array);
        buffer.putLong(random.getMostSignificantBits());
        buffer.putLong(random.getLeastSignificantBits());
        // The first byte is copied to index 16 before its high nibble is overwritten with 7, so
        // its original bits survive: 22 Base64 characters carry 132 bits, which is all of bytes 0
        // to 15 plus the top four bits of byte 16, exactly the nibble that was overwritten.
        array[16] = array[0];
        array[0] = (byte) ((array[0] & 0xF) | 0x70);
        return new String(Base64.encode(array, 11), Charset.defaultCharset()).substring(0, 22);
    }

    /**
     * Returns false on threads without a Looper, since myLooper then yields null.
     */
    public static final boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * When launchByUri is set, the intent's data URI is launched and resultListener gets a numeric code;
     * otherwise the intent is started directly and resultListener gets a boolean.
     */
    public static final boolean launchIntent(final Context context, final Intent intent, final LeaveAppListener leaveListener, final LaunchResultListener resultListener, final boolean launchByUri, final LaunchTracker tracker, final String s, final Bundle bundle) {
        int resultCode;
        if (launchByUri) {
            Uri data = intent.getData();
            try {
                final IntentLauncher launcher = AppRuntime.instance.intentLauncher;
                resultCode = launcher.launchUri(context, data, bundle);
                // leaveListener fires only when launchUri returns without throwing.
                if (leaveListener != null) {
                    leaveListener.onLeaveApp();
                }
            }
            catch (ActivityNotFoundException ex) {
                AdLogger.warn(ex.getMessage());
                resultCode = 6;
            }
            if (resultListener != null) {
                resultListener.onResultCode(resultCode);
            }
            // Only code 5 counts as success; the missing-activity path sets 6, so that case always
            // returns false.
            if (resultCode == 5) {
                return true;
            }
            return false;
        }
        try {
            AdLogger.debug("Launching an intent: " + intent.toURI());
            // The setting selects the tracked launcher, the only branch that uses tracker and s.
            if ((Boolean) SettingsHolder.instance.store.get(SettingKeys.USE_TRACKED_LAUNCH)) {
                IntentLauncher.startActivityTracked(context, intent, tracker, s);
            }
            else {
                IntentLauncher.startActivity(context, intent);
            }
            if (leaveListener != null) {
                leaveListener.onLeaveApp();
            }
            if (resultListener != null) {
                resultListener.onLaunched(true);
            }
            return true;
        }
        catch (ActivityNotFoundException ex2) {
            AdLogger.warn(ex2.getMessage());
            if (resultListener != null) {
                resultListener.onLaunched(false);
            }
            return false;
        }
    }

    public static final boolean launchFromGmsg(final Context context, final OverlayIntentData data, final LeaveAppListener leaveListener, final LaunchResultListener resultListener, final LaunchTracker tracker, final String s) {
        if (data == null) {
            AdLogger.warn("No intent data for launcher overlay.");
            return false;
        }
        // Runs before any setting is read here or in launchIntent.
        SettingKeys.initialize(context);
        final Intent presetIntent = data.intent;
        // A ready-made intent is launched as is; the url, mimeType, package, component and flags
        // handling below is then skipped.
        if (presetIntent != null) {
            return launchIntent(context, presetIntent, leaveListener, resultListener, data.launchByUri, tracker, s, data.launchOptions);
        }
        final Intent intent = new Intent();
        if (TextUtils.isEmpty((CharSequence)data.url)) {
            AdLogger.warn("Open GMSG did not contain a URL.");
            return false;
        }
        if (!TextUtils.isEmpty((CharSequence)data.mimeType)) {
            intent.setDataAndType(Uri.parse(data.url), data.mimeType);
        }
        else {
            intent.setData(Uri.parse(data.url));
        }
        intent.setAction("android.intent.action.VIEW");
        if (!TextUtils.isEmpty((CharSequence)data.packageName)) {
            intent.setPackage(data.packageName);
        }
        if (!TextUtils.isEmpty((CharSequence)data.componentName)) {
            // Splits at the first slash only: "com.example/.Main" gives package "com.example" and
            // class ".Main", "a/b/c" gives "a" and "b/c", and a name without a slash fails.
            final String[] split = data.componentName.split("/", 2);
            if (split.length < 2) {
                AdLogger.warn("Could not parse component name from open GMSG: " + data.componentName);
                return false;
            }
            intent.setClassName(split[0], split[1]);
        }
        if (!TextUtils.isEmpty((CharSequence)data.intentFlags)) {
            int flags;
            try {
                // An unparseable value falls back to 0, which adds no flags.
                flags = Integer.parseInt(data.intentFlags);
            }
            catch (NumberFormatException ex) {
                AdLogger.warn("Could not parse intent flags.");
                flags = 0;
            }
            intent.addFlags(flags);
        }
        final SettingsHolder settings = SettingsHolder.instance;
        // The opt-out setting wins; prepareIntent runs only when opt-out is off and
        // PREPARE_INTENT_ENABLED is on.
        if ((Boolean) settings.store.get(SettingKeys.OPT_OUT_OF_CUSTOM_TABS)) {
            intent.addFlags(268435456);
            intent.putExtra("android.support.customtabs.extra.user_opt_out", true);
        }
        else if ((Boolean) settings.store.get(SettingKeys.PREPARE_INTENT_ENABLED)) {
            IntentLauncher.prepareIntent(context, intent);
        }
        return launchIntent(context, intent, leaveListener, resultListener, data.launchByUri, tracker, s, data.launchOptions);
    }

    @Override
    public final Object getBooleanFlag() {
        // Each branch calls FlagBootstrap first, then reads one flag with its own key and default;
        // every kind other than 22, 23 and 25 reads the default branch's flag, whose default is
        // true.
        switch (this.kind) {
            default: {
                FlagBootstrap.instance.get();
                final boolean value = (Boolean) FlagStore.instance.booleanFlag(8, "45767976", true).get();
                return new Boolean(value);
            }
            case 23: {
                FlagBootstrap.instance.get();
                final boolean value2 = (Boolean) FlagStore.instance.booleanFlag(4, "45816274", false).get();
                return new Boolean(value2);
            }
            case 25: {
                FlagBootstrap.instance.get();
                final boolean value3 = (Boolean) FlagStore.instance.booleanFlag(10, "45771837", false).get();
                return new Boolean(value3);
            }
            case 22: {
                FlagBootstrap.instance.get();
                final boolean value4 = (Boolean) FlagStore.instance.booleanFlag(9, "45770616", true).get();
                return new Boolean(value4);
            }
        }
    }

    @Override
    public final byte readByte(final ByteBlock block, final int n) {
        return block.byteAt(n);
    }

    /**
     * The argument must be an ExecutorService or the cast throws ClassCastException; shutdown lets
     * already submitted tasks finish but accepts no new ones.
     */
    @Override
    public final void shutdownExecutor(final Object o) {
        ((ExecutorService)(Executor)o).shutdown();
    }

    @Override
    public final Object createHelper() {
        // Kind 3 yields a cached thread pool with numbered thread names; any other kind yields a
        // SHA-256 digest wrapper, or null after ExceptionUtils.handle if the platform lacks
        // SHA-256.
        switch (this.kind) {
            default: {
                try {
                    return new MessageDigestWrapper(MessageDigest.getInstance("SHA-256"));
                }
                catch (NoSuchAlgorithmException ex) {
                    ExceptionUtils.handle(ex);
                    return null;
                }
            }
            case 3: {
                return Executors.newCachedThreadPool(ThreadFactories.named("grpc-okhttp-%d"));
            }
        }
    }

    @Override
    public final byte[] getStatusBytes(final Object o) {
        // fromBytes handles the opposite direction, from ASCII digits back to a status.
        return ((RpcStatus)o).code.asciiValue;
    }

    @Override
    public final ByteBlockOps copyWithKind() {
        // The result always has kind 20, whatever this instance's kind is.
        return new GeneralHelper((byte)20);
    }

    public float getScale(final float n) {
        // Returns 1 for any input.
        return 1.0f;
    }

    @Override
    public final ByteBlock copyRange(final ByteBlock block, final int start, final int end) {
        // Requires 0 <= start <= end <= length; end is exclusive, so start == end gives an empty
        // block.
        if (start < 0 || start > end || end > block.bytes.length) {
            throw new IndexOutOfBoundsException();
        }
        final int length = end - start;
        byte[] array;
        if (length == 0) {
            array = new byte[0];
        }
        else {
            array = new byte[length];
            System.arraycopy(block.bytes, start, array, 0, length);
        }
        return new ByteBlock(array);
    }

    @Override
    public final boolean onMenuItemClick(final MenuModel menu, final MenuItem menuItem) {
        // Returns false for every item.
        return false;
    }

    @Override
    public final void runOnExecutor(final Object o) {
        // Wraps the task with mode 2 and runs it on the shared background executor, not on the
        // calling thread.
        TaskExecutors.background.execute(new PendingTaskRunnable((PendingTask)o, (byte)2));
    }

    @Override
    public final StackTraceElement[] trimStackTrace(final StackTraceElement[] array) {
        // Longer traces keep only their two ends: 2000 elements become indices 0 to 511 followed
        // by 1488 to 1999, 1024 in total.
        if (array.length <= 1024) {
            return array;
        }
        final StackTraceElement[] array2 = new StackTraceElement[1024];
        System.arraycopy(array, 0, array2, 0, 512);
        System.arraycopy(array, array.length - 512, array2, 512, 512);
        return array2;
    }

    @Override
    public final String formatSize(final float n) {
        // The fraction is truncated, so 3.9 formats as "3K".
        return (int)n + "K";
    }

    @Override
    public final void onScrollLimit(final int n, final int n2, final int n3, final boolean b) {
    }

    @Override
    public final void onScrollProgress(final int n, final int n2, final int n3, final int n4) {
    }

    @Override
    public final void logSkippedEvent(final Bundle bundle) {
        // The message is written only when the tag allows that log level; the bundle is never
        // read.
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Skipping logging Crashlytics event to Firebase, no Firebase Analytics", (Throwable)null);
        }
    }

    @Override
    public final String toString() {
        // Kind 14 renders as "CreationExtras.Key@" plus the hash code in base 16 and the name
        // ClassRefs reports for Application, so hash 255 gives "Key@ff<...>"; every other kind
        // uses Object's default.
        switch (this.kind) {
            default: {
                return super.toString();
            }
            case 14: {
                final int hashCode = this.hashCode();
                PermissionUtils.checkRadix(16);
                return "CreationExtras.Key@" + Integer.toString(hashCode, 16) + "<" + ClassRefs.of(Application.class).getName() + ">";
            }
        }
    }

    @Override
    public final void onHandled(final MenuModel menu) {
    }

    @Override
    public final Object fromBytes(final byte[] array) {
        int offset = 0;
        // A single ASCII '0' maps straight to OK without consulting the list.
        if (array.length == 1 && array[0] == 48) {
            return RpcStatus.OK;
        }
        // Accepts one- or two-digit ASCII status codes.
        parse: {
            int tens;
            if (array.length != 1) {
                if (array.length != 2) {
                    break parse;
                }
                // With two bytes the first digit supplies the tens and offset moves to 1: "14"
                // gives 10 + 4 = 14, returned if the list has more than 14 entries, while a
                // one-byte "7" gives 7.
                final byte first = array[0];
                if (first < 48 || first > 57) {
                    break parse;
                }
                tens = (first - 48) * 10;
                offset = 1;
            }
            else {
                tens = 0;
            }
            final byte digit = array[offset];
            if (digit >= 48 && digit <= 57) {
                final int code = digit - 48 + tens;
                final List statuses = RpcStatus.STATUSES_BY_CODE;
                if (code < statuses.size()) {
                    return (RpcStatus) statuses.get(code);
                }
            }
        }
        // Reached for any other length, a non-digit byte or a code past the list's end; for
        // example "7a" yields UNKNOWN described as "Unknown code 7a".
        return RpcStatus.UNKNOWN.withDescription("Unknown code " + new String(array, StandardCharsets.US_ASCII));
    }

    public GeneralHelper(final byte kind) {
        this.kind = kind;
    }

    public GeneralHelper(final HelperModule module) {
        // Ignores the module; such instances have kind 4.
        this.kind = 4;
    }

    @Override
    public final Constructor findConstructor() throws ClassNotFoundException, NoSuchMethodException {
        final int[] formats = ExtractorRegistry.formats;
        // Throws ClassNotFoundException if the class is absent, ClassCastException if it is not a
        // ContainerExtractor, and NoSuchMethodException if it has no public no-argument
        // constructor.
        return Class.forName("androidx.media3.decoder.midi.MidiExtractor").asSubclass(ContainerExtractor.class).getConstructor((Class<?>[])new Class[0]);
    }
}
