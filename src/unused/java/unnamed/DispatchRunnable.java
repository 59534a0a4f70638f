// Library roles cut from unnamed/DispatchRunnable.java (its lines 51-208, 214-295, 326-386, 390-410, 414-472), kept here verbatim, out of the build.
            case 0: {
                // Recreates the activity unless it is already finishing. API 28 and up call
                // recreate directly; older versions try a reflective relaunch first.
                Activity activity = (Activity) this.target;
                if (!activity.isFinishing()) {
                    Handler handler = ActivityRecreateCache.mainHandler;
                    Method method = ActivityRecreateCache.relaunchMethod;
                    int i = Build.VERSION.SDK_INT;
                    if (i >= 28) {
                        activity.recreate();
                    } else {
                        // The reflective path needs at least one of the two stop methods, and on
                        // API 26 and 27 also the relaunch method; otherwise the plain recreate
                        // below runs.
                        if ((i != 26 && i != 27 || method != null)
                                && (ActivityRecreateCache.stopMethod != null || ActivityRecreateCache.altStopMethod != null)) {
                            try {
                                Object obj = ActivityRecreateCache.tokenField.get(activity);
                                // If either the token or the main thread object, both read
                                // reflectively from the activity, is null, the code falls back to
                                // recreate.
                                if (obj != null) {
                                    Object obj2 = ActivityRecreateCache.mainThreadField.get(activity);
                                    if (obj2 != null) {
                                        Application application = activity.getApplication();
                                        ActivityCallbacks activityCallbacks = new ActivityCallbacks(activity);
                                        // Lifecycle callbacks for this activity are registered
                                        // before the relaunch starts. A task carrying the token is
                                        // then posted to the main handler, so it runs only after
                                        // this branch returns.
                                        application.registerActivityLifecycleCallbacks(activityCallbacks);
                                        handler.post(new TaggedRunnable(activityCallbacks, obj, (byte) 1));
                                        boolean isOreo = i == 26 || i == 27;
                                        try {
                                            if (isOreo) {
                                                Integer num = 0;
                                                Boolean no = Boolean.FALSE;
                                                // On API 26 and 27 the relaunch method is invoked on
                                                // the main thread object with the token plus fixed
                                                // zero, false and null arguments; other versions
                                                // below 28 call recreate here instead.
                                                method.invoke(obj2, obj, null, null, num, no, null, null, no, no);
                                            } else {
                                                activity.recreate();
                                            }
                                        } finally {
                                            // Posted in finally, so the cleanup task with the
                                            // application and callbacks is queued even if the
                                            // invocation throws.
                                            handler.post(new CleanupTask(application, activityCallbacks, (byte) 2));
                                        }
                                        // Returning skips the fallback recreate once the relaunch
                                        // attempt has completed.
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
                // Advances every spring animation by one frame, then reschedules itself while
                // animations remain; the manager is reached through the target's holder delegate.
                AnimatorManager animatorManager = (AnimatorManager) ((AnimatorManager) this.target).holder.delegate;
                // This reading becomes each animation's frame time, while the later reading
                // uptimeMillis2 is compared with delayed start times.
                long uptimeMillis = SystemClock.uptimeMillis();
                ArrayList arrayList = animatorManager.animations;
                long uptimeMillis2 = SystemClock.uptimeMillis();
                for (int i = 0; i < arrayList.size(); i++) {
                    SpringAnimation springAnimation = (SpringAnimation) arrayList.get(i);
                    if (springAnimation != null) {
                        AnimationMap animationMap = animatorManager.delayedStarts;
                        // A delayed animation is skipped while its start time is not yet earlier
                        // than now. Once that time has passed, its entry is removed and it
                        // animates from this frame on.
                        Long l = (Long) animationMap.get(springAnimation);
                        if (l != null) {
                            if (l >= uptimeMillis2) {
                                continue;
                            }
                            animationMap.remove(springAnimation);
                        }
                        long lastFrameTime = springAnimation.lastFrameTime;
                        // A zero lastFrameTime marks the first frame: only the time is stored and
                        // the current value applied, with no physics step.
                        if (lastFrameTime == 0L) {
                            springAnimation.lastFrameTime = uptimeMillis;
                            springAnimation.applyValue(springAnimation.value);
                        } else {
                            springAnimation.lastFrameTime = uptimeMillis;
                            float durationScale = SpringAnimation.handler().durationScale;
                            // Elapsed time is divided by the duration scale, so 16 ms at scale 0.5
                            // gives a 32 ms step. Scale 0 uses Integer.MAX_VALUE ms as the step.
                            long deltaTime = durationScale == 0.0F ? 2147483647L : (long) ((uptimeMillis - lastFrameTime) / durationScale);
                            boolean endRequested = springAnimation.endRequested;
                            float pendingPosition = springAnimation.pendingPosition;
                            boolean ended;
                            // A requested end jumps straight to the final position with zero
                            // velocity, first adopting any pending target.
                            if (endRequested) {
                                if (pendingPosition != Float.MAX_VALUE) {
                                    springAnimation.spring.finalPosition = pendingPosition;
                                    // Float.MAX_VALUE in pendingPosition means no pending target.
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
                                // With a pending target the step is split in two: half the delta
                                // toward the old final position, then half toward the new one. For
                                // example, 16 ms becomes two 8 ms advances.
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
                                // -3.4028235E38F is -Float.MAX_VALUE, so these steps clamp the
                                // value into the finite float range.
                                float max = Math.max(newValue, -3.4028235E38F);
                                springAnimation.value = max;
                                float min = Math.min(max, Float.MAX_VALUE);
                                springAnimation.value = min;
                                float currentVelocity = springAnimation.velocity;
                                SpringForce springForce3 = springAnimation.spring;
                                // The spring ends only when both its speed and its distance to the
                                // final position drop below their thresholds. It then snaps
                                // exactly to the final position with zero velocity.
                                if (!(Math.abs(currentVelocity) < springForce3.velocityThreshold)
                                        || !(Math.abs(min - (float) springForce3.finalPosition) < springForce3.valueThreshold)) {
                                    ended = false;
                                } else {
                                    springAnimation.value = (float) springAnimation.spring.finalPosition;
                                    springAnimation.velocity = 0.0F;
                                    ended = true;
                                }
                            }
                            // The value is clamped again so that the end-requested branch also
                            // stays in range before the value is applied.
                            float min2 = Math.min(springAnimation.value, Float.MAX_VALUE);
                            springAnimation.value = min2;
                            float max2 = Math.max(min2, -3.4028235E38F);
                            springAnimation.value = max2;
                            springAnimation.applyValue(max2);
                            if (ended) {
                                // endAnimation runs only after the final value has been applied.
                                springAnimation.endAnimation(false);
                            }
                        }
                    }
                }
                // Ended animations leave null entries during the loop. They are removed
                // afterwards, walking from the end so that removals never shift indexes still to
                // be checked.
                if (animatorManager.listDirty) {
                    for (int index = arrayList.size() - 1; index >= 0; index--) {
                        if (arrayList.get(index) == null) {
                            arrayList.remove(index);
                        }
                    }
                    // When no animations are left on API 33 and up, the duration scale change
                    // listener is unregistered and its holder cleared.
                    if (arrayList.size() == 0 && Build.VERSION.SDK_INT >= 33) {
                        DurationScaleHolder durationScaleHolder = animatorManager.durationScaleHolder;
                        ValueAnimator.unregisterDurationScaleChangeListener((DurationScaleListener) durationScaleHolder.listener);
                        durationScaleHolder.listener = null;
                    }
                    animatorManager.listDirty = false;
                }
                // While animations remain, the frame runnable is posted to the Choreographer
                // again, so this branch runs once per frame until the list is empty.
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
                    // The presenter completes only if its controller state is neither cancelled
                    // nor finished; pendingRunnable is cleared either way.
                    if (!controllerState.cancelled && !controllerState.finished) {
                        sheetPresenter.complete();
                    }
                }
                viewHolderState.pendingRunnable = null;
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
                // The action runs at most once: it is cleared after it returns, so later runs do
                // nothing.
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
                // The callback runs before popupShowing is updated, so during the call the field
                // still holds the previous state.
                dropdownHolder.onPopupShowingChanged(isPopupShowing);
                dropdownHolder.popupShowing = isPopupShowing;
                break;
            }
            case 11:
                loadEmojiMetadata();
                break;
            case 12: {
                FlagHolder flagHolder = (FlagHolder) this.target;
                // This can only switch active off: it stays true when it was true and not
                // suppressed, and is false otherwise.
                flagHolder.active = flagHolder.active && !flagHolder.suppressed;
                break;
            }
            case 13: {
                ConfigWorker configWorker = (ConfigWorker) this.target;
                SavedStateController savedStateController = configWorker.savedStateController;
                Bundle bundle = configWorker.savedState;
                // The saved bundle is restored into the state store, then dropped so that this
                // object no longer holds it.
                savedStateController.stateStore.restore(bundle);
                configWorker.savedState = null;
                break;
            }
            case 14: {
                ItemLayoutUpdater itemLayoutUpdater = (ItemLayoutUpdater) this.target;
                // posted is cleared first so that the same updater can post itself again below.
                itemLayoutUpdater.posted = false;
                ListItemLayout listItemLayout = itemLayoutUpdater.layout;
                ViewState viewState = listItemLayout.v;
                // While the view state keeps settling, the settle runnable is posted again, at
                // most once thanks to posted. When settling stops, the branch below runs only if F
                // equals 2.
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
                // A null target is skipped; otherwise the callback receives a null result.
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
            case 20:
                ((FocusPresenter) this.target).refresh();
                break;
            case 21:
                ((FocusPresenterTwo) this.target).refresh();
                break;
            case 22: {
                LifecycleState lifecycleState = (LifecycleState) this.target;
                LifecycleRegistry lifecycleRegistry = lifecycleState.registry;
                // ON_PAUSE is sent when nothing is resumed. ON_STOP is sent only when nothing is
                // started and a pause has already gone out, so stop never precedes pause. With
                // both counts at 0, both events fire in that order.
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
                // Holding the queue's lock keeps the queue unchanged while it is joined. Each
                // entry gets a trailing comma, so entries a and b are saved as a,b, with the final
                // comma.
                synchronized ((ArrayDeque) topicQueue.queue) {
                    SharedPreferences.Editor edit = ((SharedPreferences) topicQueue.preferences).edit();
                    StringBuilder sb = new StringBuilder();
                    for (String s : (ArrayDeque<String>) topicQueue.queue) {
                        sb.append(s);
                        sb.append(",");
                    }
                    // apply updates the in-memory preferences at once and writes them to disk in
                    // the background.
                    edit.putString("topic_operation_queue", sb.toString()).apply();
                }
                break;
            }
            case 25: {
                SideSheetUpdater sideSheetUpdater = (SideSheetUpdater) this.target;
                // posted is cleared before deciding, so scheduleSettle can post again while the
                // sheet is still settling. Once settling has stopped, the branch below runs only
                // if C equals 2.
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
                // The view is detached only when its parent is a ViewGroup; a null or other parent
                // leaves it in place.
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
            /**
             * Every kind not listed above lands here and flushes a marked key-value snapshot.
             */
            default: {
                EglCore eglCore = (EglCore) this.target;
                ((AtomicReference) eglCore.pendingWrite).set(null);
                Map map = null;
                synchronized (eglCore) {
                    // The mark flags unsaved changes. The map is copied under the snapshot's own
                    // lock into an unmodifiable copy, and then the mark is cleared while the same
                    // snapshot is kept.
                    if (((AtomicMarkableReference) eglCore.snapshotRef).isMarked()) {
                        MapSnapshot mapSnapshot = (MapSnapshot) ((AtomicMarkableReference) eglCore.snapshotRef).getReference();
                        synchronized (mapSnapshot) {
                            map = Collections.unmodifiableMap(new HashMap<>(mapSnapshot.values));
                        }
                        AtomicMarkableReference snapshotRef = (AtomicMarkableReference) eglCore.snapshotRef;
                        snapshotRef.set((MapSnapshot) snapshotRef.getReference(), false);
                    }
                }
                // No mark means there is nothing to save, so nothing is written.
                if (map == null) {
                    return;
                }
                Subscriber subscriber = (Subscriber) eglCore.subscriber;
                ((KeyValueStore) subscriber.store).write((String) subscriber.key, map, eglCore.extra);
                return;
            }
    /**
     * Fetches the font, then builds a typeface and metadata from the mapped font file. The result
     * or the failure is passed to the callback, and cleanUp runs on both paths.
     */
    private final void loadEmojiMetadata() {
        EmojiLoadRequest emojiLoadRequest = (EmojiLoadRequest) this.target;
        synchronized (emojiLoadRequest.lock) {
            // Without a callback nothing is fetched; the check is made under the same lock that
            // guards the callback.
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
            // Any non-zero result code fails. For example, code 1 gives the message fetchFonts
            // result is not OK. (1), which the catch below hands to onFailed.
            if (resultCode != 0) {
                throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
            }
            GlRenderState metadata;
            try {
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                Context context = emojiLoadRequest.context;
                FontInfo[] fonts = new FontInfo[]{fetchFonts};
                // Trace sections nest: each inner section is closed in its own finally before the
                // outer one.
                Trace.beginSection(TextUtil.sectionName("TypefaceCompat.createFromFontInfo"));
                Typeface buildTypeface;
                try {
                    buildTypeface = TypefaceLoader.impl.createFromFontInfo(context, fonts, 0);
                } finally {
                    Trace.endSection();
                }
                MappedByteBuffer buffer = FontFileLoader.mapFile(emojiLoadRequest.context, fetchFonts.uri);
                // A missing mapped buffer or typeface is reported as a failure through the catch
                // below.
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
                // The callback is read again under the lock, and the result is dropped if the
                // callback has been cleared in the meantime.
                LoadCallback metadataRepoLoaderCallback = emojiLoadRequest.callback;
                if (metadataRepoLoaderCallback != null) {
                    metadataRepoLoaderCallback.onLoaded(metadata);
                }
            }
            emojiLoadRequest.cleanUp();
        } catch (Throwable th) {
            // Any throwable from the steps above, including one thrown by onLoaded, goes to
            // onFailed if a callback is still set.
            synchronized (emojiLoadRequest.lock) {
                LoadCallback metadataRepoLoaderCallback2 = emojiLoadRequest.callback;
                if (metadataRepoLoaderCallback2 != null) {
                    metadataRepoLoaderCallback2.onFailed(th);
                }
            }
            emojiLoadRequest.cleanUp();
        }
    }
