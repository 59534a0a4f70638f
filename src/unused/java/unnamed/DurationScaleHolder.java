/*
 * A tagged, multi-role holder whose `kind` byte records which job an instance was built for, with
 * two untyped slots, `first` and `second`, that each role reads in its own way. Each constructor
 * sets `kind` and fills the slots, and the methods for that role cast them back to the types
 * stored there. Calling a method meant for another role therefore fails with a ClassCastException.
 * The roles are a grouped pool kept as a circular doubly linked list indexed by a HashMap (`get`,
 * `put`, `removeLast`), a seek bar drawable tiler, action mode callback bridging, ad query info
 * generation, size and padding answers for an extended floating action button, and plain
 * forwarding to a wrapped sink. `toString` also switches on `kind`.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsSeekBar;
import android.widget.EditText;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Each interface method casts `first` or `second` to the type that the matching constructor
 * stored, so an instance can only serve the interfaces of the role it was built for.
 */
public class DurationScaleHolder implements Lifecycle, Observer, TraceReporter, Closeable, ErrorSink, StackTraceTrimmer {
    /**
     * Fixed by the constructor; `toString` branches on 22, 23, 24 and 26, and the byte-only
     * constructor picks pool or atomic state from it.
     */
    public final byte kind;
    /**
     * Untyped slot whose meaning depends on `kind`: a Context, an EditText, a callback list, the
     * pool's sentinel head, a seek bar, trimmers, colors, and so on.
     */
    public Object first;
    /**
     * Second untyped slot. Its type is chosen by the constructor, or left null until a method
     * fills it, as `toTiledDrawable` does for the seek bar role.
     */
    public Object second;
    /**
     * Shared by all instances and created lazily inside `generateQueryInfo` under the class lock;
     * if loading yields null it stays null, and the next call tries again.
     */
    public static QueryInfoGenerator infoGenerator;
    /**
     * Read by `readAttributes` through index: position 0 is the indeterminate drawable and
     * position 1 the progress drawable, so the order in the static block matters.
     */
    public static final int[] ATTRS;
    /**
     * Placed in `second` by the FileStore constructor; created once in the static block.
     */
    public static final ByteTag DEFAULT_TAG;

    /**
     * Context-only role (kind 16). `generateQueryInfo` casts `first` to Context, and a null
     * `second` makes it build a default request info instead of one from a config.
     */
    public DurationScaleHolder(Context context) {
        this.kind = 16;
        this.first = context;
        this.second = null;
    }

    /**
     * EditText role (kind 17): attaches a text watcher kept in `second` and installs an editable
     * factory that is shared by every EditText handled this way.
     */
    public DurationScaleHolder(EditText editText) {
        this.kind = 17;
        this.first = editText;
        EditTextWatcher watcher = new EditTextWatcher(editText);
        this.second = watcher;
        editText.addTextChangedListener(watcher);
        // Double-checked creation: the outer test skips the lock once the factory exists, and the
        // inner test stops two threads that both passed the outer test from creating two
        // factories.
        if(EditableFactoryHolder.instance == null) {
            Object lock = EditableFactoryHolder.lock;
            synchronized(lock) {
                if(EditableFactoryHolder.instance == null) {
                    EditableFactoryHolder factory = new EditableFactoryHolder();
                    try {
                        // Passing false loads the class without running its static initializer; if
                        // the lookup throws, `watcherClass` stays unset but the factory is still
                        // created and installed.
                        EditableFactoryHolder.watcherClass = Class.forName("android.text.DynamicLayout$ChangeWatcher", false,
                                EditableFactoryHolder.class.getClassLoader());
                    }
                    catch(Throwable ignored) {
                        // the watcher class is optional
                    }
                    // Published only after the class lookup, so any later caller that sees a
                    // non-null instance inside the lock also finds the lookup already attempted.
                    EditableFactoryHolder.instance = factory;
                }
            }
        }
        editText.setEditableFactory(EditableFactoryHolder.instance);
    }

    /**
     * Forwarding role: completion, error and next-value events all pass straight to the ErrorSink
     * held in `first`, with no buffering.
     */
    @Override
    public final void onComplete() {
        ((ErrorSink) this.first).onComplete();
    }

    /**
     * Callback-list role (kind 20). The dispatch is sent up the chain first: a non-null parent's
     * dispatcher receives the same event with true, so ancestors are reached before this level.
     * After that, only the first callback in `first` is examined.
     */
    public final void dispatchQ(boolean z) {
        ViewHolderState state = (ViewHolderState) this.second;
        ChipBehaviorDelegate parent = state.parent;
        if(parent != null) {
            parent.getParentState().dispatcher.dispatchQ(true);
        }
        // Each `iterator()` call takes its own snapshot of the copy-on-write list, so registering
        // or removing callbacks during dispatch never throws; an empty list ends the method
        // quietly.
        if(((CopyOnWriteArrayList)this.first).iterator().hasNext()) {
            Object callback = ((CopyOnWriteArrayList)this.first).iterator().next();
            if(callback == null) {
                if(z) {
                    throw null;
                }
                throw null;
            }
            // Reached only when a non-null first callback exists; one such callback leads to a
            // single `handleCallback` call.
            Logger2.handleCallback();
        }
    }

    @Override
    public final void onError(Throwable throwable) {
        ((ErrorSink) this.first).onError(throwable);
    }

    /**
     * Same parent-first propagation as `dispatchQ`; the parent's `dispatchS` is called with true
     * whatever `z` is.
     */
    public final void dispatchS(boolean z) {
        ViewHolderState state = (ViewHolderState) this.second;
        ChipBehaviorDelegate parent = state.parent;
        if(parent != null) {
            parent.getParentState().dispatcher.dispatchS(true);
        }
        if(((CopyOnWriteArrayList)this.first).iterator().hasNext()) {
            Object callback = ((CopyOnWriteArrayList)this.first).iterator().next();
            if(callback == null) {
                if(z) {
                    throw null;
                }
                throw null;
            }
            Logger2.handleCallback();
        }
    }

    /**
     * Same order: ancestors get `dispatchT(true)` before this holder checks its own first
     * callback.
     */
    public final void dispatchT(boolean z) {
        ViewHolderState state = (ViewHolderState) this.second;
        ChipBehaviorDelegate parent = state.parent;
        if(parent != null) {
            parent.getParentState().dispatcher.dispatchT(true);
        }
        if(((CopyOnWriteArrayList)this.first).iterator().hasNext()) {
            Object callback = ((CopyOnWriteArrayList)this.first).iterator().next();
            if(callback == null) {
                if(z) {
                    throw null;
                }
                throw null;
            }
            Logger2.handleCallback();
        }
    }

    /**
     * Parent-first propagation of `dispatchU`, then a single look at the first callback in the
     * list.
     */
    public final void dispatchU(boolean z) {
        ViewHolderState state = (ViewHolderState) this.second;
        ChipBehaviorDelegate parent = state.parent;
        if(parent != null) {
            parent.getParentState().dispatcher.dispatchU(true);
        }
        if(((CopyOnWriteArrayList)this.first).iterator().hasNext()) {
            Object callback = ((CopyOnWriteArrayList)this.first).iterator().next();
            if(callback == null) {
                if(z) {
                    throw null;
                }
                throw null;
            }
            Logger2.handleCallback();
        }
    }

    /**
     * Same flow as the other dispatchers: the parent is called with true, then only the first
     * callback is considered.
     */
    public final void dispatchV(boolean z) {
        ViewHolderState state = (ViewHolderState) this.second;
        BaseActivity activity = state.host.context;
        ChipBehaviorDelegate parent = state.parent;
        if(parent != null) {
            parent.getParentState().dispatcher.dispatchV(true);
        }
        if(((CopyOnWriteArrayList)this.first).iterator().hasNext()) {
            Object callback = ((CopyOnWriteArrayList)this.first).iterator().next();
            if(callback == null) {
                if(z) {
                    throw null;
                }
                throw null;
            }
            Logger2.handleCallback();
        }
    }

    /**
     * Propagates `dispatchW(true)` up the parent chain, then handles at most one callback at this
     * level.
     */
    public final void dispatchW(boolean z) {
        ViewHolderState state = (ViewHolderState) this.second;
        ChipBehaviorDelegate parent = state.parent;
        if(parent != null) {
            parent.getParentState().dispatcher.dispatchW(true);
        }
        if(((CopyOnWriteArrayList)this.first).iterator().hasNext()) {
            Object callback = ((CopyOnWriteArrayList)this.first).iterator().next();
            if(callback == null) {
                if(z) {
                    throw null;
                }
                throw null;
            }
            Logger2.handleCallback();
        }
    }

    /**
     * The parent chain is walked recursively: each level's dispatcher does the same parent-first
     * call, so the root runs before its descendants.
     */
    public final void dispatchX(boolean z) {
        ViewHolderState state = (ViewHolderState) this.second;
        ChipBehaviorDelegate parent = state.parent;
        if(parent != null) {
            parent.getParentState().dispatcher.dispatchX(true);
        }
        if(((CopyOnWriteArrayList)this.first).iterator().hasNext()) {
            Object callback = ((CopyOnWriteArrayList)this.first).iterator().next();
            if(callback == null) {
                if(z) {
                    throw null;
                }
                throw null;
            }
            Logger2.handleCallback();
        }
    }

    /**
     * Same pattern for `dispatchY`; an empty callback list ends the method right after the parent
     * call.
     */
    public final void dispatchY(boolean z) {
        ViewHolderState state = (ViewHolderState) this.second;
        ChipBehaviorDelegate parent = state.parent;
        if(parent != null) {
            parent.getParentState().dispatcher.dispatchY(true);
        }
        if(((CopyOnWriteArrayList)this.first).iterator().hasNext()) {
            Object callback = ((CopyOnWriteArrayList)this.first).iterator().next();
            if(callback == null) {
                if(z) {
                    throw null;
                }
                throw null;
            }
            Logger2.handleCallback();
        }
    }

    /**
     * Same pattern for `dispatchZ`; callbacks after the first are never reached by this method.
     */
    public final void dispatchZ(boolean z) {
        ViewHolderState state = (ViewHolderState) this.second;
        ChipBehaviorDelegate parent = state.parent;
        if(parent != null) {
            parent.getParentState().dispatcher.dispatchZ(true);
        }
        if(((CopyOnWriteArrayList)this.first).iterator().hasNext()) {
            Object callback = ((CopyOnWriteArrayList)this.first).iterator().next();
            if(callback == null) {
                if(z) {
                    throw null;
                }
                throw null;
            }
            Logger2.handleCallback();
        }
    }

    /**
     * Kind 5 keeps the name in `second` and the load callback in `first`; the factory argument is
     * not stored.
     */
    public DurationScaleHolder(String name, LoadCallback callback, AdRequestFactory factory) {
        this.kind = 5;
        this.second = name;
        this.first = callback;
    }

    /**
     * Sets only `kind`; both slots stay null, and the boolean just gives this overload its own
     * signature.
     */
    public DurationScaleHolder(byte kind, boolean z) {
        this.kind = kind;
    }

    /**
     * General constructor for roles that take two ready-made values; nothing is checked or copied.
     */
    public DurationScaleHolder(Object firstValue, Object secondValue, byte kind) {
        this.kind = kind;
        this.first = firstValue;
        this.second = secondValue;
    }

    /**
     * Kind 29 gets an atomic reference plus a zero counter. Every other kind gets the grouped
     * pool: a sentinel head entry with a null key and an empty key-to-entry map.
     */
    public DurationScaleHolder(byte kind) {
        this.kind = kind;
        switch(kind) {
            case 29:
                this.first = new AtomicReference<>();
                this.second = new Counter(0);
                return;
            default:
                this.first = new LinkedEntry(null);
                this.second = new HashMap<>();
                return;
        }
    }

    /**
     * Looks up or creates the group for `key`, moves it to the most recently used end (just after
     * the head), and pops its newest value. For example, a group holding [a, b] returns b and
     * keeps [a]; an empty or new group returns null.
     */
    public final Object get(PoolKey key) {
        HashMap entries = (HashMap) this.second;
        LinkedEntry entry = (LinkedEntry) entries.get(key);
        if(entry == null) {
            entry = new LinkedEntry(key);
            entries.put(key, entry);
        }
        else {
            // A group already exists and keeps its own key, so the key passed in is handed to
            // `offer()`.
            key.offer();
        }
        // move the entry to the front of the list
        LinkedEntry prev = entry.prev;
        // Unlinks the entry from its neighbours. For a freshly created entry this works only if
        // `LinkedEntry` starts out linked to itself.
        prev.next = entry.next;
        entry.next.prev = prev;
        LinkedEntry head = (LinkedEntry) this.first;
        // Inserts right after the head. `entry.next` must be set before `entry.next.prev` is
        // updated, so these four assignments cannot be reordered.
        entry.prev = head;
        entry.next = head.next;
        entry.next.prev = entry;
        entry.prev.next = entry;
        ArrayList values = entry.values;
        // A group whose values list was never created counts as empty.
        int size = values != null ? values.size() : 0;
        if(size > 0) {
            // Values within a group come back last-in, first-out.
            return entry.values.remove(size - 1);
        }
        return null;
    }

    /**
     * Adds `value` to the group for `key`. A new group is linked at the tail, just before the
     * head, which is the least recently used end, while an existing group keeps its place.
     * Example: `put(k, x)` then `put(k, y)` makes the next `get(k)` return y.
     */
    public final void put(PoolKey key, Object value) {
        HashMap entries = (HashMap) this.second;
        LinkedEntry entry = (LinkedEntry) entries.get(key);
        if(entry == null) {
            entry = new LinkedEntry(key);
            entry.prev = entry;
            LinkedEntry head = (LinkedEntry) this.first;
            // Splices the new entry between the old tail and the head, making it the new tail;
            // `head.prev` must be updated before the old tail's `next` is set through
            // `entry.prev`.
            entry.prev = head.prev;
            entry.next = head;
            head.prev = entry;
            entry.prev.next = entry;
            entries.put(key, entry);
        }
        else {
            // As in `get`, an existing group keeps its stored key, and the passed key goes to
            // `offer()`.
            key.offer();
        }
        ArrayList values = entry.values;
        if(values == null) {
            // The values list is created lazily, so groups made by `get` stay list-free until
            // something is put.
            values = new ArrayList<>();
            entry.values = values;
        }
        values.add(value);
    }

    /**
     * Evicts from the least recently used end. It returns the newest value of the first non-empty
     * group found walking from the tail, dropping empty groups on the way, and returns null once
     * the walk reaches the head.
     */
    public final Object removeLast() {
        LinkedEntry head = (LinkedEntry) this.first;
        LinkedEntry entry = head;
        // walk backwards from the least recently used entry
        while(true) {
            entry = entry.prev;
            // The head is detected before its values are touched. Reaching it means every group
            // was empty and has been unlinked.
            boolean atHead = entry.equals(head);
            PoolKey key = entry.key;
            Object removed = null;
            if(atHead) {
                return null;
            }
            ArrayList values = entry.values;
            int size = values != null ? values.size() : 0;
            if(size > 0) {
                removed = entry.values.remove(size - 1);
            }
            if(removed != null) {
                return removed;
            }
            // An emptied group is unlinked, removed from the map and its key offered, so later
            // walks and lookups no longer see it.
            LinkedEntry prev = entry.prev;
            prev.next = entry.next;
            entry.next.prev = prev;
            ((HashMap) this.second).remove(key);
            key.offer();
        }
    }

    /**
     * Reads the two drawables named in ATTRS and replaces bitmap-based ones with tiled versions
     * before handing them to the seek bar in `first`.
     */
    public void readAttributes(AttributeSet set, int defStyleAttr) {
        AbsSeekBar seekBar = (AbsSeekBar) this.first;
        AttributeArray attributes = AttributeArray.obtain(defStyleAttr, 0, seekBar.getContext(), set, ATTRS);
        Drawable indeterminate = attributes.getDrawable(0);
        if(indeterminate != null) {
            // An animated indeterminate drawable is rebuilt frame by frame, keeping each frame's
            // duration and the one-shot flag, because its frames must be tiled and clipped one at
            // a time.
            if(indeterminate instanceof AnimationDrawable) {
                AnimationDrawable source = (AnimationDrawable) indeterminate;
                int numberOfFrames = source.getNumberOfFrames();
                AnimationDrawable animation = new AnimationDrawable();
                animation.setOneShot(source.isOneShot());
                for(int frame = 0; frame < numberOfFrames; frame++) {
                    Drawable tiled = toTiledDrawable(source.getFrame(frame), true);
                    // 10000 is the maximum Drawable level, so a clipped frame is drawn in full
                    // rather than cut to the default level 0.
                    tiled.setLevel(10000);
                    animation.addFrame(tiled, source.getDuration(frame));
                }
                animation.setLevel(10000);
                indeterminate = animation;
            }
            seekBar.setIndeterminateDrawable(indeterminate);
        }
        Drawable progress = attributes.getDrawable(1);
        if(progress != null) {
            // Progress layers are clipped according to id inside `toTiledDrawable`, so the top
            // call passes false.
            seekBar.setProgressDrawable(toTiledDrawable(progress, false));
        }
        // Recycled only after both `getDrawable` calls, since the attribute array must not be used
        // after `recycle`.
        attributes.recycle();
    }

    /**
     * Recursively turns bitmap drawables into repeating, rounded shape drawables. Layer lists are
     * rebuilt layer by layer, and any other drawable is returned as it is. `clip` wraps a tiled
     * bitmap in a horizontal ClipDrawable so that its level controls how much shows.
     */
    public final Drawable toTiledDrawable(Drawable drawable, boolean clip) {
        if(drawable instanceof LayerDrawable) {
            LayerDrawable source = (LayerDrawable) drawable;
            int numberOfLayers = source.getNumberOfLayers();
            Drawable[] layers = new Drawable[numberOfLayers];
            int index = 0;
            for(int layer = 0; layer < numberOfLayers; layer++) {
                int id = source.getId(layer);
                // Only the progress and secondary progress layers are clipped; background layers
                // are tiled but always drawn in full.
                layers[layer] = toTiledDrawable(source.getDrawable(layer),
                        id == android.R.id.progress || id == android.R.id.secondaryProgress);
            }
            LayerDrawable result = new LayerDrawable(layers);
            // Copies ids, gravity, size and insets so the rebuilt layer list lays out like the
            // source and the seek bar can still find its progress layers by id.
            for(; index < numberOfLayers; index++) {
                result.setId(index, source.getId(index));
                result.setLayerGravity(index, source.getLayerGravity(index));
                result.setLayerWidth(index, source.getLayerWidth(index));
                result.setLayerHeight(index, source.getLayerHeight(index));
                result.setLayerInsetLeft(index, source.getLayerInsetLeft(index));
                result.setLayerInsetRight(index, source.getLayerInsetRight(index));
                result.setLayerInsetTop(index, source.getLayerInsetTop(index));
                result.setLayerInsetBottom(index, source.getLayerInsetBottom(index));
                result.setLayerInsetStart(index, source.getLayerInsetStart(index));
                result.setLayerInsetEnd(index, source.getLayerInsetEnd(index));
            }
            return result;
        }
        if(drawable instanceof BitmapDrawable) {
            BitmapDrawable source = (BitmapDrawable) drawable;
            Bitmap bitmap = source.getBitmap();
            // remember the first tile bitmap
            if((Bitmap) this.second == null) {
                this.second = bitmap;
            }
            // Eight values give an x and y radius for each of the four corners, all 5 pixels.
            float[] radii = {5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F};
            RoundRectShape shape = new RoundRectShape(radii, null, null);
            ShapeDrawable result = new ShapeDrawable(shape);
            Shader.TileMode repeat = Shader.TileMode.REPEAT;
            Shader.TileMode clamp = Shader.TileMode.CLAMP;
            // Repeats the bitmap across the width and stretches its edge pixels vertically, so a
            // short tile fills a long bar.
            BitmapShader shader = new BitmapShader(bitmap, repeat, clamp);
            result.getPaint().setShader(shader);
            // Keeps any color filter from the source paint, so tinting survives the conversion.
            result.getPaint().setColorFilter(source.getPaint().getColorFilter());
            if(clip) {
                // Left gravity with horizontal orientation reveals the shape from the left by
                // level: level 5000 shows the left half, and 10000 shows all of it.
                return new ClipDrawable(result, Gravity.LEFT, ClipDrawable.HORIZONTAL);
            }
            return result;
        }
        return drawable;
    }

    /**
     * The wrapped platform callback runs first with a wrapped mode, and then the delegate's action
     * mode UI is torn down.
     */
    public final void onDestroyActionMode(CompatActionMode mode) {
        ActionModeWrapper wrapper = (ActionModeWrapper) this.first;
        ((ActionMode.Callback) wrapper.primary).onDestroyActionMode(wrapper.wrapMode(mode));
        ActivityDelegate delegate = (ActivityDelegate) this.second;
        if(delegate.actionModePopup != null) {
            // Removes a pending popup-show runnable, so the popup cannot appear after the mode has
            // ended.
            delegate.window.getDecorView().removeCallbacks(delegate.showActionModePopup);
        }
        if(delegate.actionModeView != null) {
            ViewAnimation running = delegate.fadeAnimation;
            if(running != null) {
                // A running fade is cancelled first so two animations don't both drive the view's
                // alpha.
                running.cancel();
            }
            ViewAnimation fade = ViewHelpers.animate(delegate.actionModeView);
            fade.alpha(0.0F);
            delegate.fadeAnimation = fade;
            // The new fade-out gets a listener built from this holder, with 2 passed as its kind.
            fade.setListener(new ActionModeAnimListener(this, (byte) 2));
        }
        // Cleared before the layout update and refresh, so they see that no action mode is active.
        delegate.actionMode = null;
        ViewGroup group = delegate.subDecor;
        ViewUpdater.update(group);
        delegate.refreshAfterActionMode();
    }

    /**
     * Requests a view update on the sub-decor and then asks the wrapped callback to prepare,
     * giving it a menu wrapper that is cached per menu model.
     */
    public final boolean onPrepareActionMode(CompatActionMode mode, MenuModel menuModel) {
        ViewGroup group = ((ActivityDelegate) this.second).subDecor;
        ViewUpdater.update(group);
        ActionModeWrapper wrapper = (ActionModeWrapper) this.first;
        ActionMode.Callback callback = (ActionMode.Callback) wrapper.primary;
        ActionModeAdapter adapter = wrapper.wrapMode(mode);
        ArrayMapCache menus = (ArrayMapCache) wrapper.quaternary;
        Menu menu = (Menu) menus.get(menuModel);
        // On a cache miss a new wrapper is created and stored, so repeated prepare calls for the
        // same menu model reuse one Menu object.
        if(menu == null) {
            menu = new WrappedMenu((Context) wrapper.secondary, menuModel);
            menus.put(menuModel, menu);
        }
        return callback.onPrepareActionMode(adapter, menu);
    }

    /**
     * Status 0 means success and posts a typeface task; any other status posts a failure task
     * carrying that status. Both go through the executor in `second`, never straight to the
     * callback.
     */
    public final void onFontResult(FontResult result) {
        ResultExecutor executor = (ResultExecutor) this.second;
        FontCallback callback = (FontCallback) this.first;
        int status = result.status;
        if(status == 0) {
            Typeface typeface = result.typeface;
            executor.execute(new TypefaceTask(callback, typeface, (byte) 3));
            return;
        }
        executor.execute(new FailureTask(callback, status, (byte) 0));
    }

    /**
     * Gets or creates the shared generator, builds request info, and asks for query info
     * asynchronously. Failures are reported through `callback.onFailure`, not thrown.
     */
    public final void generateQueryInfo(QueryInfoCallback callback) {
        // The time is taken before locking or loading, so the request carries the moment of the
        // call.
        long now = System.currentTimeMillis();
        QueryInfoGenerator generator;
        Context context = (Context) this.first;
        synchronized(DurationScaleHolder.class) {
            if(DurationScaleHolder.infoGenerator == null) {
                AdComponentFactory componentFactory = MobileAdsRegistry.instance.componentFactory;
                AdRequestBuilder builder = new AdRequestBuilder();
                // Runs at most once while the result is non-null; the class lock stops two
                // instances from loading generators at the same time.
                DurationScaleHolder.infoGenerator = (QueryInfoGenerator)new GeneratorLoader(componentFactory, context, builder).load(context, false);
            }
            generator = DurationScaleHolder.infoGenerator;
        }
        if(generator == null) {
            // Loading yielded no generator; the caller is told at once, and the next call tries to
            // load it again.
            callback.onFailure("Internal Error, query info generator is null.");
            return;
        }
        WrappedObject wrappedContext = new WrappedObject(context);
        RequestConfig requestConfig = (RequestConfig)this.second;
        AdRequestInfo requestInfo;
        // With no config in `second`, a request info built from fixed values and fresh empty
        // bundles and lists is used, with the current time in its timestamp position.
        if(requestConfig == null) {
            Bundle extras = new Bundle();
            ArrayList keywords = new ArrayList();
            Bundle networkExtras = new Bundle();
            Bundle customTargeting = new Bundle();
            ArrayList categoryExclusions = new ArrayList();
            ArrayList neighboringUrls = new ArrayList();
            requestInfo = new AdRequestInfo(8, -1L, extras, -1, keywords, false, -1, false, null, null, null, null, networkExtras, customTargeting, categoryExclusions, null, null, false, null, -1, null, neighboringUrls, 0xEA60, null, 0, now, 0L, -1);
        }
        else {
            // The shared config object is stamped with this call's time before the request info is
            // built from it.
            requestConfig.timestampMillis = now;
            requestInfo = AdRequestFactory.build(context, requestConfig);
        }
        // Every request is wrapped as a banner-format request.
        AdRequestWrapper requestWrapper = new AdRequestWrapper(null, "BANNER", null, requestInfo);
        try {
            generator.requestQueryInfo(wrappedContext, requestWrapper, new QueryInfoListener(this, callback));
        }
        catch(RemoteException ignored) {
            // A remote failure becomes a failure callback; the listener will then not be called
            // for this request.
            callback.onFailure("Internal Error.");
        }
    }

    /**
     * Forwards event names only when the origin in `first` is non-empty, has a non-null registered
     * listener, equals the one origin string checked, and `names` is non-null and non-empty;
     * otherwise nothing happens.
     */
    @Override
    public final void registerEventNames(HashSet names) {
        ConcurrentHashMap listeners = ((ListenerRegistry)this.second).listeners;
        String origin = (String)this.first;
        if(!origin.isEmpty() && listeners.containsKey(origin) && listeners.get(origin) != null && origin.equals("fiam") && names != null && !names.isEmpty()) {
            ((EventNameListener) listeners.get(origin)).updateEventNames(names);
        }
    }

    /**
     * Passes the event and the sink in `second` to the static handler; no state is kept here.
     */
    @Override
    public final void accept(CrashEvent event) {
        CrashEventHandler.handle(((EventSink)this.second), event);
    }

    /**
     * Reads the button's stored start padding field directly, without recomputing it.
     */
    @Override
    public final int getStartPadding() {
        return ((ExtendedFloatingActionButton)this.second).w0;
    }

    /**
     * Records on the tertiary handle when the status is OK and on the quaternary handle otherwise,
     * before forwarding the close to the listener in `first`.
     */
    @Override
    public final void onClosed(ResultStatus status, Callbacks progress, Listener headers) {
        ActionModeWrapper wrapper = ((ActionModeContainer) ((OrientationHandler)this.second).container).wrapper;
        if(status.isOk()) {
            ((ActionBarHandle) wrapper.tertiary).record();
        }
        else {
            ((ActionBarHandle) wrapper.quaternary).record();
        }
        ((Closeable)this.first).onClosed(status, progress, headers);
    }

    /**
     * Same parent-first dispatch as the others. `dispatchAll` calls only this variant.
     */
    public final void dispatchA(boolean z) {
        ViewHolderState state = (ViewHolderState) this.second;
        ChipBehaviorDelegate parent = state.parent;
        if(parent != null) {
            parent.getParentState().dispatcher.dispatchA(true);
        }
        if(((CopyOnWriteArrayList)this.first).iterator().hasNext()) {
            Object callback = ((CopyOnWriteArrayList)this.first).iterator().next();
            if(callback == null) {
                if(z) {
                    throw null;
                }
                throw null;
            }
            Logger2.handleCallback();
        }
    }

    /**
     * Parent gets `dispatchB(true)`, then at most the first callback here is handled.
     */
    public final void dispatchB(boolean z) {
        ViewHolderState state = (ViewHolderState) this.second;
        ChipBehaviorDelegate parent = state.parent;
        if(parent != null) {
            parent.getParentState().dispatcher.dispatchB(true);
        }
        if(((CopyOnWriteArrayList)this.first).iterator().hasNext()) {
            Object callback = ((CopyOnWriteArrayList)this.first).iterator().next();
            if(callback == null) {
                if(z) {
                    throw null;
                }
                throw null;
            }
            Logger2.handleCallback();
        }
    }

    /**
     * Parent-first propagation, then a single look at the first registered callback.
     */
    public final void dispatchC(boolean z) {
        ViewHolderState state = (ViewHolderState) this.second;
        ChipBehaviorDelegate parent = state.parent;
        if(parent != null) {
            parent.getParentState().dispatcher.dispatchC(true);
        }
        if(((CopyOnWriteArrayList)this.first).iterator().hasNext()) {
            Object callback = ((CopyOnWriteArrayList)this.first).iterator().next();
            if(callback == null) {
                if(z) {
                    throw null;
                }
                throw null;
            }
            Logger2.handleCallback();
        }
    }

    /**
     * Message batches go straight through to the listener in `first`.
     */
    @Override
    public final void onMessages(PeerLink messages) {
        ((Closeable)this.first).onMessages(messages);
    }

    /**
     * Creates the marker file named by `first` in the store held in `second`.
     */
    public final void createMarker() {
        String name = (String)this.first;
        try {
            ((FileStore)this.second).getFile(name).createNewFile();
        }
        catch(IOException e) {
            // An IOException is logged and swallowed, so the caller cannot tell whether the marker
            // was created.
            Log.e("FirebaseCrashlytics", "Error creating marker: ".concat(name), e);
        }
    }

    /**
     * Same parent-first dispatch; a missing parent simply skips the upward call.
     */
    public final void dispatchK(boolean z) {
        ViewHolderState state = (ViewHolderState) this.second;
        ChipBehaviorDelegate parent = state.parent;
        if(parent != null) {
            parent.getParentState().dispatcher.dispatchK(true);
        }
        if(((CopyOnWriteArrayList)this.first).iterator().hasNext()) {
            Object callback = ((CopyOnWriteArrayList)this.first).iterator().next();
            if(callback == null) {
                if(z) {
                    throw null;
                }
                throw null;
            }
            Logger2.handleCallback();
        }
    }

    /**
     * Same flow as `dispatchV`: the parent is called with true, then at most one callback is
     * handled.
     */
    public final void dispatchL(boolean z) {
        ViewHolderState state = (ViewHolderState) this.second;
        BaseActivity activity = state.host.context;
        ChipBehaviorDelegate parent = state.parent;
        if(parent != null) {
            parent.getParentState().dispatcher.dispatchL(true);
        }
        if(((CopyOnWriteArrayList)this.first).iterator().hasNext()) {
            Object callback = ((CopyOnWriteArrayList)this.first).iterator().next();
            if(callback == null) {
                if(z) {
                    throw null;
                }
                throw null;
            }
            Logger2.handleCallback();
        }
    }

    /**
     * Values pass through unchanged to the ErrorSink in `first`.
     */
    @Override
    public final void onNext(Object value) {
        ((ErrorSink) this.first).onNext(value);
    }

    /**
     * Same as the three-argument general constructor, with the slot arguments in reverse order;
     * the boolean only selects this overload.
     */
    public DurationScaleHolder(byte kind, Object secondValue, Object firstValue, boolean z) {
        this.kind = kind;
        this.first = firstValue;
        this.second = secondValue;
    }

    /**
     * A stored height of MATCH_PARENT fills the parent minus its vertical padding and the button's
     * margins. Example: parent 800, padding 16+16 and margins 8+8 give 752. A positive stored
     * height is returned as is. 0, WRAP_CONTENT, or a parent that is not a View or wraps its
     * content fall back to the measured height.
     */
    @Override
    public final int getHeight() {
        ExtendedFloatingActionButton wrapped = (ExtendedFloatingActionButton)((CameraObserver)this.first).view;
        ExtendedFloatingActionButton button = (ExtendedFloatingActionButton)this.second;
        int height = button.E0;
        if(height == ViewGroup.LayoutParams.MATCH_PARENT) {
            ViewParent viewParent = button.getParent();
            if(!(viewParent instanceof View)) {
                return wrapped.getMeasuredHeight();
            }
            View parent = (View)button.getParent();
            ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
            // When the parent wraps its content, its height depends on the button, so the measured
            // height is used instead.
            if(layoutParams != null && layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                return wrapped.getMeasuredHeight();
            }
            int paddingTop = parent.getPaddingTop();
            int padding = parent.getPaddingBottom() + paddingTop;
            int margins = button.getLayoutParams() instanceof ViewGroup.MarginLayoutParams ? ((ViewGroup.MarginLayoutParams)button.getLayoutParams()).topMargin + ((ViewGroup.MarginLayoutParams)button.getLayoutParams()).bottomMargin : 0;
            return parent.getHeight() - margins - padding;
        }
        if(height != 0 && height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            return height;
        }
        return wrapped.getMeasuredHeight();
    }

    @Override
    public final void onHeaders(Listener headers) {
        ((Closeable)this.first).onHeaders(headers);
    }

    @Override
    public final ViewGroup.LayoutParams getLayoutParams() {
        // A stored height of 0 is treated as wrap content; the width always matches the parent.
        int height = ((ExtendedFloatingActionButton)this.second).E0;
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height);
    }

    /**
     * Same rule as `getHeight`, but it always fills the parent's width minus horizontal padding
     * and margins, except when the parent is not a View or wraps its width, in which case the
     * wrapped provider's width is used.
     */
    @Override
    public final int getWidth() {
        CameraObserver wrapped = (CameraObserver)this.first;
        ExtendedFloatingActionButton button = (ExtendedFloatingActionButton)this.second;
        ViewParent viewParent = button.getParent();
        if(!(viewParent instanceof View)) {
            return wrapped.getWidth();
        }
        View parent = (View)button.getParent();
        ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
        if(layoutParams != null && layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            return wrapped.getWidth();
        }
        int paddingLeft = parent.getPaddingLeft();
        int padding = parent.getPaddingRight() + paddingLeft;
        int margins = button.getLayoutParams() instanceof ViewGroup.MarginLayoutParams ? ((ViewGroup.MarginLayoutParams)button.getLayoutParams()).leftMargin + ((ViewGroup.MarginLayoutParams)button.getLayoutParams()).rightMargin : 0;
        return parent.getWidth() - margins - padding;
    }

    /**
     * Only a back key release is handled. It returns TRUE after the click listener in `second`
     * runs with the group in `first` as the clicked view, FALSE when there is no listener, and
     * null for any other event or a null event, leaving the decision to the caller.
     */
    public final Boolean handleBackKey(KeyEvent event) {
        if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            View.OnClickListener listener = (View.OnClickListener) this.second;
            if(listener != null) {
                listener.onClick((ViewGroup) this.first);
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        }
        return null;
    }

    @Override
    public final int getEndPadding() {
        return ((ExtendedFloatingActionButton)this.second).x0;
    }

    @Override
    public final void onReady() {
        ((Closeable)this.first).onReady();
    }

    /**
     * Events without a name are dropped after logging; missing params become an empty bundle so
     * the dispatcher always receives a non-null Bundle.
     */
    @Override
    public final void onAnalyticsMessage(int id, Bundle extras) {
        String message = "Analytics listener received message. ID: " + id + ", Extras: " + extras;
        if(Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
            Log.v("FirebaseCrashlytics", message, null);
        }
        String name = extras.getString("name");
        if(name != null) {
            Bundle params = extras.getBundle("params");
            if(params == null) {
                params = new Bundle();
            }
            // The check on params picks the AttributeArray in `first` or the PreviewCallback in
            // `second`; if the chosen one is null, the event is skipped.
            EventDispatcher dispatcher = "".equals(params.getString("")) ? ((AttributeArray)this.first) : ((PreviewCallback)this.second);
            if(dispatcher != null) {
                dispatcher.logEvent(name, params);
            }
        }
    }

    /**
     * Arrays of up to 1024 elements are returned unchanged. Longer ones go through at most the
     * first trimmer in `first`, and anything still over 1024 is trimmed by the helper in `second`.
     * Example: 3000 elements reduced to 1500 by the trimmer then go to the helper.
     */
    @Override
    public final StackTraceElement[] trimStackTrace(StackTraceElement[] elements) {
        if(elements.length <= 0x400) {
            return elements;
        }
        StackTraceTrimmer[] trimmers = (StackTraceTrimmer[]) this.first;
        StackTraceElement[] trimmed = elements;
        for(int i = 0; i < 1; i++) {
            StackTraceTrimmer trimmer = trimmers[i];
            if(trimmed.length <= 0x400) {
                break;
            }
            // The trimmer is given the original array, not an earlier result.
            trimmed = trimmer.trimStackTrace(elements);
        }
        return trimmed.length <= 0x400 ? trimmed : ((GeneralHelper) this.second).trimStackTrace(trimmed);
    }

    public DurationScaleHolder(FileStore fileStore) {
        this.kind = 2;
        this.first = fileStore;
        this.second = DurationScaleHolder.DEFAULT_TAG;
    }

    /**
     * The helper in `second` is the last-resort trimmer used by `trimStackTrace`.
     */
    public DurationScaleHolder(StackTraceTrimmer[] trimmers) {
        this.kind = 28;
        this.first = trimmers;
        this.second = new GeneralHelper((byte) 1);
    }

    /**
     * The listener is registered on the source while the constructor runs, before the holder is
     * stored in `first`.
     */
    public DurationScaleHolder(TaskSource source, ResultSink sink) {
        this.kind = 7;
        TaskHolder holder = new TaskHolder();
        holder.source = source;
        source.addListener(new HolderCallback(holder, (byte) 15));
        this.first = holder;
        this.second = sink;
    }

    /**
     * `second` starts null and is filled with the first tile bitmap by `toTiledDrawable`.
     */
    public DurationScaleHolder(AbsSeekBar seekBar) {
        this.kind = 1;
        this.first = seekBar;
    }

    public DurationScaleHolder(ListenerHandle handle) {
        this.kind = 4;
        this.second = handle;
    }

    public DurationScaleHolder(Position start, Position end) {
        this.kind = 10;
        // The start position must not come after the end; otherwise the precondition failure runs
        // and neither slot is set.
        if(!(start.value <= end.value)) {
            Logger2.failPrecondition();
            throw null;
        }
        this.first = start;
        this.second = end;
    }

    static {
        // Order fixes the indices read in `readAttributes`: 0 is the indeterminate drawable and 1
        // the progress drawable.
        ATTRS = new int[]{android.R.attr.indeterminateDrawable, android.R.attr.progressDrawable};
        DEFAULT_TAG = new ByteTag(((byte)28));
    }

    @Override
    public String toString() {
        switch(this.kind) {
            case 22: {
                // Lists groups from most to least recently used with their value counts, for
                // example "GroupedLinkedMap( {k1:2}, {k2:0} )"; an empty pool prints
                // "GroupedLinkedMap(  )".
                StringBuilder builder = new StringBuilder("GroupedLinkedMap( ");
                LinkedEntry head = (LinkedEntry)this.first;
                LinkedEntry entry = head;
                boolean hasEntries = false;
                while(true) {
                    entry = entry.next;
                    if(entry.equals(head)) {
                        break;
                    }
                    hasEntries = true;
                    builder.append('{');
                    builder.append(entry.key);
                    builder.append(':');
                    ArrayList values = entry.values;
                    builder.append((values == null ? 0 : values.size()));
                    builder.append("}, ");
                }
                if(hasEntries) {
                    // Drops the trailing ", " after the last group.
                    builder.delete(builder.length() - 2, builder.length());
                }
                return builder.append(" )").toString();
            }
            case 23: {
                EglCore helper = CoroutineResults.toStringHelper(this);
                helper.add(((Closeable)this.first), "delegate");
                return helper.toString();
            }
            case 24: {
                return (String)this.first;
            }
            case 26: {
                EglCore helper = CoroutineResults.toStringHelper(this);
                KeyStrength keyStrength = (KeyStrength)this.first;
                if(keyStrength != null) {
                    // The strength name is lowercased before being added under the keyStrength
                    // label.
                    String strength = StringHelper.toLowerCase(keyStrength.toString());
                    helper.add(strength, "keyStrength");
                }
                KeyEquivalence keyEquivalence = (KeyEquivalence)this.second;
                if(keyEquivalence != null) {
                    // Appends a value-only entry to the helper's linked tail, so only the label
                    // text is shown and the equivalence object itself is not printed.
                    TopicQueue holder = new TopicQueue(((byte)12));
                    ((TopicQueue)helper.tail).next = holder;
                    helper.tail = holder;
                    holder.value = "keyEquivalence";
                }
                return helper.toString();
            }
            default: {
                return super.toString();
            }
        }
    }

    /**
     * Dispatches only the A event, with the same flag.
     */
    public final void dispatchAll(boolean z) {
        dispatchA(z);
    }

    /**
     * Callback-list role: the list starts empty and the view holder state supplies the parent
     * chain used by every dispatch method.
     */
    public DurationScaleHolder(ViewHolderState state) {
        this.kind = 20;
        this.first = new CopyOnWriteArrayList();
        this.second = state;
    }

    /**
     * Builds parallel color and position arrays sized by `colors`. `positions` must have at least
     * as many entries, and a null element fails on unboxing.
     */
    public DurationScaleHolder(ArrayList colors, ArrayList positions) {
        this.kind = 21;
        int size = colors.size();
        this.first = new int[size];
        this.second = new float[size];
        for(int i = 0; i < size; ++i) {
            ((int[])this.first)[i] = ((int)(((Integer)colors.get(i))));
            ((float[])this.second)[i] = ((float)(((Float)positions.get(i))));
        }
    }

    /**
     * Two colors spread evenly: the start at position 0 and the end at 1.
     */
    public DurationScaleHolder(int start, int end) {
        this.kind = 21;
        this.first = new int[]{start, end};
        this.second = new float[]{0.0f, 1.0f};
    }

    /**
     * Three colors with the center color at the midpoint, 0.5.
     */
    public DurationScaleHolder(int start, int center, int end) {
        this.kind = 21;
        this.first = new int[]{start, center, end};
        this.second = new float[]{0.0f, 0.5f, 1.0f};
    }
}
