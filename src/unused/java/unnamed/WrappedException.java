/*
 * Checked exception carrying a message together with its underlying cause.
 */
package unnamed;

public final class WrappedException extends Exception
{
    public WrappedException(final String s, final Throwable t) {
        super(s, t);
    }
}
