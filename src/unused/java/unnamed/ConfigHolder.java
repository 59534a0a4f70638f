/*
 * Immutable carrier of a request, a session box, a source and a priority, exposed through the
 * ConfigEntry getters.
 */
package unnamed;

public final class ConfigHolder extends ConfigEntry {
    public final RequestParams request;
    /**
     * No ConfigEntry getter returns session; it is reachable only as this public field.
     */
    public final ValueBox session;
    public final SourceData source;
    /**
     * getPriority returns this boxed value as stored, null included.
     */
    public final Integer priority;

    public ConfigHolder(RequestParams request, ValueBox session, SourceData source, Integer priority) {
        this.request = request;
        this.session = session;
        this.source = source;
        this.priority = priority;
    }

    @Override // unnamed.ConfigEntry
    public final RequestBase getRequest() {
        return this.request;
    }

    @Override // unnamed.ConfigEntry
    public final Integer getPriority() {
        return this.priority;
    }

    @Override // unnamed.ConfigEntry
    public final SourceData getSource() {
        return this.source;
    }
}
