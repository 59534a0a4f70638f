/*
 * Callable that reads its ValueSource when called and wraps the value in a ValueResult. Kind 0
 * uses the primary value and any other kind the fallback.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class ValueCallable implements Callable {
    public final byte kind;
    public final ValueSource source;

    public ValueCallable(ValueSource valueSource, byte kind) {
        this.kind = kind;
        this.source = valueSource;
    }

    @Override
    public final Object call() {
        byte kind = this.kind;
        ValueSource valueSource = this.source;
        switch (kind) {
            case 0:
                return new ValueResult(valueSource.primary);
            default:
                return new ValueResult(valueSource.fallback);
        }
    }
}
