/*
 * Packs many small, unrelated deferred jobs into one Runnable: taskType selects a branch of run(),
 * and that branch casts the shared target to the type it works on. The jobs flush or close I/O
 * sinks and sockets, drain a reference queue, step list auto-scrolling and bottom-sheet settling,
 * peek drawers, show in-app message windows, move a channel in and out of idle, widen a shared
 * backoff value, and start a remote-config connection. A target that does not match the type its
 * branch casts to fails with ClassCastException. Most branches finish in one pass; case 3 reposts
 * itself on the view's animation queue while scrolling goes on.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;

import androidx.constraintlayout.helper.widget.Carousel;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.IOException;
import java.lang.ref.ReferenceQueue;
import java.net.Socket;
import java.util.Date;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class MultiTaskRunnable implements Runnable {
    /**
     * Selects the branch of run(), and through it the type that target must have.
     */
    public final byte taskType;
    public final Object target;

    public MultiTaskRunnable(DelayedTransport transport, CallStatus status) {
        taskType = 9;
        this.target = transport;
    }

    @Override
    public final void run() {
        byte type = this.taskType;
        int rightGravity = 5;
        int index = 0;
        switch (type) {
            case 0:
                {
                    FlushTask task = (FlushTask) this.target;
                    try {
                        Tracing.startTask();
                        TraceScope scope;
                        try {
                            scope = Tracing.SCOPE;
                            scope.getClass();
                            ClosableSink sink = task.sink;
                            if (!sink.isClosed()) {
                                // The pending count is raised by 2 only for a sink that is still
                                // open, just before it is flushed. Any failure goes to the task's
                                // onError instead of leaving run().
                                sink.pendingCount += 2L;
                                sink.flush();
                            }
                        } catch (Throwable e) {
                            try {
                                Tracing.SCOPE.getClass();
                            } catch (Throwable e1) {
                                e.addSuppressed(e1);
                            }
                            throw e;
                        }
                        scope.getClass();
                    } catch (Throwable e) {
                        task.onError(e);
                    }
                    return;
                }
            case 1:
                {
                    ReferenceCleaner cleaner = (ReferenceCleaner) this.target;
                    while (true) {
                        try {
                            while (true) {
                                // Blocks until the queue yields the next enqueued reference, then
                                // passes it to cleanUp. An interrupt only restores the thread's
                                // interrupt flag.
                                cleaner.cleanUp((TrackedReference) ((ReferenceQueue) cleaner.queue).remove());
                            }
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            case 2:
                {
                    BufferedSinkWriter writer = (BufferedSinkWriter) this.target;
                    ClientTransport transport = writer.transport;
                    try {
                        if (false) {
                            throw (IOException) null;
                        }
                        // Buffered bytes are written out only when the buffer is non-empty. Flush,
                        // sink close and socket close each sit in their own try, so a failure in
                        // one is reported to transport.onException and the later steps still run.
                        DataSink sink = writer.sink;
                        if (sink != null) {
                            DataBuffer buffer = writer.buffer;
                            long size = buffer.size;
                            if (size > 0L) {
                                sink.write(buffer, size);
                            }
                        }
                    } catch (IOException e) {
                        transport.onException(e);
                    }
                    try {
                        if (false) {
                            throw (IOException) null;
                        }
                        DataSink sink = writer.sink;
                        if (sink != null) {
                            sink.close();
                        }
                    } catch (IOException e) {
                        transport.onException(e);
                    }
                    try {
                        Socket socket = writer.socket;
                        if (socket != null) {
                            socket.close();
                        }
                    } catch (IOException e) {
                        transport.onException(e);
                    }
                    return;
                }
            case 3:
                {
                    ListAutoScroller scroller = (ListAutoScroller) this.target;
                    DropDownList view = scroller.targetView;
                    ScrollRamp ramp = scroller.ramp;
                    if (scroller.animating) {
                        // The first run after a start resets the ramp's clock and sets its stop
                        // value to 0.5 before any delta is computed.
                        if (scroller.needsReset) {
                            scroller.needsReset = false;
                            long startTime = ramp.startTime = AnimationUtils.currentAnimationTimeMillis();
                            ramp.stopTime = -1L;
                            ramp.lastTime = startTime;
                            ramp.stopValue = 0.5F;
                        }
                        // Scrolling stops once the ramp-down period after stopTime has passed, or
                        // when the scroller no longer wants to animate; in either case the
                        // runnable is not reposted.
                        if (ramp.stopTime > 0L && AnimationUtils.currentAnimationTimeMillis() > ramp.stopTime + ramp.rampDownDuration || !scroller.shouldAnimate()) {
                            scroller.animating = false;
                        } else {
                            if (scroller.needsCancel) {
                                scroller.needsCancel = false;
                                long uptimeMillis;
                                // synthetic ACTION_CANCEL so the list drops its pressed state
                                MotionEvent event = MotionEvent.obtain(uptimeMillis = SystemClock.uptimeMillis(),
                                        uptimeMillis, 3, 0.0F, 0.0F, 0);
                                view.onTouchEvent(event);
                                event.recycle();
                            }
                            if (ramp.lastTime != 0L) {
                                long now = AnimationUtils.currentAnimationTimeMillis();
                                float value = ramp.valueAt(now);
                                long elapsed = now - ramp.lastTime;
                                ramp.lastTime = now;
                                // The factor 4v-4v² is 1 at v=0.5 and 0 at v=0 or 1. For example,
                                // 16 ms elapsed at v=0.5 with velocityY 0.5 scrolls by 8 pixels.
                                int delta = (int) (elapsed * (value * 4.0F + -4.0F * value * value) * ramp.velocityY);
                                scroller.targetList.scrollListBy(delta);
                                view.postOnAnimation(this);
                            } else {
                                Errors.raise("Cannot compute scroll delta before calling start()");
                            }
                        }
                    }
                    return;
                }
            case 4:
                {
                    SettlingTracker tracker = (SettlingTracker) this.target;
                    // Clears the posted flag first so that a new settle step can be posted while
                    // this one runs.
                    tracker.runnablePosted = false;
                    BottomSheetBehavior behavior = (BottomSheetBehavior) tracker.behavior;
                    DragHelper dragHelper = behavior.viewDragHelper;
                    if (dragHelper != null && dragHelper.continueSettling()) {
                        tracker.continueSettlingToState(tracker.targetState);
                    } else if (behavior.state == 2) {
                        behavior.setStateInternal(tracker.targetState);
                    }
                    return;
                }
            case 5:
                {
                    HolderCallback callback = ((CallbackHolder) this.target).callback;
                    if (callback != null) {
                        callback.invoke();
                    }
                    return;
                }
            case 6:
                ((Carousel) this.target).mMotionLayout.setProgress(0.0F);
                throw null;
            case 7:
                try {
                    HostActivity.callSuperOnBackPressed((HostActivity) this.target);
                } catch (IllegalStateException e) {
                    // Only these two exact failures of the super back-press are swallowed; any
                    // other IllegalStateException or NullPointerException is rethrown.
                    if (!TextUtils.equals(e.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                        throw e;
                    }
                } catch (NullPointerException e) {
                    if (!TextUtils.equals(e.getMessage(),
                            "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference")) {
                        throw e;
                    }
                }
                return;
            case 8:
                {
                    RealtimeConfigClient client = (RealtimeConfigClient) this.target;
                    boolean canConnect;
                    // canConnect is checked and connecting is set under one lock so two runs
                    // cannot both start a connection.
                    synchronized (client) {
                        // Canceling an in-flight connection is not possible here; canConnect
                        // decides, and connecting is set in the same locked block.
                        canConnect = client.canConnect();
                        if (canConnect) {
                            client.connecting = true;
                        }
                    }
                    if (canConnect) {
                        BackoffMetadata metadata = client.metadataStore.backoffMetadata();
                        // During backoff the connection is put off until the backoff ends.
                        // Otherwise the installation id and token are fetched at the same time.
                        if (new Date(System.currentTimeMillis()).before(metadata.backoffEndTime)) {
                            client.retryWhenBackoffEnds();
                        } else {
                            PendingTask[] openTasks = new PendingTask[1];
                            PendingTask[] installationTasks = new PendingTask[2];
                            InstallationsClient installations = (InstallationsClient) client.installations;
                            PendingTask idTask = installationTasks[0] = installations.fetchId();
                            PendingTask tokenTask = installationTasks[1] = installations.fetchToken();
                            // Once both fetches complete, TaskCallback builds the open task from
                            // them. A second whenAllComplete then hands that task to TaskListener
                            // on the client's executor.
                            PendingTask openTask = openTasks[0] = TaskUtils.whenAllComplete(installationTasks).continueWithTask(client.executor, new TaskCallback(client, idTask, tokenTask, (byte) 1));
                            TaskUtils.whenAllComplete(openTasks).continueWith(client.executor, new TaskListener(client, openTask, (byte) 5));
                        }
                    }
                    return;
                }
            case 9:
                // Throws through StateChecks unless the owning channel's shutdown flag is already
                // set.
                StateChecks.check("Channel must have been shut down", ((ChannelImpl) ((DelayedTransport) this.target).listener.channel).shutdown.get());
                return;
            case 10:
                ((Refreshable) ((OwnerTask) this.target).owner).refresh();
                return;
            case 11:
                {
                    DialogHost host = (DialogHost) this.target;
                    host.dismissListener.onDismiss(host.dialog);
                    return;
                }
            case 12:
                {
                    DrawerDragCallback callback = (DrawerDragCallback) this.target;
                    DrawerLayout layout = callback.drawerLayout;
                    int edgeSize = callback.dragHelper.edgeSize;
                    byte gravity = callback.absGravity;
                    int isLeft;
                    // Gravity 3 is Gravity.LEFT and 5 is Gravity.RIGHT; isLeft picks the drawer on
                    // the dragged edge.
                    if (gravity == 3) {
                        isLeft = 1;
                    } else {
                        isLeft = 0;
                    }
                    View view;
                    int childLeft;
                    if (isLeft != 0) {
                        view = layout.findDrawerWithGravity(3);
                        // A left drawer peeks to edgeSize minus its width, for example
                        // 20-300=-280. A right drawer peeks to layout width minus edgeSize, for
                        // example 1080-20=1060.
                        childLeft = (view != null ? -view.getWidth() : 0) + edgeSize;
                    } else {
                        view = layout.findDrawerWithGravity(5);
                        childLeft = layout.getWidth() - edgeSize;
                    }
                    // Only a drawer that is unlocked (lock mode 0) and not already at or past the
                    // peek position is slid in.
                    if (view != null && (isLeft != 0 ? view.getLeft() < childLeft : view.getLeft() > childLeft) && layout.getDrawerLockMode(view) == 0) {
                        DrawerLayoutParams layoutParams = (DrawerLayoutParams) view.getLayoutParams();
                        callback.dragHelper.smoothSlideViewTo(view, childLeft, view.getTop());
                        layoutParams.isPeeking = true;
                        layout.invalidate();
                        // Closes the drawer on the opposite edge so that both are never open at
                        // once.
                        View otherDrawer = layout.findDrawerWithGravity(gravity != 3 ? 3 : rightGravity);
                        if (otherDrawer != null) {
                            layout.closeDrawer(otherDrawer, true);
                        }
                        // Sends one ACTION_CANCEL to every child so that none keeps a touch stream
                        // the drawer has taken over. The flag makes this happen once per gesture.
                        if (!layout.mChildrenCanceledTouch) {
                            long uptimeMillis;
                            MotionEvent event = MotionEvent.obtain(uptimeMillis = SystemClock.uptimeMillis(),
                                    uptimeMillis, 3, 0.0F, 0.0F, 0);
                            int childCount = layout.getChildCount();
                            for (; index < childCount; index++) {
                                layout.getChildAt(index).dispatchTouchEvent(event);
                            }
                            event.recycle();
                            layout.mChildrenCanceledTouch = true;
                        }
                    }
                    return;
                }
            case 13:
                {
                    DropDownList list = (DropDownList) this.target;
                    // Clears the pending hover runnable before the drawable state is refreshed.
                    list.hoverRunnable = null;
                    list.drawableStateChanged();
                    return;
                }
            case 14:
                ((LayoutHost) this.target).applyPendingUpdates();
                return;
            case 15:
                {
                    ScreenTimeoutWatcher screenTimeoutWatcher = (ScreenTimeoutWatcher) this.target;
                    ValueAnimator valueAnimator = screenTimeoutWatcher.fetchTimeoutAnimator;
                    byte state = screenTimeoutWatcher.fetchTimeoutState;
                    // State 1 means the animator is running and must be canceled first, and state
                    // 2 reverses without canceling. Any other state leaves the animator alone.
                    if (state != 1) {
                        if (state != 2) {
                            return;
                        }
                    } else {
                        valueAnimator.cancel();
                    }
                    screenTimeoutWatcher.fetchTimeoutState = 3;
                    // Fades from the current animated value down to 0 over 500 ms and marks the
                    // state as 3.
                    valueAnimator.setFloatValues((Float) valueAnimator.getAnimatedValue(), 0.0F);
                    valueAnimator.setDuration(500L);
                    valueAnimator.start();
                    return;
                }
            case 16:
                {
                    ShowMessageTask task = (ShowMessageTask) this.target;
                    MessageDisplay display = task.display;
                    MessageWindowManager messageWindows = display.messageWindows;
                    MessageBinding binding = task.binding;
                    Activity activity = task.activity;
                    MessageBinding shownBinding = messageWindows.shownBinding;
                    // Only one message window may be shown at a time: if the bound root view is
                    // still visible, the new one is logged and not added.
                    if (shownBinding == null ? false : shownBinding.getRootView().isShown()) {
                        DisplayLog.logMessage("Fiam already active. Cannot show new Fiam.");
                    } else if (!activity.isFinishing() && !activity.isDestroyed()) {
                        LayoutConfig config = binding.getConfig();
                        WindowManager.LayoutParams params = new WindowManager.LayoutParams(config.windowWidth.intValue(),
                                config.windowHeight.intValue(), 1003, config.windowFlags.intValue(), -3);
                        Rect rect = MessageWindowManager.getInsets(activity);
                        // When the gravity has both 0x30 bits set, as Gravity.TOP does, the window
                        // is moved down by the top inset.
                        if ((config.windowGravity.intValue() & 0x30) == 48) {
                            params.y = rect.top;
                        }
                        params.dimAmount = 0.3F;
                        params.gravity = config.windowGravity;
                        params.windowAnimations = 0;
                        WindowManager systemService = (WindowManager) activity.getSystemService("window");
                        systemService.addView(binding.getRootView(), params);
                        Rect insets = MessageWindowManager.getInsets(activity);
                        DisplayLog.logInsets("Inset (top, bottom)", insets.top, insets.bottom);
                        DisplayLog.logInsets("Inset (left, right)", insets.left, insets.right);
                        if (binding instanceof SwipeableBinding) {
                            SwipeCallback swipeCallback = new SwipeCallback(binding, (byte) 11);
                            SwipeDismissListener listener;
                            // A full-width window (-1, MATCH_PARENT) gets the plain swipe
                            // listener. Narrower windows get the listener that also holds the
                            // layout params and the window manager.
                            if (config.windowWidth.intValue() == -1) {
                                listener = new SwipeDismissListener(((SwipeableBinding) binding).rootLayout, swipeCallback);
                            } else {
                                listener = new WindowSwipeDismissListener(((SwipeableBinding) binding).rootLayout, swipeCallback, params, systemService, binding);
                            }
                            ((SwipeableBinding) binding).rootLayout.setOnTouchListener(listener);
                        }
                        // Records the binding as shown, so the check above blocks the next message
                        // while this one is visible.
                        messageWindows.shownBinding = binding;
                    } else {
                        DisplayLog.logMessage("Activity is finishing or does not have valid window token. Cannot show FIAM.");
                    }
                    // Starts the view hidden and shifted up by its measured height over 1 ms; the
                    // attached listener takes the entrance animation on from there.
                    if (binding.getConfig().animate) {
                        MessageAnimator animator = display.animator;
                        Application application = display.application;
                        View view = binding.getRootView();
                        animator.getClass();
                        view.setAlpha(0.0F);
                        view.measure(-2, -2);
                        Point point = new Point(0, view.getMeasuredHeight() * -1);
                        view.animate().translationX(point.x).translationY(point.y).setDuration(1L)
                                .setListener(new ViewAnimatorListener(view, application, (byte) 1));
                    }
                    return;
                }
            case 17:
                {
                    DeferredUpdater updater = (DeferredUpdater) this.target;
                    if (updater.pendingValue != null) {
                        updater.applyUpdate();
                    }
                    return;
                }
            case 18:
                {
                    ((ToggleTarget) this.target).setActive(true);
                    return;
                }
            case 19:
                {
                    Subchannel subchannel = (Subchannel) ((ContextTask) this.target).owner;
                    ManagedTransport transport = subchannel.pendingShutdownTransport;
                    // The transport is read before both fields are cleared, and it is then shut
                    // down with UNAVAILABLE.
                    subchannel.pendingShutdownTask = null;
                    subchannel.pendingShutdownTransport = null;
                    transport.shutdown(CallStatus.UNAVAILABLE.withDescription("InternalSubchannel closed transport due to address change"));
                    return;
                }
            case 20:
                {
                    Object pending;
                    synchronized (((ObservableValue) this.target).dataLock) {
                        // The posted value is taken and replaced with NOT_SET under the lock, so a
                        // later post starts a new slot. setValue then runs outside the lock.
                        pending = ((ObservableValue) this.target).pendingData;
                        ((ObservableValue) this.target).pendingData = ObservableValue.NOT_SET;
                    }
                    ((ObservableValue) this.target).setValue(pending);
                    return;
                }
            case 21:
                {
                    ChannelImpl channel = (ChannelImpl) this.target;
                    if (channel.balancerHelper != null) {
                        // Runs only while a balancer helper exists. The resolver and balancer are
                        // shut down, queued calls are reprocessed with null, and the channel goes
                        // IDLE.
                        channel.shutdownResolverAndBalancer(true);
                        Object[] candidates = new Object[2];
                        DelayedTransport transport = channel.delayedTransport;
                        transport.reprocess(null);
                        channel.channelLogger.log(2, "Entering IDLE state");
                        channel.stateManager.gotoState(ConnectivityState.IDLE);
                        InUseAggregator aggregator = channel.inUseAggregator;
                        candidates[0] = channel.pendingCallsMarker;
                        candidates[1] = transport;
                        aggregator.getClass();
                        // If the pending-calls marker or the delayed transport is still in use,
                        // the channel leaves idle at once. The first match ends the check.
                        for (; index < 2; index++) {
                            Object candidate = candidates[index];
                            if (((Set) aggregator.inUseObjects).contains(candidate)) {
                                channel.exitIdleMode();
                                return;
                            }
                        }
                        return;
                    }
                    return;
                }
            case 22:
                {
                    ChannelImpl channel = ((BalancerHelper) this.target).channel;
                    // Must run on the channel's sync context. The resolver is refreshed only after
                    // it has been started.
                    channel.syncContext.checkInContext();
                    if (channel.resolverStarted) {
                        channel.nameResolver.refresh();
                    }
                    return;
                }
            case 23:
                ((IdleExitTask) this.target).owner.exitIdleMode();
                return;
            case 24:
                {
                    Subchannel subchannel = ((SubchannelWrapper) this.target).subchannel;
                    CallStatus status = ChannelImpl.SUBCHANNEL_SHUTDOWN_STATUS;
                    // The shutdown is queued on the subchannel's own sync context instead of
                    // running on the calling thread.
                    subchannel.syncContext.execute(new BoundTask((byte) 14, subchannel, status, false));
                    return;
                }
            case 25:
                ((ViewGroup) this.target).setNestedScrollingEnabled(true);
                return;
            case 26:
                ((MotionLayout) this.target).mStateCache.apply();
                return;
            case 27:
                {
                    BackoffState state = (BackoffState) this.target;
                    long current = state.savedValue;
                    // Doubles the value, for example 10 to 20. If the shift overflows to a
                    // negative number, max keeps the old value.
                    long max = Math.max(current << 1, current);
                    // The update succeeds only if no other thread changed the shared value since
                    // savedValue was read, and only a successful update is logged.
                    if (((SharedBackoff) state.owner).value.compareAndSet(current, max)) {
                        SharedBackoff.logger.log(Level.WARNING, "Increased {0} to {1}",
                                new Object[]{"keepalive time nanos", Long.valueOf(max)});
                    }
                    return;
                }
            case 28:
                {
                    synchronized (((ClientTransport) this.target).lock) {
                        ClientTransport transport = (ClientTransport) this.target;
                        // Removes the stream limit and asserts that no streams were queued, both
                        // under the transport lock. The reader task is then started outside the
                        // lock.
                        transport.maxConcurrentStreams = Integer.MAX_VALUE;
                        StateChecks.check("Pending streams detected during transport start. RPCs should not be started before transport is ready.",
                                transport.pendingStreams.isEmpty());
                    }
                    ClientTransport transport = (ClientTransport) this.target;
                    transport.executor.execute(transport.readerTask);
                    return;
                }
            default:
                {
                    ViewGroup listView = ((ListHostFragment) this.target).listView;
                    listView.focusableViewAvailable(listView);
                    return;
                }
        }
    }

    /**
     * General form: taskType picks the branch of run(), and target must be of the type that branch
     * casts to.
     */
    public MultiTaskRunnable(Object target, byte taskType) {
        this.taskType = taskType;
        this.target = target;
    }
}
