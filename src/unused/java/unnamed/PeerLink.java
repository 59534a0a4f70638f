// Library roles cut from unnamed/PeerLink.java (its lines 64-68, 72-116, 126-332, 373-1623), kept here out of the build.
    public static PeerLink instance;
    /**
     * Volatile so the double-checked creation in getSharedInstance publishes a fully built
     * instance to other threads.
     */
    public static volatile PeerLink sharedInstance;
    public static final ConfigOptions DEFAULT_OPTIONS;
    /**
     * Monitor for the creation step in getSharedInstance; getInstance locks on the class instead,
     * so the two singletons never share a lock.
     */
    public static final Object LOCK;
    public static final String[] DATA_COLUMNS;
    static {
        DEFAULT_OPTIONS = new ConfigOptions(0, 0, 0, false, false);
        LOCK = new Object();
        // Single-column projection that queryThumbnail uses to read only the _data column of the
        // thumbnail rows.
        DATA_COLUMNS = new String[]{"_data"};
    }

    /**
     * Picks the container stored in value from a kind code: 8 an ArrayList, 10 null, 11 a
     * ModelCache, 12 a HashMap, 23 a SparseIntArray, 24 a CopyOnWriteArrayList and 27 an
     * ArrayDeque. Every other code, including the 1 used by getSharedInstance, gives a
     * ConcurrentHashMap. Methods below cast value to the type they expect, so an instance must be
     * built with the kind that matches the methods called on it, or the cast throws
     * ClassCastException.
     */
    public PeerLink(byte kind) {
        switch (kind) {
            case 8:
                value = new ArrayList<>();
                return;
            case 10:
                value = null;
                return;
            case 11:
                value = new ModelCache((byte) 18);
                return;
            case 12:
                value = new HashMap<>();
                return;
            case 23:
                {
                    Object marker = ProviderRegistry.marker;
                    value = new SparseIntArray();
                    return;
                }
            case 24:
                value = new CopyOnWriteArrayList<>();
                return;
            case 27:
                value = new ArrayDeque<>();
                return;
            default:
                value = new ConcurrentHashMap<>();
                return;
        }
    }
    /**
     * Writes a nested message as a protobuf group: a start-group tag (wire type 3) for
     * fieldNumber, the message body through messageWriter, then an end-group tag (wire type 4)
     * with the same field number. The parameter named value shadows the field, so the writer has
     * to be read from this.value, which must hold a ProtoWriter.
     */
    public final void writeMessage(int fieldNumber, Object value, MessageWriter messageWriter) throws IOException {
        final ProtoWriter protoWriter = (ProtoWriter) this.value;
        ProtoMessage protoMessage = (ProtoMessage) value;
        protoWriter.writeTag(fieldNumber, 3);
        messageWriter.writeTo(protoMessage, protoWriter.writer);
        protoWriter.writeTag(fieldNumber, 4);
    }

    /**
     * On API 30 and above the view goes into a WindowHolder, and below that into a FrameListener.
     * Both are built with kind 22. The split follows WindowInsetsController, which the platform
     * provides only from API 30.
     */
    public PeerLink(View view) {
        if (Build.VERSION.SDK_INT >= 30) {
            final WindowHolder windowHolder = new WindowHolder(view, (byte) 22);
            windowHolder.view = view;
            this.value = windowHolder;
            return;
        }
        this.value = new FrameListener(view, (byte) 22);
    }

    /**
     * Builds a WindowHolder with no view around a controller the caller already holds.
     */
    public PeerLink(WindowInsetsController windowInsetsController) {
        WindowHolder windowHolder = new WindowHolder(null, (byte) 22);
        windowHolder.insetsController = windowInsetsController;
        this.value = windowHolder;
    }

    public PeerLink() {
    }

    /**
     * Double-checked lazy creation. The unlocked read skips LOCK once the instance exists. The
     * second read inside the lock stops two threads that both saw null from each building one.
     * Kind 1 falls to the default branch, so the shared instance holds the ConcurrentHashMap that
     * bindServiceTracked and unbindQuietly expect.
     */
    public static PeerLink getSharedInstance() {
        if (sharedInstance == null) {
            synchronized (LOCK) {
                if (sharedInstance == null) {
                    sharedInstance = new PeerLink((byte) 1);
                }
            }
        }
        // The volatile field is read once into a local, so the check and the return see the same
        // object.
        PeerLink result = sharedInstance;
        KeyEquivalence.checkNotNull(result);
        return result;
    }

    /**
     * Gives the label for a scroll position. The position is truncated to a camera index, and when
     * a session and a device exist and the device has a label for that index, the label is
     * returned upper-cased. Otherwise the position rounded up is returned as text. For example,
     * 2.3 looks up index 2, and with no label it returns "3".
     */
    @Override
    public final String getSectionName(float position) {
        final CameraSession cameraSession = (CameraSession) this.value;
        String manuallySelected = null;
        if (cameraSession != null) {
            int cameraIndex = (int) position;

            CameraDevice cameraDevice = cameraSession.device;
            if (cameraDevice != null) {
                manuallySelected = cameraDevice.labelFor(cameraIndex);
            }
        }
        if (manuallySelected != null) {
            return manuallySelected.toUpperCase();
        }
        return String.valueOf((int) Math.ceil(position));
    }

    /**
     * Forwards the time and payload, together with the outputs array held by the
     * ProductDetailsParamsBuilder in value, to SeiUtil.consume.
     */
    @Override
    public final void dispatchUpdate(long timeMillis, EventPayload payload) {
        ProductDetailsParamsBuilder eventState = (ProductDetailsParamsBuilder) this.value;
        SeiUtil.consume(timeMillis, payload, (EventTarget[]) eventState.outputs);
    }

    /**
     * Maps the command code to one notification with the event's start and count: 1 added, 2
     * removed, 4 updated, 8 moved. Any other code returns without notifying. For a move, start and
     * count are passed unchanged to onItemsMoved.
     */
    public final void dispatchRecyclerUpdate(UpdateEvent updateEvent) {
        final RecyclerView recyclerView = (RecyclerView) this.value;
        byte command = updateEvent.command;
        if (command != 1) {
            if (command != 2) {
                if (command != 4) {
                    if (command != 8) {
                        return;
                    }
                    recyclerView.H.onItemsMoved(updateEvent.start, updateEvent.count);
                    return;
                }
                recyclerView.H.onItemsUpdated(updateEvent.start, updateEvent.count);
                return;
            }
            recyclerView.H.onItemsRemoved(updateEvent.start, updateEvent.count);
            return;
        }
        recyclerView.H.onItemsAdded(updateEvent.start, updateEvent.count);
    }

    /**
     * Returns a new empty list on each call, so no default animators are supplied.
     */
    @Override
    public final List getDefaultAnimators(boolean isShowing) {
        return new ArrayList<>();
    }

    @Override
    public final void onImpressionFinish() {
        final FiamManager fiamManager = ((FiamShow) this.value).manager;
        // Both a displayed message and a timer must be present; if either is missing nothing is
        // logged and the timer is not finished.
        if (fiamManager.displayedMessage != null && fiamManager.timer != null) {
            ViewUtils.log("Impression timer onFinish for: ".concat((String) fiamManager.displayedMessage.message.name));
            ((TimerCallback) fiamManager.timer).onFinish();
        }
    }

    /**
     * Carries a finished task into the TaskSource in value. An exception is checked first and is
     * resumed wrapped in a FailureResult, so a failed task is never reported as cancelled. A
     * cancelled task with no exception cancels the source, and otherwise the task's result is
     * resumed.
     */
    @Override
    public final void onComplete(PendingTask task) {
        Exception exception = task.getException();
        if (exception == null) {
            boolean canceled = task.canceled;
            TaskSource source = (TaskSource) this.value;
            if (canceled) {
                source.cancel(null);
                return;
            }
            source.resumeWith(task.getResult());
            return;
        }
        ((TaskSource) this.value).resumeWith(new FailureResult(exception));
    }

    @Override
    public final void recordEvent(long timestamp, int eventType) {
        // Elapsed time is wall-clock now minus timestamp, so timestamp must come from
        // System.currentTimeMillis. An event stamped at 1000 and logged at 1250 records 250.
        long elapsed = System.currentTimeMillis() - timestamp;
        ((EventLogger) this.value).logElapsed(elapsed, eventType);
    }

    @Override
    public final void recordEventWithName(int eventType, long timestamp, String name) {
        // Same elapsed-time rule as recordEvent, passed with nulls for the two middle arguments
        // and the given name last.
        long elapsedTime = System.currentTimeMillis() - timestamp;
        ((EventLogger) this.value).logEvent(eventType, elapsedTime, null, null, name);
    }

    /**
     * Returns the search views to a resting state at the end of a transition. Content progress is
     * set to 1 after expanding and 0 after collapsing, and the edit text and the bar's text return
     * to full opacity. The edit text's clip is removed, and the root layout gets its two fields
     * reset before being redrawn. Only a collapse clears the transition's backEvent.
     */
    @Override
    public final void resetSearchState(boolean isExpanding) {
        final SearchController searchController = (SearchController) this.value;
        final View editTextView = searchController.editText;
        searchController.setContentProgress(isExpanding ? 1.0f : 0.0f);
        editTextView.setAlpha(1.0f);
        SearchBar searchBar = searchController.searchBar;
        if (searchBar != null) {
            searchBar.getTextView().setAlpha(1.0f);
        }
        editTextView.setClipBounds(null);
        final ClippableRoundedCornerLayout container = searchController.rootView;
        container.v = null;
        container.w = new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
        container.invalidate();
        if (!isExpanding) {
            searchController.transition.backEvent = null;
        }
    }

    @Override
    public final void setTransitionProgress(boolean isExpanding) {
        SearchController searchController = (SearchController) this.value;
        // Start values are the reverse of the end values that resetSearchState applies: 0 when
        // expanding and 1 when collapsing.
        float progress = isExpanding ? 0.0f : 1.0f;
        searchController.setContentProgress(progress);
    }

    /**
     * The context's class name becomes the label logged for duplicate bindings. The null executor
     * makes bindServiceTracked choose the three-argument bindService overload.
     */
    public final boolean bindServiceForContext(Context ctx, Intent intent, ServiceConnection conn, int flags) {
        return bindServiceTracked(ctx, ctx.getClass().getName(), intent, conn, flags, null);
    }

    /**
     * Builds one AnimatorSet that plays every part of the search transition together: scrim, root
     * bounds and corners, header, content fade, slide and scale, header and toolbar slides, action
     * menu, edit text, prefix and text width. isInitial selects the longer timing, mostly 300 ms
     * with start delays, against 250 ms with no delays.
     */
    @Override
    public final AnimatorSet createSearchTransition(boolean isInitial) {
        AnimatorSet transitionSet = new AnimatorSet();
        SearchController controller = (SearchController) this.value;
        EditText editText = controller.editText;
        View contentView = controller.contentView;
        SearchView searchView = controller.searchView;
        SearchTransition transition = controller.transition;
        Toolbar searchToolbar = controller.toolbar;

        // The toolbar slide is added only while the controller has no pendingAnimator.
        if (controller.pendingAnimator == null) {
            transitionSet.playTogether(createToolbarAnimation(isInitial));
        }

        Interpolator interpolator = isInitial ? MotionTokens.LINEAR : MotionTokens.EASE;

        final ValueAnimator backgroundAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        backgroundAnimator.setDuration(isInitial ? 300L : 250L);
        // The scrim waits 100 ms in the initial case and starts at once otherwise.
        backgroundAnimator.setStartDelay(isInitial ? 100L : 0L);
        backgroundAnimator.setInterpolator(InterpolatorFactory.of(isInitial, interpolator));
        backgroundAnimator.addUpdateListener(AnimatorUpdates.alphaListener(controller.scrim));

        final ClippableRoundedCornerLayout container = controller.rootView;
        Rect startRect = transition.startBounds;
        Rect endRect = transition.endBounds;
        // Missing bounds fall back. The start becomes the search view's current frame, and the end
        // becomes bounds computed from the root layout and the search bar.
        if (startRect == null) {
            startRect = new Rect(searchView.getLeft(), searchView.getTop(),
                    searchView.getRight(), searchView.getBottom());
        }
        if (endRect == null) {
            endRect = SearchViewUtils.calculateBounds(container, controller.searchBar);
        }
        // The evaluator and the corner updater share this copy, so endRect, the animator's first
        // value, stays a separate object.
        Rect endRectCopy = new Rect(endRect);

        float cornerRadius = controller.searchBar.getCornerSize();

        float[] containerRadii = container.getCornerRadii();
        float[] transitionRadii = transition.getCornerRadii();

        // Merge corner radii by taking max of each corner
        float[] mergedRadii = new float[8];
        // Takes the larger value at each of the eight indexes; for example, 0 in the container and
        // 16 in the transition gives 16 at that index.
        for (int i = 0; i < 8; i++) {
            mergedRadii[i] = Math.max(containerRadii[i], transitionRadii[i]);
        }

        // The animator runs from endRect to startRect, in that argument order, with the merged
        // values and corner size applied by CornerUpdater on each frame.
        final ValueAnimator boundsAnimator = ValueAnimator.ofObject(
                new BoundsEvaluator(endRectCopy), endRect, startRect);
        boundsAnimator.addUpdateListener(new CornerUpdater(this, cornerRadius, mergedRadii, endRectCopy));
        boundsAnimator.setDuration(isInitial ? 300L : 250L);
        EaseInterpolator easeInterpolator = MotionTokens.EASE;
        boundsAnimator.setInterpolator(InterpolatorFactory.of(isInitial, easeInterpolator));

        final ValueAnimator headerAnimator = controller.createHeaderAnimator(isInitial);

        AnimatorSet contentAnimatorSet = new AnimatorSet();
        final ValueAnimator contentFade = ValueAnimator.ofFloat(0.0f, 1.0f);
        // The content fade is shorter than the other parts: 150 ms after a 75 ms delay initially,
        // or 83 ms at once otherwise.
        contentFade.setDuration(isInitial ? 150L : 83L);
        contentFade.setStartDelay(isInitial ? 75L : 0L);
        LinearInterpolator linearInterpolator = MotionTokens.LINEAR;
        contentFade.setInterpolator(InterpolatorFactory.of(isInitial, linearInterpolator));
        final View contentContainer = controller.contentContainer;
        contentFade.addUpdateListener(AnimatorUpdates.alphaListener(contentView, contentContainer));

        // The content starts lower by half of about 5% of the container height and slides to 0; a
        // 400 px container starts 10 px down.
        final ValueAnimator contentSlide = ValueAnimator.ofFloat(
                contentContainer.getHeight() * 0.050000012f / 2.0f, 0.0f);
        contentSlide.setDuration(isInitial ? 300L : 250L);
        contentSlide.setInterpolator(InterpolatorFactory.of(isInitial, easeInterpolator));
        contentSlide.addUpdateListener(AnimatorUpdates.translationYListener(contentView));

        // Only the content container is scaled, from 0.95 to full size, through a ViewTagHelper of
        // kind 24's sibling kind 26.
        final ValueAnimator contentScale = ValueAnimator.ofFloat(0.95f, 1.0f);
        contentScale.setDuration(isInitial ? 300L : 250L);
        contentScale.setInterpolator(InterpolatorFactory.of(isInitial, easeInterpolator));
        View[] scaledViews = {contentContainer};
        contentScale.addUpdateListener(new AnimatorUpdates(new ViewTagHelper((byte) 26), scaledViews));

        contentAnimatorSet.playTogether(contentFade, contentSlide, contentScale);

        FrameLayout headerContainer = controller.headerContainer;
        // The header starts at the offset that lines it up with the search bar and the vertical
        // centre offset, then slides to its own place.
        AnimatorSet headerSlideAnimator = createFadeSlideAnimator(isInitial, headerContainer,
                computeHorizontalOffset(headerContainer), computeVerticalOffset());

        // The toolbar's horizontal start also subtracts the gap between the bar's end padding and
        // the toolbar's. With bar padding 24 and toolbar padding 16, the start shifts by a further
        // 8.
        final AnimatorSet toolbarAnimator = createFadeSlideAnimator(isInitial, searchToolbar,
                computeHorizontalOffset(searchToolbar)
                        - (controller.searchBar.getPaddingEnd() - searchToolbar.getPaddingEnd()),
                computeVerticalOffset());

        final ValueAnimator actionAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        actionAnimator.setDuration(isInitial ? 300L : 250L);
        actionAnimator.setInterpolator(InterpolatorFactory.of(isInitial, easeInterpolator));

        // The action menu listener is attached only when searchView.S is true; otherwise this
        // animator runs with no listener.
        if (searchView.S) {
            ActionMenuView toolbarMenu = ViewUtils.findActionMenuView(searchToolbar);
            ActionMenuView dummyMenu = ViewUtils.findActionMenuView(controller.dummyToolbar);
            actionAnimator.addUpdateListener(new ActionMenuUpdater(toolbarMenu, dummyMenu));
        }

        // The edit text and the prefix view each slide in from the bar's text position, computed
        // by createTextAnimator.
        AnimatorSet editTextAnimator = createTextAnimator(editText, isInitial);
        AnimatorSet prefixAnimator = createTextAnimator(controller.prefixView, isInitial);

        AnimatorSet textContentAnimator = new AnimatorSet();
        // These two branches are exclusive for a given pair of texts. Different texts get a growth
        // animator. Equal texts get a width animator, from the bar's text width to the edit text
        // width, clipped through a Rect the size of the edit text.
        if (controller.searchBar != null && !TextUtils.equals(editText.getText(), controller.searchBar.getText())) {
            final ValueAnimator textGrowthAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            textGrowthAnimator.addUpdateListener(new TextUpdater(this, (byte) 9));
            textContentAnimator.playTogether(textGrowthAnimator);
        }
        if (controller.searchBar != null && TextUtils.equals(editText.getText(), controller.searchBar.getText())) {
            Rect viewBounds = new Rect(0, 0, editText.getWidth(), editText.getHeight());
            final ValueAnimator widthAnimator = ValueAnimator.ofInt(
                    controller.searchBar.getTextView().getWidth(), editText.getWidth());
            widthAnimator.addUpdateListener(new RectIntUpdater(this, viewBounds, (byte) 2));
            textContentAnimator.playTogether(widthAnimator);
        }

        // The duration and interpolator set on this set apply to whichever child was added above.
        textContentAnimator.setDuration(isInitial ? 300L : 250L);
        textContentAnimator.setInterpolator(InterpolatorFactory.of(isInitial, linearInterpolator));

        transitionSet.playTogether(
                backgroundAnimator, boundsAnimator, headerAnimator, contentAnimatorSet,
                headerSlideAnimator, toolbarAnimator, actionAnimator, editTextAnimator,
                prefixAnimator, textContentAnimator);

        return transitionSet;
    }

    /**
     * With null settings it logs a warning and sends no reports. Otherwise it prepares the
     * controller, sends reports on the common executor and completes the unsent-reports result
     * with null. The returned task is already complete with null in both cases.
     */
    @Override
    public final PendingTask handleAppSettings(final Object settings) {
        final AppSettingsData appSettingsData = (AppSettingsData) settings;
        final ViewFacade viewFacade = (ViewFacade) this.value;

        if (appSettingsData == null) {
            Log.w("FirebaseCrashlytics", "Received null app settings at app startup. Cannot send cached reports", null);
            return TaskResults.forValue(null);
        }

        ReportController controller = (ReportController) viewFacade.owner;
        ReportConfig config = ReportController.DEFAULT_CONFIG;

        controller.prepare();
        controller.reportManager.sendReports(null, (WorkExecutor) controller.executors.common);
        controller.unsentReports.trySetResult(null);

        return TaskResults.forValue(null);
    }

    @Override
    public final void startToolbarAnimation() {
        // Plays the toolbar slide with the non-initial 250 ms timing.
        createToolbarAnimation(false).start();
    }

    @Override
    public final void updateToolbarMenu() {
        SearchController controller = (SearchController) this.value;
        Toolbar toolbar = controller.toolbar;
        // Any existing menu items are cleared before deciding, so a toolbar left hidden holds no
        // items from before.
        Menu menu = toolbar.getMenu();
        if (menu != null) {
            menu.clear();
        }
        // When the controller has a menu, the bar's menu resource id is passed to the toolbar, the
        // style is applied, and the toolbar is shown (0 is View.VISIBLE); otherwise it is hidden
        // (8 is View.GONE).
        if (controller.hasMenu()) {
            toolbar.m(controller.searchBar.getMenuResId());
            SearchController.applyMenuStyle(toolbar);
            toolbar.setVisibility(0);
            return;
        }
        toolbar.setVisibility(8);
    }

    @Override
    public final DataLoader createLoader(LoaderRegistry registry) {
        // Each call wraps the one ModelCache held in value, so every loader made here shares that
        // cache.
        return new CachedModelLoader((ModelCache) this.value);
    }

    /**
     * Slides the dummy toolbar's navigation button and action menu from where the matching views
     * sit in the search bar back to their own places. The horizontal distance is the controller's
     * translation delta, and the vertical distance comes from computeVerticalOffset. A part is
     * skipped when the dummy toolbar lacks that view. With neither view present, the set has no
     * children but still gets its timing.
     */
    public final AnimatorSet createToolbarAnimation(boolean isInitial) {
        AnimatorSet animatorSet = new AnimatorSet();
        SearchController controller = (SearchController) this.value;
        MaterialToolbar dummyToolbar = controller.dummyToolbar;
        ImageButton navigationButton = ViewUtils.findNavigationButton(dummyToolbar);
        if (navigationButton != null) {
            ValueAnimator slideAnimator = ValueAnimator.ofFloat(
                    controller.getTranslationDelta(ViewUtils.findNavigationButton(controller.searchBar), navigationButton),
                    0.0f);
            View[] views = {navigationButton};
            slideAnimator.addUpdateListener(new AnimatorUpdates(new ViewTagHelper((byte) 24), views));
            ValueAnimator verticalAnimator = ValueAnimator.ofFloat(computeVerticalOffset(), 0.0f);
            verticalAnimator.addUpdateListener(AnimatorUpdates.translationYListener(navigationButton));
            animatorSet.playTogether(slideAnimator, verticalAnimator);
        }
        ActionMenuView menuView = ViewUtils.findActionMenuView(dummyToolbar);
        if (menuView != null) {
            ValueAnimator slideAnimator = ValueAnimator.ofFloat(
                    controller.getTranslationDelta(ViewUtils.findActionMenuView(controller.searchBar), menuView),
                    0.0f);
            View[] views = {menuView};
            slideAnimator.addUpdateListener(new AnimatorUpdates(new ViewTagHelper((byte) 24), views));
            ValueAnimator verticalAnimator = ValueAnimator.ofFloat(computeVerticalOffset(), 0.0f);
            verticalAnimator.addUpdateListener(AnimatorUpdates.translationYListener(menuView));
            animatorSet.playTogether(slideAnimator, verticalAnimator);
        }
        animatorSet.setDuration(isInitial ? 300L : 250L);
        animatorSet.setInterpolator(InterpolatorFactory.of(isInitial, MotionTokens.EASE));
        return animatorSet;
    }

    /**
     * Returns the vertical distance from the anchor view's centre to the search bar's centre, each
     * centre taken as top plus half the height. An anchor at top 100 with height 40 has centre
     * 120, and a bar at 20 with height 56 has centre 48, so the result is 48 - 120 = -72.
     */
    public final int computeVerticalOffset() {
        SearchController controller = (SearchController) this.value;
        View anchorView = controller.anchorView;
        int top = anchorView.getTop();
        int centerY = anchorView.getHeight() / 2 + top;

        int searchTop = controller.getTopPosition(controller.searchBar);
        return controller.searchBar.getHeight() / 2 + searchTop - centerY;
    }

    /**
     * Gives the horizontal start for a view that slides in from the search bar. In right-to-left
     * layout it is the bar's start position minus the view's end margin. Otherwise it is the bar's
     * start plus its width plus the margin, minus the search view's width. For example, start 16,
     * width 300, margin 8 and search view 360 give -36.
     */
    public final int computeHorizontalOffset(View targetView) {
        int marginEnd = ((ViewGroup.MarginLayoutParams) targetView.getLayoutParams()).getMarginEnd();

        SearchController controller = (SearchController) this.value;
        int anchorLeft = controller.getStartPosition(controller.searchBar);

        if (SearchViewUtils.isLayoutRtl(controller.searchBar)) {
            return anchorLeft - marginEnd;
        }
        return controller.searchBar.getWidth() + anchorLeft + marginEnd - controller.searchView.getWidth();
    }

    /**
     * Builds two animators that play together. One runs from horizontalOffset to 0 through a
     * ViewTagHelper of kind 24, and the other moves translation Y from verticalOffset to 0. Both
     * share the 300 or 250 ms timing and the ease interpolator.
     */
    public static AnimatorSet createFadeSlideAnimator(boolean isInitial, View targetView, int horizontalOffset, int verticalOffset) {
        ValueAnimator slideAnimator = ValueAnimator.ofFloat(horizontalOffset, 0.0f);
        View[] views = {targetView};
        slideAnimator.addUpdateListener(new AnimatorUpdates(new ViewTagHelper((byte) 24), views));

        ValueAnimator verticalAnimator = ValueAnimator.ofFloat(verticalOffset, 0.0f);
        verticalAnimator.addUpdateListener(AnimatorUpdates.translationYListener(targetView));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(slideAnimator, verticalAnimator);
        animatorSet.setDuration(isInitial ? 300L : 250L);
        animatorSet.setInterpolator(InterpolatorFactory.of(isInitial, MotionTokens.EASE));
        return animatorSet;
    }

    public final AnimatorSet createTextAnimator(View targetView, boolean isInitial) {
        SearchController controller = (SearchController) this.value;
        // The placeholder text view is the reference unless it is empty or this is the initial
        // run, in which case the bar's own text view is used.
        TextView actualTextView = controller.searchBar.getPlaceholderTextView();
        if (TextUtils.isEmpty(actualTextView.getText()) || isInitial) {
            actualTextView = controller.searchBar.getTextView();
        }

        // The offset is the difference of start positions. In right-to-left layout it also adds
        // the width difference: a 200 px reference and a 150 px target add 50.
        int horizontalOffset = controller.getStartPosition(actualTextView) - controller.getStartPosition(targetView);
        return createFadeSlideAnimator(isInitial, targetView,
                SearchViewUtils.isLayoutRtl(controller.searchBar)
                        ? horizontalOffset + (actualTextView.getWidth() - targetView.getWidth())
                        : horizontalOffset,
                computeVerticalOffset());
    }

    /**
     * Shifts holder positions for moving one item from 'from' to 'to', first over attached
     * children and then over cached views. The moved holder jumps by to - from, and every other
     * holder in the closed range between them steps one place the other way. Moving 2 to 5 sends 2
     * to 5, and shifts 3, 4 and 5 down to 2, 3 and 4.
     */
    public final void movePositions(int from, int to) {
        RecyclerView recyclerView = (RecyclerView) this.value;
        int childCount = recyclerView.z.getUnfilteredChildCount();
        // -1 is the step for the from < to case, which the branch below leaves unchanged; the
        // reverse case sets it to 1.
        int cachedOffset = -1;
        int lower;
        int upper;
        int offset;
        if (from < to) {
            lower = from;
            upper = to;
            offset = -1;
        } else {
            upper = from;
            lower = to;
            offset = 1;
        }
        for (int i = 0; i < childCount; i++) {
            RecyclerHolder holder = RecyclerView.J(recyclerView.z.getUnfilteredChildAt(i));
            if (holder != null) {
                int position = holder.position;
                if (position >= lower && position <= upper) {
                    if (position == from) {
                        holder.offsetPosition(to - from, false);
                    } else {
                        holder.offsetPosition(offset, false);
                    }
                    // Set for every attached child whose position changes; the cached-view pass
                    // below does not set it.
                    recyclerView.B0.structureChanged = true;
                }
            }
        }

        // Cached views are shifted by the same rule, with the range recomputed into separate
        // variables.
        ArrayList cachedViews = (ArrayList) recyclerView.w.cachedViews;
        int cachedLower;
        int cachedUpper;
        if (from < to) {
            cachedLower = from;
            cachedUpper = to;
        } else {
            cachedUpper = from;
            cachedLower = to;
            cachedOffset = 1;
        }
        int size = cachedViews.size();
        for (int i = 0; i < size; i++) {
            RecyclerHolder holder = (RecyclerHolder) cachedViews.get(i);
            if (holder != null) {
                int position = holder.position;
                if (position >= cachedLower && position <= cachedUpper) {
                    if (position == from) {
                        holder.offsetPosition(to - from, false);
                    } else {
                        holder.offsetPosition(cachedOffset, false);
                    }
                }
            }
        }
        // One layout request follows both passes, whatever the number of holders changed.
        recyclerView.requestLayout();
        recyclerView.E0 = true;
    }

    /**
     * Binds a service and records each tracked ServiceConnection in the ConcurrentHashMap held in
     * value, so unbindQuietly can find it. An intent with an explicit component whose package has
     * ApplicationInfo.FLAG_STOPPED (0x200000) is refused with a warning and false. A package that
     * cannot be found is not refused. ExemptServiceConnection instances bind without being
     * tracked.
     */
    public final boolean bindServiceTracked(Context context, String label, Intent intent, ServiceConnection connection, int flags, Executor executor) {
        ConcurrentHashMap map = (ConcurrentHashMap) this.value;
        ComponentName component = intent.getComponent();
        checkStopped: {
            if (component != null) {
                String packageName = component.getPackageName();
                try {
                    if ((PackageHelper.from(context).getApplicationInfo(0, packageName).flags & 0x200000) == 0) {
                        break checkStopped;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    break checkStopped;
                }
                Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
                return false;
            }
        }
        boolean bound;
        if (!(connection instanceof ExemptServiceConnection)) {
            // Keys and values are the same connection. putIfAbsent keeps the first entry, so
            // existing differs from connection only when an equal but distinct object is already
            // stored; that case is logged and still bound.
            ServiceConnection existing = (ServiceConnection) map.putIfAbsent(connection, connection);
            if (existing != null && connection != existing) {
                Log.w("ConnectionTracker",
                        String.format("Duplicate binding with the same ServiceConnection: %s, %s, %s.", connection, label,
                                intent.getAction()));
            }
            try {
                // The executor overload is used only on API 29 and above with a non-null executor;
                // otherwise the three-argument overload is used.
                if (Build.VERSION.SDK_INT >= 29 && executor != null) {
                    bound = context.bindService(intent, flags, executor, connection);
                } else {
                    bound = context.bindService(intent, connection, flags);
                }
            } catch (Throwable e) {
                // A throw or a false result removes this connection's entry before rethrowing or
                // returning false, so a failed bind leaves no tracking entry.
                map.remove(connection, connection);
                throw e;
            }
            if (!bound) {
                map.remove(connection, connection);
                return false;
            }
        } else {
            bound = Build.VERSION.SDK_INT >= 29 && executor != null
                    ? context.bindService(intent, flags, executor, connection)
                    : context.bindService(intent, connection, flags);
        }
        return bound;
    }

    /**
     * Tracked connections are unbound through the object stored in the map, and their entry is
     * removed in finally even if unbinding throws something not caught. Exempt and untracked
     * connections are unbound directly. In both paths, IllegalArgumentException,
     * IllegalStateException and NoSuchElementException from unbindService are swallowed, so
     * unbinding a connection that is no longer bound does not throw them.
     */
    public final void unbindQuietly(Context context, ServiceConnection serviceConnection) {
        final ConcurrentHashMap map = (ConcurrentHashMap) this.value;
        if (!(serviceConnection instanceof ExemptServiceConnection) && map.containsKey(serviceConnection)) {
            try {
                // The stored value, not the argument, is what bindService received when an equal
                // but distinct connection was registered first.
                ServiceConnection service = (ServiceConnection) map.get(serviceConnection);
                try {
                    context.unbindService(service);
                } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException e) {
                }
            } finally {
                map.remove(serviceConnection);
            }
            return;
        }
        try {
            context.unbindService(serviceConnection);
        } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException e) {
        }
    }

    /**
     * Looks up the key's id in the SparseIntArray held in value and returns any stored value other
     * than -1 at once. On a miss it scans the stored keys in ascending order. If a larger key
     * holds 0, the result is 0 without asking the checker; otherwise ProviderRegistry.checker
     * answers for ctx and id. The result is stored under id either way, so a stored -1 makes the
     * next call miss again.
     */
    public final int resolveCachedValue(Context ctx, ConfigKey key) {
        KeyEquivalence.checkNotNull(ctx);
        KeyEquivalence.checkNotNull(key);
        int id = key.getKey();
        SparseIntArray cache = (SparseIntArray) this.value;
        int cached;
        // The quick read and the later scan lock the same SparseIntArray, since both locals hold
        // this.value.
        synchronized (cache) {
            cached = cache.get(id, -1);
        }
        if (cached != -1) {
            return cached;
        }

        SparseIntArray values = (SparseIntArray) this.value;
        synchronized (values) {
            int result = 0;
            int index = 0;
            while (true) {
                // Reaching the end of the keys with no larger zero entry marks the result -1,
                // which sends the lookup to the checker. With stored {5: 0} and id 3, key 5 is
                // larger and holds 0, so the result is 0.
                if (index >= values.size()) {
                    result = -1;
                    break;
                }
                int keyAt = values.keyAt(index);
                if (keyAt > id && values.get(keyAt) == 0) {
                    break;
                }
                index++;
            }

            if (result == -1) {
                result = ProviderRegistry.checker.check(ctx, id);
            }

            // The computed value is cached before returning, including a 0 taken from a larger
            // key.
            values.put(id, result);
            return result;
        }
    }

    /**
     * Takes the Uri's last path segment as the video id and queries kind 1 thumbnails
     * (MediaStore's MINI_KIND) for that video, asking only for the _data column. The returned
     * Cursor may be null, and the caller owns and closes it.
     */
    @Override
    public final Cursor queryThumbnail(Uri uri) {
        String[] selectionArgs = {uri.getLastPathSegment()};
        return ((ContentResolver) this.value).query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, DATA_COLUMNS, "kind = 1 AND video_id = ?", selectionArgs, null);
    }

    /**
     * Adds delta to the position of every holder at or after start, among attached children that
     * are not ignored and then among cached views. Cached holders are shifted without the
     * shouldIgnore check. With start 4 and delta 2, positions 4 and 7 become 6 and 9, and position
     * 3 stays.
     */
    public final void offsetPositions(int start, int delta) {
        final RecyclerView recyclerView = (RecyclerView) this.value;
        int childCount = recyclerView.z.getUnfilteredChildCount();
        for (int i = 0; i < childCount; i++) {
            RecyclerHolder holder = RecyclerView.J(recyclerView.z.getUnfilteredChildAt(i));
            if (holder != null && !holder.shouldIgnore() && holder.position >= start) {
                holder.offsetPosition(delta, false);
                recyclerView.B0.structureChanged = true;
            }
        }
        ArrayList cachedViews = (ArrayList) recyclerView.w.cachedViews;
        int size = cachedViews.size();
        for (int i = 0; i < size; i++) {
            RecyclerHolder holder = (RecyclerHolder) cachedViews.get(i);
            if (holder != null && holder.position >= start) {
                holder.offsetPosition(delta, false);
            }
        }
        recyclerView.requestLayout();
        recyclerView.E0 = true;
    }

    /**
     * Searches attached children for a holder at position that is not removed. A match whose view
     * is hidden is remembered and the search goes on, while a visible match ends it at once. A
     * hidden result is dropped at the end, so the method returns null when only hidden holders
     * match.
     */
    public final RecyclerHolder findViewHolderAtPosition(int position) {
        final RecyclerView recyclerView = (RecyclerView) this.value;
        int childCount = recyclerView.z.getUnfilteredChildCount();
        RecyclerHolder entry = null;
        for (int i = 0; i < childCount; i++) {
            RecyclerHolder itemViewHolder = RecyclerView.J(recyclerView.z.getUnfilteredChildAt(i));
            if (itemViewHolder != null && !itemViewHolder.isRemoved() && itemViewHolder.position == position) {
                ProductDetailsParamsBuilder childHelper = recyclerView.z;
                View itemView = itemViewHolder.itemView;
                if (!((ArrayList) childHelper.hiddenViews).contains(itemView)) {
                    entry = itemViewHolder;
                    break;
                }
                entry = itemViewHolder;
            }
        }
        if (entry != null) {
            ProductDetailsParamsBuilder childHelper = recyclerView.z;
            View itemView = entry.itemView;
            if (!((ArrayList) childHelper.hiddenViews).contains(itemView)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Marks holders in the half-open range [itemStart, itemStart + count) as changed; itemStart 3
     * with count 2 covers positions 3 and 4. Each attached child that is not ignored gets flag 2
     * and has its layout params marked dirty. A null preference adds flag 1024; otherwise the
     * preference is appended to its payloads unless bit 0x400 is already set. 1024 and 0x400 are
     * the same bit, so after a null preference no later payload is kept.
     */
    public final void attachPreferenceToRange(int itemStart, int count, Preference preference) {
        final RecyclerView recyclerView = (RecyclerView) this.value;
        int childCount = recyclerView.z.getUnfilteredChildCount();
        int end = count + itemStart;
        for (int i = 0; i < childCount; i++) {
            View view = recyclerView.z.getUnfilteredChildAt(i);
            RecyclerHolder itemViewHolder = RecyclerView.J(view);
            if (itemViewHolder != null && !itemViewHolder.shouldIgnore()) {
                int position = itemViewHolder.position;
                if (position >= itemStart && position < end) {
                    itemViewHolder.addFlags(2);
                    if (preference == null) {
                        itemViewHolder.addFlags(1024);
                    } else if ((itemViewHolder.flags & 0x400) == 0) {
                        if (itemViewHolder.payloads == null) {
                            // The payload list is created on first use, together with an
                            // unmodifiable view of the same list.
                            itemViewHolder.unmodifiedPayloads = Collections.unmodifiableList(itemViewHolder.payloads = new ArrayList<>());
                        }
                        itemViewHolder.payloads.add(preference);
                    }
                    ((RecyclerLayoutParams) view.getLayoutParams()).insetsDirty = true;
                }
            }
        }
        final RecyclerCache recyclerCache = recyclerView.w;
        final ArrayList cachedViews = (ArrayList) recyclerCache.cachedViews;
        // The loop walks backwards, so recycling an entry does not shift the indexes still to be
        // visited.
        for (int index = cachedViews.size() - 1; index >= 0; index--) {
            RecyclerHolder holder = (RecyclerHolder) cachedViews.get(index);
            if (holder != null) {
                int position = holder.position;
                if (position >= itemStart && position < end) {
                    holder.addFlags(2);
                    recyclerCache.recycleCachedViewAt(index);
                }
            }
        }
        recyclerView.F0 = true;
    }

    /**
     * Pushes a TimestampEntry onto the ArrayDeque held in value. It throws
     * TimestampOverflowException when the stack already holds at least the limit computed from the
     * seed values. Any Throwable raised here, including that one, is rethrown unchanged through
     * sneakyThrow.
     */
    public final void pushTimestamp(long startTime, long endTime, long duration) {
        try {
            int[] seeds = {1857962504, 67802545, 822753858, 1178641841, 1658857550, -1514359837, 393474692, 1520223205,
                    452867621};
            int seed0 = seeds[0];
            int seed1 = seeds[1];
            int seed2 = seeds[2];
            int seed3 = seeds[3];
            int seed4 = seeds[4];
            int seed5 = seeds[5];
            int seed6 = seeds[6];
            int seed7 = seeds[7];
            int mixed = HashUtils.mix(~seed0 & seed1 | seed2, seed0 & seed3 | seed4, seed5, seed6);
            int remainder = seed7 % 452867621;

            TimestampEntry entry = new TimestampEntry(startTime, endTime, duration);

            ArrayDeque stack = (ArrayDeque) this.value;
            if (stack.size() >= (mixed ^ remainder)) {
                throw new TimestampOverflowException();
            }
            // push adds at the head, so peekTimestamp sees the newest entry.
            stack.push(entry);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the newest entry without removing it. An empty deque makes peek return null, and
     * then the exception from ExceptionSupplier.INSTANCE is thrown.
     */
    public final TimestampEntry peekTimestamp() {
        return (TimestampEntry) Optional.ofNullable((TimestampEntry) ((ArrayDeque) this.value).peek())
                .orElseThrow(ExceptionSupplier.INSTANCE);
    }

    /**
     * Updates the many words of the CipherState held in value through one pass of fixed AND, OR,
     * XOR and NOT steps, writing new values back into state fields as it goes. Many fields are
     * read into locals near the top and overwritten further down, so moving an assignment earlier
     * or later changes which old or new value later steps see.
     */
    @Override
    public final void processBlock(byte[] input, byte[] output) {
        CipherState state = (CipherState) this.value;
        int t0 = state.wordR0;
        int t1 = state.wordS0 ^ t0 ^ state.wordJ0;
        int wordi0 = state.wordi0;
        int t2 = ~t1 & wordi0;
        int t3 = state.wordK;
        int t4 = state.wordS;
        int t5 = ~t4 & t3;
        int wordo0 = state.wordo0;
        int t6 = wordo0 ^ t5;
        int t21 = state.wordi2;
        int t7 = t21 ^ t3;
        int t8 = t3 & t21;
        int worda0 = state.worda0;
        int t9 = ~worda0;
        int t10 = t3 & t9;
        int t11 = ~state.wordw0 & t3;
        int t12 = state.wordC;
        int t13 = t12 ^ t11 | worda0;
        int t14 = state.wordz1 & t3;
        int worde2 = state.worde2;
        int t15 = worde2 ^ t14;
        int t16 = t14 ^ state.wordF0;
        int t17 = ~t12;
        int wordz0 = state.wordz0;
        int t18 = wordo0 ^ t3 & wordz0;
        int t19 = t3 & t17;
        int t20 = t12 ^ t19;
        int t22 = worda0 & t20 & wordi0;
        int t23 = wordz0 ^ t3 & t12;
        int t24 = ~t20 & worda0;
        int t25 = worde2 ^ state.wordS1 & t3;
        int wordm = state.wordm;
        int t26 = ~wordm;
        int wordj2 = state.wordj2;
        int wordg0 = state.wordg0;
        int t27 = wordj2 ^ t25 & t26 ^ t16 & t17;
        int t28 = t27 | wordg0;
        int t29 = wordg0 & t27;
        int t30 = state.wordO1;
        int t31 = t3 & ~t30;
        int wordu = state.wordu;
        int t32 = wordm | wordu ^ t31;
        int t33 = t23 ^ (wordz0 ^ t3) & t9;
        int wordg = state.wordg;
        int t34 = ~(t10 ^ t6 ^ t33 & wordi0) & wordg;
        int t35 = wordi0 & ~t33;
        int worde = state.worde;
        int t36 = worde ^ t31;
        int t37 = state.wordY0;
        int t38 = t7 ^ t24 ^ t22 ^ (t3 & ~t21 ^ t37 ^ t18 & t9 ^ t2) & wordg ^ state.wordd;
        // Many writes follow this pattern, where the new word is the computed mix XORed with the
        // word's own old value.
        state.wordd = t38;
        int t39 = wordi0 & (t3 & ~t0 ^ t4 ^ state.wordQ0);
        int wordf2 = state.wordf2;
        int t40 = t3 & wordf2;
        int t41 = wordf2 ^ t40;
        int t42 = wordi0 & ~(worda0 | t4 ^ t19);
        int wordv0 = state.wordv0;
        int t43 = t15 ^ (wordm | t41);
        int t44 = t7 ^ (t12 ^ t5) & t9 ^ t39 ^ ~(t8 ^ t13 ^ (t11 ^ wordv0 ^ state.wordN0) & wordi0) & wordg ^ state.wordr;
        state.wordr = t44;
        int wordb = state.wordb;
        int t45 = ~wordb;
        int t46 = t44 & t45;
        int t47 = wordb ^ t46;
        int t48 = state.wordw1 ^ t31 ^ t32 ^ (t30 ^ t3 & ~wordj2 ^ state.wordF1) & t17;
        int t49 = state.wordx = t37 ^ t3 ^ worda0 ^ t35 ^ t34 ^ state.wordx;
        int t50 = t36 ^ (wordm | t40) ^ (t12 | t41 ^ wordm & ~(worde ^ t40));
        int t51 = t50 ^ t29 ^ state.wordJ;
        state.wordJ = t51;
        int t52 = t50 ^ t28 ^ state.wordX;
        state.wordX = t52;
        int wordb0 = state.wordb0;
        int t53 = t43 ^ (t12 | t40 ^ (wordu ^ t40) & t26);
        int t54 = t53 ^ (t48 | wordg0) ^ wordb0;
        state.wordb0 = t54;
        int t55 = t53 ^ wordg0 & t48 ^ state.wordl0;
        state.wordl0 = t55;
        int t56 = state.wordf = t6 ^ worda0 & (wordv0 ^ t3 & ~wordv0) ^ state.wordy0 ^ wordg & ~((wordv0 ^ t3 & wordv0) & t9 ^ t42) ^ state.wordf;
        int wordr0 = state.wordr0;
        int t57 = state.wordP;
        int t58 = state.wordb1 ^ wordr0 & ~t57 ^ state.worda;
        int t59 = state.wordU;
        int t60 = ~t58;
        int t61 = t59 & t60;
        int t62 = t59 ^ t61;
        int wordc2 = state.wordc2;
        int t63 = state.wordL0;
        int t64 = t63 ^ wordc2 & t60;
        int t65 = state.wordE;
        int t66 = t65 | t64;
        int t67 = state.wordA1 | t58;
        int t68 = state.wordC1;
        int t69 = ~(t68 ^ t67) & t65;
        int t70 = state.wordT1;
        int t71 = t59 ^ t70 & t60 | t65;
        int t72 = t58 | t70;
        int wordc0 = state.wordc0;
        int t73 = wordc0 ^ t72;
        int t74 = t58 | t63;
        int t75 = t65 | t59 ^ t74;
        int t76 = t58 | wordc2;
        int wordn1 = state.wordn1;
        int t77 = t70 ^ t74;
        int t78 = t70 ^ t61;
        int t79 = t58 | wordc0;
        int t80 = ~t65;
        int t81 = state.wordM;
        int t82 = t81 & (t62 ^ t65 & ~(wordc0 ^ t79));
        int t83 = t70 ^ t58;
        int wordk0 = state.wordk0;
        int t84 = t63 ^ state.wordG0 & t60;
        int t85 = t81 & (t62 ^ (t72 | t65));
        int t86 = t64 ^ ~(wordn1 ^ t76) & t65 ^ t81 & ~(t83 ^ t65 & (t59 ^ t76)) ^ ~(t83 ^ t66 ^ t81 & (t83 ^ t71)) & wordk0
                ^ state.wordl;
        state.wordl = t86;
        int t87 = t58 | t59;
        int t88 = wordc0 ^ t87;
        int t89 = t81 & ~(t78 ^ t65 & ~t84);
        int wordt0 = state.wordt0;
        int t90 = state.wordq0 ^ wordt0 & t58;
        int t91 = state.wordG;
        int t92 = ~t91;
        int t93 = state.wordj = t83 ^ t65 & t87 ^ t81 & (t73 ^ t76 & t80) ^ ~(t87 ^ t75 ^ t82) & wordk0 ^ state.wordj;
        int t94 = state.wordd1 & t58;
        int t95 = t91 | state.wordm0 ^ t94;
        int t96 = state.wordY1 & t58;
        int t97 = ~(state.wordu0 ^ t96 ^ t90 & t92) & wordk0;
        int t98 = state.wordq & t58;
        int worde1 = state.worde1;
        int t99 = worde1 ^ t98;
        int t100 = ~(t99 ^ (t91 | t99)) & wordk0;
        int words0 = state.words0;
        int t101 = t84 ^ t65 & (wordn1 & t60);
        int t102 = words0 & t60 ^ wordt0;
        int t103 = state.wordU0 & t58;
        int wordf1 = state.wordf1;
        int t104 = wordf1 ^ t103;
        int t105 = t91 | state.wordg1 ^ ~wordt0 & t58;
        int t106 = t81 & (t68 ^ t74 ^ state.wordp1);
        int wordk1 = state.wordk1;
        int t107 = t91 | state.wordi1 ^ ~wordk1 & t58;
        int t108 = t88 ^ t77 & t80 ^ t89 ^ ~(t78 ^ (t70 ^ t68 & t60) & t80 ^ t85) & wordk0 ^ state.wordh0;
        state.wordh0 = t108;
        int t109 = t51 | t108;
        int t110 = t51 & ~t108;
        int t111 = t108 & t51;
        int t112 = ~t51;
        int t113 = ~t111;
        int t114 = t51 & t113;
        int t115 = t108 ^ t51;
        int t116 = state.wordj1 ^ t58 ^ t107 ^ t100 ^ t57;
        state.wordu0 = t116;
        int t117 = t91 | state.wordy1 & t58;
        int t118 = state.wordV0 & t58;
        int t119 = t104 ^ t105 ^ wordk0 & (state.wordX0 ^ t118 ^ t95) ^ state.wordn;
        state.wordn = t119;
        state.worde2 = t56 & ~t119;
        // The chained assignment stores one value in both wordV0 and wordt0; the old wordt0 was
        // already read into a local above.
        state.wordV0 = state.wordt0 = t119 | t56;
        state.wordX0 = t56 ^ t119;
        int t120 = state.wordF;
        int t121 = wordk1 ^ ~wordf1 & t58 ^ t117;
        int t122 = (t102 ^ (worde1 ^ t94) & t92) & ~wordk0 ^ t121 ^ t120;
        state.wordF = t122;
        state.wordd1 = t55 | t122;
        int t123 = t121 ^ t97 ^ state.wordB;
        state.wordB = t123;
        int t124 = ~t123;
        int t125 = t51 & t124;
        int t126 = t123 | t51;
        int t127 = t123 | t114;
        int t128 = t51 ^ t127;
        int t129 = t73 ^ t69 ^ t106 ^ wordk0 & ~(t101 ^ t81 & ~(t87 ^ t65 & ~t79)) ^ state.wordj0;
        state.wordj0 = t129;
        int t130 = t57 | state.wordZ0;
        int t131 = state.wordE1 ^ t130 ^ state.wordo;
        int t132 = state.wordP0 | t131;
        int t133 = state.wordt1 ^ t132 ^ state.wordZ;
        state.wordZ = t133;
        int t134 = t133 & t113;
        int t135 = state.words1 | t131;
        int t136 = state.wordd0 = state.wordd2 ^ t135 ^ state.wordd0;
        int t137 = state.wordH0 | t131;
        int t138 = state.wordq1 ^ t137 ^ state.wordH;
        state.wordH = t138;
        int t139 = t138 ^ wordb;
        int t140 = t138 & t116;
        int t141 = t138 & t45;
        int t142 = t44 & t141;
        int t143 = wordb | t141;
        int t144 = t46 ^ t143;
        int t145 = t138 | wordb;
        int t146 = ~t138;
        int t147 = t44 & t146;
        int t148 = ~t116;
        int t149 = t116 ^ t138 & t148;
        int t150 = wordb & t146;
        int t151 = t44 & ~(wordb & ~t150);
        int t152 = wordb ^ t151;
        int t153 = t150 ^ t44;
        int t154 = t44 & t150;
        int t155 = t138 & wordb;
        int t156 = t44 & t155;
        int t157 = t155 ^ t44;
        int t158 = t44 & t138;
        int t159 = t116 ^ t140;
        int t160 = ~t52;
        int t161 = state.wordX1 & ~t131;
        int t162 = state.wordM1 ^ t161 ^ state.wordD;
        state.wordD = t162;
        int t163 = ~t162;
        int t164 = t54 & t163;
        int t165 = t57 | state.wordc1;
        int t166 = state.worda1 ^ t165 ^ state.words;
        int t167 = state.wordI;
        int t168 = ~t167;
        int worde0 = state.worde0;
        int t169 = t166 & t168;
        int t170 = worde0 ^ t169;
        int t171 = state.wordM0;
        int wordc = state.wordc;
        int wordk = state.wordk;
        int t172 = wordk | ~(t166 & t171) & wordc ^ t171;
        int t173 = t166 & state.wordZ1;
        int t174 = state.wordO0;
        int t175 = wordc & ~(t174 ^ t173);
        int t176 = state.wordK0;
        int t177 = t166 & ~t174;
        int t178 = t174 ^ t166 & t174;
        int t179 = wordc & ~(t176 ^ t177);
        int wordx1 = state.wordx1;
        int t180 = t141 ^ t142;
        int t181 = t145 ^ t142;
        int t182 = t143 ^ t147;
        int t183 = t139 ^ t154;
        int t184 = t139 ^ t156;
        int t185 = t155 ^ t147;
        int t186 = t138 ^ t158;
        int t187 = t178 ^ wordx1;
        int t188 = t166 ^ wordc & t178;
        int wordn0 = state.wordn0;
        int t189 = ~wordk;
        int t190 = t166 & ~wordn0;
        int wordx0 = state.wordx0;
        int t191 = wordx0 ^ t190 ^ t179 ^ state.wordI0;
        int t192 = state.wordA;
        int t193 = ~t192;
        int t194 = t166 & ~worde0;
        int t195 = wordk | wordc & (t174 ^ t194);
        int t196 = t171 ^ t166 ^ t175 ^ state.wordT0 ^ t191 & t193 ^ state.wordT;
        state.wordT = t196;
        state.wordI0 = t196 & t163;
        int t197 = t192 | (t194 ^ state.wordl1) & t189 ^ t177;
        int t198 = wordx0 ^ t166 & wordx0 ^ state.wordp0;
        int t199 = t174 ^ t166 & t167;
        int t200 = t170 ^ wordc & (t174 ^ t177) ^ (wordc | t199) & t189 ^ (t192 | wordc & ~(wordn0 ^ t190) ^ t187 & t189) ^ state.wordz;
        state.wordz = t200;
        int t201 = t200 | t153;
        int t202 = ~t200;
        int t203 = t153 ^ (t200 | t180);
        int t204 = t55 | t184 ^ (t200 | t181) ^ t93 & (t139 ^ t185 & t202);
        int t205 = t93 & (t157 ^ t153 & t202);
        int t206 = t93 & (t141 ^ t153 & t200);
        int t207 = t144 ^ (t200 | t152);
        int t208 = t47 ^ t182 & t202 ^ t93 & ~(t200 & ~t143) ^ (t55 | t156 ^ t93 & (t138 ^ t186 & t202)) ^ state.wordO;
        state.wordO = t208;
        int t209 = t109 & t112;
        int t210 = t123 | t111;
        int t211 = t150 ^ t151;
        int t212 = t123 | t108;
        int t213 = t115 ^ t109 & t124;
        int t214 = t115 ^ t115 & t124;
        int t215 = t209 ^ t125;
        int t216 = t108 ^ (t123 | t209);
        int t217 = t108 ^ t126;
        int t218 = t109 ^ t210;
        int t219 = t115 ^ t125;
        int t220 = t108 ^ t125;
        int t221 = t115 ^ t108 & t124;
        int t222 = t203 ^ t93 & ~(t141 ^ t143 & t202);
        int t223 = t222 ^ t204 ^ t65;
        state.wordE = t223;
        int t224 = t222 ^ t55 & (t207 ^ t93 & (t144 ^ t158 & t202)) ^ t192;
        state.wordv0 = t224;
        int t225 = ~t55;
        state.wordm = t183 ^ t201 ^ t205 ^ (t152 ^ t211 & t202 ^ t206) & t225 ^ wordm;
        int t226 = state.wordV1 ^ wordc & ~(t166 & ~t171) ^ t195 ^ (t188 ^ t198 & t189) & t193 ^ state.wordN;
        state.wordN = t226;
        // wordp0 was read above in t198 before being replaced here, so that earlier term used its
        // old value.
        int t227 = state.wordp0 = t226 & t122;
        int t228 = t226 & t49;
        state.wordM0 = t226 ^ t129;
        int t229 = t129 | t226;
        int t230 = ~t226 & t129;
        int t231 = t49 & t230;
        int t232 = ~t230 & t129;
        int t233 = t226 & ~t129;
        state.wordc2 = t233;
        int t234 = t129 | t233;
        int t235 = t49 & t234;
        int t236 = t226 & ~t122;
        state.wordm0 = t136 | t227 ^ t236 & t225;
        state.wordQ0 = t236;
        int t237 = state.wordt1 = t226 & t129;
        int t238 = t199 ^ wordc & (t167 ^ t169) ^ t172 ^ t197 ^ state.wordR;
        state.wordR = t238;
        int t239 = ~t238;
        int t240 = t220 ^ t213 & t239 ^ t133 & ~(t216 ^ ~t220 & t238)
                ^ t56 & ~(t209 ^ t238 & t218 ^ t133 & (t214 ^ ~t115 & t238)) ^ wordg;
        state.wordg = t240;
        int t241 = t219 | t238;
        state.wordu = t221 ^ t212 & t239 ^ t133 & (t220 ^ t241) ^ t56 & ~(~t217 & t238 ^ t133 & ~(t51 ^ ~t221 & t238)) ^ wordu;
        int t242 = t114 ^ t123;
        int t243 = t111 ^ t210;
        int t244 = t242 ^ ~(t111 ^ t111 & t124) & t238 ^ t133 & (t128 ^ t238 & t108)
                ^ t56 & ((t238 | t215) ^ t133 & ~(t243 ^ t241)) ^ t59;
        state.wordU = t244;
        int t245 = t244 & t223;
        int t246 = t115 ^ ~t243 & t238 ^ t134 ^ t56 & (t242 ^ t238 & (t110 & t124) ^ t133 & ~(t127 ^ t238 & t214)) ^ worde0;
        state.worde0 = t246;
        int t247 = state.wordG0 = t246 & t224;
        int t248 = state.wordf2 = t208 | t246;
        int t249 = ~t246;
        state.wordC1 = t248 & t249;
        state.wordU0 = t246 ^ t224;
        state.worde1 = ~t208 & t246;
        // wordi1 is written inside this expression, so wordg1 is computed from the new wordi1,
        // while t107 above used the old one.
        state.wordg1 = ~(state.wordi1 = t246 & t208) & t246;
        int t250 = state.wordb1 = t208 ^ t246;
        state.wordl1 = t224 | t246;
        // As in the line above, wordA1 and wordy1 are assigned inside these expressions, and
        // wordY1 and wordT1 use the new values.
        state.wordY1 = (state.wordA1 = ~t224 & t246) | t224;
        state.wordT1 = ~(state.wordy1 = t249 & t224) & t224;
        int t251 = state.wordD1 ^ state.wordQ;
        state.wordQ = t251;
        int t252 = ~t251;
        int t253 = worde & t252;
        int t254 = state.wordY;
        state.wordo1 = worde ^ t254 & t252;
        int t255 = state.wordB0;
        int t256 = t255 & t252;
        int t257 = t256 & t168;
        int t258 = t255 ^ state.wordL1 & t252;
        int t259 = state.wordR1;
        int t260 = t259 ^ t256 ^ wordg0 & (t254 ^ t253) | t167;
        int t261 = state.wordG1;
        int t262 = t261 & t252;
        int t263 = state.wordH1;
        int t264 = t259 ^ t251;
        int t265 = wordg0 & ~(t251 | state.wordU1);
        int t266 = state.wordJ1;
        int t267 = wordg0 & t262;
        int t268 = wordg0 & ~(worde ^ (t251 | t266));
        int t269 = t261 ^ t253;
        state.wordL0 = t192 | t259 ^ (worde ^ (t251 | t263) ^ wordg0 & ~t264) & t168;
        int t270 = t159 & t160;
        int t271 = t251 | worde;
        int t272 = t192 | t269 ^ wordg0 & t264 ^ t260;
        state.words1 = t167 | t254 ^ wordg0 & (t255 ^ t271);
        int t273 = t264 ^ wordg0 ^ (t254 ^ wordg0 & (t266 ^ t271)) & t168
                ^ (t263 ^ t262 ^ t265 ^ (t262 ^ wordg0 & ~t269) & t168) & t193 ^ state.wordf0;
        state.wordf0 = t273;
        int t274 = t273 ^ t123;
        int t275 = t274 ^ (t38 | t274);
        int t276 = t51 & ~t275;
        int t277 = t273 & t124;
        int t278 = t275 & t51;
        int t279 = ~t38;
        int t280 = t273 & t279;
        int wordt = state.wordt;
        int t281 = wordt & (t277 ^ t280 & t51);
        int t282 = t116 | t273;
        int t283 = ~t273;
        int t284 = t282 & t283;
        int t285 = t284 ^ t140;
        int t286 = t52 & t285;
        int t287 = t116 ^ t138 & ~t284;
        int t288 = t273 ^ t140;
        int t289 = t116 & t283;
        int t290 = t138 & t289;
        int t291 = t200 | t282 ^ t290 ^ t270;
        int t292 = t289 ^ t138 ^ t52;
        int t293 = t116 ^ t273;
        int t294 = t282 ^ t138 & ~t293 ^ (t52 | t288);
        int t295 = t287 ^ t52 & t288 ^ (t200 | t290) ^ t38 & ~(t294 ^ t294 & t202) ^ t131;
        state.wordo = t295;
        int t296 = t293 ^ t140 | t52;
        int t297 = t273 & t148 ^ t140;
        int t298 = t297 & t160;
        int t299 = (t149 ^ t298) & t202;
        int t300 = t297 ^ t286 ^ (t287 ^ t52 & ~t285) & t202
                ^ t38 & ~(t290 ^ (t285 | t52) ^ (t200 | t138 ^ (t284 ^ t138 & t293 | t52))) ^ t166;
        state.words = t300;
        state.wordM1 = t247 & ~t300;
        state.wordx1 = t224 & t300;
        state.wordn1 = t300 & t246;
        int t301 = t38 | t273;
        int t302 = t273 & t123;
        int t303 = t38 | t302;
        int t304 = (t297 ^ t52 & ~t297) & t202;
        int t305 = t38 | t123 & ~t302;
        state.wordK = t287 ^ t296 ^ t291 ^ t38 & ~(t293 ^ t290 ^ t298 ^ (t290 ^ (t52 | t273)) & t202) ^ t3;
        int t306 = t302 & t279;
        int t307 = t52 | t273 ^ t138 & t273;
        int t308 = t123 | t273;
        int t309 = t308 & t124;
        int t310 = t309 ^ t303;
        int t311 = t309 ^ t38;
        int t312 = ~t86;
        int t313 = t308 ^ t306;
        state.wordS = t310 ^ t313 & t112 ^ wordt & (t310 ^ t51 & ~(t277 ^ t305)) ^ (t308 ^ (t38 | t308) ^ t51 & (t302 ^ t303) | t86)
                ^ t4;
        int t314 = t308 ^ t305;
        state.wordZ0 = t274 ^ t314 & t51 ^ wordt & ~(t38 ^ t51 & ~(t308 ^ t301)) ^ (t311 ^ t51 & ~(t273 ^ t305) ^ t281) & t312
                ^ t251;
        int t315 = t123 & t283;
        state.wordy = t310 ^ t276 ^ wordt & (t51 | t313) ^ (t315 ^ t306 ^ t278 ^ wordt & ~(t38 ^ (t51 | t308 ^ t38))) & t312 ^ state.wordy;
        int t316 = t274 ^ (t51 | t308 & t279) ^ wordt & ~(t311 ^ t314 & t112)
                ^ (t86 | t280 ^ t315 & t279 & t112 ^ wordt & (t280 ^ t51 & ~t308)) ^ t81;
        state.wordM = t316;
        int t317 = ~t316;
        int t318 = t244 & t317;
        int t319 = t223 & t316;
        int t320 = t319 ^ t245;
        int t321 = t223 & t317;
        int t322 = state.wordO0 = t321 ^ t318;
        int t323 = t244 & t321;
        int t324 = ~t321 & t223;
        state.wordK0 = t324;
        int t325 = state.wordS1 = t324 ^ t244 & t319;
        int t326 = ~t324 & t244;
        state.wordc1 = t316 & ~t295;
        state.worda1 = ~(state.wordG1 = t240 & t316) & t240;
        int t327 = ~t240;
        state.wordx0 = t316 & t327;
        int t328 = t292 ^ t304;
        state.wordF0 = (state.wordU1 = t316 ^ t240) ^ t295;
        int t329 = ~t223;
        int t330 = t316 & t329;
        int t331 = t330 | t223;
        int t332 = t331 ^ t245;
        int t333 = t244 & t330;
        int t334 = ~t330 & t244;
        int t335 = state.wordR0 = (t316 | t223) ^ t334;
        int t336 = state.wordp1 = t319 ^ t333;
        state.wordY0 = (state.wordz0 = t316 | t240) & t327;
        state.wordj2 = t240 & t317;
        int t337 = state.wordO1 = t331 ^ t244 & t316;
        int t338 = t316 ^ t223;
        int t339 = state.wordH0 = t338 ^ t334;
        state.wordy0 = t338 ^ t326;
        int t340 = t245 ^ t338;
        state.wordw1 = t338 ^ t333;
        int t341 = state.wordb2 = t244 & t338;
        int t342 = state.wordw0 = ~t338 & t244;
        int t343 = state.wordJ0 = t338 ^ t341;
        int t344 = t328 ^ t38 & ~(t273 ^ t138 & (t273 & t116) ^ t307 ^ t299) ^ t58;
        state.worda = t344;
        state.words0 = t192 | t263 & t252 ^ t267 ^ t257;
        int t345 = t254 ^ t271 ^ t268 ^ (t258 ^ wordg0 & (t255 ^ t251)) & t168 ^ t272 ^ state.wordh;
        state.wordh = t345;
        int t346 = t345 | t229;
        int t347 = t122 & (t229 ^ t346 ^ t228);
        int t348 = t196 & t345;
        int t349 = ~t348;
        int t350 = t129 | t54 & t349;
        int t351 = t162 | t349 & t345;
        state.wordr0 = t54 | t351;
        int t352 = t348 ^ (t162 | t345);
        state.wordL1 = t352 ^ t54;
        int t353 = t348 & t163;
        int t354 = ~t54;
        int t355 = state.wordL & ((t348 ^ t353) & t354 ^ (t129 | t351 ^ t164));
        int t356 = t162 | t348;
        int t357 = ~t345;
        int t358 = t129 ^ t230 & t357;
        int t359 = t345 | t232;
        int wordp = state.wordp;
        state.wordn0 = wordp | t359 ^ t122 & t359;
        state.wordV1 = t346;
        state.wordm1 = t54 | t345;
        int t360 = t345 | t129;
        int t361 = t316 ^ t323;
        int t362 = state.wordz1 = t49 & ~t360;
        state.wordi2 = (t129 ^ t360) & t49;
        int t363 = t345 | t226;
        state.wordF1 = ~(t226 ^ t363 ^ t231) & t122;
        int t364 = ~t196 & t345;
        int t365 = t364 ^ t345 & t163;
        state.wordA0 = t365 & t354;
        state.wordd2 = t352 ^ (t54 | t365);
        int t366 = t230 ^ t359;
        int t367 = t366 ^ t235;
        state.wordq0 = t358 ^ t49 & ~t366;
        state.wordP0 = (t233 ^ t234 & t357) & t49;
        int t368 = t196 | t345;
        state.wordD1 = t368;
        int t369 = t162 | t368 & t357;
        int t370 = t49 & ~(t230 ^ t363);
        state.wordv1 = t129 | t364 ^ t369;
        state.wordr1 = t368 & t354;
        state.wordh1 = t364 ^ t368 & t163;
        // wordc is replaced by its updated value, and that value's complement masks the next two
        // stored words.
        int t371 = ~(state.wordc = t368 ^ t356 ^ t54 ^ t350 ^ t355 ^ wordc);
        state.wordX1 = t246 & t371;
        state.wordB1 = t250 & t371;
        int t372 = t368 ^ t353;
        state.wordA = t54 | t372;
        state.wordK1 = t372 ^ (t54 | t369 ^ t368);
        int t373 = t129 ^ t237 & t357;
        state.wordq1 = t373;
        state.wordW0 = t362 ^ t122 & t373 | wordp;
        // wordS0 is assigned inside this expression; its old value was consumed in t1 at the start
        // of the call.
        int t374 = t367 ^ ~((t49 | t373) ^ t373) & t122 ^ ((state.wordS0 = t230 ^ t345) ^ t370 ^ t347) & ~wordp ^ wordc0;
        state.wordc0 = t374;
        int t375 = state.wordP = t341 ^ t374;
        int t376 = t320 & t374;
        state.wordo0 = t342 ^ t374 & t329;
        int t377 = ~t374;
        int t378 = ~t344;
        state.wordE1 = t343 ^ t330 & t377 ^ (t322 ^ t332 & t377) & t378;
        state.wordT0 = t375 ^ (t337 ^ t336 & t374) & t378;
        state.wordN0 = t325 ^ (t321 ^ t323) & t374 | t344;
        state.wordQ1 = (state.wordk1 = t339 ^ (t340 | t374)) ^ (t361 ^ t376 | t344);
        state.wordf1 = (state.wordZ1 = t244 ^ t374 & ~t244) ^ (t318 ^ t374 & t332 | t344);
        state.wordj1 = t335 ^ t376;
    }

    /**
     * The loop runs over a snapshot of the CopyOnWriteArrayList, so subscribers added or removed
     * meanwhile do not disturb it. Each subscriber that is not released gets the id and times
     * posted to its own handler, so delivery happens later on that handler's thread, not inside
     * this call.
     */
    public final void notifyListeners(int id, long startTime, long endTime) {
        for (Subscriber subscriber : (CopyOnWriteArrayList<Subscriber>) this.value) {
            if (!subscriber.released) {
                subscriber.handler.post(new SubscriberNotifier(subscriber, id, startTime, endTime));
            }
        }
    }

    /**
     * Hands the held InputStream to the caller and clears value, so a second call returns null and
     * the stream now belongs to the caller.
     */
    public final InputStream detachStream() {
        InputStream lastValue = (InputStream) this.value;
        this.value = null;
        return lastValue;
    }

    public static PeerLink obtainCollectionInfo(int rowCount, int columnCount, int selectionMode) {
        // The CollectionInfo has the given rows, columns and selection mode, with hierarchical set
        // to false.
        return new PeerLink(AccessibilityNodeInfo.CollectionInfo.obtain(rowCount, columnCount, false, selectionMode));
    }

    /**
     * Builds the second singleton on first use with the no-argument constructor, which leaves
     * value unset. The method is synchronized on the class, so concurrent first calls still create
     * one instance. It is separate from sharedInstance.
     */
    public static synchronized PeerLink getInstance() {
        PeerLink result = PeerLink.instance;
        if (result == null) {
            result = new PeerLink();
            PeerLink.instance = result;
        }
        return result;
    }

    // Lets a checked exception pass through without a throws clause.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the inferred T is unchecked and erased at run time, so the Throwable is
        // thrown as it is; the RuntimeException return type only lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
