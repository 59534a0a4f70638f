// Library roles cut from unnamed/FrameListener.kt (its lines 49-104, 111-728, 1043-1052), kept here verbatim, out of the build.
    constructor(b: Byte) {
        type = b
        // Byte 14 gets a map from view to per-key float arrays, which getAnimatedValue reads. Any
        // other byte gets a LoaderStore, which createLoader wraps when the byte is 9.
        target = when (b.toInt()) {
            14 -> HashMap<Any?, Any?>()
            else -> LoaderStore(16.toByte())
        }
    }

    /**
     * Role 28 keeps only the file, which getFile returns; owner is not stored.
     */
    constructor(owner: CacheOwner, file: File) {
        type = 28
        target = file
    }

    constructor(context: Context) {
        type = 0
        // Reuses a process-wide PreferenceStore, creating it on first use. getInstance calls this
        // constructor under the class lock, so that path does not create two stores.
        // CallbackAdapter.initialize runs on every construction.
        var store = PreferenceStore.instance
        if (store == null) {
            store = PreferenceStore(context)
            PreferenceStore.instance = store
        }
        target = store
        CallbackAdapter.initialize(context)
    }

    constructor(sink: OutputSink) {
        type = 7
        val empty = ByteArrays.EMPTY
        target = sink
        // Back-link from the sink to this wrapper; writeMessage casts target back to the sink and
        // passes this wrapper to the schema.
        sink.wrapper = this
    }

    constructor(
        backgroundColor: ColorStateList?,
        textColor: ColorStateList?,
        strokeColor: ColorStateList?,
        strokeWidth: Int,
        shape: ShapeModel,
        inset: Rect
    ) {
        type = 6
        // Each inset side must be non-negative; only the shape model becomes target.
        Checks.checkNonNegative(inset.left)
        Checks.checkNonNegative(inset.top)
        Checks.checkNonNegative(inset.right)
        Checks.checkNonNegative(inset.bottom)
        target = shape
    }

    constructor(view: TextView) {
        type = 10
        target = TextViewHelper(view)
    }
    constructor(callback: CrashHandlerCallback, s: String) {
        type = 8
        target = callback
    }

    constructor(i: Int) {
        type = 18
        // Backs callWithContinuation with a state collection over i ints, all zero at start.
        target = StateCollection(IntArray(i))
    }

    companion object {
        /**
         * Singleton for the context role, created and read only inside getInstance.
         */
        @JvmField
        var instance: FrameListener? = null

        /**
         * Single-column projection used by queryThumbnail.
         */
        @JvmField
        val DATA_PROJECTION = arrayOf("_data")

        @JvmField
        val LOCK = LoggingState()

        @JvmStatic
        fun getInstance(context: Context): FrameListener {
            // Every call takes the class lock, which clearVendorScopedIds also holds, so creating
            // the instance and clearing ids never interleave.
            synchronized(FrameListener::class.java) {
                var v = instance
                if (v == null) {
                    v = FrameListener(context)
                    instance = v
                }
                return v
            }
        }

        @JvmStatic
        fun logError(s: String, record: LogRecordData) {
            val builder = StringBuilder()
            // Nanoseconds are converted to milliseconds, so 1,500,000,000 ns becomes 1500 ms after
            // the epoch. The result is formatted with millisecond precision and the zone offset.
            val date = Date(record.timestampNanos / 1000000L)
            builder.append(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(date))
            builder.append(": logging error [")
            val logSite = record.logSite
            // Prints "<time>: logging error [<site>]: <s>" to stderr and flushes. Without a log
            // site nothing is printed, and Errors.illegalState is called instead.
            if (logSite != null) {
                SharedUtils.appendLogSite(1, logSite, builder)
                val message = builder.append("]: ").append(s)
                System.err.println(message)
                System.err.flush()
                return
            }
            Errors.illegalState("cannot request log site information prior to postProcess()")
        }

        @JvmStatic
        fun createFromStyle(context: Context, i: Int): FrameListener {
            // A zero style id is rejected before any attribute is read.
            Checks.checkArgument("Cannot create a CalendarItemStyle with a styleResId of 0", i != 0)
            val array = context.obtainStyledAttributes(i, Styleables.calendarItemStyle)
            val dimensionPixelOffset = array.getDimensionPixelOffset(0, 0)
            val dimensionPixelOffset2 = array.getDimensionPixelOffset(2, 0)
            val dimensionPixelOffset3 = array.getDimensionPixelOffset(1, 0)
            val dimensionPixelOffset4 = array.getDimensionPixelOffset(3, 0)
            // Rect takes left, top, right and bottom, so attribute 0 is the left inset, 2 the top,
            // 1 the right and 3 the bottom.
            val inset = Rect(dimensionPixelOffset, dimensionPixelOffset2, dimensionPixelOffset3, dimensionPixelOffset4)
            val backgroundColor = ResourceHelpers.getColorStateList(context, array, 4)
            val textColor = ResourceHelpers.getColorStateList(context, array, 9)
            val strokeColor = ResourceHelpers.getColorStateList(context, array, 7)
            val strokeWidth = array.getDimensionPixelSize(8, 0)
            val select = ShapeModel.builder(context, array.getResourceId(5, 0), array.getResourceId(6, 0)).build()
            // The typed array is recycled after every value has been read and before construction,
            // so it must not be touched afterwards.
            array.recycle()
            return FrameListener(backgroundColor, textColor, strokeColor, strokeWidth, select, inset)
        }

        @JvmStatic
        fun createFloatAnimator(showing: Boolean): ValueAnimator {
            // Runs from 0 to 1 when showing and from 1 to 0 when hiding.
            if (showing) {
                return ValueAnimator.ofFloat(0.0f, 1.0f)
            }
            return ValueAnimator.ofFloat(1.0f, 0.0f)
        }
    }

    fun requestFocusOnView() {
        val host = target as View?
        if (host != null) {
            // A host that is not in edit mode and not a text editor leaves focus where it is and
            // targets the window's focused view; otherwise the host requests focus itself and is
            // the target.
            var view: View?
            if (!host.isInEditMode && !host.onCheckIsTextEditor()) {
                view = host.rootView.findFocus()
            } else {
                host.requestFocus()
                view = host
            }
            if (view == null) {
                // Falls back to the window's content view when nothing has focus.
                view = host.rootView.findViewById<View>(android.R.id.content)
            }
            // The task is posted only when the chosen view's window has focus, and it runs later
            // on that view's thread.
            if (view != null && view.hasWindowFocus()) {
                view.post(ViewTask(view, 1.toByte()))
            }
        }
    }

    fun setFlag(enabled: Boolean) {
        val owner = target as StateOwner
        // The controller is updated first, and refresh runs only when enabling.
        owner.controller.setFlag(owner.key, enabled)
        if (enabled) {
            owner.refresh()
        }
    }

    @Throws(IOException::class)
    fun writeMessage(i: Int, obj: Any?, schema: MessageSchema) {
        val message = obj as SerializableMessage
        val sink = target as OutputSink
        // Writes the field tag i with the value 2, then the serialized size, then the body through
        // the schema, so a reader learns the length before the bytes. The size from
        // getSerializedSize has to match what writeTo emits.
        sink.writeTag(i, 2)
        sink.writeUInt32(message.getSerializedSize(schema))
        schema.writeTo(message, this)
    }

    override fun onIntentSenderResult(o: Any?) {
        val activityResult = o as ActivityResultData
        val manager = target as FragmentHost
        // Launch records are consumed oldest first, one per result; with none pending, the result
        // is logged and dropped.
        val fragId = manager.launchedIntentSenders.pollFirst() as LaunchRecord?
        if (fragId == null) {
            Log.w("FragmentManager", "No IntentSenders were started for $this")
            return
        }
        val who = fragId.who
        val requestCode = fragId.requestCode
        // The record's who id finds the fragment. If the fragment is gone, the result is logged
        // and dropped; otherwise the fragment gets the stored request code along with the result
        // code and data.
        val fragmentById = manager.fragmentStore.findFragmentByWho(who)
        if (fragmentById == null) {
            Log.w("FragmentManager", "Intent Sender result delivered for unknown Fragment $who")
            return
        }
        fragmentById.onActivityResult(requestCode, activityResult.resultCode, activityResult.data)
    }

    fun clearVendorScopedIds() {
        // Both entries are removed while holding the class lock once.
        synchronized(FrameListener::class.java) {
            val store = target as PreferenceStore
            store.remove("vendor_scoped_gpid_v2_id")
            store.remove("vendor_scoped_gpid_v2_creation_time")
        }
    }

    override fun handle(signal: Signal) {
        (target as SignalForwarder).handle(signal)
    }

    override fun getFile(): File {
        return target as File
    }

    override fun setShowing(show: Boolean) {
        val container = target as SearchAnimationHelper
        val drawerView = container.fadeView
        // Showing makes the content and fade view opaque; hiding makes them transparent and sets
        // the search bar VISIBLE. In both cases the overlay toolbar becomes INVISIBLE and the
        // overlay text view's width becomes WRAP_CONTENT (-2).
        if (show) {
            container.setContentAlpha(1.0f)
            drawerView.alpha = 1.0f
        } else {
            container.setContentAlpha(0.0f)
            drawerView.alpha = 0.0f
            container.searchBar.visibility = 0
        }
        container.overlayToolbar.visibility = 4
        val menuButton: View = container.overlayTextView
        val lp = menuButton.layoutParams
        lp.width = -2
        menuButton.layoutParams = lp
    }

    override fun subscribeToEvents(listener: AnalyticsListener) {
        LogHelper.debug("Subscribing to analytics events.")
        val owner = target as AnalyticsSubscriber
        val connector = owner.connector
        // The listener is wrapped in a type-8 CallbackAdapter and registered under a fixed name,
        // and the owner keeps the returned handle.
        val adapter = CallbackAdapter(8.toByte())
        adapter.target = listener
        owner.handle = connector.registerListener("fiam", adapter)
    }

    override fun onResult(result: RequestResult) {
        (target as RequestForwarder).onResult(result)
    }

    override fun createTransitionAnimator(expanded: Boolean): AnimatorSet {
        // Six animators run together: toolbar alpha, fade-view alpha, a third alpha, width, the
        // helper's container animator and the sibling slide set. When expanding, the first starts
        // at once with interpolatorIn while the fade view waits startDelay; collapsing swaps both
        // the delays and the interpolators.
        val animatorSet = AnimatorSet()
        val toolbarAlphaAnimator = createFloatAnimator(expanded)
        val helper = target as SearchAnimationHelper
        var toolbarItem: View = helper.inputView
        val startDelay = helper.startDelay
        val interpolatorOut = helper.interpolatorOut
        val interpolatorIn = helper.interpolatorIn
        val duration = helper.duration
        toolbarAlphaAnimator.setDuration(duration.toLong())
        toolbarAlphaAnimator.setStartDelay(if (expanded) 0L else startDelay.toLong())
        toolbarAlphaAnimator.setInterpolator(if (expanded) interpolatorIn else interpolatorOut)
        toolbarAlphaAnimator.addUpdateListener(HelperUpdateListener(this, 1.toByte()))

        val menuButtonAlphaAnimator = createFloatAnimator(expanded)
        menuButtonAlphaAnimator.setDuration(duration.toLong())
        menuButtonAlphaAnimator.setStartDelay(if (expanded) startDelay.toLong() else 0L)
        menuButtonAlphaAnimator.setInterpolator(if (expanded) interpolatorOut else interpolatorIn)
        menuButtonAlphaAnimator.addUpdateListener(ViewUpdateListener.alphaListener(helper.fadeView))

        val backButtonAlphaAnimator = createFloatAnimator(expanded)
        backButtonAlphaAnimator.setDuration(duration.toLong())
        backButtonAlphaAnimator.setInterpolator(if (expanded) interpolatorIn else interpolatorOut)
        backButtonAlphaAnimator.addUpdateListener(HelperUpdateListener(this, 0.toByte()))

        val textViewWidthSource: View
        // Width runs from the search bar text view's width to the input view's width when
        // expanding, and the other way when collapsing.
        if (expanded) {
            textViewWidthSource = helper.searchBar.textView
        } else {
            val textView: View = helper.searchBar.textView
            textViewWidthSource = toolbarItem
            toolbarItem = textView
        }
        val widthAnimator = ValueAnimator.ofInt(textViewWidthSource.width, toolbarItem.width)
        widthAnimator.setDuration(duration.toLong())
        widthAnimator.setInterpolator(if (expanded) interpolatorIn else interpolatorOut)
        widthAnimator.addUpdateListener(HelperUpdateListener(this, 2.toByte()))

        val toolbarAnimator = helper.createContainerAnimator(expanded)
        val toolbarContentAnimator = AnimatorSet()
        val toolbarRoot: View? = helper.searchBar.getAppBarLayoutParentIfExists()
        val startSibling = helper.searchBar
        // Sibling slides need both the search bar and an app bar parent; without them
        // toolbarContentAnimator stays empty.
        if (startSibling != null && toolbarRoot != null) {
            val startSiblingId = startSibling.startSiblingViewId
            // An id of -1 means no explicit sibling. The Toolbar parent's navigation button
            // (start) or menu view (end) is used instead, or nothing if the parent is not a
            // Toolbar.
            val startSiblingView: View? = if (startSiblingId != -1) {
                toolbarRoot.findViewById<View>(startSiblingId)
            } else {
                val parent = helper.searchBar.parent
                if (parent !is Toolbar) null else SharedUtils.getNavigationButton(parent)
            }

            val endSiblingId = helper.searchBar.endSiblingViewId
            val endSiblingView: View? = if (endSiblingId != -1) {
                toolbarRoot.findViewById<View>(endSiblingId)
            } else {
                val parent = helper.searchBar.parent
                if (parent !is Toolbar) null else SharedUtils.getMenuView(parent)
            }

            val isRtl = LayoutUtils.isRtl(helper.searchBar)
            val toolbarWidth = toolbarRoot.width

            if (startSiblingView != null) {
                // LTR example: a start sibling whose right edge is 48 slides to -48; in RTL it
                // slides to toolbarWidth - left, past the right edge. Expanding slides it out
                // while fading it from 1 to 0, and collapsing brings it back.
                val startRect = LayoutUtils.getRelativeBounds(toolbarRoot, startSiblingView)
                // Translation that moves the sibling out past the start edge.
                var toValue = if (isRtl) (toolbarWidth - startRect.left).toFloat() else (-startRect.right).toFloat()
                val fromValue: Float
                if (expanded) {
                    fromValue = 0.0f
                } else {
                    fromValue = toValue
                    toValue = 0.0f
                }
                val translationAnimator = ValueAnimator.ofFloat(fromValue, toValue)
                translationAnimator.addUpdateListener(ViewUpdateListener(ValueApplier(24.toByte()), arrayOf<View>(startSiblingView)))
                toolbarContentAnimator.playTogether(translationAnimator)
                val alphaAnimator = createFloatAnimator(!expanded)
                alphaAnimator.addUpdateListener(ViewUpdateListener.alphaListener(startSiblingView))
                toolbarContentAnimator.playTogether(alphaAnimator)
            }

            if (endSiblingView != null) {
                val endRect = LayoutUtils.getRelativeBounds(toolbarRoot, endSiblingView)
                // Translation that moves the sibling out past the end edge.
                var fromValue = if (isRtl) (-endRect.right).toFloat() else (toolbarWidth - endRect.left).toFloat()
                var toValue = 0.0f
                // LTR example: with a toolbar 400 wide and an end sibling whose left edge is 352,
                // the offset is 48. Expanding goes from 0 to 48 while fading out, and collapsing
                // goes from 48 to 0.
                if (expanded) {
                    toValue = fromValue
                    fromValue = 0.0f
                }
                val translationAnimator = ValueAnimator.ofFloat(fromValue, toValue)
                translationAnimator.addUpdateListener(ViewUpdateListener(ValueApplier(24.toByte()), arrayOf<View>(endSiblingView)))
                toolbarContentAnimator.playTogether(translationAnimator)
                val alphaAnimator = createFloatAnimator(!expanded)
                alphaAnimator.addUpdateListener(ViewUpdateListener.alphaListener(endSiblingView))
                toolbarContentAnimator.playTogether(alphaAnimator)
            }

            // Duration and interpolator are set on the set, so they apply to each child slide and
            // fade.
            toolbarContentAnimator.setDuration(duration.toLong())
            toolbarContentAnimator.setInterpolator(Interpolators.STANDARD)
        }

        animatorSet.playTogether(
            toolbarAlphaAnimator,
            menuButtonAlphaAnimator,
            backButtonAlphaAnimator,
            widthAnimator,
            toolbarAnimator,
            toolbarContentAnimator
        )
        return animatorSet
    }

    override fun onCancel() {}

    override fun onSuccess(o: Any?) {
        // Type 26 reports to an event target and marks initialization; any other type forwards the
        // result to a dispatcher.
        when (type.toInt()) {
            26 -> {
                val result = o as InitResult
                val level = AdsLog.level
                AdsLog.info("Initialized webview successfully for SDKCore.")
                val flag = ConfigFlags.webViewRetryEnabled
                // Only with the retry flag on is success reported, with the current retry count,
                // and initialized set to true; a set flag stops further retries in onFailure.
                if (ConfigRegistry.instance.reader.getValue(flag) as Boolean) {
                    val generator = target as SignalGenerator
                    val pairs = arrayOf<Pair<*, *>>(
                        Pair("se", "query_g"),
                        Pair("ad_format", "BANNER"),
                        Pair("rtype", "6"),
                        Pair("scar", "true"),
                        Pair("sgi_rn", Integer.toString(generator.retryCount.get()))
                    )
                    EventReporter.report(generator.eventTarget, "sgs", pairs)
                    generator.initialized.set(true)
                }
            }
            else -> {
                val dispatcher: OutputSink = target as CallbackDispatcher
                val result = o as InitResult
                // Dispatch happens while holding the dispatcher's monitor.
                synchronized(dispatcher) {
                    dispatcher.dispatch(SuccessTask(result, 5.toByte()))
                }
            }
        }
    }

    override fun getCustomItems(enter: Boolean): List<ViewSpring> {
        val container = target as SearchAnimationHelper
        val toolbar = container.overlayToolbar
        val startItem = container.mainToolbar
        val itemWidthSpec = createToolbarWidthAnimation(enter, startItem)
        // The main toolbar slides horizontally by its measured offset, from the offset to 0 when
        // entering and from 0 to the offset when leaving; the overlay toolbar below does the same.
        var separation = measureToolbarOffset(startItem)
        val shift: Int
        if (enter) {
            shift = separation
            separation = 0
        } else {
            shift = 0
        }
        val itemSpec = createSpringAnimation(startItem, ViewSpring.TRANSLATION_X, shift.toFloat(), separation.toFloat())

        val toolbarWidthSpec = createToolbarWidthAnimation(enter, toolbar)
        var toolbarSeparation = measureToolbarOffset(toolbar)
        val toolbarShift: Int
        if (enter) {
            toolbarShift = toolbarSeparation
            toolbarSeparation = 0
        } else {
            toolbarShift = 0
        }
        val toolbarSpec = createSpringAnimation(toolbar, ViewSpring.TRANSLATION_X, toolbarShift.toFloat(), toolbarSeparation.toFloat())

        // Vertical slide by the search bar's top minus the main toolbar's top. With 120 and 40,
        // entering moves the container from 80 to 0 and leaving moves it from 0 to 80.
        var t1Separation = container.getOffsetTop(container.searchBar) - container.getOffsetTop(startItem)
        var t1Other = 0
        if (!enter) {
            t1Other = t1Separation
            t1Separation = 0
        }
        val toolbarOffset = createSpringAnimation(container.containerView, ViewSpring.TRANSLATION_Y, t1Separation.toFloat(), t1Other.toFloat())
        val toolbarChildrenSpec = createTextOffsetAnimation(container.inputView, enter)
        val oldActionMenuChildrenSpec = createTextOffsetAnimation(container.overlayTextView, enter)

        // Order: main toolbar width and slide, overlay toolbar width and slide, the container's
        // vertical slide, then the two text offsets.
        return Arrays.asList(
            itemWidthSpec,
            itemSpec,
            toolbarWidthSpec,
            toolbarSpec,
            toolbarOffset,
            toolbarChildrenSpec,
            oldActionMenuChildrenSpec
        )
    }

    override fun copyTextToToolbar() {
        val container = target as SearchAnimationHelper
        val toolbar = container.overlayToolbar
        val textView = container.searchBar.textView
        val leftIcon = container.overlayTextView

        // The overlay text view takes the search bar's text and hint and is made VISIBLE.
        leftIcon.text = textView.text
        leftIcon.hint = textView.hint
        leftIcon.visibility = 0

        // newDrawable gives the toolbar its own drawable built from the shared constant state
        // instead of the search bar's instance.
        if (container.searchBar.background != null && container.searchBar.background?.constantState != null) {
            toolbar.background = container.searchBar.background!!.constantState!!.newDrawable()
        }

        // The menu is cleared first so inflating does not add to old items.
        val menu = toolbar.menu
        if (menu != null) {
            menu.clear()
        }

        if (container.hasMenu()) {
            toolbar.inflateMenu(container.searchBar.menuResId)
            SearchAnimationHelper.styleMenu(toolbar)
        }
    }

    override fun queryThumbnail(imageUri: Uri): Cursor? {
        // The last path segment serves as the image id in the selection; only the data column
        // comes back, and the query may return null.
        val imageIdAndSelectionSplit = arrayOf(imageUri.lastPathSegment)
        return (target as ContentResolver).query(
            MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
            DATA_PROJECTION,
            "kind = 1 AND image_id = ?",
            imageIdAndSelectionSplit,
            null
        )
    }

    override fun setToolbarVisible(visible: Boolean) {
        val container = target as SearchAnimationHelper
        val drawerView = container.fadeView
        // Visible hides the content, the main toolbar and the fade view and sets the search bar
        // INVISIBLE; otherwise the content and fade view become opaque. The overlay toolbar is
        // VISIBLE in both cases.
        if (visible) {
            container.setContentAlpha(0.0f)
            container.mainToolbar.alpha = 0.0f
            drawerView.alpha = 0.0f
            container.searchBar.visibility = 4
        } else {
            container.setContentAlpha(1.0f)
            drawerView.alpha = 1.0f
        }
        container.overlayToolbar.visibility = 0
    }

    // Collection never completes normally, so returning from it is an error.
    suspend fun callWithContinuation(collector: ValueCollector): Nothing {
        (target as StateCollection).collect(collector)
        throw UnreachableException(4.toByte())
    }

    override fun onFailure(e: Throwable) {
        // Type 26 reports, logs and may retry the failure; other types forward the message to the
        // dispatcher under its lock.
        when (type.toInt()) {
            26 -> {
                AdsServices.instance.errorReporter.report("SignalGeneratorImpl.initializeWebViewForSignalCollection", e)
                val generator = target as SignalGenerator
                val retryCount = generator.retryCount
                // sgi_rn carries the count from before this failure's increment.
                val pairs = arrayOf<Pair<*, *>>(
                    Pair("sgf_reason", e.message),
                    Pair("se", "query_g"),
                    Pair("ad_format", "BANNER"),
                    Pair("rtype", "6"),
                    Pair("scar", "true"),
                    Pair("sgi_rn", Integer.toString(retryCount.get()))
                )
                EventReporter.report(generator.eventTarget, "sgf", pairs)
                val level = AdsLog.level
                AdsLog.error("Failed to initialize webview for loading SDKCore. ", e)
                val flag = ConfigFlags.webViewRetryEnabled
                val registry = ConfigRegistry.instance
                // A retry needs the flag on and no earlier success. getAndIncrement returns the
                // old count, so with a limit of 3, retries run on counts 0, 1 and 2, which is at
                // most three.
                if (registry.reader.getValue(flag) as Boolean && !generator.initialized.get()) {
                    val attempt = retryCount.getAndIncrement()
                    val limitFlag = ConfigFlags.webViewRetryLimit
                    if (attempt < (registry.reader.getValue(limitFlag) as Int)) {
                        generator.initializeWebView()
                    }
                }
            }
            else -> {
                val dispatcher: OutputSink = target as CallbackDispatcher
                val message = e.message
                synchronized(dispatcher) {
                    dispatcher.dispatch(FailureTask(message, 3.toByte()))
                }
            }
        }
    }

    override fun onEvent(o: Any?) {
        (target as EventSink).onEvent(o)
    }

    override fun onAppSettings(o: Any?): PendingTask {
        val settings = o as AppSettings?
        val controller = (target as CrashHandlerCallback).controller
        // Null settings end with an already-completed task. Otherwise the two tasks, sending
        // pending reports and uploading with the holder's settings, are combined through whenAll.
        if (settings == null) {
            Log.w("FirebaseCrashlytics", "Received null app settings, cannot send reports at crash time.", null)
            return RuntimeHelpers.completedTask(null)
        }
        val state = CrashController.defaultState
        return RuntimeHelpers.whenAll(
            Arrays.asList(
                controller.sendPendingReports(),
                controller.reportUploader.upload(null, controller.settingsHolder.target as UploadSettings)
            )
        )
    }

    override fun createLoader(registry: LoaderRegistry): DataLoader {
        // Type 9 wraps the LoaderStore from the byte constructor. Any other type expects target to
        // be Resources and builds a Uri to AssetFileDescriptor loader from the registry.
        val kind = this.type
        val value = this.target
        return when (kind.toInt()) {
            9 -> CachedLoader(value as LoaderStore, 1.toByte())
            else -> ResourceLoader(value as Resources, registry.build(Uri::class.java, AssetFileDescriptor::class.java))
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun getAnimatedValue(view: View, key: String): Float {
        // Two-level lookup, first by view and then by key. It returns the array's first float, or
        // NaN when the view, the key or the array is missing, or the array is empty.
        val values = target as HashMap<Any?, Any?>
        if (values.containsKey(view)) {
            val animatorValues = values[view] as HashMap<Any?, Any?>?
            if (animatorValues != null && animatorValues.containsKey(key)) {
                val mapValue = animatorValues[key] as FloatArray?
                if (mapValue != null && mapValue.size > 0) {
                    return mapValue[0]
                }
            }
        }
        return Float.NaN
    }

    fun createSpringAnimation(view: View, property: AnimatableProperty, startValue: Float, finalPosition: Float): ViewSpring {
        val spec = ViewSpring(view, property)
        // Each spring takes its force from a fixed motion style. The start value is set together
        // with startValueSet, and the final position is stored on the force.
        val force = SpringFactory.fromStyle((target as SearchAnimationHelper).context, R.style.Motion_Material3_Spring_Standard_Default_Spatial)
        spec.force = force
        spec.startValue = startValue
        spec.startValueSet = true
        force.finalPosition = finalPosition
        return spec
    }

    fun createTextOffsetAnimation(view: View, z: Boolean): ViewSpring {
        val helper = target as SearchAnimationHelper
        var placeholderTextView = helper.searchBar.placeholderTextView
        // The placeholder is measured unless it is empty or the animation is entering, in which
        // case the search bar's text view is used.
        if (TextUtils.isEmpty(placeholderTextView.text) || z) {
            placeholderTextView = helper.searchBar.textView
        }
        // The offset is the text offset minus the main toolbar's offset, and in RTL the width
        // difference is added so the end edges line up. Entering springs from the offset to 0, and
        // leaving springs from 0 to the offset.
        var offset = (helper.getTextOffset(placeholderTextView, view) - measureToolbarOffset(helper.mainToolbar)).toFloat()
        if (LayoutUtils.isRtl(helper.searchBar)) {
            offset += (placeholderTextView.width - view.width).toFloat()
        }
        var start = 0.0f
        if (z) {
            start = offset
            offset = 0.0f
        }
        return createSpringAnimation(view, ViewSpring.TRANSLATION_X, start, offset)
    }

    fun measureToolbarOffset(toolbar: Toolbar): Int {
        val container = target as SearchAnimationHelper
        val start = container.getOffsetStart(container.searchBar)
        val containerView = container.containerView
        val paddingStart = containerView.paddingStart
        val marginStart = (toolbar.layoutParams as ViewGroup.MarginLayoutParams).marginStart
        // LTR example: a search bar start of 24, padding 8 and margin 4 give 12. RTL measures from
        // the right edge: a width of 300, start 40 and a 360-wide container give 300 + 40 - 348 =
        // -8.
        if (LayoutUtils.isRtl(container.searchBar)) {
            return container.searchBar.width + start - (containerView.width - paddingStart - marginStart)
        }
        return start - paddingStart - marginStart
    }

    fun createToolbarWidthAnimation(z: Boolean, toolbar: Toolbar): ViewSpring {
        val helper = target as SearchAnimationHelper
        var width = helper.searchBar.width
        val containerView = helper.containerView
        val containerWidth = containerView.width
        val paddingStart = containerView.paddingStart
        val padding = containerView.paddingEnd + paddingStart
        val layoutParams = helper.mainToolbar.layoutParams as ViewGroup.MarginLayoutParams
        val marginStart = layoutParams.marginStart
        // Inner width is the container minus its padding and the main toolbar's margins, for
        // example 360 - 16 - 8 = 336. With a 300-wide search bar, entering springs from 300 to 336
        // and leaving from 336 to 300.
        var innerWidth = containerWidth - padding - (layoutParams.marginEnd + marginStart)
        if (z) {
            val swap = innerWidth
            innerWidth = width
            width = swap
        }
        val spec = createSpringAnimation(toolbar, WidthProperty(this), innerWidth.toFloat(), width.toFloat())
        val listener = SpringEndListener(this, z, toolbar)
        val listeners = spec.endListeners
        // The end listener is added only if the list does not already contain an equal one.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
        return spec
    }

    fun hideKeyboard() {
        // A null target does nothing. "input_method" names the input method service, and flag 0
        // hides the keyboard for the view's window.
        val view = target as View?
        if (view != null) {
            (view.context.getSystemService("input_method") as InputMethodManager)
                .hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
    fun removeChildAt(position: Int) {
        val view = target as RecyclerView
        // A child found at position is passed to o and has its animation cleared; removeViewAt
        // runs even when no child is there.
        val child = view.getChildAt(position)
        if (child != null) {
            view.o(child)
            child.clearAnimation()
        }
        view.removeViewAt(position)
    }
