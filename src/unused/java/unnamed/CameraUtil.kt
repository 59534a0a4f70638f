// Library roles cut from unnamed/CameraUtil.kt (its lines 41-60, 63-63, 65-212, 222-272, 326-395, 412-414, 449-543, 549-579), kept here verbatim, out of the build.
    constructor(session: SSLSession) : this(27) {
        // Delegates with kind 27, then reads the cipher suite and the first local and peer
        // certificates; a session whose peer is not verified throws SSLPeerUnverifiedException,
        // which is logged at FINE and not passed on.
        session.cipherSuite
        val localCertificates = session.localCertificates
        // SSLSession returns null here when no local certificates were sent.
        if (localCertificates != null) {
            localCertificates[0]
        }
        try {
            val peerCertificates = session.peerCertificates
            if (peerCertificates != null) {
                peerCertificates[0]
            }
        } catch (e: SSLPeerUnverifiedException) {
            x61.d.log(Level.FINE, "Peer cert not available for peerHost=" + session.peerHost, e)
        }
    }
        var current: CameraUtil? = null
        val IDENTITY = CameraUtil(1)
        /**
         * q() hands out this one shared empty array, so every caller gets the same instance.
         */
        val EMPTY_STRINGS = emptyArray<String>()

        /**
         * Shared instances for kinds 3, 4, 5 and 7.
         */
        val TAG_THREE = CameraUtil(3)
        val TAG_FOUR = CameraUtil(4)
        val TAG_FIVE = CameraUtil(5)
        val TAG_SEVEN = CameraUtil(7)

        /**
         * Works out the activity's usable screen rectangle in three stages: window bounds read by
         * reflection, widening by the navigation bar, then widening by the display cutout's safe
         * insets. Multi-window mode stops after the first stage.
         */
        fun getUsableBounds(activity: Activity): Rect {
            val bounds = Rect()
            val winConfig = activity.resources.configuration

            // Read the bounds from the hidden window configuration, falling back to the display size.
            try {
                // Outside multi-window the app bounds are read, otherwise the whole window bounds;
                // any of the four reflective failures falls back to the default display's rect
                // size.
                val windowConfigField = Configuration::class.java.getDeclaredField("windowConfiguration")
                windowConfigField.isAccessible = true
                val windowConfig = windowConfigField[winConfig]
                if (activity.isInMultiWindowMode) {
                    val getBoundsMethod = windowConfig.javaClass.getDeclaredMethod("getBounds")
                    val rect = getBoundsMethod.invoke(windowConfig) as Rect
                    bounds.set(rect)
                } else {
                    val getAppBoundsMethod = windowConfig.javaClass.getDeclaredMethod("getAppBounds")
                    val rect = getAppBoundsMethod.invoke(windowConfig) as Rect
                    bounds.set(rect)
                }
            } catch (e: NoSuchFieldException) {
                Log.w("lo0", e)
                activity.windowManager.defaultDisplay.getRectSize(bounds)
            } catch (e: NoSuchMethodException) {
                Log.w("lo0", e)
                activity.windowManager.defaultDisplay.getRectSize(bounds)
            } catch (e: IllegalAccessException) {
                Log.w("lo0", e)
                activity.windowManager.defaultDisplay.getRectSize(bounds)
            } catch (e: InvocationTargetException) {
                Log.w("lo0", e)
                activity.windowManager.defaultDisplay.getRectSize(bounds)
            }


            val display = activity.windowManager.defaultDisplay
            val displaySize = Point()
            // The real size includes system decorations, so it is the target that the widened
            // bounds are compared against.
            display.getRealSize(displaySize)

            if (!activity.isInMultiWindowMode) {
                val resources = activity.resources
                // getIdentifier returns 0 when the resource does not exist, which makes the
                // navigation bar height 0.
                val navBarHeightId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
                val navBarHeight = if (navBarHeightId > 0) {
                    resources.getDimensionPixelSize(navBarHeightId)
                } else {
                    0
                }

                // Example: display 1080x2340, bounds bottom 2214, bar 126 gives 2340, so the
                // bottom grows to the edge; otherwise the bar is tried on the right, then on the
                // left, where a left edge equal to the bar height moves to 0.
                val potentialBottom = bounds.bottom + navBarHeight
                if (potentialBottom == displaySize.y) {
                    bounds.bottom = potentialBottom
                } else {
                    val potentialRight = bounds.right + navBarHeight
                    if (potentialRight == displaySize.x) {
                        bounds.right = potentialRight
                    } else if (bounds.left == navBarHeight) {
                        bounds.left = 0
                    }
                }
            }

            // Bounds already covering the whole display, or any multi-window case, need no cutout
            // adjustment.
            if ((bounds.width() >= displaySize.x && bounds.height() >= displaySize.y) || activity.isInMultiWindowMode) {
                return bounds
            }

            var insetLeft = 0
            var insetRight = 0
            var insetTop = 0
            var insetBottom = 0
            var cutout: DisplayCutout? = null

            // Look up the display cutout through the hidden DisplayInfo.
            try {
                // Any reflective failure here leaves cutout null, so the bounds come back without
                // cutout adjustment.
                val displayInfoClass = Class.forName("android.view.DisplayInfo")
                val constructor = displayInfoClass.getConstructor()
                constructor.isAccessible = true
                val displayInfo = constructor.newInstance()
                val getDisplayInfoMethod = display.javaClass.getDeclaredMethod("getDisplayInfo", displayInfo.javaClass)
                getDisplayInfoMethod.isAccessible = true
                getDisplayInfoMethod.invoke(display, displayInfo)

                val cutoutField = displayInfo.javaClass.getDeclaredField("displayCutout")
                cutoutField.isAccessible = true
                val cutoutObj = cutoutField[displayInfo]

                if (cutoutObj is DisplayCutout) {
                    cutout = cutoutObj
                }
            } catch (e: ClassNotFoundException) {
                Log.w("lo0", e)
            } catch (e: NoSuchMethodException) {
                Log.w("lo0", e)
            } catch (e: NoSuchFieldException) {
                Log.w("lo0", e)
            } catch (e: IllegalAccessException) {
                Log.w("lo0", e)
            } catch (e: InvocationTargetException) {
                Log.w("lo0", e)
            } catch (e: InstantiationException) {
                Log.w("lo0", e)
            }
            if (cutout != null) {
                insetLeft = cutout.safeInsetLeft
                insetTop = cutout.safeInsetTop
                insetRight = cutout.safeInsetRight
                insetBottom = cutout.safeInsetBottom

                // Each edge whose gap equals the matching safe inset is pushed to the display
                // edge, e.g. top 80 with safeInsetTop 80 becomes 0.
                if (bounds.left == insetLeft) {
                    bounds.left = 0
                }

                if ((displaySize.x - bounds.right) == insetRight) {
                    bounds.right += insetRight
                }

                if (bounds.top == insetTop) {
                    bounds.top = 0
                }

                if ((displaySize.y - bounds.bottom) == insetBottom) {
                    bounds.bottom += insetBottom
                }
            }

            return bounds
        }
        /**
         * ni is not read; apart from the expiry the values are fixed, and 3600000 ms puts the
         * expiry one hour after the call.
         */
        fun createDefaultConfig(ni: ni1): em2 {
            val mi = mi1(8, 2.toByte())
            val q = q80(true, false, false)
            val expiresAt = System.currentTimeMillis() + 3600000L
            val hv = hv3(1.toByte(), false)
            return em2(expiresAt, mi, q, 10.0, 1.2, 60, hv)
        }

        /**
         * Builds one s30 per running process that shares this app's uid. A missing ActivityManager
         * or a null process list gives an empty result, but a single process with a null name
         * discards the whole list and returns null.
         */
        fun getRunningProcesses(context: Context): ArrayList<s30>? {
            val uid = context.applicationInfo.uid
            val processName = context.applicationInfo.processName
            val activityManager = context.getSystemService(
                Context.ACTIVITY_SERVICE
            ) as? ActivityManager
            val runningAppProcesses: List<ActivityManager.RunningAppProcessInfo?> =
                activityManager?.runningAppProcesses ?: emptyList()

            val appProcesses = runningAppProcesses.filterNotNull().filter { info: ActivityManager.RunningAppProcessInfo -> info.uid == uid }
            val result = ArrayList<s30>(appProcesses.size)
            for (info in appProcesses) {
                val builder = qy3()
                val infoProcessName = info.processName
                if (infoProcessName == null) {
                    w1.k("Null processName")
                    return null
                }
                // Each field set is recorded as a bit in the builder's flags.
                builder.e = infoProcessName
                builder.a = info.pid
                builder.d = (builder.d.toInt() or 1).toByte()
                builder.b = info.importance
                builder.d = (builder.d.toInt() or 2).toByte()
                // c is true only for the process whose name equals the application's own
                // processName.
                builder.c = infoProcessName == processName
                builder.d = (builder.d.toInt() or 4).toByte()
                result.add(builder.a())
            }

            return result
        }
    /**
     * Finds this process by pid among getRunningProcesses; if absent, builds an entry from the
     * API-level process name with importance ZERO, c false and all three flag bits set.
     */
    fun getCurrentProcess(context: Context): s30 {
        val pid = android.os.Process.myPid()
        // The !! throws NullPointerException when getRunningProcesses returned null.
        val info = getRunningProcesses(context)!!.firstOrNull { (it as of).b == pid }

        return if (info != null) {
            info
        } else {
            val currentProcessName =
                if (Build.VERSION.SDK_INT > 33) android.os.Process.myProcessName() else if (Build.VERSION.SDK_INT >= 28) Application.getProcessName() ?: "" else ""
            val builder = qy3()
            builder.e = currentProcessName
            builder.a = pid
            builder.b = ZERO
            builder.c = false
            // 1 or 2 or 4 gives 7, marking all three fields as set at once.
            builder.d = (builder.d.toInt() or 1 or 2 or 4).toByte()
            builder.a()
        }
    }

    suspend fun processAll(list: List<*>, j: j70) {
        val tasks = ArrayList<suspend () -> Unit>()
        // tasks is handed to j.a inside a b70 together with list; whatever ends up in it is run
        // afterwards, in list order.
        j.a(b70(list, tasks, null))
        // Run every collected task, keeping the first failure and suppressing the later ones.
        var failure: Throwable? = null
        for (task in tasks) {
            try {
                task()
            } catch (e: Throwable) {
                if (failure == null) {
                    failure = e
                } else {
                    failure.addSuppressed(e)
                }
            }
        }
        // Every task has run by now, even after a failure, so the thrown error is the first one
        // with the later ones suppressed.
        if (failure != null) {
            throw failure
        }
    }


    override fun a(bs: ByteArray, i: Int, i1: Int): ByteArray {
        // Copies i1 bytes from offset i, e.g. size 10, i 2, i1 3 gives indices 2 to 4; copyOfRange
        // throws when i + i1 exceeds the size.
        return bs.copyOfRange(i, i + i1)
    }

    override fun accept(o: Any) {
        // A non-Throwable argument fails the cast with ClassCastException; otherwise it is wrapped
        // in ez1 and passed to j30.o.
        val j = o as Throwable
        j30.o(ez1(j))
    }

    override fun b(): Class<*> {
        // Both branches return InputStream, so kind does not change the result.
        return when (kind) {
            11.toByte() -> InputStream::class.java
            else -> InputStream::class.java
        }
    }

    override fun c(o: Any?) {
        (o as InputStream).close()
    }
    override fun e(o: Any?): ByteArray {
        return o as ByteArray
    }
    override fun g(sj: sj1, i: Int): gj1 {
        return qj1(sj, i)
    }

    /**
     * These three WebView boundary methods always throw UnsupportedOperationException.
     */
    override fun getProfileStore(): ProfileStoreBoundaryInterface {
        throw UnsupportedOperationException("This should never happen, if this method was called it means we're trying to reach into WebView APK code on an incompatible device. This most likely means the current method is being called too early, or is being called on start-up rather than lazily")
    }

    override fun getStatics(): StaticsBoundaryInterface {
        throw UnsupportedOperationException("This should never happen, if this method was called it means we're trying to reach into WebView APK code on an incompatible device. This most likely means the current method is being called too early, or is being called on start-up rather than lazily")
    }

    override fun createWebView(view: WebView): WebViewProviderBoundaryInterface {
        throw UnsupportedOperationException("This should never happen, if this method was called it means we're trying to reach into WebView APK code on an incompatible device. This most likely means the current method is being called too early, or is being called on start-up rather than lazily")
    }

    /**
     * h, i, j and k return fixed values whatever the argument: true, 5, true and "identity".
     */
    override fun h(o: Any?): Boolean {
        return true
    }

    override fun i(o: Any?): Int {
        return 5
    }

    override fun j(s: String): Boolean {
        return true
    }

    override fun k(): String {
        return "identity"
    }

    /**
     * Shows the not_set string when the text is null or empty, and the text itself otherwise.
     */
    override fun l(preference: Preference): CharSequence {
        val editTextPreference = preference as EditTextPreference
        return if (TextUtils.isEmpty(editTextPreference.text)) {
            editTextPreference.context.getString(R.string.not_set)
        } else {
            editTextPreference.text!!
        }
    }

    /**
     * Opening throws FileNotFoundException for a missing file; c() closes a stream of this kind.
     */
    override fun m(file: File): Any {
        return FileInputStream(file)
    }

    /**
     * The JSON object is ignored; the result is always the default configuration from
     * createDefaultConfig.
     */
    override fun n(ni: ni1, obj: JSONObject): em2 {
        return createDefaultConfig(ni)
    }

    /**
     * Copies an entry into a segment; a null key from entry.get() drops it by returning null,
     * otherwise the hash is kept and a pj1 is built, or an oj1 chained to next when next exists.
     */
    override fun o(gj: gj1, ej: ej1, ej2: ej1?): ej1? {
        val segment = gj as qj1
        val entry = ej as pj1
        val next = ej2 as pj1?
        val key = entry.get() ?: return null
        val hash = entry.a
        return if (next == null) {
            pj1(segment.B, key, hash)
        } else {
            oj1(segment.B, key, hash, next)
        }
    }

    override fun p(x: x82): InputStream {
        return x
    }

    override fun q(): Array<String> {
        return EMPTY_STRINGS
    }

    override fun r(gj: gj1, ej: ej1, o: Any?) {
        // These entries hold no value, so there is nothing to store.
    }

    /**
     * Creates a new entry for key o with hash i, in the same way as o: pj1 alone, or oj1 linked to
     * next.
     */
    override fun s(gj: gj1, o: Any?, i: Int, ej: ej1?): ej1 {
        val segment = gj as qj1
        val next = ej as pj1?
        return if (next == null) {
            pj1(segment.B, o, i)
        } else {
            oj1(segment.B, o, i, next)
        }
    }
    override fun u(lo: lo1): OutputStream {
        return lo
    }

    /**
     * ByteArrayInputStream reads the given array directly without copying it.
     */
    override fun v(bs: ByteArray): Any {
        return ByteArrayInputStream(bs)
    }

    override fun w(bs: ByteArray): Any {
        return bs
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 in memory; oc.b() runs only after encoding, and
     * the bytes are then wrapped by in.
     */
    override fun x(oc: oc2, tz: tz1): oc2 {
        val bytes = ByteArrayOutputStream()
        (oc.get() as Bitmap).compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        oc.b()
        return `in`(bytes.toByteArray())
    }

    override fun y(bk1: bk): mu2 {
        // Each field is cast to its expected type, so a mismatch throws ClassCastException; y may
        // be null.
        return fw0(bk1.x as Context, bk1.y as String?, bk1.z as x5, bk1.v, bk1.w)
    }

    /**
     * Only c.q(i) is called; o and i1 are ignored and the result is always 0.
     */
    override fun z(c: c1, i: Int, o: Any, i1: Int): Int {
        c.q(i)
        return 0
    }
