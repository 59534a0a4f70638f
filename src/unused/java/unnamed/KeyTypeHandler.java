/*
 * Checks whether a request fits, and creates a pending key for it.
 */
package unnamed;

public interface KeyTypeHandler {
    boolean isCompatible(RequestContext context, RequestConfig config);
    PendingResult createKey(RequestContext context, RequestConfig config);
}
