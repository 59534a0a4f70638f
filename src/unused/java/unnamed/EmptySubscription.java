/*
 * Singleton subscription that never holds data. It reports empty, polls null, ignores cancel and
 * clear, and only validates request amounts.
 */
package unnamed;

public enum EmptySubscription implements QueueSubscription {
    INSTANCE;

    /**
     * onSubscribe is always sent before the terminal signal, so the subscriber receives its
     * subscription first even though nothing follows.
     */
    public static void complete(Subscriber subscriber) {
        subscriber.onSubscribe(INSTANCE);
        subscriber.onComplete();
    }

    public static void error(Throwable th, Subscriber subscriber) {
        subscriber.onSubscribe(INSTANCE);
        subscriber.onError(th);
    }

    @Override
    public final void cancel() {
    }

    @Override
    public final void clear() {
    }

    @Override
    public final void request(long j) {
        SubscriptionHelper.validate(j);
    }

    @Override
    public final int requestFusion(int i) {
        // Returns 2 whatever mode is requested.
        return 2;
    }

    @Override
    public final boolean offer(Object obj) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public final boolean isEmpty() {
        return true;
    }

    @Override
    public final Object poll() {
        return null;
    }

    @Override
    public final String toString() {
        return "EmptySubscription";
    }
}
