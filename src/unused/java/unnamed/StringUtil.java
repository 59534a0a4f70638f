/*
 * Static helpers used by several subsystems, alongside abstract callbacks that subclasses
 * implement. Instant-app detection caches its answer per application context in two static fields,
 * and the synchronized method is the only code here that reads or writes them. Durations are
 * packed into a long whose low bit tags the unit: even values hold nanoseconds and odd values hold
 * clamped milliseconds. The thread-context helpers fold an ElementContext to a count, turn that
 * count into either a sentinel or a ThreadStateHolder, and restore from that value later. The
 * remaining helpers assign layout widgets to groups, decode Base64, read saved-state bundles, and
 * wrap atomic field updaters for a future's value, waiter and listener fields.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class StringUtil implements FutureListener {
    /**
     * This is the executor that combineTasks registers both task listeners on.
     */
    public static final CallbackExecutor callbackExecutor = new CallbackExecutor((byte) 1);
    public static final TaskQueue taskQueue = new TaskQueue((byte) 0);
    public static final ResultHolder resultHolder;

    public static final int ZERO_FLAG;
    /**
     * Kept together with cachedIsInstantApp: a cached answer is reused only for this same
     * application context.
     */
    public static Context cachedAppContext;
    public static final ContextFoldLambda countElements = new ContextFoldLambda((byte) 7);
    public static Boolean cachedIsInstantApp;
    public static final ContextFoldLambda findElement = new ContextFoldLambda((byte) 8);
    /**
     * Marks a context with no thread elements. updateThreadContext returns it for a zero count,
     * and restoreThreadContext returns at once when given it.
     */
    public static final MarkerSymbol noThreadElements = new MarkerSymbol("NO_THREAD_ELEMENTS", (byte)2);

    public static final ContextFoldLambda updateState = new ContextFoldLambda((byte) 9);

    static {
        resultHolder = new ResultHolder((byte) 13);
    }


    /**
     * A cache hit requires a non-null cached context, a non-null cached answer, and the identical
     * application context object. Any other case recomputes the answer and replaces both cached
     * fields.
     */
    public static synchronized boolean isInstantApp(Context context) {
        Context appContext = context.getApplicationContext();
        Context cachedContext = cachedAppContext;

        if (cachedContext != null) {

            Boolean cachedResult = cachedIsInstantApp;
            if (cachedResult != null && cachedContext == appContext) {
                return cachedResult;
            }
        }

        // The cached answer is cleared before recomputing, so a throw from the platform call
        // cannot leave an answer paired with an older context.
        cachedIsInstantApp = null;
        if (PlatformVersion.isAtLeastO()) {
            cachedIsInstantApp = appContext.getPackageManager().isInstantApp();
        } else {
            // Without the platform API, look for the instant apps runtime class
            try {
                context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                cachedIsInstantApp = true;
            } catch (ClassNotFoundException e) {
                cachedIsInstantApp = false;
            }
        }

        // The context is recorded only after the answer exists, so the pair always matches on the
        // next call.
        cachedAppContext = appContext;
        return cachedIsInstantApp;
    }

    public abstract void onSubscribe(SubscriptionHandle s);
    public abstract void onNext(Object t);
    public abstract void onError(String message, Throwable cause);
    public abstract void onComplete();
    public abstract void onStart();



    // The low bit marks the value as milliseconds
    public static final long encodeTaggedLong(long value) {
        // Example: 5 becomes 11. The odd low bit tells it apart from encodeRawLong(5) = 10, and
        // the shift drops the top bit, so the input must fit in 63 bits.
        return (value << 1) + 1;
    }

    /**
     * An HttpResponse is linked to a CompleterFuture and a ResolvableResult before work is handed
     * to the executor. The tag is StringConcat.class until execute returns and UnitValue
     * afterwards. If execute throws, the exception is set on the future's delegate, so the failure
     * is recorded rather than thrown to the caller.
     */
    public static final TaskHandle runAsync(CameraUtil camera, String text, Executor executor, ResultCallback function1) {
        UnitValue value = UnitValue.INSTANCE;
        // A null executor fails with NullPointerException here, before any objects are wired
        // together.
        executor.getClass();
        StateCounter counter = new StateCounter(0);
        HttpResponse httpResponse = new HttpResponse();
        ResolvableResult cancellationFuture = new ResolvableResult();
        httpResponse.cancellationFuture = cancellationFuture;
        CompleterFuture future = new CompleterFuture(httpResponse);
        httpResponse.future = future;
        httpResponse.tag = StringConcat.class;
        try {
            executor.execute(new DeferredRunnable(camera, text, function1, counter, httpResponse));
            httpResponse.tag = value;
        } catch (Exception e) {
            future.delegate.setException(e);
        }
        return new TaskHandle((byte)3);
    }

    /**
     * A single TaskPairListener instance, sharing one AtomicBoolean, is added to both tasks.
     * Whichever task finishes, its callback goes through that one listener and flag. The returned
     * task belongs to the TaskSource built on source.inner.
     */
    public static PendingTask combineTasks(PendingTask first, PendingTask second) {
        CancellationSource source = new CancellationSource((byte) 4);
        TaskSource taskSource = new TaskSource((CancellationSource) source.inner);
        AtomicBoolean completed = new AtomicBoolean(false);
        TaskPairListener listener = new TaskPairListener(taskSource, completed, source, (byte) 2);
        CallbackExecutor executor = StringUtil.callbackExecutor;
        first.addListener(executor, listener);
        second.addListener(executor, listener);
        return taskSource.task;
    }

    // The low bit stays clear for nanosecond values
    public static final long encodeRawLong(long value) {
        return value << 1;
    }

    public static final void restoreThreadContext(ElementContext context, Object obj) {
        if (obj == noThreadElements) {
            return;
        }
        if (!(obj instanceof ThreadStateHolder)) {
            Object key = context.fold(null, findElement);
            key.getClass();
            ThreadElement element = (ThreadElement) key;
            throw null;
        }

        ThreadStateHolder state = (ThreadStateHolder) obj;
        ThreadElement[] elements = state.elements;
        int lastIndex = elements.length - 1;

        if (lastIndex >= 0) {
            elements[lastIndex].getClass();
            Object lastValue = state.values[lastIndex];
            throw null;
        }
    }

    /**
     * When the client returns the suspension marker, it is passed up so the caller suspends too.
     * Any other result is replaced by UnitValue.
     */
    public static final Object suspendCall(KeyedSuspendClient client, String str, CoroutineContinuation continuation) {
        Object result = client.call(str, new CallbackLambda((byte) 7), continuation);
        if (result == CoroutineState.COROUTINE_SUSPENDED) {
            return result;
        }
        return UnitValue.INSTANCE;
    }

    /**
     * Folds the context with a zero seed; the result is either a count or a single element, which
     * updateThreadContext handles.
     */
    public static final Object threadContextElements(ElementContext context) {
        Object count = context.fold(0, countElements);
        // This call forces a NullPointerException if the fold yields null, so callers can treat
        // the result as non-null.
        count.getClass();
        return count;
    }

    /**
     * The widget's group is resolved in a fixed order: the passed group if its id matches, then a
     * group in the list with that id, then a group borrowed from a helper's child, and finally a
     * new group. A group id of -1 means the widget has no group for that orientation.
     */
    public static LayoutGroup findOrCreateGroup(LayoutWidget widget, int orientation, ArrayList groups, LayoutGroup group) {
        int groupId;
        if (orientation == 0) {
            groupId = widget.horizontalGroupId;
        } else {
            groupId = widget.verticalGroupId;
        }
        if (groupId != -1) {
            if (group != null && groupId == group.id) {
                return group;
            }

            int index = 0;
            while (index < groups.size()) {
                LayoutGroup candidate = (LayoutGroup) groups.get(index);
                if (candidate.id == groupId) {
                    // When a different group already owns the widget's id, the passed group's
                    // content is moved into that group and the passed group leaves the list, so
                    // the two merge.
                    if (group != null) {
                        group.moveTo(orientation, candidate);
                        groups.remove(group);
                    }
                    group = candidate;
                    break;
                }
                index = index + 1;
            }

        }

        if (group == null) {
            if (widget instanceof HelperLayoutWidget) {
                HelperLayoutWidget helper = (HelperLayoutWidget) widget;

                // Take the first group that one of the helper's children already belongs to
                int childIndex = 0;
                int helperGroupId = -1;
                while (childIndex < helper.childCount) {
                    LayoutWidget child = helper.children[childIndex];
                    if (orientation == 0 && child.horizontalGroupId != -1) {
                        helperGroupId = child.horizontalGroupId;
                        break;
                    }
                    if (orientation == 1 && child.verticalGroupId != -1) {
                        helperGroupId = child.verticalGroupId;
                        break;
                    }
                    childIndex = childIndex + 1;
                }

                if (helperGroupId != -1) {
                    int index = 0;
                    while (index < groups.size()) {
                        LayoutGroup candidate = (LayoutGroup) groups.get(index);
                        if (candidate.id == helperGroupId) {
                            group = candidate;
                            break;
                        }
                        index = index + 1;
                    }
                }
            }

            if (group == null) {
                LayoutGroup newGroup = new LayoutGroup();
                group = newGroup;
                newGroup.widgets = new ArrayList();
                group.results = null;


                group.moveTarget = -1;
                // The id comes from a static counter shared by all calls. Example: with count 4,
                // the new group gets id 4 and count becomes 5.
                int nextId = LayoutGroup.count;
                LayoutGroup.count = nextId + 1;
                group.id = nextId;
                group.orientation = (byte) orientation;


            }
            groups.add(group);
        }

        ArrayList widgets = group.widgets;
        // Returning when the widget is already present makes a repeat visit a no-op, so the
        // anchors below are walked only once per widget and group.
        if (widgets.contains(widget)) {
            return group;
        }

        widgets.add(widget);


        if (widget instanceof GuidelineWidget) {
            GuidelineWidget guideline = (GuidelineWidget) widget;
            // A guideline also links its own anchor, using the orientation opposite to its own: an
            // orientation of 0 passes 1.
            guideline.anchor.addToGroup(guideline.orientation == 0 ? 1 : 0, group, groups);
        }
        int id = group.id;
        // Horizontal grouping walks the left, right and center anchors. Vertical grouping walks
        // the top, baseline, bottom and center anchors.
        if (orientation == 0) {
            widget.horizontalGroupId = id;
            widget.leftAnchor.addToGroup(orientation, group, groups);
            widget.rightAnchor.addToGroup(orientation, group, groups);


        } else {

            widget.verticalGroupId = id;

            widget.topAnchor.addToGroup(orientation, group, groups);
            widget.baselineAnchor.addToGroup(orientation, group, groups);
            widget.bottomAnchor.addToGroup(orientation, group, groups);





        }
        widget.centerAnchor.addToGroup(orientation, group, groups);
        return group;
    }

    public static final Object updateThreadContext(ElementContext context, Object value) {
        if (value == null) {
            value = threadContextElements(context);
        }
        // The comparison is by reference. Integer.valueOf(0) returns the cached instance, so it
        // matches a zero that was boxed by autoboxing.
        if (value == Integer.valueOf(0)) {
            return noThreadElements;
        }
        if (!(value instanceof Integer)) {
            ThreadElement element = (ThreadElement) value;
            throw null;
        }
        // For a positive count, a ThreadStateHolder sized to that count is built and filled by
        // folding the context with updateState.
        return context.fold(new ThreadStateHolder(((Number) value).intValue(), context), updateState);
    }

    /**
     * With nullPadding true, the URL-safe alphabet is used without a padding character, rebuilding
     * it when the shared encoding has one. Otherwise the standard alphabet is used.
     */
    public static byte[] decodeBytes(final String encoded, final boolean nullPadding) {
        TextEncoding decoder;
        if (nullPadding) {
            decoder = TextEncoding.BASE64_URL;
            if (decoder.paddingChar != null) {
                decoder = new AlphabetEncoding(decoder.alphabet, null);
            }
        } else {
            decoder = TextEncoding.BASE64;
        }
        final byte[] decoded = decoder.decode(encoded);
        // Empty output from non-empty input counts as a failure: it is logged and null is
        // returned. An empty input returns the empty array.
        if (decoded.length == 0) {
            if (encoded.length() > 0) {
                LogUtil.log("Unable to decode " + encoded);
                return null;
            }
        }
        return decoded;
    }

    public static double elapsedMillis(long startNanos) {
        // startNanos must come from the same elapsedRealtimeNanos clock. Example: a start
        // 2,500,000 ns earlier gives 2.5.
        return (SystemClock.elapsedRealtimeNanos() - startNanos) * 1.0E-6d;
    }

    public static final Bundle getSavedStateBundle(String key, Bundle savedState) {
        Bundle bundle;
        // Bundle.getBundle returns null both when the key is missing and when the value has
        // another type, so both cases are logged and yield null.
        bundle = savedState.getBundle(key);
        if (bundle != null) {
            return bundle;
        }
        LogUtil.log(StringConcat.join("No valid saved state was found for the key '", key, "'. It may be missing, null, or not of the expected type. This can occur if the value was saved with a different type or if the saved state was modified unexpectedly."));
        return null;
    }

    public ListenerNode getAndSetListeners(PendingFuture future) {
        ListenerNode tombstone = ListenerNode.TOMBSTONE;
        // The tombstone is swapped in atomically and the previous listener list is returned, so
        // exactly one caller gets that list.
        return (ListenerNode) FutureUpdaters.LISTENERS.getAndSet(future, tombstone);
    }

    public static final long toNanosClamped(long value, TimeUnitKind unit) {
        TimeUnit timeUnit;
        // The fixed nanosecond bound is converted into the caller's unit, so the range test needs
        // no multiplication that could overflow.
        long limit = unit.timeUnit.convert(4611686018426999999L, TimeUnit.NANOSECONDS);
        if ((-limit) <= value && value <= limit) {
            timeUnit = TimeUnit.NANOSECONDS;
            return encodeRawLong(timeUnit.convert(value, unit.timeUnit));
        }
        // Values outside the range lose precision: they are converted to milliseconds, clamped,
        // and tagged with an odd low bit.
        return encodeTaggedLong(MathUtil.clampMillis(TimeUnit.MILLISECONDS.convert(value, unit.timeUnit)));
    }

    public Integer getStatus() {
        return null;
    }

    public WaiterNode getAndSetWaiter(PendingFuture future) {
        WaiterNode tombstone = WaiterNode.TOMBSTONE;
        return (WaiterNode) FutureUpdaters.WAITERS.getAndSet(future, tombstone);
    }

    public void lazySetNext(WaiterNode waiter, WaiterNode next) {
        // lazySet is an ordered write without a full fence, which is enough for node fields
        // written before the node is published by a compare-and-set.
        FutureUpdaters.WAITER_NEXT.lazySet(waiter, next);
    }

    public void lazySetThread(WaiterNode waiter, Thread thread) {
        FutureUpdaters.WAITER_THREAD.lazySet(waiter, thread);
    }

    public boolean casListeners(PendingFuture future, ListenerNode expected, ListenerNode update) {
        // Returns true only when the field still held the expected node and was replaced. The
        // caller retries or gives up on false.
        return AtomicHelper.compareAndSet(FutureUpdaters.LISTENERS, future, expected, update);
    }

    public boolean casValue(ValueFuture future, Object expected, Object update) {
        return AtomicHelper.compareAndSet(FutureUpdaters.VALUE, future, expected, update);
    }

    public boolean casWaiter(ValueFuture future, WaiterNode expected, WaiterNode update) {
        return AtomicHelper.compareAndSet(FutureUpdaters.WAITERS, future, expected, update);
    }

    public static boolean isSizeConstraintNotFixed(SizeBehaviour horizontalSizeBehaviour, SizeBehaviour verticalSizeBehaviour, SizeBehaviour horizontalDimension, SizeBehaviour verticalDimension) {
        SizeBehaviour matchParent = SizeBehaviour.MATCH_PARENT;
        SizeBehaviour wrapContent = SizeBehaviour.WRAP_CONTENT;
        SizeBehaviour fixed = SizeBehaviour.FIXED;
        // A dimension counts as set when it is FIXED or WRAP_CONTENT, or when it is MATCH_PARENT
        // and its behaviour is not WRAP_CONTENT. Example: horizontal MATCH_PARENT with
        // WRAP_CONTENT behaviour does not count.
        int hasFixedHorizontalSize = (horizontalDimension == fixed || horizontalDimension == wrapContent || (horizontalDimension == matchParent && horizontalSizeBehaviour != wrapContent)) ? 1 : 0;
        int hasFixedVerticalSize = (verticalDimension == fixed || verticalDimension == wrapContent || (verticalDimension == matchParent && verticalSizeBehaviour != wrapContent)) ? 1 : 0;
        return hasFixedHorizontalSize != 0 || hasFixedVerticalSize != 0;
    }

    public abstract void onAttach(AttachTarget target);

    public abstract void onRequest(RequestSpec spec, RequestCallback callback);

    public abstract SubscriberHandle createSubscriber();

    public static String formatMessage(final int statusCode, final String statusMessage) {
        return TextFormat.format(statusCode, statusMessage);
    }

    // Seconds counted from 1904-01-01, shifted to the Unix epoch
    public static Date dateFromMp4Seconds(long seconds) {
        // Example: 2082844800 seconds yields Date(0), which is the Unix epoch.
        return new Date((seconds + -2082844800L) * 1000L);
    }

    static {
        ZERO_FLAG = 0;
    }

    public static final long toNanosSafe(int value, TimeUnitKind unit) {
        // Units that sort at or before SECONDS convert an int directly. For SECONDS, the largest
        // int, 2147483647, is about 2.15e18 ns, and doubling that still stays under
        // Long.MAX_VALUE. Larger units go through the clamped path.
        if (unit.compareTo(TimeUnitKind.SECONDS) <= 0) {
            return encodeRawLong(TimeUnit.NANOSECONDS.convert(value, unit.timeUnit));
        }
        return toNanosClamped(value, unit);
    }
}
