/*
 * Passes onError, onComplete, onStart and onAttach straight to whatever getDelegate returns at
 * each call, and toString reports only that delegate. onError alone is not final, so subclasses
 * may override it.
 */
package unnamed;

public abstract class ForwardingLogger extends FutureSupport
{
    public abstract FutureSupport getDelegate();

    @Override
    public void onError(String s, Throwable t)
    {
        this.getDelegate().onError(s, t);
    }

    @Override
    public final void onComplete()
    {
        this.getDelegate().onComplete();
    }

    @Override
    public final void onStart()
    {
        this.getDelegate().onStart();
    }

    @Override
    public final void onAttach(final Attachment attachment)
    {
        this.getDelegate().onAttach(attachment);
    }

    @Override
    public final String toString()
    {
        final EglWindowSurface h = ObjectHelper.toStringHelper(this);
        h.add(this.getDelegate(), "delegate");
        return h.toString();
    }
}
