/*
 * Composite key that pairs a log-site key with a non-null qualifier. Two keys are equal only when
 * both parts are equal, and the hash is the XOR of both parts' hashes.
 */
package unnamed;

public final class SpecializedLogSiteKey implements LogSiteKey {
    public final LogSiteKey delegate;
    public final Object qualifier;

    public SpecializedLogSiteKey(LogSiteKey delegate, Object qualifier) {
        this.delegate = delegate;
        // Only the qualifier is null-checked here; delegate is stored as given.
        ArgChecks.checkNotNull(qualifier, "log site qualifier");
        this.qualifier = qualifier;
    }

    public final boolean equals(Object obj) {
        if (obj instanceof SpecializedLogSiteKey) {
            SpecializedLogSiteKey specializedLogSiteKey = (SpecializedLogSiteKey) obj;
            return this.delegate.equals(specializedLogSiteKey.delegate) && this.qualifier.equals(specializedLogSiteKey.qualifier);
        }
        return false;
    }

    public final int hashCode() {
        return this.delegate.hashCode() ^ this.qualifier.hashCode();
    }

    public final String toString() {
        String delegateText = this.delegate.toString();
        String qualifierText = this.qualifier.toString();
        // The capacity reserves 47 characters for the two fixed pieces before the texts (33 plus
        // 14) and 3 for the closing "' }", so the builder never has to grow.
        StringBuilder sb = new StringBuilder(delegateText.length() + 47 + qualifierText.length() + 3);
        sb.append("SpecializedLogSiteKey{ delegate='");
        sb.append(delegateText);
        sb.append("', qualifier='");
        sb.append(qualifierText);
        sb.append("' }");
        return sb.toString();
    }
}
