/*
 * Runs one of two session steps on a SessionHolder. Mode 0 marks the session started and
 * dispatches its stored request, options and listener. Any other mode stops the dispatcher only if
 * the session never started, so a stop queued after the start has no effect.
 */
package unnamed;

public final class SessionRunnable implements Runnable {
    public final byte mode;
    public final SessionHolder owner;

    public SessionRunnable(SessionHolder sessionHolder, byte mode) {
        this.mode = mode;
        this.owner = sessionHolder;
    }

    @Override
    public final void run() {
        byte mode = this.mode;
        SessionHolder sessionHolder = this.owner;
        switch (mode) {
            case 0:
                Session session = (Session) sessionHolder.session;
                // The flag is set before dispatching, so a stop step that runs afterwards sees it
                // and leaves the dispatcher alone.
                session.started = true;
                Dispatcher dispatcher = session.dispatcher;
                ProductDetailsParamsBuilder request = session.request;
                // The request's three slots are cast to the request, the result listener and the
                // options, in that order.
                dispatcher.dispatch((ProductRequest) request.first, (ResultListener) request.second, (RequestOptions) request.third);
                return;
            default:
                Session pendingSession = (Session) sessionHolder.session;
                if (!pendingSession.started) {
                    pendingSession.dispatcher.stop();
                    return;
                }
                return;
        }
    }
}
