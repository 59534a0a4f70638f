package unnamed;

/**
 * Outcome of a licence activation (message 133) or of the daily licence check (message 134).
 */
public enum ActivationResult {
    SUCCESS,
    SUCCESS_LIMIT,
    INVALID,
    EXPIRED,
    BLOCKED,
    EXHAUSTED,
    CONNECT_FAILED
}
