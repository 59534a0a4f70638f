package unnamed;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Trace;
import android.view.Choreographer;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;

import com.mirino.ivcam.PayActivity;
import com.mirino.ivcam.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.listitem.ListItemLayout;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

public final class DispatchRunnable implements Runnable {
    public final byte kind;
    public final Object target;

    public DispatchRunnable(Object obj, byte b) {
        this.kind = b;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                Activity activity = (Activity) this.target;
                if (!activity.isFinishing()) {
                    Handler handler = ActivityRecreateCache.mainHandler;
                    Method method = ActivityRecreateCache.relaunchMethod;
                    int i = Build.VERSION.SDK_INT;
                    if (i >= 28) {
                        activity.recreate();
                    } else {
                        if ((i != 26 && i != 27 || method != null)
                                && (ActivityRecreateCache.stopMethod != null || ActivityRecreateCache.altStopMethod != null)) {
                            try {
                                Object obj = ActivityRecreateCache.tokenField.get(activity);
                                if (obj != null) {
                                    Object obj2 = ActivityRecreateCache.mainThreadField.get(activity);
                                    if (obj2 != null) {
                                        Application application = activity.getApplication();
                                        ActivityCallbacks activityCallbacks = new ActivityCallbacks(activity);
                                        application.registerActivityLifecycleCallbacks(activityCallbacks);
                                        handler.post(new TaggedRunnable(activityCallbacks, obj, (byte) 1));
                                        boolean isOreo = i == 26 || i == 27;
                                        try {
                                            if (isOreo) {
                                                Integer num = 0;
                                                Boolean no = Boolean.FALSE;
                                                method.invoke(obj2, obj, null, null, num, no, null, null, no, no);
                                            } else {
                                                activity.recreate();
                                            }
                                        } finally {
                                            handler.post(new CleanupTask(application, activityCallbacks, (byte) 2));
                                        }
                                        return;
                                    }
                                }
                            } catch (Throwable unused) {
                            }
                        }
                        // Fall back to a plain recreate when the relaunch path is unavailable or failed
                        activity.recreate();
                    }
                }
                break;
            }
            case 1: {
                AnimatorManager animatorManager = (AnimatorManager) ((AnimatorManager) this.target).holder.delegate;
                long uptimeMillis = SystemClock.uptimeMillis();
                ArrayList arrayList = animatorManager.animations;
                long uptimeMillis2 = SystemClock.uptimeMillis();
                for (int i = 0; i < arrayList.size(); i++) {
                    SpringAnimation springAnimation = (SpringAnimation) arrayList.get(i);
                    if (springAnimation != null) {
                        AnimationMap animationMap = animatorManager.delayedStarts;
                        Long l = (Long) animationMap.get(springAnimation);
                        if (l != null) {
                            if (l >= uptimeMillis2) {
                                continue;
                            }
                            animationMap.remove(springAnimation);
                        }
                        long lastFrameTime = springAnimation.lastFrameTime;
                        if (lastFrameTime == 0L) {
                            springAnimation.lastFrameTime = uptimeMillis;
                            springAnimation.applyValue(springAnimation.value);
                        } else {
                            springAnimation.lastFrameTime = uptimeMillis;
                            float durationScale = SpringAnimation.handler().durationScale;
                            long deltaTime = durationScale == 0.0F ? 2147483647L : (long) ((uptimeMillis - lastFrameTime) / durationScale);
                            boolean endRequested = springAnimation.endRequested;
                            float pendingPosition = springAnimation.pendingPosition;
                            boolean ended;
                            if (endRequested) {
                                if (pendingPosition != Float.MAX_VALUE) {
                                    springAnimation.spring.finalPosition = pendingPosition;
                                    springAnimation.pendingPosition = Float.MAX_VALUE;
                                }
                                springAnimation.value = (float) springAnimation.spring.finalPosition;
                                springAnimation.velocity = 0.0F;
                                springAnimation.endRequested = false;
                                ended = true;
                            } else {
                                SpringForce springForce = springAnimation.spring;
                                float value = springAnimation.value;
                                float velocity = springAnimation.velocity;
                                float newValue;
                                if (pendingPosition != Float.MAX_VALUE) {
                                    long halfDelta = deltaTime / 2L;
                                    SpringState state = springForce.advance(value, velocity, halfDelta);
                                    SpringForce springForce2 = springAnimation.spring;
                                    springForce2.finalPosition = springAnimation.pendingPosition;
                                    springAnimation.pendingPosition = Float.MAX_VALUE;
                                    SpringState state2 = springForce2.advance(state.value, state.velocity, halfDelta);
                                    newValue = state2.value;
                                    springAnimation.value = newValue;
                                    springAnimation.velocity = state2.velocity;
                                } else {
                                    SpringState state = springForce.advance(value, velocity, deltaTime);
                                    newValue = springAnimation.value = state.value;
                                    springAnimation.velocity = state.velocity;
                                }
                                float max = Math.max(newValue, -3.4028235E38F);
                                springAnimation.value = max;
                                float min = Math.min(max, Float.MAX_VALUE);
                                springAnimation.value = min;
                                float currentVelocity = springAnimation.velocity;
                                SpringForce springForce3 = springAnimation.spring;
                                if (!(Math.abs(currentVelocity) < springForce3.velocityThreshold)
                                        || !(Math.abs(min - (float) springForce3.finalPosition) < springForce3.valueThreshold)) {
                                    ended = false;
                                } else {
                                    springAnimation.value = (float) springAnimation.spring.finalPosition;
                                    springAnimation.velocity = 0.0F;
                                    ended = true;
                                }
                            }
                            float min2 = Math.min(springAnimation.value, Float.MAX_VALUE);
                            springAnimation.value = min2;
                            float max2 = Math.max(min2, -3.4028235E38F);
                            springAnimation.value = max2;
                            springAnimation.applyValue(max2);
                            if (ended) {
                                springAnimation.endAnimation(false);
                            }
                        }
                    }
                }
                if (animatorManager.listDirty) {
                    for (int index = arrayList.size() - 1; index >= 0; index--) {
                        if (arrayList.get(index) == null) {
                            arrayList.remove(index);
                        }
                    }
                    if (arrayList.size() == 0 && Build.VERSION.SDK_INT >= 33) {
                        DurationScaleHolder durationScaleHolder = animatorManager.durationScaleHolder;
                        ValueAnimator.unregisterDurationScaleChangeListener((DurationScaleListener) durationScaleHolder.listener);
                        durationScaleHolder.listener = null;
                    }
                    animatorManager.listDirty = false;
                }
                if (arrayList.size() > 0) {
                    OrientationHandler orientationHandler = animatorManager.frameScheduler;
                    DispatchRunnable dispatchRunnable = animatorManager.frameRunnable;
                    ((Choreographer) orientationHandler.target).postFrameCallback(new FrameCallbackAdapter(dispatchRunnable));
                }
                break;
            }
            case 2: {
                ViewHolderState viewHolderState = (ViewHolderState) this.target;
                SheetPresenter sheetPresenter = viewHolderState.presenter;
                if (sheetPresenter != null) {
                    ControllerState controllerState = (ControllerState) sheetPresenter.state;
                    if (!controllerState.cancelled && !controllerState.finished) {
                        sheetPresenter.complete();
                    }
                }
                viewHolderState.pendingRunnable = null;
                break;
            }
            case 3: {
                CameraController cameraController = (CameraController) this.target;
                cameraController.apply(cameraController.first, cameraController.second, cameraController.third, cameraController.fourth, cameraController.fifth, cameraController.sixth, cameraController.seventh, cameraController.eighth, cameraController.ninth);
                break;
            }
            case 4:
                ((DeferredAction) this.target).perform();
                break;
            case 5:
                ((CarouselLayoutManager) this.target).V0();
                break;
            case 6:
                ((PresenterHost) this.target).refresh(true);
                break;
            case 7:
                ((FragmentManagerImpl) this.target).invalidateOptionsMenu();
                break;
            case 8: {
                OneShotTask oneShotTask = (OneShotTask) this.target;
                Runnable runnable = oneShotTask.action;
                if (runnable != null) {
                    runnable.run();
                    oneShotTask.action = null;
                }
                break;
            }
            case 9:
                ViewCleaner.clear((ViewCleaner) this.target);
                break;
            case 10: {
                DropdownHolder dropdownHolder = (DropdownHolder) this.target;
                boolean isPopupShowing = dropdownHolder.textView.isPopupShowing();
                dropdownHolder.onPopupShowingChanged(isPopupShowing);
                dropdownHolder.popupShowing = isPopupShowing;
                break;
            }
            case 11:
                loadEmojiMetadata();
                break;
            case 12: {
                FlagHolder flagHolder = (FlagHolder) this.target;
                flagHolder.active = flagHolder.active && !flagHolder.suppressed;
                break;
            }
            case 13: {
                ConfigWorker configWorker = (ConfigWorker) this.target;
                SavedStateController savedStateController = configWorker.savedStateController;
                Bundle bundle = configWorker.savedState;
                savedStateController.stateStore.restore(bundle);
                configWorker.savedState = null;
                break;
            }
            case 14: {
                ItemLayoutUpdater itemLayoutUpdater = (ItemLayoutUpdater) this.target;
                itemLayoutUpdater.posted = false;
                ListItemLayout listItemLayout = itemLayoutUpdater.layout;
                ViewState viewState = listItemLayout.v;
                if (viewState != null && viewState.continueSettling()) {
                    byte state = itemLayoutUpdater.pendingState;
                    byte flags = itemLayoutUpdater.pendingFlags;
                    itemLayoutUpdater.pendingState = state;
                    itemLayoutUpdater.pendingFlags = flags;
                    if (!itemLayoutUpdater.posted) {
                        listItemLayout.post(itemLayoutUpdater.settleRunnable);
                        itemLayoutUpdater.posted = true;
                    }
                } else if (listItemLayout.F == 2) {
                    listItemLayout.g(itemLayoutUpdater.pendingState, itemLayoutUpdater.pendingFlags);
                }
                break;
            }
            case 15: {
                ResultCallback resultCallback = (ResultCallback) this.target;
                if (resultCallback != null) {
                    resultCallback.onResult(null);
                }
                break;
            }
            case 16: {
                MaterialButton materialButton = (MaterialButton) this.target;
                int[] iArr = MaterialButton.m0;
                materialButton.r();
                break;
            }
            case 17:
                ((ProductDetailsParamsBuilder) this.target).update(true);
                break;
            case 18: {
                SocketAcceptor socketAcceptor = (SocketAcceptor) this.target;
                while (socketAcceptor.running) {
                    try {
                        socketAcceptor.clientSocket = socketAcceptor.serverSocket.accept();
                        ComponentHolder componentHolder = socketAcceptor.callbackHolder;
                        if (componentHolder != null) {
                            ConfigListener configListener = ((PreferenceStore) componentHolder.owner).listener;
                            if (configListener != null) {
                                ((CameraStreamer) configListener.streamer).handler.obtainMessage(60).sendToTarget();
                            }
                        }
                    } catch (Exception unused) {
                    }
                }
                break;
            }
            case 19: {
                Activity activity2 = (PayActivity) this.target;
                int flags = PayActivity.NO_FLAGS;
                if (!activity2.isFinishing() && !activity2.isDestroyed()) {
                    DialogBuilder materialAlertDialogBuilder = new DialogBuilder(activity2);
                    materialAlertDialogBuilder.setMessage(R.string.google_play_bad);
                    materialAlertDialogBuilder.setPositiveButton(R.string.ok, new DialogClickListener(activity2, (byte) 1));
                    materialAlertDialogBuilder.setOnDismissListener(new DismissListener((byte) 2));
                    ((AlertParams) materialAlertDialogBuilder.params).cancelable = false;
                    materialAlertDialogBuilder.create().show();
                }
                break;
            }
            case 20:
                ((FocusPresenter) this.target).refresh();
                break;
            case 21:
                ((FocusPresenterTwo) this.target).refresh();
                break;
            case 22: {
                LifecycleState lifecycleState = (LifecycleState) this.target;
                LifecycleRegistry lifecycleRegistry = lifecycleState.registry;
                if (lifecycleState.resumedCount == 0) {
                    lifecycleState.pauseSent = true;
                    lifecycleRegistry.handleEvent(LifecycleEvent.ON_PAUSE);
                }
                if (lifecycleState.startedCount == 0 && lifecycleState.pauseSent) {
                    lifecycleRegistry.handleEvent(LifecycleEvent.ON_STOP);
                    lifecycleState.stopSent = true;
                }
                break;
            }
            case 23:
                ((EditText) this.target).requestFocus();
                break;
            case 24: {
                TopicQueue topicQueue = (TopicQueue) this.target;
                synchronized ((ArrayDeque) topicQueue.queue) {
                    SharedPreferences.Editor edit = ((SharedPreferences) topicQueue.preferences).edit();
                    StringBuilder sb = new StringBuilder();
                    for (String s : (ArrayDeque<String>) topicQueue.queue) {
                        sb.append(s);
                        sb.append(",");
                    }
                    edit.putString("topic_operation_queue", sb.toString()).apply();
                }
                break;
            }
            case 25: {
                SideSheetUpdater sideSheetUpdater = (SideSheetUpdater) this.target;
                sideSheetUpdater.posted = false;
                SideSheetBehavior sideSheetBehavior = sideSheetUpdater.behavior;
                ViewState viewState2 = sideSheetBehavior.D;
                if (viewState2 != null && viewState2.continueSettling()) {
                    sideSheetUpdater.scheduleSettle(sideSheetUpdater.targetState);
                } else if (sideSheetBehavior.C == 2) {
                    sideSheetBehavior.x(sideSheetUpdater.targetState);
                }
                break;
            }
            case 26: {
                View view = ((ViewRef) this.target).view;
                ViewParent parent = view.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(view);
                }
                break;
            }
            case 27: {
                TextInputLayout layout = (TextInputLayout) this.target;
                int[][] iArr2 = TextInputLayout.Y0;
                layout.z.requestLayout();
                break;
            }
            case 28:
                pollLoop();
                break;
            default: {
                EglCore eglCore = (EglCore) this.target;
                ((AtomicReference) eglCore.pendingWrite).set(null);
                Map map = null;
                synchronized (eglCore) {
                    if (((AtomicMarkableReference) eglCore.snapshotRef).isMarked()) {
                        MapSnapshot mapSnapshot = (MapSnapshot) ((AtomicMarkableReference) eglCore.snapshotRef).getReference();
                        synchronized (mapSnapshot) {
                            map = Collections.unmodifiableMap(new HashMap<>(mapSnapshot.values));
                        }
                        AtomicMarkableReference snapshotRef = (AtomicMarkableReference) eglCore.snapshotRef;
                        snapshotRef.set((MapSnapshot) snapshotRef.getReference(), false);
                    }
                }
                if (map == null) {
                    return;
                }
                Subscriber subscriber = (Subscriber) eglCore.subscriber;
                ((KeyValueStore) subscriber.store).write((String) subscriber.key, map, eglCore.extra);
                return;
            }
        }
    }

    private final void loadEmojiMetadata() {
        EmojiLoadRequest emojiLoadRequest = (EmojiLoadRequest) this.target;
        synchronized (emojiLoadRequest.lock) {
            if (emojiLoadRequest.callback == null) {
                return;
            }
        }
        try {
            FontInfo fetchFonts = emojiLoadRequest.fetchFonts();
            int resultCode = fetchFonts.resultCode;
            if (resultCode == 2) {
                synchronized (emojiLoadRequest.lock) {
                }
            }
            if (resultCode != 0) {
                throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
            }
            GlRenderState metadata;
            try {
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                Context context = emojiLoadRequest.context;
                FontInfo[] fonts = new FontInfo[]{fetchFonts};
                Trace.beginSection(TextUtil.sectionName("TypefaceCompat.createFromFontInfo"));
                Typeface buildTypeface;
                try {
                    buildTypeface = TypefaceLoader.impl.createFromFontInfo(context, fonts, 0);
                } finally {
                    Trace.endSection();
                }
                MappedByteBuffer buffer = FontFileLoader.mapFile(emojiLoadRequest.context, fetchFonts.uri);
                if (buffer == null || buildTypeface == null) {
                    throw new RuntimeException("Unable to open file.");
                }
                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create");
                    metadata = new GlRenderState(buildTypeface, MetadataParser.read(buffer));
                } finally {
                    Trace.endSection();
                }
            } finally {
                Trace.endSection();
            }
            synchronized (emojiLoadRequest.lock) {
                LoadCallback metadataRepoLoaderCallback = emojiLoadRequest.callback;
                if (metadataRepoLoaderCallback != null) {
                    metadataRepoLoaderCallback.onLoaded(metadata);
                }
            }
            emojiLoadRequest.cleanUp();
        } catch (Throwable th) {
            synchronized (emojiLoadRequest.lock) {
                LoadCallback metadataRepoLoaderCallback2 = emojiLoadRequest.callback;
                if (metadataRepoLoaderCallback2 != null) {
                    metadataRepoLoaderCallback2.onFailed(th);
                }
            }
            emojiLoadRequest.cleanUp();
        }
    }

    private final void pollLoop() {
        try {
            DeviceList deviceList = (DeviceList) this.target;
            ((byte[]) deviceList.commandBuffer)[0] = -120;
            int foundMask;
            int index;
            boolean reported;
            int lastSize;
            boolean idleNotified;
            synchronized ((List) deviceList.devices) {
                synchronized ((List) deviceList.devices) {
                    foundMask = 0;
                    for (DeviceInfo deviceInfo : (List<DeviceInfo>) deviceList.devices) {
                        foundMask |= 1 << (deviceInfo.port - 6149) / 2;
                    }
                }
                index = 0;
                reported = false;
                lastSize = 0;
                idleNotified = false;
            }
            while (true) {
                int state;
                try {
                    synchronized (deviceList.lock) {
                        if (deviceList.state == 4) {
                            deviceList.lock.wait(5000L);
                        }
                        state = deviceList.state;
                        if (state != 1 && state != 2) {
                            deviceList.state = 2;
                        }
                    }
                } catch (Exception e) {
                    state = 1;
                }
                if (state == 1) {
                    return;
                }
                try {
                    if (state == 3) {
                        if (((List) deviceList.devices).size() > 0) {
                            deviceList.reset(0);
                            ((ConfigListener) deviceList.listener).notifyChanged(true);
                        }
                        index = 0;
                        reported = false;
                        foundMask = 0;
                    } else if (state == 4) {
                        index = 0;
                    }
                    // Each pass probes one port: 6149, 6151, 6153, ...
                    int bit = 1 << index;
                    int port = (index << 1) + 6149;
                    if (deviceList.probe(port)) {
                        foundMask |= bit;
                    } else if ((foundMask & bit) != 0) {
                        foundMask &= ~bit;
                        synchronized ((List) deviceList.devices) {
                            int size = ((List) deviceList.devices).size();
                            for (int i = 0; i < size; i++) {
                                if (((DeviceInfo) ((List) deviceList.devices).get(i)).port == port) {
                                    ((List) deviceList.devices).remove(i);
                                    break;
                                }
                            }
                        }
                    }
                    if (deviceList.shouldStop()) {
                        return;
                    }
                    if (++index < 8) {
                        if (reported) {
                            int size = ((List) deviceList.devices).size();
                            if (size != lastSize) {
                                ((ConfigListener) deviceList.listener).notifyChanged(true);
                            }
                            lastSize = size;
                        }
                        continue;
                    }
                    if (reported) {
                        int size = ((List) deviceList.devices).size();
                        if (size != lastSize) {
                            ((ConfigListener) deviceList.listener).notifyChanged(true);
                        }
                        lastSize = size;
                    } else {
                        lastSize = ((List) deviceList.devices).size();
                        if (lastSize > 0) {
                            ((ConfigListener) deviceList.listener).notifyChanged(true);
                        } else if (!idleNotified) {
                            ConfigListener configListener = (ConfigListener) deviceList.listener;
                            try {
                                ((CameraStreamer) configListener.streamer).handler.obtainMessage(58).sendToTarget();
                            } catch (Exception unused) {
                            }
                            idleNotified = true;
                        }
                        reported = true;
                    }
                    if (deviceList.waitForNextScan()) {
                        return;
                    }
                } catch (Exception e) {
                    return;
                }
            }
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable th) throws T {
        throw (T) th;
    }
}
