package unnamed;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A one-shot event for the billing screens: each posted value reaches the observer once, so a
 * screen that starts observing later is not handed an old result again.
 */
public final class ResponseWaiter extends MutableLiveData<Object> {
    /**
     * True from setValue until an observer has taken that value.
     */
    private final AtomicBoolean pending = new AtomicBoolean(false);

    /**
     * May be called from any thread; the value is delivered on the main thread.
     */
    public final void post(Object value) {
        // postValue ends in setValue on the main thread, which raises the pending flag.
        postValue(value);
    }

    @Override
    public void observe(LifecycleOwner owner, Observer<? super Object> observer) {
        super.observe(owner, value -> {
            // compareAndSet lets only the first wrapped observer deliver each value; any later one
            // finds false.
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(value);
            }
        });
    }

    @Override
    public void setValue(Object value) {
        pending.set(true);
        super.setValue(value);
    }
}
