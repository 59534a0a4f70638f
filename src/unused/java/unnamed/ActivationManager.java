// Library roles cut from unnamed/ActivationManager.java (its lines 79-144, 174-176, 199-362, 388-661, 702-741, 763-1009, 1060-1183, 1189-1346), kept here verbatim, out of the build.
   public ActivationManager(NativeAdSource source) {
      // Kind 9 wraps a native ad source. Images go into store as NativeImage objects, mute reasons
      // into extras, and the icon into extra, while data gets a fresh VideoControllerState. Each
      // remote read has its own try, so a RemoteException in one is logged and the later reads
      // still run.
      this.kind = 9;
      this.store = new ArrayList<>();
      this.data = new VideoControllerState();
      this.extras = new ArrayList<>();
      this.holder = source;
      NativeImage icon = null;
      try {
         List images = source.getImages();
         if (images != null) {
            for (Object item : images) {
               NativeImageSource image;
               if (item instanceof IBinder) {
                  IBinder binder = (IBinder) item;
                  // queryLocalInterface returns the object itself only when the binder lives in
                  // this process; otherwise the result is not a NativeImageSource, and the remote
                  // binder is wrapped in a proxy.
                  IInterface local = binder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.INativeAdImage");
                  if (local instanceof NativeImageSource) {
                     image = (NativeImageSource) local;
                  } else {
                     image = new NativeImageProxy(binder);
                  }
               } else {
                  // Items that are not binders are skipped without error.
                  image = null;
               }
               if (image != null) {
                  ((ArrayList) this.store).add(new NativeImage(image));
               }
            }
         }
      } catch (RemoteException e) {
         AdLogger.error("", e);
      }
      try {
         List reasons = ((NativeAdSource) this.holder).getReasons();
         if (reasons != null) {
            for (Object item : reasons) {
               ReasonSource reason;
               if (item instanceof IBinder) {
                  reason = ReasonSourceStub.asInterface((IBinder) item);
               } else {
                  reason = null;
               }
               if (reason != null) {
                  ((ArrayList) this.extras).add(new MuteReason(reason));
               }
            }
         }
      } catch (RemoteException e) {
         AdLogger.error("", e);
      }
      try {
         NativeImageSource iconSource = ((NativeAdSource) this.holder).getIcon();
         if (iconSource != null) {
            icon = new NativeImage(iconSource);
         }
      } catch (RemoteException e) {
         AdLogger.error("", e);
      }
      // Left null when the source has no icon or the icon call failed.
      this.extra = icon;
      try {
         if (((NativeAdSource) this.holder).getAttribution() != null) {
            new AttributionInfo(((NativeAdSource) this.holder).getAttribution());
         }
      } catch (RemoteException e) {
         AdLogger.error("", e);
      }
   }
   /**
    * The task's own exception is returned when it has one. Otherwise an ExecutionException
    * wrapping a generic RuntimeException is returned, so the caller always gets a non-null
    * exception.
    */
   public static Exception getTaskException(TaskHandle task) {
      return task.getException() != null ? task.getException() : new ExecutionException(new RuntimeException("Unexpected Error"));
   }
   /**
    * Kind 19 factory. idRequirement must be present exactly when the prefix type is not RAW: RAW
    * with an id, or a non-RAW type without one, is reported through SecurityErrors.fail. Every
    * type URL character must lie between '!' and '~', so a space or any character outside that
    * range throws with its index; for example "a b" fails at position 1.
    */
   public static ActivationManager create(String typeUrl, ProtoValue value, KeyMaterialType keyMaterialType,
           PrefixType prefixType, Integer idRequirement) throws GeneralSecurityException {
      PrefixType raw = PrefixType.RAW;
      if (idRequirement != null) {
         if (prefixType == raw) {
            SecurityErrors.fail("Cannot set idRequirement for OutputPrefixType RAW");
            return null;
         }
      } else if (prefixType != raw) {
         SecurityErrors.fail("Cannot have null idRequirement unless OutputPrefixType is RAW");
         return null;
      }
      for (int i = 0; i < typeUrl.length(); i++) {
         char c = typeUrl.charAt(i);
         if (c < '!' || c > '~') {
            throw new GeneralSecurityException("typeURL " + typeUrl + " contains non-ascii character at position " + i);
         }
      }
      return new ActivationManager(typeUrl, value, keyMaterialType, prefixType, idRequirement);
   }

   private void doNothing() {
   }

   /**
    * A signal proto with only its flags set, to 32768. It is the fallback value put on the kind 18
    * queue whenever the service connection or request fails, so a waiting reader always gets
    * something.
    */
   public static SignalProto buildDefaultRequest() {
      SignalProtoBuilder builder = SignalProto.newBuilder();
      builder.setFlags(32768L);
      return (SignalProto) builder.build();
   }

   /**
    * store must be a SignalRequester and extras a SignalPolicy or null. A token is sent only when
    * the token setting is on, a policy exists and the URL passes either host check. With a policy
    * but no token, the host branch still sends an empty map instead of null. A null value for the
    * setting would throw when it is unboxed.
    */
   public final RequestStatus fetchSignal(String s) {
      SignalRequester requester = (SignalRequester) this.store;
      SettingsHolder settings = SettingsHolder.instance;
      boolean tokenEnabled = (Boolean) settings.values.get(SettingKeys.SIGNAL_TOKEN_ENABLED);
      String encodedToken = null;

      if (tokenEnabled) {
         SignalPolicy policy = (SignalPolicy) this.extras;

         if (policy != null) {
            AppRuntime rt = AppRuntime.INSTANCE;

            if (rt.utils.matchesPrimaryHost(s) || rt.utils.matchesSecondaryHost(s)) {
               TokenBytes token = policy.token;

               if (token != null) {
                  // Flags 10 are URL_SAFE (8) plus NO_WRAP (2), so the token is one line with no
                  // '+' or '/' characters.
                  encodedToken = Base64.encodeToString(token.toByteArray(), 10);
               }

               HashMap params = new HashMap<>();

               if (encodedToken != null) {
                  params.put((String) settings.values.get(SettingKeys.SIGNAL_TOKEN_PARAMETER), encodedToken);
               }

               return requester.send(s, params);
            }
         }
      }

      return requester.send(s, null);
   }

   @Override
   public final void onCompleted(ConnectionFailure result) {
      // Queues the fallback request so whoever waits on the queue is released even though the
      // connection failed.
      try {
         ((LinkedBlockingQueue) this.store).put(buildDefaultRequest());
      } catch (InterruptedException ignored) {
      }
   }

   @Override
   public final int size() {
      // Kind 8: the count of distinct event times built by the subtitle constructor.
      return ((long[]) this.store).length;
   }

   /**
    * Kind 8. Cues active at timeUs are built with image cues first, in collection order, then text
    * cues in the TreeMap's key order. An image whose id has no entry in imageMap is skipped. Every
    * region id that is referenced must be present in regionMap, because its fields are read
    * without a null check.
    */
   @Override
   public final ArrayList getCuesAt(long timeUs) {
      Map styles = (Map) this.extra;
      HashMap regionMap = (HashMap) this.data;
      HashMap imageMap = (HashMap) this.extras;
      CueNode root = (CueNode) this.holder;
      ArrayList imageCues = new ArrayList<>();
      String tag = root.tag;
      root.collectImageCues(timeUs, tag, imageCues);
      TreeMap textCues = new TreeMap<>();
      root.collectTextCues(timeUs, false, tag, textCues);
      // Styles are applied only after both collections are gathered, and they change the text cue
      // builders in place.
      root.applyStyles(timeUs, styles, regionMap, tag, textCues);
      ArrayList cues = new ArrayList<>();
      int count = imageCues.size();

      for (int i = 0; i < count; ++i) {
         Pair pair = (Pair) imageCues.get(i);
         String encoded = (String) imageMap.get(pair.second);
         if (encoded != null) {
            byte[] bytes = Base64.decode(encoded, 0);
            // decodeByteArray returns null for bytes it cannot decode, and the cue then carries a
            // null bitmap.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            CueRegion region = (CueRegion) regionMap.get(pair.first);
            cues.add(new SubtitleCue(null, null, null, bitmap, region.line, 0, region.lineAnchor, region.position, 0,
                    Integer.MIN_VALUE, -3.4028235E38F, region.width, region.height, region.verticalType, 0.0F, 0));
         }
      }

      for (Map.Entry entry : (Set<Map.Entry>) textCues.entrySet()) {
         CueRegion region = (CueRegion) regionMap.get(entry.getKey());
         CueBuilder cueBuilder = (CueBuilder) entry.getValue();
         SpannableStringBuilder text = (SpannableStringBuilder) cueBuilder.text;
         // Marker spans are removed before the whitespace passes so the spaces left around them
         // are collapsed too.
         for (MarkerSpan span : text.getSpans(0, text.length(), MarkerSpan.class)) {
            text.replace(text.getSpanStart(span), text.getSpanEnd(span), "");
         }

         // collapse runs of spaces into a single space
         for (int start = 0; start < text.length(); start++) {
            if (text.charAt(start) == ' ') {
               int end = start + 1;
               while (end < text.length() && text.charAt(end) == ' ') {
                  end++;
               }
               // Deleting from start keeps the last space of each run: in "a   b", start is 1, end
               // is 4, two extra spaces are deleted, and the text becomes "a b".
               int extraSpaces = end - (start + 1);
               if (extraSpaces > 0) {
                  text.delete(start, start + extraSpaces);
               }
            }
         }

         // After collapsing, at most one leading space remains, so one deletion is enough.
         if (text.length() > 0 && text.charAt(0) == ' ') {
            text.delete(0, 1);
         }

         // drop spaces that follow a line break
         for (int i = 0; i < text.length() - 1; i++) {
            if (text.charAt(i) == '\n' && text.charAt(i + 1) == ' ') {
               text.delete(i + 1, i + 2);
            }
         }

         if (text.length() > 0 && text.charAt(text.length() - 1) == ' ') {
            text.delete(text.length() - 1, text.length());
         }

         // drop spaces that precede a line break
         for (int i = 0; i < text.length() - 1; i++) {
            if (text.charAt(i) == ' ' && text.charAt(i + 1) == '\n') {
               text.delete(i, i + 1);
            }
         }

         // Only one trailing newline is removed.
         if (text.length() > 0 && text.charAt(text.length() - 1) == '\n') {
            text.delete(text.length() - 1, text.length());
         }

         // Region layout overrides whatever position and size the styling pass left on the
         // builder.
         cueBuilder.line = region.line;
         cueBuilder.lineType = region.lineType;
         cueBuilder.lineAnchor = region.lineAnchor;
         cueBuilder.position = region.position;
         cueBuilder.size = region.width;
         cueBuilder.textSize = region.textSize;
         cueBuilder.textSizeType = region.textSizeType;
         cueBuilder.verticalType = region.verticalType;
         cues.add(cueBuilder.build());
      }

      return cues;
   }
   /**
    * Kind 12 does nothing. Every other kind treats holder as a service client and disconnects it
    * only while it is connected or connecting, so a second call does nothing. For those kinds
    * holder must be such a client or null.
    */
   @Override
   public final void releaseResources() {
      switch (this.kind) {
         case 12:
            break;
         default: {
            BaseServiceClient client = (GassServiceClient) this.holder;
            if (client != null && (client.isConnected() || client.isConnecting())) {
               client.disconnect();
            }
            break;
         }
      }
   }

   @Override
   public final void bindView(View view) {
      ListenerSlot slot = (ListenerSlot) this.data;
      AdComponent component = (AdComponent) ((ComponentProvider) this.extras).component;
      RequestContext requestContext = (RequestContext) this.store;
      RequestParams params = (RequestParams) this.extra;
      ResultSink sink = (ResultSink) this.holder;
      CallbackAdapter adapter = new CallbackAdapter(new ComponentTask(component, params, (byte) 10), null, (byte) 1);
      RequestBundle bundle = new RequestBundle(requestContext, params, null);
      AdComponentConfig config = (AdComponentConfig) component.config;
      LoadOperation operation = new LoadOperation(config.contextHolder, config.requestHolder, bundle, adapter);
      OperationHandle handle = new OperationHandle(component, operation, (byte) 2);
      synchronized (slot) {
         slot.value = handle;
      }
      sink.accept(operation.start());
   }

   @Override
   public final void unbindView() {
   }

   @Override
   public final void generateSignals(Object result) {
      // Kinds 13 to 16 handle load success for four ad formats, and the default branch handles a
      // finished signal request. Each ad branch works under its loader's lock: it prepares the ad,
      // attaches listeners, tells holder the ad loaded, then logs the success.
      switch (this.kind) {
         // Native: the request bundle's listener becomes the hub's primary listener before
         // holder's onLoaded, so the NotifyTask that follows runs with it already attached.
         case 13: {
            SharedComponents components = (SharedComponents) this.extras;
            LoadedAd ad = (LoadedAd) result;
            synchronized (components) {
               if (ad != null) {
                  ad.prepare();
               }
               AdEventHub hub = ad.container.eventHub;
               ListenerProxy listener = (ListenerProxy) ((RequestBundle) components.requestBundle).listener;
               ((ListenerSet) hub.listenerSet).primaryListener = listener;
               ((AdEventHub) this.holder).onLoaded(ad);
               ((ExecutorProvider) components.executorProvider).get().execute(new NotifyTask(this, (byte) 1));
               EventTracker tracker;
               // With load tracking on and a tracker in store, the request extras and adapter
               // details go onto the tracker and the record is added and flushed. Otherwise they
               // go onto the record itself, which is serialized to the event sink. Each branch
               // logs exactly one success.
               if ((Boolean) FeatureFlags.TRACK_AD_LOADS.get() && (tracker = (EventTracker) this.store) != null) {
                  tracker.setRequestExtras(ad.requestInfo.extras);
                  tracker.setAdapterDetails(ad.adapterInfo.details);
                  EventRecord record = (EventRecord) this.extra;
                  record.setSuccess(true);
                  tracker.add(record);
                  tracker.flush();
               } else {
                  EventSink sink = (EventSink) components.eventSink;
                  EventRecord record = (EventRecord) this.extra;
                  record.setRequestExtras(ad.requestInfo.extras);
                  record.setAdapterDetails(ad.adapterInfo.details);
                  record.setSuccess(true);
                  sink.send(record.serialize());
               }
            }
            return;
         }
         case 14: {
            AppOpenLoader loader = (AppOpenLoader) this.extras;
            LoadedAd ad = (LoadedAd) result;
            synchronized (loader) {
               if (ad != null) {
                  ad.prepare();
               }
               // Clears the pending request under the loader lock before the listeners and holder
               // are notified.
               loader.pendingRequest = null;
               if ((Boolean) SettingsHolder.instance.values.get(SettingKeys.APP_OPEN_LISTENERS_ENABLED)) {
                  AdEventHub hub = ad.container.eventHub;
                  AppOpenListener listener = loader.listener;
                  ((ListenerSet) hub.listenerSet).appOpenListener = listener;
               }
               ((AdLoadListener) this.holder).onLoaded(ad);
               EventTracker tracker;
               if ((Boolean) FeatureFlags.TRACK_AD_LOADS.get() && (tracker = (EventTracker) this.store) != null) {
                  tracker.setRequestExtras(ad.requestInfo.extras);
                  tracker.setAdapterDetails(ad.adapterInfo.details);
                  EventRecord record = (EventRecord) this.extra;
                  record.setSuccess(true);
                  tracker.add(record);
                  tracker.flush();
               } else {
                  EventSink sink = loader.eventSink;
                  EventRecord record = (EventRecord) this.extra;
                  record.setRequestExtras(ad.requestInfo.extras);
                  record.setAdapterDetails(ad.adapterInfo.details);
                  record.setSuccess(true);
                  sink.send(record.serialize());
               }
            }
            return;
         }
         // Interstitial: both listeners are attached and two notify tasks, variants 1 then 0, are
         // submitted, only while the interstitial listener setting is on. The setting is read
         // twice, before and after onLoaded.
         case 15: {
            InterstitialLoader loader = (InterstitialLoader) this.extras;
            LoadedAd ad = (LoadedInterstitial) result;
            synchronized (loader) {
               if (ad != null) {
                  ad.prepare();
               }
               loader.pendingRequest = null;
               SettingsHolder settings = SettingsHolder.instance;
               if ((Boolean) settings.values.get(SettingKeys.INTERSTITIAL_LISTENERS_ENABLED)) {
                  AdEventHub hub = ad.container.eventHub;
                  ListenerProxy listener = loader.listener;
                  ListenerSet listeners = (ListenerSet) hub.listenerSet;
                  listeners.primaryListener = listener;
                  listeners.secondaryListener = loader.secondaryListener;
               }
               ((AdLoadListener) this.holder).onLoaded(ad);
               if ((Boolean) settings.values.get(SettingKeys.INTERSTITIAL_LISTENERS_ENABLED)) {
                  loader.executor.execute(new InterstitialNotifyTask(this, (byte) 1));
                  loader.executor.execute(new InterstitialNotifyTask(this, (byte) 0));
               }
               EventTracker tracker;
               if ((Boolean) FeatureFlags.TRACK_AD_LOADS.get() && (tracker = (EventTracker) this.store) != null) {
                  tracker.setRequestExtras(ad.requestInfo.extras);
                  tracker.setAdapterDetails(ad.adapterInfo.details);
                  EventRecord record = (EventRecord) this.extra;
                  record.setSuccess(true);
                  tracker.add(record);
                  tracker.flush();
               } else {
                  EventSink sink = loader.eventSink;
                  EventRecord record = (EventRecord) this.extra;
                  record.setRequestExtras(ad.requestInfo.extras);
                  record.setAdapterDetails(ad.adapterInfo.details);
                  record.setSuccess(true);
                  sink.send(record.serialize());
               }
            }
            return;
         }
         // Rewarded: unlike kinds 14 and 15, this branch leaves pendingRequest as it is.
         case 16: {
            RewardedLoader loader = (RewardedLoader) this.extras;
            LoadedAd ad = (LoadedRewarded) result;
            synchronized (loader) {
               if (ad != null) {
                  ad.prepare();
               }
               AdEventHub hub = ad.container.eventHub;
               RewardedListener listener = loader.listener;
               ((ListenerSet) hub.listenerSet).secondaryListener = listener;
               ((AdLoadListener) this.holder).onLoaded(ad);
               Executor executor = loader.executor;
               RewardedListener rewardedListener = loader.listener;
               // A null listener fails here, before any task is queued. The listener is then
               // notified both through the executor task and by the direct notifyLoaded call.
               Objects.requireNonNull(rewardedListener);
               executor.execute(new ListenerRunnable(rewardedListener, (byte) 23));
               loader.listener.notifyLoaded();
               EventTracker tracker;
               if ((Boolean) FeatureFlags.TRACK_AD_LOADS.get() && (tracker = (EventTracker) this.store) != null) {
                  tracker.setRequestExtras(ad.requestInfo.extras);
                  tracker.setAdapterDetails(ad.adapterInfo.details);
                  EventRecord record = (EventRecord) this.extra;
                  record.setSuccess(true);
                  tracker.add(record);
                  tracker.flush();
               } else {
                  EventSink sink = loader.eventSink;
                  EventRecord record = (EventRecord) this.extra;
                  record.setRequestExtras(ad.requestInfo.extras);
                  record.setAdapterDetails(ad.adapterInfo.details);
                  record.setSuccess(true);
                  sink.send(record.serialize());
               }
            }
            return;
         }
         default: {
            // Signal generation. generating is set to true before the enabled check, so it stays
            // true even when generation is disabled.
            QueryInfoCallback callback = (QueryInfoCallback) this.extra;
            EventRecord record = (EventRecord) this.data;
            AsyncResult request = (AsyncResult) this.holder;
            SignalGenerator generator = (SignalGenerator) this.extras;
            AtomicBoolean generating = generator.generating;
            SignalRequest signalRequest = (SignalRequest) result;
            EventTracker tracker = SignalGenerator.createTracker(request, (TrackerConfig) this.store);
            generating.set(true);
            // When disabled, the callback gets an error and the failure is tracked, but the method
            // returns before the try below, so its finally does not run for this path.
            if (!(Boolean) SettingsHolder.instance.values.get(SettingKeys.QUERY_INFO_ENABLED)) {
               if (callback != null) {
                  try {
                     callback.onError("QueryInfo generation has been disabled.");
                  } catch (RemoteException e) {
                     AdLogger.warn("QueryInfo generation has been disabled.".concat(e.toString()));
                  }
               }
               if ((Boolean) FeatureFlags.TRACK_SIGNALS.get() && tracker != null) {
                  record.setErrorMessage("QueryInfo generation has been disabled.");
                  record.setSuccess(false);
                  tracker.add(record);
                  tracker.flush();
               }
               return;
            }
            try {
               // A null request is still a success: the callback receives three nulls, and the
               // finally block logs the record.
               if (signalRequest == null) {
                  if (callback != null) {
                     callback.onSuccess(null, null, null);
                  }
                  record.setSuccess(true);
                  return;
               }
               JSONObject object;
               try {
                  object = new JSONObject(signalRequest.json);
               } catch (JSONException e) {
                  AdLogger.error("Failed to create JSON object from the request string.");
                  if (callback != null) {
                     callback.onError("Internal error for request JSON: " + e.toString());
                  }
                  record.setThrowable(e);
                  record.setSuccess(false);
                  AppRuntime.INSTANCE.errorReporter.record("SignalGeneratorImpl.generateSignals.onSuccess", e);
                  return;
               }
               // optString with an empty default makes a missing request_id and an empty one fail
               // the same way.
               if (TextUtils.isEmpty(object.optString("request_id", ""))) {
                  AdLogger.error("The request ID is empty in request JSON.");
                  if (callback != null) {
                     callback.onError("Internal error: request ID is empty in request JSON.");
                  }
                  record.setErrorMessage("Request ID empty");
                  record.setSuccess(false);
                  return;
               }
               Bundle requestExtras = signalRequest.extras;
               boolean appendCount = generator.appendRequestCount;
               String identifierKey = generator.identifierKey;
               String countKey = generator.requestCountKey;
               // getInt answers -1 when the key is absent, so the counter is added only when no
               // count is already present; a stored -1 is also overwritten.
               if (appendCount && requestExtras != null && requestExtras.getInt(countKey, -1) == -1) {
                  requestExtras.putInt(countKey, generator.requestCounter.get());
               }
               if (generator.appendIdentifier && requestExtras != null && TextUtils.isEmpty(requestExtras.getString(identifierKey))) {
                  // The identifier is built once and cached on the generator, so later requests
                  // reuse the same value.
                  if (TextUtils.isEmpty(generator.cachedIdentifier)) {
                     generator.cachedIdentifier = AppRuntime.INSTANCE.utils.buildIdentifier(generator.context, generator.versionInfo.name);
                  }
                  requestExtras.putString(identifierKey, generator.cachedIdentifier);
               }
               if (callback != null) {
                  callback.onSuccess(signalRequest.queryInfo, requestExtras, signalRequest.json);
               }
               record.setSuccess(true);
            } catch (RemoteException e) {
               record.setThrowable(e);
               record.setSuccess(false);
               AdLogger.error("", e);
               AppRuntime.INSTANCE.errorReporter.record("SignalGeneratorImpl.generateSignals.onSuccess", e);
            } finally {
               // Runs after every path inside the try, early returns included, so each outcome is
               // tracked once when signal tracking is on and a tracker exists.
               if ((Boolean) FeatureFlags.TRACK_SIGNALS.get() && tracker != null) {
                  tracker.add(record);
                  tracker.flush();
               }
            }
            return;
         }
      }
   }

   @Override
   public final void onError(int cause) {
      // Same fallback as onCompleted: a connection error still releases the queue's reader.
      try {
         ((LinkedBlockingQueue) this.store).put(buildDefaultRequest());
      } catch (InterruptedException ignored) {
      }
   }
   @Override
   public final void onConnected() {
      LinkedBlockingQueue queue = (LinkedBlockingQueue) this.store;
      HandlerThread thread = (HandlerThread) this.extra;
      BaseBinderProxy service = null;
      try {
         service = (GassService) ((GassServiceClient) this.holder).getService();
      } catch (IllegalStateException | DeadObjectException ignored) {
      }
      if (service != null) {
         try {
            try {
               GassRequest request = new GassRequest(1, (String) this.data, (String) this.extras);
               Parcel parcel = service.obtainRequest();
               ParcelHelper.writeParcelable(parcel, request);
               Parcel reply = service.transact(parcel, 1);
               GassResponse response = (GassResponse) ParcelHelper.readParcelable(reply, GassResponse.CREATOR);
               reply.recycle();
               // The signal is parsed from its bytes only when the reply did not already carry it,
               // and the bytes are then cleared. A parse failure becomes IllegalStateException,
               // which the outer catch turns into the fallback.
               if (response.signal == null) {
                  try {
                     response.signal = SignalProto.parseFrom(response.signalBytes, ExtensionRegistry.EMPTY);
                     response.signalBytes = null;
                  } catch (InvalidProtocolException | NullPointerException e) {
                     throw new IllegalStateException(e);
                  }
               }
               // A validation failure also ends in the fallback, because the Throwable catch
               // covers it.
               response.validate();
               queue.put(response.signal);
            } catch (Throwable t) {
               try {
                  queue.put(buildDefaultRequest());
               } catch (InterruptedException ignored) {
               }
            }
         } finally {
            releaseResources();
            thread.quit();
         }
      }
   }
   @Override
   public final void onFailure(Throwable error) {
      // Kinds 13 to 16 handle load failure for the same four formats as generateSignals. Each maps
      // the error to an AdError, notifies the failure listeners, reports the error, tells holder
      // the load failed, and logs one failed record through either the tracker or the sink.
      switch (this.kind) {
         case 13: {
            EventRecord record = (EventRecord) this.extra;
            if ((Boolean) SettingsHolder.instance.values.get(SettingKeys.LOG_LOAD_FAILURES)) {
               AdLogger.debug("Native ad failed to load", error);
            }
            NativeAdComponent component = (NativeAdComponent) this.data;
            AdError adError = ErrorMapper.toAdError(error, ((RequestConfiguration) component.requestConfigProvider.get()).responseInfo);
            ((FailureListener) component.failureListenerProvider.get()).onAdFailedToLoad(adError);
            SharedComponents components = (SharedComponents) this.extras;
            ((ExecutorProvider) components.executorProvider).get().execute(new FailureTask(this, adError, (byte) 1));
            ErrorReporting.report(adError.code, "NativeAdLoader.onFailure", error);
            ((AdEventHub) this.holder).onLoadFailed();
            // With tracking on and a tracker present, the method returns here. If tracking is off,
            // or the tracker is null, control falls through to the sink path below.
            if ((Boolean) FeatureFlags.TRACK_AD_LOADS.get()) {
               EventTracker tracker = (EventTracker) this.store;
               if (tracker != null) {
                  tracker.setError(adError);
                  record.setThrowable(error);
                  record.setSuccess(false);
                  tracker.add(record);
                  tracker.flush();
                  return;
               }
            }
            EventSink sink = (EventSink) components.eventSink;
            record.setError(adError);
            record.setThrowable(error);
            record.setSuccess(false);
            sink.send(record.serialize());
            return;
         }
         case 14: {
            SettingsHolder settings = SettingsHolder.instance;
            if ((Boolean) settings.values.get(SettingKeys.LOG_LOAD_FAILURES)) {
               AdLogger.debug("App open ad failed to load", error);
            }
            AppOpenLoader loader = (AppOpenLoader) this.extras;
            // The current request is peeked, not removed. When it is null the AdError has no
            // response info, the loader's own listener is told instead, and the tracker state of a
            // freshly built builder is reset.
            AppOpenComponent component = (AppOpenComponent) loader.currentRequest.peek();
            AdError adError;
            if (component == null) {
               adError = ErrorMapper.toAdError(error, null);
            } else {
               adError = ErrorMapper.toAdError(error, component.getRequestConfiguration().responseInfo);
            }
            synchronized (loader) {
               // Cleared under the loader lock whichever listener receives the failure.
               loader.pendingRequest = null;
               if (component != null) {
                  ((FailureListener) component.failureListenerProvider.get()).onAdFailedToLoad(adError);
                  if ((Boolean) settings.values.get(SettingKeys.APP_OPEN_LISTENERS_ENABLED)) {
                     loader.executor.execute(new FailureRunnable(this, adError, (byte) 29));
                  }
               } else {
                  loader.listener.onAdFailedToLoad(adError);
                  loader.createBuilder((AppOpenRequest) this.data).build().state().tracker.reset();
               }
               ErrorReporting.report(adError.code, "AppOpenAdLoader.onFailure", error);
               ((AdLoadListener) this.holder).onLoadFailed();
               EventTracker tracker;
               if ((Boolean) FeatureFlags.TRACK_AD_LOADS.get() && (tracker = (EventTracker) this.store) != null) {
                  tracker.setError(adError);
                  EventRecord record = (EventRecord) this.extra;
                  record.setThrowable(error);
                  record.setSuccess(false);
                  tracker.add(record);
                  tracker.flush();
               } else {
                  EventSink sink = loader.eventSink;
                  EventRecord record = (EventRecord) this.extra;
                  record.setError(adError);
                  record.setThrowable(error);
                  record.setSuccess(false);
                  sink.send(record.serialize());
               }
            }
            return;
         }
         case 15: {
            SettingsHolder settings = SettingsHolder.instance;
            if ((Boolean) settings.values.get(SettingKeys.LOG_LOAD_FAILURES)) {
               AdLogger.debug("Interstitial ad failed to load", error);
            }
            AdComponentConfig component = (AdComponentConfig) this.data;
            AdError adError = ErrorMapper.toAdError(error, ((RequestConfiguration) component.requestConfigProvider.get()).responseInfo);
            InterstitialLoader loader = (InterstitialLoader) this.extras;
            synchronized (loader) {
               loader.pendingRequest = null;
               ((FailureListener) component.failureListenerProvider.get()).onAdFailedToLoad(adError);
               if ((Boolean) settings.values.get(SettingKeys.INTERSTITIAL_LISTENERS_ENABLED)) {
                  // Two failure tasks are submitted only while the interstitial listener setting
                  // is on. The failure listener is called directly either way.
                  loader.executor.execute(new LoaderFailureTask(this, adError, (byte) 0));
                  loader.executor.execute(new FailureTask(this, adError, (byte) 3));
               }
               ErrorReporting.report(adError.code, "InterstitialAdLoader.onFailure", error);
               ((AdLoadListener) this.holder).onLoadFailed();
               EventTracker tracker;
               if ((Boolean) FeatureFlags.TRACK_AD_LOADS.get() && (tracker = (EventTracker) this.store) != null) {
                  tracker.setError(adError);
                  EventRecord record = (EventRecord) this.extra;
                  record.setThrowable(error);
                  record.setSuccess(false);
                  tracker.add(record);
                  tracker.flush();
               } else {
                  EventSink sink = loader.eventSink;
                  EventRecord record = (EventRecord) this.extra;
                  record.setError(adError);
                  record.setThrowable(error);
                  record.setSuccess(false);
                  sink.send(record.serialize());
               }
            }
            return;
         }
         case 16: {
            if ((Boolean) SettingsHolder.instance.values.get(SettingKeys.LOG_LOAD_FAILURES)) {
               AdLogger.debug("Rewarded ad failed to load", error);
            }
            RewardedLoader loader = (RewardedLoader) this.extras;
            // Same null-component fallback as kind 14, except that pendingRequest is not cleared
            // here.
            RewardedComponent component = (RewardedComponent) loader.currentRequest.peek();
            AdError adError;
            if (component == null) {
               adError = ErrorMapper.toAdError(error, null);
            } else {
               adError = ErrorMapper.toAdError(error, component.getRequestConfiguration().responseInfo);
            }
            synchronized (loader) {
               if (component != null) {
                  ((FailureListener) component.failureListenerProvider.get()).onAdFailedToLoad(adError);
                  loader.executor.execute(new LoaderFailureTask(this, adError, (byte) 1));
               } else {
                  loader.listener.onAdFailedToLoad(adError);
                  loader.createBuilder((RewardedRequest) this.data).build().state().tracker.reset();
               }
               ErrorReporting.report(adError.code, "RewardedAdLoader.onFailure", error);
               ((AdLoadListener) this.holder).onLoadFailed();
               EventTracker tracker;
               if ((Boolean) FeatureFlags.TRACK_AD_LOADS.get() && (tracker = (EventTracker) this.store) != null) {
                  tracker.setError(adError);
                  EventRecord record = (EventRecord) this.extra;
                  record.setThrowable(error);
                  record.setSuccess(false);
                  tracker.add(record);
                  tracker.flush();
               } else {
                  EventSink sink = loader.eventSink;
                  EventRecord record = (EventRecord) this.extra;
                  record.setError(adError);
                  record.setThrowable(error);
                  record.setSuccess(false);
                  sink.send(record.serialize());
               }
            }
            return;
         }
         default: {
            // Signal failure. The error goes to the critical or the normal reporter depending on
            // the setting, then to the tracker, then to the callback.
            String message = error.getMessage();
            if ((Boolean) SettingsHolder.instance.values.get(SettingKeys.REPORT_SIGNAL_ERRORS)) {
               AppRuntime.INSTANCE.errorReporter.recordCritical("SignalGeneratorImpl.generateSignals", error);
            } else {
               AppRuntime.INSTANCE.errorReporter.record("SignalGeneratorImpl.generateSignals", error);
            }

            EventTracker tracker = SignalGenerator.createTracker((AsyncResult) this.holder, (TrackerConfig) this.store);
            if ((Boolean) FeatureFlags.TRACK_SIGNALS.get() && tracker != null) {
               EventRecord record = (EventRecord) this.data;
               record.setThrowable(error);
               record.setSuccess(false);
               tracker.add(record);
               tracker.flush();
            }

            QueryInfoCallback callback = (QueryInfoCallback) this.extra;
            if (callback != null) {
               try {
                  // Only this exact message is passed through unchanged. Others get a prefix:
                  // "timeout" becomes "Internal error. timeout", and a null message becomes
                  // "Internal error. null".
                  if (!"Unknown format is no longer supported.".equals(message)) {
                     message = "Internal error. " + message;
                  }

                  callback.onError(message);
               } catch (RemoteException e) {
                  AdLogger.error("", e);
               }
            }
            return;
         }
      }
   }

   public final OpenHelperHandle getDatabase() {
      // Returns null unless data holds the driver built by the kind 3 constructor.
      HelperDriver helper = this.data instanceof HelperDriver ? (HelperDriver) this.data : null;
      return helper != null ? (OpenHelperHandle) helper.wrapper.openHelper : null;
   }

   public final boolean isInstallationIdEnabled() {
      Context context = ((FirebaseApp) this.store).getApplicationContext();

      try {
         PackageManager pm = context.getPackageManager();
         if (pm != null) {
            // Flag 128 is PackageManager.GET_META_DATA, without which metaData is not filled in. A
            // missing key, missing metadata or an unknown package all give false.
            ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), 128);
            Bundle metaData = applicationInfo.metaData;
            if (metaData != null && metaData.containsKey("firebase_messaging_installation_id_enabled")) {
               return applicationInfo.metaData.getBoolean("firebase_messaging_installation_id_enabled");
            }
         }
      } catch (PackageManager.NameNotFoundException ignored) {
      }

      return false;
   }

   /**
    * Kind 2. With the installation id enabled and a service version of at least 261200000, the id
    * task is followed by two chained continuations on a new single-thread executor. Otherwise the
    * request goes over RPC: services below 12000000 use send with a continuation, or fail at once
    * with MISSING_INSTANCEID_SERVICE when the implementation type is 0. Newer services use the
    * messenger connection. Every path ends in TokenResultHandler.
    */
   public final TaskHandle fetchToken() {
      boolean idEnabled = isInstallationIdEnabled();
      if (idEnabled && ((GmsMetadata) this.extras).getVersionCode() >= 261200000) {
         ExecutorService service = Executors.newSingleThreadExecutor(new NamedThreadFactory("Firebase-Messaging-Network-Io",
                 (byte) 2));
         return ((InstallationsClient) (InstallationsProvider) this.extra).getId()
                 .continueWithTask(service, new TokenContinuation(this, service, (byte) 1))
                 .continueWithTask(service, new TokenContinuation(this, service, (byte) 0));
      }
      SharedComponents components = (SharedComponents) this.data;
      String senderId = GmsMetadata.getSenderId((FirebaseApp) components.app);
      Bundle bundle = new Bundle();
      TaskHandle task;
      try {
         components.fillRequest(senderId, bundle, idEnabled);
         RpcClient rpc = (RpcClient) components.rpcClient;
         DirectExecutor executor = DirectExecutor.INSTANCE;
         ServiceVersionInfo versionInfo = rpc.versionInfo;
         if (versionInfo.getVersionCode() < 12000000) {
            task = versionInfo.getImplementationType() != 0
                    ? rpc.send(bundle).continueWithTask(executor, new RpcContinuation(rpc, bundle, (byte) 11))
                    : TaskFactory.forException(new IOException("MISSING_INSTANCEID_SERVICE"));
         } else {
            MessengerConnection connection = MessengerConnection.getInstance(rpc.context);
            int requestId;
            synchronized (connection) {
               // Taken and incremented under the connection's lock, so concurrent callers never
               // share a request id.
               requestId = connection.nextRequestId++;
            }
            task = connection.send(new RpcRequest(requestId, 1, bundle, (byte) 1)).continueWith(executor, ResultMappers.EXTRACT_BUNDLE);
         }
      } catch (InterruptedException | ExecutionException e) {
         // A failure while filling the request becomes a failed task rather than a thrown
         // exception.
         task = TaskFactory.forException(e);
      }
      return task.continueWith(new InlineExecutor((byte) 1), new TokenResultHandler(components));
   }
   /**
    * Kind 5. The envelope's payload is passed through the transformer and wrapped with store's
    * encoding. The event is stamped with both clocks, given the envelope's priority and any
    * product id, and then handed to the scheduler's executor. A null transformer goes to
    * NullChecks.throwNull instead.
    */
   public final void transformAndDispatch(EventEnvelope envelope, ScheduleCallback callback) {
      TransportRuntime runtime = (TransportRuntime) this.extras;
      TransportContext context = (TransportContext) this.holder;
      String destination = (String) this.data;
      Transformer transformer = (Transformer) this.extra;

      if (transformer != null) {
         Encoding encoding = (Encoding) this.store;

         DispatchScheduler scheduler = runtime.scheduler;
         TransportContext prioritized = context.withPriority(envelope.priority);

         EventBuilder builder = new EventBuilder(0);
         builder.extras = new HashMap<>();
         builder.timestamp = runtime.eventClock.getTime();
         builder.uptime = runtime.uptimeClock.getTime();
         builder.destination = destination;
         builder.encodedPayload = new EncodedPayload(encoding, (byte[]) transformer.apply(envelope.payload));
         builder.code = null;

         ProductData productData = envelope.productData;
         if (productData != null) {
            builder.productId = productData.productId;
         }

         TransportEvent event = builder.build();
         scheduler.executor.execute(new ScheduleTask(scheduler, prioritized, callback, event, (byte) 0));
         return;
      }

      NullChecks.throwNull("Null transformer");
   }

   /**
    * Creates the single-row master table if needed, then writes the delegate's identity hash.
    * INSERT OR REPLACE on the fixed id 42 keeps exactly one row and replaces the hash on each
    * call.
    */
   public final void createRoomMasterTable(DatabaseConnection connection) {
      SqlUtils.execSql(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
      SqlUtils.execSql(connection,
              "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + (String) ((OpenDelegate) this.store).identityHash + "')");
   }

   /**
    * A null URL gives PERMANENT_FAILURE. An empty URL gives it only while the reject setting is
    * on. Otherwise the request is the first attempt with no delay, and rejected execution or a
    * NullPointerException while enqueuing also becomes an immediate PERMANENT_FAILURE.
    */
   public final AsyncResult enqueueRequest(String url) {
      RequestStatus failure = RequestStatus.PERMANENT_FAILURE;
      if (url != null) {
         if (!(Boolean) SettingsHolder.instance.values.get(SettingKeys.REJECT_EMPTY_URLS) || !url.isEmpty()) {
            try {
               return this.doEnqueueRequest(1, 0L, url);
            } catch (RejectedExecutionException | NullPointerException e) {
               return FutureUtils.immediate(failure);
            }
         }
      }
      return FutureUtils.immediate(failure);
   }

   @Override
   public final long getValueAt(int i) {
      // i must be in 0 to size() - 1; times are ascending.
      return ((long[]) this.store)[i];
   }

   /**
    * Once attempt exceeds maxAttempts, the ping is buffered (BUFFERED) when a buffer exists and
    * buffering is on, and otherwise RETRIABLE_FAILURE is returned. With maxAttempts 3, attempts 1
    * to 3 are sent and attempt 4 is buffered.
    */
   public final AsyncResult doEnqueueRequest(int attempt, long delayMillis, String url) {
      RetryPolicy policy = (RetryPolicy) this.holder;
      if (attempt > policy.maxAttempts) {
         OfflinePingBuffer buffer = (OfflinePingBuffer) this.data;
         if (buffer != null && policy.bufferingEnabled) {
            long now = System.currentTimeMillis();
            BufferedPing ping = new BufferedPing(2, now, "", url);
            PingQueue queue = buffer.queue;
            queue.post(new BufferTask(queue, ping, (byte) 12));
            return FutureUtils.immediate(RequestStatus.BUFFERED);
         }
         return FutureUtils.immediate(RequestStatus.RETRIABLE_FAILURE);
      }

      String requestUrl = url;
      if ((Boolean) SettingsHolder.instance.values.get(SettingKeys.APPEND_ATTEMPT_NUMBER)) {
         // put the attempt number first and keep the original query after it
         Uri uri = Uri.parse(url);
         String encodedQuery = uri.getEncodedQuery();
         Uri.Builder builder = uri.buildUpon().clearQuery();
         builder.appendQueryParameter("pa", Integer.toString(attempt));
         String base = String.valueOf(builder.build());
         int capacity = base.length() + 1 + String.valueOf(encodedQuery).length();
         requestUrl = StringConcat.join(new StringBuilder(capacity), base, "&", encodedQuery);
      }

      // The handler keeps the original url, not requestUrl, so any later attempt rebuilds pa from
      // the unmodified address.
      PingResultHandler handler = new PingResultHandler(this, attempt, delayMillis, url);
      PingExecutor executor = (PingExecutor) this.extra;
      // A zero delay submits at once. Any other delay is scheduled in milliseconds on the
      // executor's scheduler and wrapped so that transform can observe it like a submitted task.
      if (delayMillis == 0L) {
         return FutureUtils.transform(executor.submit(new PingTask(this, requestUrl, (byte) 1)), handler, executor);
      }

      PingTask task = new PingTask(this, requestUrl, (byte) 0);
      TrustedTask trusted = new TrustedTask(task);
      ScheduledFuture future = executor.scheduler.schedule(trusted, delayMillis, TimeUnit.MILLISECONDS);
      return FutureUtils.transform(new ScheduledTaskFuture(trusted, future), handler, executor);
   }

   /**
    * Generic role constructor that stores each collaborator in the field of the same name.
    */
   public ActivationManager(Object holder, Object store, Object extra, Object data, Object extras, byte kind) {
      this.kind = kind;
      this.holder = holder;
      this.store = store;
      this.extra = extra;
      this.data = data;
      this.extras = extras;
   }

   /**
    * Same fields as the constructor above, but extras comes first in the argument list; the
    * boolean only keeps the two signatures apart and is not read.
    */
   public ActivationManager(Object extras, Object holder, Object store, Object extra, Object data, byte kind,
           boolean reordered) {
      this.kind = kind;
      this.holder = holder;
      this.store = store;
      this.extra = extra;
      this.data = data;
      this.extras = extras;
   }

   public ActivationManager(String typeUrl, ProtoValue value, KeyMaterialType keyMaterialType, PrefixType prefixType,
           Integer idRequirement) {
      // The type URL goes into data and the id requirement into extras. This constructor skips the
      // checks, which run in create.
      this.kind = 19;
      this.data = typeUrl;
      this.holder = value;
      this.store = keyMaterialType;
      this.extra = prefixType;
      this.extras = idRequirement;
   }
   public ActivationManager(Context context, FirebaseApp firebaseApp, InstallationsProvider installations,
           SharedComponents components, GmsMetadata metadata) {
      // holder gets a new messaging API client, while the Firebase app, installations provider,
      // shared components and metadata are stored for fetchToken.
      this.kind = 2;
      this.holder = new MessagingApiClient(context, MessagingApiClient.API, NoApiOptions.INSTANCE, ClientSettings.DEFAULT);
      this.store = firebaseApp;
      this.extra = installations;
      this.data = components;
      this.extras = metadata;
   }

   public ActivationManager(Context context, String clientName, String clientVersion) {
      this.kind = 18;
      this.data = clientName;
      this.extras = clientVersion;
      // The thread is started before the client is built because the client runs callbacks on its
      // looper.
      HandlerThread thread = new HandlerThread("GassClient");
      this.extra = thread;
      thread.start();
      BaseServiceClient client = new GassServiceClient(9200000, this, this, context, thread.getLooper());
      this.holder = client;
      // The queue exists before connect() is called because onConnected, onError and onCompleted
      // all put into it; this object is passed as both client callbacks.
      this.store = new LinkedBlockingQueue<>();
      client.connect();
   }

   public ActivationManager(Context context, ComponentFactory primary, ComponentFactory secondary, VersionInfo versionInfo) {
      this.kind = 10;
      // Prefers the application context and falls back to the given context when it is null.
      this.holder = context.getApplicationContext() != null ? context.getApplicationContext() : context;
      this.extra = primary;
      this.store = secondary;
      this.extras = null;
      this.data = versionInfo;
   }

   public ActivationManager(CueNode root, HashMap styles, HashMap regionMap, HashMap imageMap) {
      this.kind = 8;
      this.holder = root;
      this.data = regionMap;
      this.extras = imageMap;
      this.extra = Collections.unmodifiableMap(styles);
      // The TreeSet sorts and removes duplicate times before they are copied into store; for
      // example event times 5, 2, 5 become [2, 5].
      TreeSet eventTimes = new TreeSet<>();
      int i = 0;
      root.collectEventTimes(eventTimes, false);
      long[] times = new long[eventTimes.size()];
      Iterator iterator = eventTimes.iterator();
      while (iterator.hasNext()) {
         times[i] = (Long) iterator.next();
         i++;
      }
      this.store = times;
   }

   /**
    * Kind 1. A null scope set becomes the empty set. holder is an unmodifiable view, so later
    * changes to scopes show through it, while store holds its own copy of the scopes plus any
    * optional values.
    */
   public ActivationManager(String first, String second, Set scopes) {
      this.kind = 1;
      Set requested;
      if (scopes == null) {
         requested = Collections.EMPTY_SET;
      } else {
         requested = Collections.unmodifiableSet(scopes);
      }
      this.holder = requested;
      Map optional = Collections.EMPTY_MAP;
      this.data = first;
      this.extras = second;
      HashSet all = new HashSet<>(requested);
      Iterator iterator = optional.values().iterator();
      // The optional map is always empty, so this branch never throws.
      if (iterator.hasNext()) {
         throw IterationErrors.unexpectedEntry(iterator);
      }
      this.store = Collections.unmodifiableSet(all);
   }

   public ActivationManager(Context context, ActivationManager callback) {
      this.kind = 4;
      // All three helpers share the application context and the callback; requireNonNull throws if
      // there is no application context.
      ContextBoundHelper first = new ContextBoundHelper(Objects.requireNonNull(context.getApplicationContext()), callback, (byte) 0);
      ContextBoundHelper second = new ContextBoundHelper(Objects.requireNonNull(context.getApplicationContext()), callback, (byte) 1);
      LegacyHelper legacy;
      // The legacy helper exists only below API 28, and data is null on newer systems.
      if (Build.VERSION.SDK_INT < 28) {
         Context applicationContext = context.getApplicationContext();
         legacy = new LegacyHelper(applicationContext, callback);
      } else {
         legacy = null;
      }
      ContextBoundHelper third = new ContextBoundHelper(Objects.requireNonNull(context.getApplicationContext()), callback, (byte) 2);
      this.holder = context;
      this.store = first;
      this.extra = second;
      this.data = legacy;
      this.extras = third;
   }

   public ActivationManager(TransportContext context, String destination, Encoding encoding, Transformer transformer,
           TransportRuntime runtime) {
      this.kind = 5;
      this.holder = context;
      this.data = destination;
      this.store = encoding;
      this.extra = transformer;
      this.extras = runtime;
   }

   public ActivationManager(DatabaseConfig config, DriverOptions options) {
      this.kind = 3;
      this.holder = config;
      this.store = new IdentityRecord(-1, "", "");
      Collection callbacks = config.callbacks;
      this.extra = callbacks;
      OpenCallbackAdapter adapter = new OpenCallbackAdapter(this, (byte) 4);
      CallbackWrapper wrapper = new CallbackWrapper(adapter);
      ArrayList allCallbacks = new ArrayList<>(callbacks.size() + 1);
      allCallbacks.addAll(callbacks);
      allCallbacks.add(wrapper);
      throw new MissingImplementationException(0);
   }

   public ActivationManager(DatabaseConfig config, OpenDelegate delegate) {
      // Kind 3. A null open-helper factory fails through ArgumentErrors. The helper is opened with
      // no backup directory and no data loss allowed, then write-ahead logging is switched on only
      // for that journal mode.
      this.kind = 3;
      HelperFactory factory = config.factory;
      String name = config.name;
      this.holder = config;
      this.store = delegate;
      this.extra = config.callbacks;
      if (factory == null) {
         ArgumentErrors.fail("SQLiteManager was constructed with both null driver and open helper factory!");
         throw null;
      }
      Context context = config.context;
      OpenCallback callback = new OpenCallback(this, delegate.version);
      OpenHelperConfig helperConfig = new OpenHelperConfig();
      helperConfig.context = context;
      helperConfig.name = name;
      helperConfig.callback = callback;
      helperConfig.noBackupDirectory = false;
      helperConfig.allowDataLoss = false;
      this.data = new HelperDriver(new HelperWrapper(factory.create(helperConfig)));
      boolean walEnabled = config.journalMode == JournalMode.WRITE_AHEAD_LOGGING;
      // Reads the driver assigned just above, so this call must stay after it.
      OpenHelperHandle database = this.getDatabase();
      if (database != null) {
         database.setWriteAheadLoggingEnabled(walEnabled);
      }
   }

   public ActivationManager(MotionLayout layout) {
      this.kind = 6;
      this.store = new ArrayList<>();
      this.extras = new ArrayList<>();
      this.holder = layout;
   }

   public ActivationManager(Executor executor) {
      this.kind = 7;
      // A main-looper handler in data serves the main-thread executor in extras. The given
      // executor is wrapped serially, and the dispatcher and scope in store and extra are built
      // from that serial wrapper.
      this.data = new Handler(Looper.getMainLooper());
      this.extras = new MainThreadExecutor(this, (byte) 1);
      SerialExecutor serial = new SerialExecutor(executor);
      this.holder = serial;
      ExecutorDispatcher dispatcher = DispatcherFactory.fromExecutor(serial);
      this.store = dispatcher;
      DispatcherFactory.fromExecutor(new SerialExecutor(executor));
      this.extra = ScopeFactory.create(dispatcher);
   }
