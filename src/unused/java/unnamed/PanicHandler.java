/*
 * Handles exceptions escaping the owning channel's synchronization context. It logs them at
 * SEVERE, tagged with the channel's log id, and then asks the channel to handle the panic.
 */
package unnamed;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class PanicHandler implements Thread.UncaughtExceptionHandler {
    public final ManagedChannelImpl owner;

    public PanicHandler(ManagedChannelImpl managedChannelImpl) {
        this.owner = managedChannelImpl;
    }

    @Override // java.lang.Thread.UncaughtExceptionHandler
    public final void uncaughtException(Thread thread, Throwable th) {
        Level level = Level.SEVERE;
        Logger logger = ManagedChannelImpl.logger;
        ManagedChannelImpl managedChannelImpl = this.owner;
        LogId logId = managedChannelImpl.logId;
        logger.log(level, "[" + logId + "] Uncaught exception in the SynchronizationContext. Panic!", th);
        // A throwable from handlePanic is logged separately under the same log id and is not
        // rethrown.
        try {
            managedChannelImpl.handlePanic(th);
        } catch (Throwable th2) {
            logger.log(level, "[" + logId + "] Uncaught exception while panicking", th2);
        }
    }
}
