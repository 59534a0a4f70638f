package unnamed;

/**
 * Argument checks shared by the app's views: a failed check is an IllegalArgumentException.
 */
public final class ArgumentChecks {

    /**
     * Only static checks are held here, so this is never instantiated.
     */
    private ArgumentChecks() {
    }

    public static void fail() {
        throw new IllegalArgumentException();
    }

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }
}
