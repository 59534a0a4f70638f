// Library roles cut from unnamed/TaggedRunnable.java (its lines 40-45, 226-327, 333-629, 633-693, 700-726, 734-749), kept here out of the build.
    public TaggedRunnable(DnsResolver resolver, ResolverListener listener) {
        // Kind 11 selects the DNS resolution branch of run.
        this.kind = 11;
        this.first = resolver;
        Checks.checkNotNull(listener, "savedListener");
        this.second = listener;
    }
    /**
     * Parses the pushed config and, for each changed key, evicts stale cached entries. The
     * refresher runs at most once per call, and only when a changed key belongs to a config with
     * caching turned off.
     */
    private void applyConfigUpdate() {
        ConfigListener configListener = (ConfigListener) this.second;
        ConfigHolder configHolder = (ConfigHolder) this.first;
        ConfigCacheRef cacheRef = (ConfigCacheRef) configListener.cacheRef;
        // With no cache reference there is no controller to notify, so the update is dropped.
        if (cacheRef == null) {
            return;
        }
        ConfigController control = (ConfigController) cacheRef.controller;
        ConfigUpdate updatedConfig;
        try {
            byte[] data = (byte[]) configHolder.data;
            updatedConfig = ConfigUpdate.parseFrom(data, ParseRegistry.EMPTY);
        } catch (InvalidConfigException e) {
            // An unparsable payload is dropped and no subscriber is told.
            return;
        }
        boolean notified = false;
        for (ConfigSubscriber subscriber : (CopyOnWriteArrayList<ConfigSubscriber>) control.subscriberSet.subscribers) {
            Collection keys = updatedConfig.changedKeys();
            TaskHolder registry = CachedConfig.REGISTRY;
            boolean invalidated = false;
            if (keys != null && !keys.isEmpty()) {
                for (String key : (Collection<String>) keys) {
                    RegistryEntry entry = (RegistryEntry) ((ConcurrentHashMap) registry.map).get(key);
                    if (entry != null) {
                        CachedConfig config = entry.config;
                        boolean uncached;
                        if (!config.cachingEnabled) {
                            uncached = true;
                        } else {
                            CachedEntry current = config.current;
                            // The staleness test is repeated under the config's lock, so only one
                            // thread clears a given entry and only one eviction is counted.
                            if (current != null && (current.invalid || ((EntryState) current.state).status == 3 || config.expiry.isExpired())) {
                                synchronized (config) {
                                    CachedEntry latest = config.current;
                                    if (latest != null && (latest.invalid || ((EntryState) latest.state).status == 3 || config.expiry.isExpired())) {
                                        config.current = null;
                                        ((AtomicInteger) config.stats.evictions).incrementAndGet();
                                    }
                                }
                            }
                            // Clearing a stale entry does not count as invalidation here.
                            uncached = false;
                        }
                        invalidated |= uncached;
                    }
                }
            }
            // notified keeps the refresh to one per call, however many subscribers see an
            // invalidated key.
            if (invalidated && !notified) {
                control.refresher.refresh();
                notified = true;
            }
        }
    }

    private void pushFirstItem() {
        ItemSource source = (ItemSource) this.second;
        // Only slot 0 is read; a null slot pushes nothing.
        PendingItem item = ((PendingItem[]) this.first)[0];
        if (item != null) {
            PendingQueue pending = source.pending;
            QueuedItem queued = Helpers.wrapItem(item);
            synchronized (pending) {
                // addFirst puts the item ahead of everything already pending.
                pending.deque.addFirst(queued);
            }
        }
    }

    /**
     * Runs queued tasks one at a time until the queue is empty. A worker that finds state 4
     * (RUNNING) already set exits at once, so only one worker drains. workerRunCount rises each
     * time a worker claims the queue.
     */
    public final void drainQueue() {
        boolean hasSetRunning = false;
        boolean interrupted = false;
        try {
            while (true) {
                synchronized (((SerialTaskQueue) this.first).tasks) {
                    if (!hasSetRunning) {
                        SerialTaskQueue queue = (SerialTaskQueue) this.first;
                        if (queue.workerState == 4) {
                            return;
                        }
                        queue.workerRunCount += 1L;
                        queue.workerState = 4;
                        hasSetRunning = true;
                    }
                    // The poll and the switch to state 1 (IDLE) happen under one lock. For anyone
                    // who also locks tasks, finding the queue empty and going idle are a single
                    // step.
                    this.second = (Runnable) ((SerialTaskQueue) this.first).tasks.poll();
                    if (this.second == null) {
                        ((SerialTaskQueue) this.first).workerState = 1;
                        return;
                    }
                }
                // Clearing the interrupt flag before each task keeps one task's interrupt from
                // reaching the next. The flag is restored once the loop exits.
                interrupted |= Thread.interrupted();
                try {
                    ((Runnable) this.second).run();
                } catch (RuntimeException e) {
                    // A RuntimeException is logged and draining continues. An Error propagates,
                    // and case 21 resets the state.
                    SerialTaskQueue.LOGGER.log(Level.SEVERE, "Exception while executing runnable " + (Runnable) this.second, e);
                } finally {
                    // second holds the task only while it runs, which is what toString reports.
                    this.second = null;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
                /**
                 * Kind 0 copies a finished future into target. A fast failure skips getDone. An
                 * ExecutionException is unwrapped, so target receives the original cause.
                 */
                case 0: {
                    DeferredResult target = (DeferredResult) this.first;
                    ObservableFuture future = (ObservableFuture) this.second;
                    if (future instanceof FastFailureFuture) {
                        Throwable failure = ((FastFailureFuture) future).tryGetFailure();
                        if (failure != null) {
                            target.setFailure(failure);
                            return;
                        }
                    }
                    Object value;
                    try {
                        if (false) {
                            throw (ExecutionException) null;
                        }
                        value = Helpers.getDone(future);
                    } catch (ExecutionException e) {
                        target.setFailure(e.getCause());
                        return;
                    } catch (Throwable e) {
                        target.setFailure(e);
                        return;
                    }
                    target.setValue(value);
                    return;
                }
                case 1:
                    ((ValueCell) this.second).value = this.first;
                    return;
                case 2: {
                    Object token = this.first;
                    Object thread = this.second;
                    try {
                        Method method = RecreationMethods.stopWithReason;
                        if (method != null) {
                            // Prefers the overload that takes a reason string and falls back to
                            // the older signature.
                            method.invoke(thread, token, Boolean.FALSE, "AppCompat recreation");
                        } else {
                            RecreationMethods.stop.invoke(thread, token, Boolean.FALSE);
                        }
                    } catch (RuntimeException e) {
                        // Only a plain RuntimeException whose message starts with "Unable to stop"
                        // is rethrown. Other runtime exceptions are swallowed, and other
                        // throwables are logged.
                        if (e.getClass() == RuntimeException.class && e.getMessage() != null
                                && e.getMessage().startsWith("Unable to stop")) {
                            throw e;
                        }
                    } catch (Throwable e) {
                        Log.e("ActivityRecreator", "Exception while invoking performStopActivity", e);
                    }
                    return;
                }
                case 3:
                    ((SavedStateHost) this.first).controller.restore((Bundle) this.second);
                    return;
                case 4: {
                    ListItemAnimator animator = (ListItemAnimator) this.first;
                    ArrayList changes = (ArrayList) this.second;
                    int size = changes.size();
                    int index = 0;
                    while (index < size) {
                        Object item = changes.get(index);
                        index++;
                        ChangeInfo change = (ChangeInfo) item;
                        ArrayList running = animator.changeAnimations;
                        long duration = animator.changeDuration;
                        ItemHolder oldHolder = change.oldHolder;
                        View oldView;
                        if (oldHolder == null) {
                            oldView = null;
                        } else {
                            oldView = oldHolder.itemView;
                        }
                        ItemHolder newHolder = change.newHolder;
                        View newView;
                        if (newHolder != null) {
                            newView = newHolder.itemView;
                        } else {
                            newView = null;
                        }
                        if (oldView != null) {
                            ViewPropertyAnimator oldAnimation = oldView.animate().setDuration(duration);
                            running.add(change.oldHolder);
                            // The old view moves by the change delta and fades out. The new view
                            // returns to zero translation and fades in over the same duration.
                            oldAnimation.translationX(change.toX - change.fromX);
                            oldAnimation.translationY(change.toY - change.fromY);
                            oldAnimation.alpha(0.0F).setListener(new ChangeAnimationListener(animator, change, oldAnimation, oldView, (byte) 0)).start();
                        }
                        if (newView != null) {
                            ViewPropertyAnimator newAnimation = newView.animate();
                            running.add(change.newHolder);
                            newAnimation.translationX(0.0F).translationY(0.0F).setDuration(duration).alpha(1.0F)
                                    .setListener(new ChangeAnimationListener(animator, change, newAnimation, newView, (byte) 1)).start();
                        }
                    }
                    // The batch is emptied and dropped from the pending list so it is never run
                    // again.
                    changes.clear();
                    animator.pendingChanges.remove(changes);
                    return;
                }
                case 5: {
                    FailureListener listener = ((TransportHandler) this.first).failureListener;
                    CallStatus status = (CallStatus) this.second;
                    listener.onFailure(status.code, status.description);
                    return;
                }
                case 6: {
                    CallStream stream = (CallStream) this.first;
                    HeaderSet headers = (HeaderSet) this.second;
                    // Headers are forwarded only while no status is set. If the listener throws, a
                    // failure status is recorded and the stream is cancelled, so later headers are
                    // ignored.
                    if (stream.status == null) {
                        try {
                            stream.listener.onHeaders(headers);
                        } catch (Throwable t) {
                            stream.status = CallStatus.FAILED.withCause(t).withDescription("Failed to read headers");
                            stream.stream.cancel("Failed to read headers", t);
                        }
                    }
                    return;
                }
                case 7:
                    ((ListenerProxy) this.first).delegate.onStart((StartEvent) this.second);
                    return;
                case 8:
                    ((ListenerProxy) this.first).delegate.onMessage((MessagePayload) this.second);
                    return;
                case 9:
                    ((ListenerProxy) this.first).delegate.onClose((CallStatus) this.second);
                    return;
                case 10:
                    ((HeaderListener) ((HeaderForwarder) this.first).listener).onHeaders((HeaderSet) this.second);
                    return;
                case 11: {
                    DnsResolver resolver = (DnsResolver) this.first;
                    String host = resolver.host;
                    SyncExecutor executor = resolver.executor;
                    Logger logger = DnsResolver.logger;
                    Level level = Level.FINER;
                    if (logger.isLoggable(level)) {
                        logger.finer("Attempting DNS resolution of " + host);
                    }
                    ResolutionResult result = null;
                    try {
                        try {
                            if (false) {
                                throw (IOException) null;
                            }
                            // An unresolved address means no lookup happens here; the proxy
                            // detector sees only the host and port.
                            InetSocketAddress address = InetSocketAddress.createUnresolved(host, resolver.port);
                            ProxyInfo proxy = resolver.proxyDetector.detect(address);
                            ProxiedAddress proxied;
                            if (proxy != null) {
                                proxied = new ProxiedAddress(proxy);
                            } else {
                                proxied = null;
                            }
                            if (proxied != null) {
                                if (logger.isLoggable(level)) {
                                    logger.finer("Using proxy address " + proxied);
                                }
                                MultiHolder builder = ResolutionResult.newBuilder();
                                // With a proxy, the result is that single proxied address, and no
                                // DNS lookup is done.
                                List list = Collections.singletonList(proxied);
                                AddressOutcome outcome = new AddressOutcome(null, list);
                                builder.first = outcome;
                                result = new ResolutionResult(outcome, (ResultAttributes) builder.second, (ServiceConfigOutcome) builder.third);
                            } else {
                                result = resolver.resolve();
                            }
                            // Results and IO failures are delivered on the executor, not on the
                            // resolving thread.
                            executor.execute(new ResultDelivery(this, result, (byte) 15));
                        } catch (IOException e) {
                            executor.execute(new ResultDelivery(this, e, (byte) 16));
                        }
                    } finally {
                        // The completion task is always posted, even if resolve throws something
                        // other than IOException; in that case succeeded is false.
                        boolean succeeded = result != null && result.addresses.hasValue();
                        executor.execute(new RefreshCompletion(this, succeeded, (byte) 0));
                    }
                    return;
                }
                case 12: {
                    ResourceRequest request = (ResourceRequest) this.second;
                    request.verifier.verify();
                    // Takes the request's lock before the job's lock.
                    synchronized (request.lock) {
                        synchronized ((LoadJob) this.first) {
                            CallbackList callbacks = ((LoadJob) this.first).callbacks;
                            ResourceRequest current = (ResourceRequest) this.second;
                            // Delivery happens only while this request is still registered on the
                            // job. The check relies on CallbackEntry equality.
                            if (((ArrayList) callbacks.entries).contains(new CallbackEntry(current, DirectExecutors.DIRECT))) {
                                ((LoadJob) this.first).resource.acquire();
                                LoadJob job = (LoadJob) this.first;
                                ResourceRequest target = (ResourceRequest) this.second;
                                try {
                                    // A throwing callback leaves as CallbackFailure, which skips
                                    // removeCallback and releasePending below.
                                    target.onResourceReady(job.resource, job.dataSource);
                                } catch (Throwable e) {
                                    throw new CallbackFailure(e);
                                }
                                ((LoadJob) this.first).removeCallback((ResourceRequest) this.second);
                            }
                            ((LoadJob) this.first).releasePending();
                        }
                    }
                    return;
                }
                case 13:
                    if (((WorkerThreadFactory) this.first).strictNetwork) {
                        // With penaltyDeath, any network access on this worker thread crashes the
                        // process.
                        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyDeath().build());
                    }
                    try {
                        ((Runnable) this.second).run();
                    } catch (Throwable th) {
                        // 6 is Log.ERROR. Throwables from the task are logged and never rethrown.
                        if (Log.isLoggable("GlideExecutor", 6)) {
                            Log.e("GlideExecutor", "Request threw uncaught throwable", th);
                        }
                    }
                    return;
                case 14: {
                    ConnectionState state = ((Subchannel) this.first).stateInfo.state;
                    ConnectionState shutdown = ConnectionState.SHUTDOWN;
                    // A subchannel that is already shut down is left untouched, so repeated
                    // shutdowns do nothing.
                    if (state != shutdown) {
                        Subchannel subchannel = (Subchannel) this.first;
                        subchannel.shutdownStatus = (CallStatus) this.second;
                        // Both transports are captured before the fields are cleared, so they can
                        // still be shut down below.
                        Transport active = subchannel.activeTransport;
                        Transport pending = subchannel.pendingTransport;
                        subchannel.activeTransport = null;
                        subchannel.pendingTransport = null;
                        subchannel.setState(shutdown);
                        subchannel.addressIndex.reset();
                        // The cleanup task is queued only when no transports remain.
                        if (subchannel.transports.isEmpty()) {
                            subchannel.syncContext.execute(new SubchannelTask(subchannel, (byte) 2));
                        }
                        subchannel.syncContext.drainPending();
                        ScheduledHandle reconnect = subchannel.reconnectTask;
                        if (reconnect != null) {
                            reconnect.cancel();
                            subchannel.reconnectTask = null;
                            subchannel.reconnectPolicy = null;
                        }
                        ScheduledHandle updateShutdown = subchannel.updateShutdownTask;
                        if (updateShutdown != null) {
                            updateShutdown.cancel();
                            // The pending update is cancelled, and the transport it was waiting to
                            // shut down is shut down now with the same status.
                            subchannel.updateShutdownTransport.shutdown((CallStatus) this.second);
                            subchannel.updateShutdownTask = null;
                            subchannel.updateShutdownTransport = null;
                        }
                        if (active != null) {
                            active.shutdown((CallStatus) this.second);
                        }
                        if (pending != null) {
                            pending.shutdown((CallStatus) this.second);
                        }
                    }
                    return;
                }
                case 15:
                    ((ClosableStream) this.first).close((CallStatus) this.second);
                    return;
                case 16: {
                    ((PendingTask) this.second).run();
                    TransportHandler handler = (TransportHandler) this.first;
                    handler.state.parent.executor.execute(new TransportTask(handler, (byte) 2));
                    return;
                }
                case 17:
                    /**
                     * Waits up to one second at the barrier, then on the latch with no timeout. A
                     * broken or timed-out barrier skips the latch wait. An interrupt is
                     * re-asserted on the thread.
                     */
                    try {
                        ((CyclicBarrier) this.second).await(1000L, TimeUnit.MILLISECONDS);
                        ((CountDownLatch) this.first).await();
                    } catch (BrokenBarrierException | TimeoutException e) {
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    return;
                case 18:
                    ((SettableResult) this.first).accept((ResultEvent) this.second);
                    return;
                case 19: {
                    WorkDispatcher dispatcher = (WorkDispatcher) this.first;
                    // The next item, if there is one, runs on the dispatcher's executor rather
                    // than inline.
                    WorkItem item = dispatcher.takeNext(dispatcher.state.current, false, true);
                    if (item != null) {
                        ((WorkDispatcher) this.first).executor.execute(new DispatchTask((byte) 17, this, item, false));
                    }
                    return;
                }
                case 20: {
                    WorkDispatcher dispatcher = (WorkDispatcher) ((DispatcherRef) this.first).dispatcher;
                    WorkItem item = (WorkItem) this.second;
                    dispatcher.dispatch(item);
                    return;
                }
                case 21:
                    try {
                        drainQueue();
                        return;
                    } catch (Error e) {
                        // After an Error the state goes back to 1 (IDLE), so a later submission
                        // can start a new worker, and the Error is then rethrown.
                        synchronized (((SerialTaskQueue) this.first).tasks) {
                            ((SerialTaskQueue) this.first).workerState = 1;
                        }
                        throw e;
                    }
                case 22: {
                    DragSettler settler = ((SwipeDismissBehavior) this.first).v;
                    // Reposts itself on each animation frame for as long as settle returns true.
                    if (settler != null && settler.settle()) {
                        ((View) this.second).postOnAnimation(this);
                    }
                    return;
                }
                case 24: {
                    SettableResult result = (SettableResult) this.first;
                    Future future = (ObservableFuture) this.second;
                    // A cancelled future completes the result with null instead of a failure.
                    if (future.isCancelled()) {
                        result.complete(null);
                    } else {
                        try {
                            if (false) {
                                throw (ExecutionException) null;
                            }
                            result.setResult(BlockingGets.getValue(future));
                        } catch (ExecutionException e) {
                            Throwable cause = e.getCause();
                            // An ExecutionException with no cause is turned into an error with a
                            // trimmed stack trace.
                            if (cause == null) {
                                MissingCauseError error = new MissingCauseError();
                                StackTrimmer.strip(error, StackTrimmer.class.getName());
                                throw error;
                            }
                            result.setResult(new FailureResult(cause));
                        }
                    }
                    return;
                }
                case 25:
                    applyConfigUpdate();
                    return;
                case 26: {
                    AdLoadRequest request = (AdLoadRequest) this.second;
                    AdRequestData data = (AdRequestData) this.first;
                    try {
                        if (false) {
                            throw (RemoteException) null;
                        }
                        request.service.loadAd(AdRequestParcels.build(request.context, data));
                    } catch (RemoteException e) {
                        AdLogger.logError("Failed to load ad.", e);
                    }
                    return;
                }
                case 27: {
                    BillingConnection connection = (BillingConnection) this.second;
                    BillingCallbackListener listener = (BillingCallbackListener) this.first;
                    // The timeout is logged before the listener gets the default result.
                    connection.logResult(24, 9, BillingResults.TIMEOUT);
                    listener.onResult(ListenerResults.DEFAULT);
                    return;
                }
                case 28:
                    pushFirstItem();
                    return;
                default: {
                    ScheduledHandle task = (ScheduledHandle) this.second;
                    SessionHandle handle = (SessionHandle) this.first;
                    synchronized (handle) {
                    }
                    RequestDispatcher dispatcher = ((ServiceHost) task.owner).service.dispatcher;
                    PendingRequest request = dispatcher.newRequest((ConnectionInfo) dispatcher.connection.info);
                    dispatcher.submit(request, 1020, new TaskHolder(request, handle, (byte) 24));
                    return;
                }
    @Override
    public final String toString() {
        // Kinds 0 and 21 have custom descriptions; every other kind uses the default.
        byte b = this.kind;
        Object target = this.first;
        switch (b) {
            case 0: {
                MultiHolder helper = new MultiHolder(TaggedRunnable.class.getSimpleName());
                DeferredResult result = (DeferredResult) target;
                LinkNode node = new LinkNode((byte) 25);
                ((LinkNode) helper.third).next = node;
                helper.third = node;
                node.value = result;
                return helper.toString();
            }
            case 21: {
                Runnable running = (Runnable) this.second;
                if (running != null) {
                    return "SequentialExecutorWorker{running=" + running + "}";
                }
                int state = ((SerialTaskQueue) target).workerState;
                // State 1 is IDLE, 2 is QUEUING, 3 is QUEUED and 4 is RUNNING. Any other value
                // prints "null".
                return "SequentialExecutorWorker{state=" + (state != 1
                        ? state != 2 ? state != 3 ? state != 4 ? "null" : "RUNNING" : "QUEUED" : "QUEUING" : "IDLE") + "}";
            }
            default:
                return super.toString();
        }
    }
    public TaggedRunnable(SerialTaskQueue queue) {
        this.kind = 21;
        this.first = queue;
    }

    public TaggedRunnable(byte kind, Object first, Object second, boolean marker) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    public TaggedRunnable(SwipeDismissBehavior behavior, View view, boolean marker) {
        this.kind = 22;
        this.first = behavior;
        this.second = view;
    }
