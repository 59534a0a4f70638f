/*
 * Collects throwables into a shared AtomicReference without locks, merging several into a
 * CombinedException, until takeThrowable swaps in the TERMINATED marker; after that, addThrowable
 * refuses further errors and returns false.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public abstract class ExceptionHelper {
    public static boolean addThrowable(AtomicReference atomicThrowable, Throwable throwable) {
        while (true) {
            Throwable current = (Throwable) atomicThrowable.get();
            if (current == TERMINATED) {
                return false;
            }

            Throwable update;
            if (current == null) {
                update = throwable;
            } else {
                update = new CombinedException(current, throwable);
            }

            // The inner loop retries the CAS only while the reference still holds the value read;
            // if another thread changed it, the outer loop rebuilds the update from the new value.
            do {
                if (atomicThrowable.compareAndSet(current, update)) {
                    return true;
                }
            } while (atomicThrowable.get() == current);
        }
    }

    public static Throwable takeThrowable(AtomicReference atomicThrowable) {
        MarkerThrowable terminated = TERMINATED;
        Throwable throwable = (Throwable) atomicThrowable.get();

        // Once terminated, TERMINATED itself is returned rather than null.
        if (throwable != terminated) {
            throwable = (Throwable) atomicThrowable.getAndSet(terminated);
        }

        return throwable;
    }

    public static RuntimeException wrapAsRuntime(Throwable throwable) {
        // Errors are thrown instead of returned, and a checked throwable is wrapped in a new
        // RuntimeException.
        if (throwable instanceof Error) {
            throw (Error) throwable;
        }

        if (throwable instanceof RuntimeException) {
            return (RuntimeException) throwable;
        }

        return new RuntimeException(throwable);
    }


    public static final MarkerThrowable TERMINATED = new MarkerThrowable("No further exceptions", (byte) 2);

}
