/*
 * Does many jobs behind one set of interfaces. The final mode byte, set by the constructor, picks
 * what the shared callback methods do, and the untyped primary and secondary slots hold that
 * mode's state. Each constructor sets up one use: wiring dependency providers, a WebView message
 * listener, an event logger with a transport, an AES-CMAC key, a copy of a curve base point and
 * others. Most methods cast primary and secondary to the types their mode stores, so a method
 * called on an object built for another mode throws ClassCastException. Each log method builds an
 * event from the stored log context, sends it through the stored transport, and catches and logs
 * any Throwable.
 */
package unnamed;

import android.content.Context;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.webkit.WebView;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

public class TaskWrapper implements ComponentSource, AsyncAction, ListenerSource, EventHandler, ResultConsumer, AdPresenter, KeyedFunction, LoadObserver, ValueProvider {

   // Selects which behaviour the shared callback methods run.
   public final byte mode;
   /**
    * First state slot. Its type depends on the constructor: a WebView in mode 23, a log context in
    * mode 8, an AES key spec in mode 28, a projective point in mode 26.
    */
   public Object primary;
   /**
    * Second state slot, for example the message channel in mode 23, the log transport in mode 8
    * and the crypto provider in mode 28. The log methods and computeMac read it without checking
    * mode.
    */
   public Object secondary;

   /**
    * Mode 2 builds cached providers from the component's providers and the context. primary ends
    * up holding the component factory provider and secondary the loader factory provider, which
    * also gets the name, which may be null.
    */
   public TaskWrapper(AppComponent component, Context context, String name) {
      mode = 2;
      InstanceProvider contextInstance = InstanceProvider.of(context);
      CachedProvider signals = component.signalsProvider;
      CachedProvider clientInfo = component.clientInfoProvider;
      DependencyFactory dependencyFactory = new DependencyFactory(contextInstance, signals, clientInfo, (byte) 5);
      CachedProvider adapterProvider = CachedProvider.of(new ProviderAdapter(signals, (byte) 2));
      CachedProvider defaultProvider = CachedProvider.of(CommonUtils.defaultFactory);
      CachedProvider executor = component.backgroundExecutorProvider;
      InstanceProvider versionInfo = component.versionInfoInstance;
      // This one renderer provider object is passed to both factories built below, so both of them
      // draw from it.
      CachedProvider rendererProvider = CachedProvider.of(new RendererFactory(contextInstance, executor, versionInfo, dependencyFactory, adapterProvider, defaultProvider));
      primary = CachedProvider.of(new ComponentFactory(rendererProvider, adapterProvider, defaultProvider, (byte) 4));
      InstanceProvider nameInstance = InstanceProvider.ofNullable(name);
      AppModule module = component.appModule;
      CachedProvider scheduledExecutor = component.scheduledExecutorProvider;
      CachedProvider uiExecutor = component.uiExecutorProvider;
      secondary = CachedProvider.of(new LoaderFactory(nameInstance, rendererProvider, contextInstance, adapterProvider, defaultProvider, module, scheduledExecutor, uiExecutor));
   }

   private final void ignoreFailure(Throwable failure) {}

   private final void ignoreResult(Object result) {}

   @Override
   public final void execute() {
      switch (mode) {
         // Mode 18 writes the payload as an interface into a fresh parcel from the bound service
         // and sends it one-way with transaction code 1.
         case 18:
            {
               ServiceConnectionHolder holder = (ServiceConnectionHolder) this.primary;
               ParcelPayload payload = (ParcelPayload) this.secondary;
               RemoteProxy service = (RemoteServiceProxy) holder.service;
               Parcel parcel = service.obtainData();
               ParcelHelper.writeInterface(parcel, payload);
               service.transactOneWay(parcel, 1);
               return;
            }
         default:
            {
               // Any other mode expects primary to hold a WebView and secondary a channel, as the
               // mode 23 constructor sets them.
               WebMessageChannel channel = (WebMessageChannel) this.secondary;
               // A missing feature class or an unsupported feature is reported to the channel as
               // unavailable instead of being thrown.
               try {
                  if (!WebViewFeatures.isSupported("WEB_MESSAGE_LISTENER")) {
                     channel.onUnavailable();
                     return;
                  }
               } catch (NoClassDefFoundError e) {
                  channel.onUnavailable();
                  return;
               }
               try {
                  // Drop any listener already registered under the same name.
                  removeWebMessageListener();
                  CallbackAdapter callback = new CallbackAdapter(this, (byte) 14);
                  WebView webView = (WebView) this.primary;
                  String name = channel.getName();
                  // The single "*" rule lets pages from any origin post messages to this listener.
                  HashSet origins = new HashSet<>(Arrays.asList(new String[]{"*"}));
                  if (!WebViewFeatures.webMessageListener.isSupportedByWebView()) {
                     throw WebViewFeatures.unsupportedOperation();
                  }
                  WebViewProviderHolder provider = WebViewCompatHelper.getProvider(webView);
                  String[] allowedOrigins = (String[]) origins.toArray(new String[0]);
                  WebViewProviderBoundaryInterface boundary = (WebViewProviderBoundaryInterface) provider.delegate;
                  WebMessageListenerAdapter listener = new WebMessageListenerAdapter(callback, (byte) 0);
                  // Registers under the channel's name. Replies come back through the callback
                  // adapter built above with this object and code 14.
                  boundary.addWebMessageListener(name, allowedOrigins, new BoundaryHandler(listener));
               } catch (Exception e) {
                  CommonUtils.logWarning("Error adding WebView listener", e);
                  channel.onUnavailable();
               }
               return;
            }
      }
   }

   /**
    * Submits a dispatch task built from the task source in primary to the executor in secondary.
    * It then adds a listener that runs on that same executor and passes the outcome to callback
    * through an adapter with code 9.
    */
   public final void start(CompletionCallback callback) {
      TaskSource source = (TaskSource) this.primary;
      DispatchTask task = new DispatchTask(source, (byte) 10);
      TaskExecutor executor = (TaskExecutor) this.secondary;
      ListenableTask pending = executor.submit(task);
      CallbackAdapter adapter = new CallbackAdapter(this, callback, (byte) 9);
      pending.addListener(new TaggedRunnable(pending, adapter, (byte) 0), executor);
   }

   /**
    * Logs with the stored context unchanged. Any throw, including a ClassCastException when
    * primary holds no log context, is caught and logged.
    */
   public final void logApiEntry(ApiEntry entry) {
      try {
         logApiEntryWithContext(entry, (LogContext) primary);
      } catch (Throwable e) {
         LibraryLog.log("BillingLogger", "Unable to log.", e);
      }
   }

   @Override
   public final PendingRequest getRequest() {
      // Holds the request stored by the mode 17 constructor.
      return (PendingRequest) secondary;
   }

   /**
    * Unlike the registration in execute, this throws to its caller when the listener feature is
    * unsupported.
    */
   public final void removeWebMessageListener() {
      WebView webView = (WebView) this.primary;
      String name = ((WebMessageChannel) secondary).getName();
      if (!WebViewFeatures.webMessageListener.isSupportedByWebView()) {
         throw WebViewFeatures.unsupportedOperation();
      }
      ((WebViewProviderBoundaryInterface) WebViewCompatHelper.getProvider(webView).delegate).removeWebMessageListener(name);
   }

   @Override
   public final void onSuccess(Object result) {
      switch (mode) {
         // Mode 3 builds ping URLs from the handler's state, the key in secondary and the response
         // string, then sends them with the handler's report context.
         case 3:
            {
               String key = (String) this.secondary;
               String response = (String) result;
               AdResponseHandler handler = (AdResponseHandler) this.primary;
               List urls = handler.getUrls();
               AdConfiguration config = handler.adConfig;
               ClientSignals signals = handler.clientSignals;
               ArrayList built = handler.urlBuilder.buildUrls(handler.requestInfo, handler.adInfo, false, key, response, urls, config, signals);
               ReportContext reportContext = handler.reportContext;
               handler.pingSender.sendPings(built, reportContext);
               return;
            }
         case 5:
            {
               // Mode 5 hands the handle's dispatch to the background executor first and then
               // passes the result on to the activation manager.
               ResourceHandle handle = (ResourceHandle) this.secondary;
               AdResult adResult = (AdResult) result;
               AdExecutors.backgroundExecutor.execute(new DispatchRunnable(handle, (byte) 24));
               ((ActivationManager) this.primary).onSuccess(adResult);
               return;
            }
         case 10:
            ((EventTarget) result).dispatchEvent((String) this.secondary, (EventPayload) this.primary);
            return;
         case 13:
            {
               // Mode 13 does nothing when the client is null. Otherwise it writes the response
               // and then the metadata, and sends them one-way with code 1; onFailure uses code 2
               // for errors.
               RemoteProxy client = (ClientCallbackProxy) this.secondary;
               String response = (String) result;
               if (client != null) {
                  try {
                     if (false) {
                        throw (RemoteException) null;
                     }
                     ResponseMetadata metadata = (ResponseMetadata) this.primary;
                     Parcel parcel = client.obtainData();
                     parcel.writeString(response);
                     ParcelHelper.writeTypedObject(parcel, metadata);
                     client.transactOneWay(parcel, 1);
                  } catch (RemoteException e) {
                     AdLogger.logError("Service can't call client", e);
                  }
               }
               return;
            }
         case 16:
            {
               RequestQueueOwner owner = (RequestQueueOwner) this.secondary;
               RequestResult requestResult = (RequestResult) result;
               // Mode 16 holds the owner's lock while it completes this request and takes the next
               // one, so concurrent completions cannot dispatch the same queued request twice.
               synchronized (owner) {
                  ((RequestQueue) owner.queue).complete(requestResult, (PendingRequest) this.primary);
                  PendingRequest next = ((RequestQueue) owner.queue).next();
                  if (next != null) {
                     owner.dispatch(next);
                  }
               }
               return;
            }
         case 20:
            {
               // Mode 20 posts a runnable carrying the listener state to the registry's relay and
               // does not notify inline.
               ListenerRelay relay = ((ListenerRegistry) ((ResultHolder) this.secondary).registry).relay;
               ListenerState state = (ListenerState) this.primary;
               relay.post(new ListenerRunnable(state, (byte) 10));
               return;
            }
         // Results are dropped in every other mode.
         default:
            return;
      }
   }

   @Override
   public final byte[] computeMac(int outputLength, byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException,
         NoSuchAlgorithmException {
      // 16 bytes is the AES block size and so the full CMAC tag. A new Mac is built and keyed on
      // each call from the key in primary and the provider in secondary.
      if (outputLength > 16) {
         throw new InvalidAlgorithmParameterException("outputLength must not be larger than 16");
      }
      Provider provider = (Provider) this.secondary;
      SecretKeySpec key = (SecretKeySpec) this.primary;
      Mac mac = Mac.getInstance("AESCMAC", provider);
      mac.init(key);
      byte[] tag = mac.doFinal(data);
      // Example: outputLength 16 returns the tag itself and 8 returns its first 8 bytes. A
      // negative length reaches copyOf and throws NegativeArraySizeException.
      if (outputLength == tag.length) {
         return tag;
      }
      // Truncate the tag to the requested length.
      return Arrays.copyOf(tag, outputLength);
   }

   /**
    * Writes the code into a rebuilt log context and stores it back in primary, so later events
    * carry the code too. A nonzero timestamp applies only to this event and is not stored.
    */
   public final void logApiEntryWithCode(ApiEntry entry, int code, long timestamp) {
      try {
         MessageBuilder builder = (LogContextBuilder) ((LogContext) primary).toBuilder();
         builder.copyOnWrite();
         LogContext.setCode((LogContext) builder.instance, code);
         LogContext context = (LogContext) builder.build();
         primary = context;
         if (timestamp != 0L) {
            LogContextBuilder timedBuilder = (LogContextBuilder) context.toBuilder();
            timedBuilder.setTimestamp(timestamp);
            context = (LogContext) timedBuilder.build();
         }
         logApiEntryWithContext(entry, context);
      } catch (Throwable e) {
         LibraryLog.log("BillingLogger", "Unable to log.", e);
      }
   }

   @Override
   public final void accept(Object client) {
      ((TrackingClient) client).setIdentifiers((String) secondary, (String) primary);
   }

   /**
    * Sets the flag in rebuilt details, attaches them to a rebuilt entry and logs that entry.
    * Unlike logApiEntryWithCode, it leaves primary untouched.
    */
   public final void logApiEntryWithFlag(ApiEntry entry, long timestamp, boolean flag) {
      try {
         MessageBuilder entryBuilder = (ApiEntryBuilder) entry.toBuilder();
         MessageBuilder detailsBuilder = (DetailsBuilder) entry.getDetails().toBuilder();
         detailsBuilder.copyOnWrite();
         ApiDetails.setFlag((ApiDetails) detailsBuilder.instance, flag);
         entryBuilder.copyOnWrite();
         ApiEntry.setDetails((ApiEntry) entryBuilder.instance, (ApiDetails) detailsBuilder.build());
         ApiEntry updated = (ApiEntry) entryBuilder.build();
         LogContext context = (LogContext) this.primary;
         // A zero timestamp keeps the stored context. Any other value is set on a rebuilt context
         // that is used for this event only.
         if (timestamp != 0L) {
            LogContextBuilder timedBuilder = (LogContextBuilder) context.toBuilder();
            timedBuilder.setTimestamp(timestamp);
            context = (LogContext) timedBuilder.build();
         }
         logApiEntryWithContext(updated, context);
      } catch (Throwable e) {
         LibraryLog.log("BillingLogger", "Unable to log.", e);
      }
   }

   @Override
   public final void onFailure(Throwable failure) {
      switch (mode) {
         case 3:
            {
               // Mode 3 uses the same URL build as on success, but with a null response, and sends
               // with a null report context.
               AdResponseHandler handler = (AdResponseHandler) this.primary;
               ArrayList built = handler.urlBuilder.buildUrls(handler.requestInfo, handler.adInfo, false, (String) this.secondary, null, handler.getUrls(), handler.adConfig, handler.clientSignals);
               handler.pingSender.sendPings(built, null);
               return;
            }
         case 5:
            {
               // Mode 5 does the same dispatch as on success and then passes the failure to the
               // activation manager.
               ResourceHandle handle = (ResourceHandle) this.secondary;
               AdExecutors.backgroundExecutor.execute(new DispatchRunnable(handle, (byte) 24));
               ((ActivationManager) this.primary).onFailure(failure);
               return;
            }
         // Mode 10 ignores failures.
         case 10:
            break;
         case 13:
            {
               RemoteProxy client = (ClientCallbackProxy) this.secondary;
               if (client != null) {
                  try {
                     if (false) {
                        throw (RemoteException) null;
                     }
                     // The failure's own message is used when it is non-empty and the mapped
                     // message otherwise. The mapped code is always sent, with transaction code 2.
                     ErrorInfo info = ErrorMapper.toErrorInfo(failure);
                     String message = TextChecks.isNullOrEmpty(failure.getMessage()) ? info.message : failure.getMessage();
                     ErrorParcel error = new ErrorParcel(message, info.code);
                     Parcel parcel = client.obtainData();
                     ParcelHelper.writeTypedObject(parcel, error);
                     client.transactOneWay(parcel, 2);
                  } catch (RemoteException e) {
                     AdLogger.logError("Service can't call client", e);
                  }
               }
               break;
            }
         case 16:
            {
               RequestQueueOwner owner = (RequestQueueOwner) this.secondary;
               synchronized (owner) {
                  RequestQueue queue = (RequestQueue) owner.queue;
                  PendingRequest request = (PendingRequest) this.primary;
                  // Mode 16 marks the request failed under the owner's lock. It then dispatches
                  // just the next request, or, when flushAll is set, keeps taking and dispatching
                  // requests until next returns null.
                  queue.fail(request);
                  PendingRequest next = ((RequestQueue) owner.queue).next();
                  // Some failed requests drain every queued request.
                  if (request.flushAll) {
                     for (; next != null; next = ((RequestQueue) owner.queue).next()) {
                        owner.dispatch(next);
                     }
                  } else if (next != null) {
                     owner.dispatch(next);
                  }
               }
               return;
            }
         case 20:
            {
               // Mode 20 posts a failure runnable that carries the throwable and the listener
               // state.
               ListenerRelay relay = ((ListenerRegistry) ((ResultHolder) this.secondary).registry).relay;
               ListenerState state = (ListenerState) this.primary;
               relay.post(new FailureRunnable(state, failure, (byte) 16));
               return;
            }
         default:
            {
               // Any other mode records the error and a false success flag on the load state
               // before the listener sees it.
               LoadState state = (LoadState) this.secondary;
               state.setError(failure);
               state.setSuccess(false);
               ((LoadListener) this.primary).onComplete(state);
               return;
            }
      }
   }

   /**
    * Pairs the listener with the shared task executor in a one-element immutable set;
    * getEventListeners builds the same set.
    */
   public Set getAdListeners(AdEventListener listener) {
      TaskExecutor executor = AdExecutors.taskExecutor;
      return Collections.singleton(new ListenerWithExecutor(listener, executor));
   }

   /**
    * Combines the two variants above: the code is saved into primary for later events, while the
    * flag and timestamp affect this event only.
    */
   public final void logApiEntryWithCodeAndFlag(ApiEntry entry, int code, long timestamp, boolean flag) {
      try {
         MessageBuilder contextBuilder = (LogContextBuilder) ((LogContext) this.primary).toBuilder();
         contextBuilder.copyOnWrite();
         LogContext.setCode((LogContext) contextBuilder.instance, code);
         this.primary = (LogContext) contextBuilder.build();
         MessageBuilder entryBuilder = (ApiEntryBuilder) entry.toBuilder();
         MessageBuilder detailsBuilder = (DetailsBuilder) entry.getDetails().toBuilder();
         detailsBuilder.copyOnWrite();
         ApiDetails.setFlag((ApiDetails) detailsBuilder.instance, flag);
         entryBuilder.copyOnWrite();
         ApiEntry.setDetails((ApiEntry) entryBuilder.instance, (ApiDetails) detailsBuilder.build());
         ApiEntry updated = (ApiEntry) entryBuilder.build();
         LogContext context = (LogContext) this.primary;
         if (timestamp != 0L) {
            LogContextBuilder timedBuilder = (LogContextBuilder) context.toBuilder();
            timedBuilder.setTimestamp(timestamp);
            context = (LogContext) timedBuilder.build();
         }
         logApiEntryWithContext(updated, context);
      } catch (Throwable e) {
         LibraryLog.log("BillingLogger", "Unable to log.", e);
      }
   }

   public Set getEventListeners(AdEventListener listener) {
      TaskExecutor executor = AdExecutors.taskExecutor;
      return Collections.singleton(new ListenerWithExecutor(listener, executor));
   }

   @Override
   public final void show(boolean immersive, Context context, ShowListener listener) throws ShowException {
      try {
         RewardedAdapterWrapper adapter = (RewardedAdapterWrapper) ((AdapterHolder) primary).adapter;
         adapter.setImmersive(immersive);
         try {
            adapter.delegate.showVideo();
            return;
         } catch (Throwable e) {
            throw new AdapterException(e);
         }
      } catch (AdapterException failure) {
         AdLogger.logWarning("Cannot show rewarded video.", failure);
         throw new ShowException(failure.getCause());
      }
   }

   /**
    * Sends the status entry with the stored context and no timestamp.
    */
   public final void logStatusEntry(StatusEntry entry) {
      try {
         LogEventBuilder builder = LogEvent.newBuilder();
         builder.setContext((LogContext) primary);
         builder.copyOnWrite();
         LogEvent.setStatusEntry((LogEvent) builder.instance, entry);
         LogEvent event = (LogEvent) builder.build();
         ((LogTransport) secondary).send(event);
      } catch (Throwable e) {
         LibraryLog.log("BillingLogger", "Unable to log.", e);
      }
   }

   /**
    * Logs action kind 4 with the result-update action type. A null result leaves out the code and
    * message, and a nonzero timestamp applies only to this event.
    */
   public final void logResultUpdate(ResultInfo result, long timestamp) {
      try {
         MessageBuilder actionBuilder = ActionEntry.newBuilder();
         actionBuilder.copyOnWrite();
         ActionEntry.setKind((ActionEntry) actionBuilder.instance, 4);
         ActionType actionType = ActionType.IN_APP_BILLING_RESULT_UPDATE_ACTION;
         actionBuilder.copyOnWrite();
         ActionEntry.setActionType((ActionEntry) actionBuilder.instance, actionType);
         if (result != null) {
            ActionResultBuilder resultBuilder = ActionResult.newBuilder();
            resultBuilder.setCode(result.code);
            String message = result.message;
            resultBuilder.copyOnWrite();
            ActionResult.setMessage((ActionResult) resultBuilder.instance, message);
            actionBuilder.copyOnWrite();
            ActionEntry.setResult((ActionEntry) actionBuilder.instance, (ActionResult) resultBuilder.build());
         }
         LogEventBuilder builder = LogEvent.newBuilder();
         LogContext context = (LogContext) this.primary;
         if (timestamp != 0L) {
            LogContextBuilder timedBuilder = (LogContextBuilder) context.toBuilder();
            timedBuilder.setTimestamp(timestamp);
            context = (LogContext) timedBuilder.build();
         }
         builder.setContext(context);
         builder.copyOnWrite();
         LogEvent.setActionEntry((LogEvent) builder.instance, (ActionEntry) actionBuilder.build());
         LogEvent event = (LogEvent) builder.build();
         ((LogTransport) secondary).send(event);
      } catch (Throwable e) {
         LibraryLog.log("BillingLogger", "Unable to log.", e);
      }
   }

   /**
    * Logs action kind 2 with the payload, after applyDefaults runs on the fresh action, using the
    * stored context.
    */
   public final void logUpdatePayload(UpdatePayload payload) {
      try {
         LogEventBuilder builder = LogEvent.newBuilder();
         builder.setContext((LogContext) primary);
         MessageBuilder actionBuilder = ActionEntry.newBuilder();
         actionBuilder.copyOnWrite();
         ActionEntry.applyDefaults((ActionEntry) actionBuilder.instance);
         actionBuilder.copyOnWrite();
         ActionEntry.setKind((ActionEntry) actionBuilder.instance, 2);
         actionBuilder.copyOnWrite();
         ActionEntry.setUpdatePayload((ActionEntry) actionBuilder.instance, payload);
         builder.copyOnWrite();
         LogEvent.setActionEntry((LogEvent) builder.instance, (ActionEntry) actionBuilder.build());
         LogEvent event = (LogEvent) builder.build();
         ((LogTransport) secondary).send(event);
      } catch (Throwable e) {
         LibraryLog.log("BillingLogger", "Unable to log.", e);
      }
   }

   /**
    * Sends the diagnostic entry with the stored context.
    */
   public final void logDiagnosticEntry(DiagnosticEntry entry) {
      try {
         LogTransport transport = (LogTransport) this.secondary;
         LogEventBuilder builder = LogEvent.newBuilder();
         builder.setContext((LogContext) primary);
         builder.copyOnWrite();
         LogEvent.setDiagnosticEntry((LogEvent) builder.instance, entry);
         transport.send((LogEvent) builder.build());
      } catch (Throwable e) {
         LibraryLog.log("BillingLogger", "Unable to log.", e);
      }
   }

   public final void logDetailEntry(DetailEntry entry) {
      // A null entry is dropped before any event is built.
      if (entry == null) {
         return;
      }
      try {
         LogEventBuilder builder = LogEvent.newBuilder();
         builder.setContext((LogContext) primary);
         builder.copyOnWrite();
         LogEvent.setDetailEntry((LogEvent) builder.instance, entry);
         ((LogTransport) secondary).send((LogEvent) builder.build());
      } catch (Throwable e) {
         LibraryLog.log("BillingLogger", "Unable to log.", e);
      }
   }

   /**
    * The api-entry log methods all send through this method, which catches its own failures. Their
    * own catches therefore only see errors from building the entry or the context.
    */
   public final void logApiEntryWithContext(ApiEntry entry, LogContext context) {
      if (entry == null) {
         return;
      }
      try {
         LogEventBuilder builder = LogEvent.newBuilder();
         builder.setContext(context);
         builder.copyOnWrite();
         LogEvent.setApiEntry((LogEvent) builder.instance, entry);
         LogEvent event = (LogEvent) builder.build();
         ((LogTransport) secondary).send(event);
      } catch (Throwable e) {
         LibraryLog.log("BillingLogger", "Unable to log.", e);
      }
   }

   /**
    * Same as logApiEntryWithContext but sets the secondary api entry field of the event.
    */
   public final void logSecondaryApiEntry(SecondaryApiEntry entry, LogContext context) {
      if (entry == null) {
         return;
      }
      try {
         LogEventBuilder builder = LogEvent.newBuilder();
         builder.setContext(context);
         builder.copyOnWrite();
         LogEvent.setSecondaryApiEntry((LogEvent) builder.instance, entry);
         ((LogTransport) secondary).send((LogEvent) builder.build());
      } catch (Throwable e) {
         LibraryLog.log("BillingLogger", "Unable to log.", e);
      }
   }

   @Override
   public final void onLoadResult(String description, int errorCode, String failingUrl, boolean success) {
      switch (mode) {
         case 9:
            {
               // Mode 9 sends an htmlLoaded message to the bridge's messenger with one entry
               // copied from the params map under the same key.
               HtmlBridge bridge = (HtmlBridge) this.primary;
               Map params = (Map) this.secondary;
               HashMap message = new HashMap<>();
               message.put("messageType", "htmlLoaded");
               message.put("", (String) params.get(""));
               bridge.messenger.sendMessage(message);
               return;
            }
         default:
            {
               // Other modes complete the settable result: with null on success, recording a
               // load-end milestone when the flag is on, and with an exception describing the
               // error on failure.
               SettableResult pending = (SettableResult) this.secondary;
               if (success) {
                  FlagKey flag = Flags.htmlLoadEndFlag;
                  if ((Boolean) FlagRegistry.INSTANCE.reader.get(flag)) {
                     PerformanceTimer timer = (PerformanceTimer) this.primary;
                     Milestones.record(AdRuntime.clock, timer, "rendering-webview-load-html-end");
                  }
                  pending.set(null);
               } else {
                  // Only a size hint: 55 covers the first two fixed texts (40 + 15) and 15 the
                  // last. Error code -2, description "timeout" and URL "x" give 2 + 55 + 7 + 15 +
                  // 1 = 80, and a null string counts as "null", length 4.
                  int capacity = String.valueOf(errorCode).length() + 55 + String.valueOf(description).length() + 15
                        + String.valueOf(failingUrl).length();
                  String message = ProtoFieldType.appendAndBuild(new StringBuilder(capacity).append("Ad Web View failed to load. Error code: ")
                        .append(errorCode).append(", Description: ").append(description), ", Failing URL: ", failingUrl);
                  pending.setException(new Exception(message));
               }
               return;
            }
      }
   }

   /**
    * first goes to primary and second to secondary, even though second comes first in the
    * parameter list.
    */
   public TaskWrapper(byte mode, Object second, Object first, boolean flag) {
      this.mode = mode;
      primary = first;
      secondary = second;
   }

   /**
    * Mode 24 sets only secondary; primary stays null.
    */
   public TaskWrapper(ContentSource source) {
      mode = 24;
      this.secondary = source;
   }

   public TaskWrapper(Object first, Object second, byte mode) {
      this.mode = mode;
      primary = first;
      secondary = second;
   }

   /**
    * Like the three-argument form, first goes to primary and second to secondary.
    */
   public TaskWrapper(Object outer, Object second, Object first, byte mode) {
      this.mode = mode;
      secondary = second;
      primary = first;
   }

   /**
    * Mode 8 logger. When transport setup throws, the transport is marked failed and construction
    * still finishes, so the log methods remain callable.
    */
   public TaskWrapper(Context context, LogContext logContext) {
      mode = 8;
      LogTransport transport = new LogTransport();
      try {
         TransportHub.initialize(context);
         transport.sink = TransportHub.getInstance().newFactory(TransportDestinations.DEFAULT).getTransport("PLAY_BILLING_LIBRARY", new EncodingSpec("proto"), new TransformFunction((byte) 21));
      } catch (Throwable e) {
         transport.failed = true;
      }
      secondary = transport;
      this.primary = logContext;
   }

   public TaskWrapper(WebView webView, WebMessageChannel channel) {
      mode = 23;
      // After the null WebView is reported, throw null ends construction with a
      // NullPointerException unless the report call throws first.
      if (webView == null) {
         Checks.reportNull("WebView is null");
         throw null;
      }
      this.primary = webView;
      this.secondary = channel;
   }

   public TaskWrapper(byte mode) {
      this.mode = mode;
   }

   /**
    * Mode 17 keeps the adapter holder and the request that getRequest returns.
    */
   public TaskWrapper(RendererHost host, AdapterHolder holder, PendingRequest request) {
      mode = 17;
      this.primary = holder;
      this.secondary = request;
   }

   /**
    * Mode 28 fails construction when the compatibility check rejects it. Otherwise the raw key
    * bytes become the AES key spec that computeMac uses.
    */
   public TaskWrapper(byte[] keyBytes, Provider provider) {
      mode = 28;
      if (!FipsSupport.isCompatible(1)) {
         Failures.raise("Cannot use AES-CMAC in FIPS-mode, as BoringCrypto module is not available");
         throw null;
      }
      primary = new SecretKeySpec(keyBytes, "AES");
      this.secondary = provider;
   }

   public TaskWrapper() {
      mode = 26;
      // Start from a copy of the shared base point.
      TaskWrapper base = CurveConstants.BASE;
      ProjectivePoint basePoint = (ProjectivePoint) base.primary;
      ProjectivePoint copy = new ProjectivePoint();
      // Each coordinate and the base's secondary array are copied as 10-element long arrays, so
      // changes to this instance do not reach the shared base.
      copy.x = Arrays.copyOf((long[]) basePoint.x, 10);
      copy.y = Arrays.copyOf((long[]) basePoint.y, 10);
      copy.z = Arrays.copyOf((long[]) basePoint.z, 10);
      this.primary = copy;
      secondary = Arrays.copyOf((long[]) base.secondary, 10);
   }

   @Override
   public final AdComponent createComponent() {
      // Creates the inner component from the source in secondary and wraps it with the config's
      // context, label and revision plus a callback bound to the config.
      ComponentConfig config = (ComponentConfig) this.primary;
      AdComponent component = ((ComponentSource) secondary).createComponent();
      ConfigCallback callback = new ConfigCallback(config, (byte) 3);
      String label = config.label;
      int revision = config.revision;
      Context context = config.context;
      return new ComponentImpl(context, component, label, revision, config, callback);
   }

   @Override
   public final Object provide() {
      // Builds a "major.minor" string sized exactly, so 3 and 14 give "3.14" with capacity 1 + 1 +
      // 2 = 4, then pairs partner info for that version with the WebView in secondary.
      VersionInfo version = (VersionInfo) this.primary;
      int major = version.major;
      int minor = version.minor;
      int majorLength = String.valueOf(major).length();
      int minorLength = String.valueOf(minor).length();
      String versionName = new StringBuilder(majorLength + 1 + minorLength).append(major).append(".").append(minor).toString();
      if (!TextUtils.isEmpty(versionName)) {
         PartnerInfo partner = new PartnerInfo("ExampleVendor", versionName);
         WebView webView = (WebView) this.secondary;
         return new PartnerSession(partner, webView);
      }
      Checks.reportNull("Version is null or empty");
      return null;
   }
}
