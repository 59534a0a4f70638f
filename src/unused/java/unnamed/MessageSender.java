/*
 * Wraps a Handler and pools PooledMessage holders in one static list, capped at 50 and shared by
 * every instance. obtainEmpty and obtainWith take a holder from the pool, or create one, and fill
 * it from the handler. sendAtFront posts the holder's message to the front of the queue, clears it
 * and returns the holder to the pool, so a holder must not be used after it is sent.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public final class MessageSender {
    public static final ArrayList pool = new ArrayList(50);
    public final Handler handler;

    public MessageSender(Handler handler) {
        this.handler = handler;
    }

    public static void recycle(PooledMessage pooledMessage) {
        ArrayList arrayList = pool;
        synchronized (arrayList) {
            // Once 50 holders are pooled, further holders are dropped and left for garbage
            // collection.
            if (arrayList.size() < 50) {
                arrayList.add(pooledMessage);
            }
        }
    }

    public static PooledMessage obtainRecycled() {
        PooledMessage pooledMessage;
        ArrayList arrayList = pool;
        synchronized (arrayList) {
            if (arrayList.isEmpty()) {
                pooledMessage = new PooledMessage();
            } else {
                // Taking from the end reuses the most recently recycled holder first and shifts no
                // elements.
                pooledMessage = (PooledMessage) arrayList.remove(arrayList.size() - 1);
            }
        }
        return pooledMessage;
    }

    public final boolean hasPendingUpdate() {
        return this.handler.hasMessages(37);
    }

    public final PooledMessage obtainEmpty(int i) {
        PooledMessage obtainRecycled = obtainRecycled();
        obtainRecycled.message = this.handler.obtainMessage(i);
        return obtainRecycled;
    }

    public final PooledMessage obtainWith(int i, Object obj) {
        PooledMessage obtainRecycled = obtainRecycled();
        obtainRecycled.message = this.handler.obtainMessage(i, obj);
        return obtainRecycled;
    }

    public final void sendAtFront(PooledMessage pooledMessage) {
        Message message = pooledMessage.message;
        // Throws NullPointerException if the holder has no message, before anything is sent or
        // recycled.
        message.getClass();
        this.handler.sendMessageAtFrontOfQueue(message);
        pooledMessage.message = null;
        recycle(pooledMessage);
    }

    public final void sendEmpty(int i) {
        this.handler.sendEmptyMessage(i);
    }

    public final void cancel(int i) {
        this.handler.removeMessages(i);
    }

    public final void post(Runnable runnable) {
        this.handler.post(runnable);
    }
}
