// Library roles cut from unnamed/ComponentHolder.java (its lines 46-48, 51-112, 366-550, 581-692, 708-731, 775-793, 903-911), kept here verbatim, out of the build.
    public static volatile ComponentHolder instance;
    public static ComponentHolder current;
    public static final Object LOCK = new Object();
    // The kind selects which helper object this holder wraps.
    public ComponentHolder(byte kind) {
        // Any kind other than 2, 8 or 18 leaves target as an empty HashSet.
        switch (kind) {
            case 2:
                // API 26 and later get the newer node provider; older releases get the API 19
                // variant.
                if (Build.VERSION.SDK_INT >= 26) {
                    target = new NodeProviderApi26(this);
                } else {
                    target = new NodeProviderApi19(this);
                }
                return;
            case 8:
                {
                    Looper mainLooper = Looper.getMainLooper();
                    Handler handler;
                    // From API 28 the async main-thread handler can be built without reflection.
                    if (Build.VERSION.SDK_INT >= 28) {
                        handler = AsyncHandlers.create(mainLooper);
                    } else {
                        // Older platforms only expose the async constructor through reflection.
                        try {
                            // The third argument true asks for an asynchronous handler, whose
                            // messages are not held back by sync barriers.
                            Class[] parameterTypes = {Looper.class, Handler.Callback.class, boolean.class};
                            handler = (Handler) Handler.class.getDeclaredConstructor(parameterTypes)
                                    .newInstance(mainLooper, null, Boolean.TRUE);
                        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException e) {
                            Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e);
                            // If reflection fails, a plain synchronous main-looper handler is used
                            // instead, so ordering against barriers is lost but posting still
                            // works.
                            handler = new Handler(mainLooper);
                        } catch (InvocationTargetException e) {
                            // A failure thrown inside the constructor is rethrown as itself rather
                            // than wrapped, so callers see the original exception.
                            Throwable cause = e.getCause();
                            if (cause instanceof RuntimeException) {
                                throw (RuntimeException) cause;
                            }
                            if (cause instanceof Error) {
                                throw (Error) cause;
                            }
                            FailureUtil.raise(cause);
                            // Unreachable after raise; it only satisfies definite assignment of
                            // handler.
                            throw null;
                        }
                    }
                    target = handler;
                    return;
                }
            case 18:
                // The throttle is built with a 500 ms interval.
                target = new Throttle(500L, (byte) 0);
                return;
            default:
                target = new HashSet<>();
                return;
        }
    }
    /**
     * This always returns false, so no command is ever reported as handled.
     */
    public boolean handleCommand(int i, int i1, Bundle bundle) {
        return false;
    }

    public final void saveInAppMessagingFlag(String key, boolean value) {
        // Mode 0 is Context.MODE_PRIVATE. apply updates the in-memory values at once and writes to
        // disk in the background without reporting a failure.
        SharedPreferences.Editor editor = ((Application) ((FirebaseApp) target).getApplicationContext())
                .getSharedPreferences("com.google.firebase.inappmessaging", 0).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public final void logStopEvent(RequestHeaders headers, byte[] payload) {
        DebugTrace.begin();
        // The request path is "/" plus the method's full name. A payload is appended as a base64
        // query parameter and also sets statusLineMatch.
        String path = "/".concat((String) ((LaunchStorage) target).method.fullName);
        if (payload != null) {
            ((LaunchStorage) target).statusLineMatch = true;
            path = path + "?" + ByteEncoders.base64.encode(payload);
        }
        // The write is made under StartStatus.lock, so it cannot interleave with other writes that
        // hold the same lock.
        synchronized (((LaunchStorage) target).StartStatus.lock) {
            ((LaunchStorage) target).StartStatus.write(headers, path);
        }
    }

    public final String endInAppOnInit(Context context) {
        try {
            TokenFetcher fetcher = (TokenFetcher) this.target;
            TraceSection section = fetcher.traceSection;
            boolean shielded = fetcher.cancelOnTimeout;
            MetricsRecorder metrics = fetcher.prom_Pipe;
            long cachedAt = fetcher.cachedAt;
            boolean useCache;
            // The cache is used only when it is enabled and no more than cacheTtlMs have passed
            // since cachedAt.
            if (fetcher.cacheEnabled && System.currentTimeMillis() - cachedAt <= fetcher.cacheTtlMs) {
                useCache = true;
            } else {
                useCache = false;
            }
            TimerSpan span = metrics.throwWarnings(3);
            SignalSource source = fetcher.suiteTesting;
            // With cancelOnTimeout the source future is shielded, so the later cancel stops only
            // the transform and not the shared load.
            PendingResult result = FutureChains.transform(shielded ? FutureChains.shield(source.load()) : source.load(), new ContextTask(fetcher, context, (byte) 15), DirectExecutor.INSTANCE);
            String signals;
            try {
                span.start();
                // A valid cache allows the shorter or longer cachedTimeoutMs wait; otherwise
                // timeoutMs applies.
                signals = (String) result.get(useCache ? fetcher.cachedTimeoutMs : fetcher.timeoutMs, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                if (shielded) {
                    result.cancel(false);
                }
                // On timeout a valid cache yields a fallback built from cachedAt; otherwise the
                // event is recorded and "17" is returned.
                if (useCache) {
                    signals = ((FallbackSupplier) fetcher.InitializerOutput.get()).toGraph(cachedAt);
                } else {
                    metrics.recordEvent(56);
                    signals = "17";
                }
            } catch (ExecutionException e) {
                Throwable cause = e.getCause();
                span.otherCounts(cause != null ? cause : e);
                // "3" marks a failed computation; the real cause is recorded first when there is
                // one.
                signals = "3";
            } catch (InterruptedException e) {
                // The interrupt flag is set again so callers still see the interruption; an empty
                // string is returned.
                Thread.currentThread().interrupt();
                span.otherCounts(e);
                signals = "";
            } catch (Throwable t) {
                // Only throwables not matched above reach here; they are recorded on the span and
                // rethrown unchanged.
                span.otherCounts(t);
                throw t;
            } finally {
                // The span and trace section are always closed, even when an unexpected throwable
                // is rethrown.
                span.atEndOfVisit();
                section.end();
            }
            return signals;
        } catch (Throwable undeclared$) {
            // This rethrows checked throwables without declaring or wrapping them.
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Same flow as endInAppOnInit but with no cache fallback; a timeout always records event 58
     * and returns "17".
     */
    public final String endInAppOnView(Context context, String input, View view) {
        try {
            TokenFetcher fetcher = (TokenFetcher) this.target;
            TraceSection section = fetcher.traceSection;
            MetricsRecorder metrics = fetcher.prom_Pipe;
            TimerSpan span = metrics.throwWarnings(5);
            boolean shielded = fetcher.cancelOnTimeout;
            SignalSource source = fetcher.suiteTesting;
            PendingResult result = FutureChains.transform(shielded ? FutureChains.shield(source.load()) : source.load(), new ViewContextTask(fetcher, context, input, view, (byte) 8), DirectExecutor.INSTANCE);
            String signals;
            try {
                span.start();
                // There is no cache path here, so timeoutMs is always the wait.
                signals = (String) result.get(fetcher.timeoutMs, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                if (shielded) {
                    result.cancel(false);
                }
                metrics.recordEvent(58);
                signals = "17";
            } catch (ExecutionException e) {
                Throwable cause = e.getCause();
                span.otherCounts(cause != null ? cause : e);
                signals = "3";
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                span.otherCounts(e);
                signals = "";
            } catch (Throwable t) {
                span.otherCounts(t);
                throw t;
            } finally {
                span.atEndOfVisit();
                section.end();
            }
            return signals;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    public final void dispatchTouch(MotionEvent event) {
        TouchRouter router = ((TokenFetcher) target).touchRouter;
        TouchHandler handler = (TouchHandler) router.handlerRef.get();
        // The handler is weakly held; when it has been collected, event 54 is recorded and the
        // touch is dropped.
        if (handler == null) {
            router.metrics.recordEvent(54);
            return;
        }
        handler.onTouch(event);
    }

    @Override
    public final int getChildStart(View view) {
        // layoutParams and the second getLayoutParams call refer to the same object. For example,
        // left 100, a decor inset of 8 and a left margin of 12 give a start of 80.
        ViewGroup.MarginLayoutParams layoutParams = (ItemLayoutParams) view.getLayoutParams();
        // The start edge includes the decoration inset and the left margin, so it is less than
        // getLeft.
        return view.getLeft() - ((ItemLayoutParams) view.getLayoutParams()).decorInsets.left - layoutParams.leftMargin;
    }

    @Override
    public final void accept(Object client, Object completion) {
        try {
            ResultSink sink = (ResultSink) completion;
            BinderProxy proxy = (ServiceProxy) ((ServiceClient) client).getService();
            ServiceRequest request = (ServiceRequest) this.target;
            Parcel parcel = Parcel.obtain();
            // The interface token is written first because the receiving side checks it before
            // reading the request.
            parcel.writeInterfaceToken(proxy.descriptor);
            ParcelWriter.writeParcelable(parcel, request);
            try {
                // Flag 1 makes this a one-way call; the sink is completed at once without waiting
                // for the remote side.
                proxy.remote.transact(1, parcel, null, 1);
            } finally {
                // The parcel is recycled even when transact throws.
                parcel.recycle();
            }
            // The sink is completed only after transact returns. If writing the parcel or transact
            // throws, the exception is rethrown and the sink is left unset.
            sink.setResult(null);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Override
    public final Object apply(Object items) {
        // Collections.sort is stable, so items the comparator ranks equal keep their order. The
        // list must be mutable, or sort throws UnsupportedOperationException.
        List list = (List) items;
        // The list is sorted in place and the same instance is returned.
        Collections.sort(list, (ItemComparator) target);
        return list;
    }
    public NodeInfo createNodeInfo(int virtualViewId) {
        return null;
    }

    @Override
    public final Object create() {
        ComponentFactory factory = (ComponentFactory) this.target;
        // Each call builds a new AssembledComponent from the factory's current sources, and
        // nothing is cached.
        return new AssembledComponent((ValueSource) factory.firstSource, (ValueSource) factory.secondSource, (ValueSource) factory.thirdSource, (ValueSource) factory.fourthSource, (LazySource) factory.firstLazy, (LazySource) factory.secondLazy, (SchedulerSource) factory.schedulerSource);
    }

    @Override
    public final int getParentStart() {
        return ((ItemLayoutManager) target).getPaddingLeft();
    }

    @Override
    public final Object getValue() {
        return (ResultValue) target;
    }

    @Override
    public final void onTypefaceLoaded(Typeface typeface) {
        TextLayoutHelper helper = (TextLayoutHelper) this.target;
        if (helper.setTypeface(typeface)) {
            helper.recalculate(false);
        }
    }

    @Override
    public final boolean onAction(View view) {
        ViewPager2 pager = (ViewPager2) view;
        PageAccessibilityDelegate delegate = (PageAccessibilityDelegate) this.target;
        int nextItem = pager.getCurrentItem() + 1;
        ViewPager2 ownerPager = (ViewPager2) delegate.pager;
        // The pager moves to the next page only when its M flag is set; the action still reports
        // that it was handled.
        if (ownerPager.M) {
            ownerPager.c(nextItem);
        }
        return true;
    }

    @Override
    public final int getParentEnd() {
        ItemLayoutManager manager = (ItemLayoutManager) this.target;
        // Width 1080 with right padding 16 gives 1064. Together with getParentStart this bounds
        // the area inside the padding.
        return manager.width - manager.getPaddingRight();
    }

    @Override
    public final void onProgressChanged(float value) {
        ShapedView view = (ShapedView) this.target;
        ShapeAppearanceState appearance = view.shapeHolder.appearance;
        // The shape is refreshed only when the value changes, but applyState runs on every call.
        if (appearance.interpolation != value) {
            appearance.interpolation = value;
            appearance.refresh(false);
        }
        view.applyState(view.drawableState);
    }

    @Override
    public final View getChildAt(int index) {
        return ((ItemLayoutManager) target).getChildAt(index);
    }

    @Override
    public final int getChildEnd(View view) {
        ViewGroup.MarginLayoutParams layoutParams = (ItemLayoutParams) view.getLayoutParams();
        // This mirrors getChildStart; e.g. right 500, a decor inset of 8 and a right margin of 12
        // give an end of 520.
        return view.getRight() + ((ItemLayoutParams) view.getLayoutParams()).decorInsets.right + layoutParams.rightMargin;
    }

    @Override
    public final Fetcher buildFetcher(AssetManager manager, String path) {
        return new AssetFetcher(manager, path, (byte) 1);
    }

    @Override
    public final WindowInsetsWrapper onApplyInsetsWithPadding(View view, WindowInsetsWrapper insets, InitialPadding padding) {
        BottomAppBar bar = (BottomAppBar) this.target;
        // Each inset is tracked only when its flag is on. Only a left or right change cancels
        // running animations and relayouts; a bottom change alone does not.
        if (bar.B0) {
            bar.H0 = insets.bottomInset();
        }
        int leftChanged;
        int rightChanged = 0;
        if (bar.C0) {
            leftChanged = bar.J0 != insets.leftInset() ? 1 : 0;
            bar.J0 = insets.leftInset();
        } else {
            leftChanged = 0;
        }
        if (bar.D0) {
            rightChanged = bar.I0 == insets.rightInset() ? 0 : 1;
            bar.I0 = insets.rightInset();
        }
        if (leftChanged == 0 && rightChanged == 0) {
            // Both exits return the insets unchanged; only the fields on bar are updated.
            return insets;
        }
        // Both animators are cancelled before G and F recompute positions, so old animations do
        // not fight the new layout.
        Animator modeAnimator = bar.s0;
        if (modeAnimator != null) {
            modeAnimator.cancel();
        }
        Animator alignmentAnimator = bar.r0;
        if (alignmentAnimator != null) {
            alignmentAnimator.cancel();
        }
        bar.G();
        bar.F();
        return insets;
    }
    @Override
    public final void onResult(Object result) {}

    @Override
    public final Loader build(LoaderRegistry registry) {
        return new AssetLoader((AssetManager) target, this, (byte) 0);
    }

    public final HttpRequest openRequest(String url, String payload, RequestCallback requestCallback, ResponseCallback responseCallback) {
        HttpURLConnection connection;
        try {
            // openConnection does not connect yet. A malformed URL is a caller error and throws,
            // while any other IOException is logged and returns null, so callers must handle null.
            connection = (HttpURLConnection) new URL(url).openConnection();
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Url is malformed.", e);
        } catch (IOException e) {
            AppLog.error("Http connection could not be created.", e);
            return null;
        }
        return new HttpRequest(connection, payload, requestCallback, responseCallback, new ConnectionDefaults((byte) 26), (Executor) target);
    }

    public NodeInfo findFocusedNode(int focusType) {
        return null;
    }
    @Override
    public final WindowInsetsWrapper onApplyInsets(View view, WindowInsetsWrapper insets) {
        AppBarLayout appBar = (AppBarLayout) this.target;
        WindowInsetsWrapper applied;
        if (appBar.getFitsSystemWindows()) {
            applied = insets;
        } else {
            applied = null;
        }
        // Layout is requested only when the applied insets change; insets are kept only while the
        // bar fits system windows.
        if (!Objects.equals(appBar.B, applied)) {
            appBar.B = applied;
            // The bar draws only when S is set and there is a top inset.
            appBar.setWillNotDraw(!(appBar.S != null && appBar.getTopInset() > 0));
            appBar.requestLayout();
        }
        // The insets are returned as received in every case, so nothing is consumed here.
        return insets;
    }
    public ComponentHolder() {}

    /**
     * The unchecked cast lets any throwable pass through unwrapped; the declared return type is
     * never produced.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
