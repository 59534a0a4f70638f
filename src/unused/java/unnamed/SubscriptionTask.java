/*
 * Operator over a source in which the mode byte chooses how a receiver gets subscribed, and
 * bufferSize goes to every wrapping receiver. Mode 0 first tries a scalar shortcut with the
 * default mapper and otherwise wraps the receiver for mapping. Mode 1 reads a callable source
 * right away and emits the items of the iterable it returns. Any other source in mode 1 gets an
 * iterable-mapping wrapper. Every other mode wraps the receiver in a buffering receiver.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.Callable;

public final class SubscriptionTask extends SourceOperator {

   public final byte mode;
   public final int bufferSize;

   public SubscriptionTask(Source source, int bufferSize, byte mode) {
      super(source);
      this.mode = mode;
      this.bufferSize = bufferSize;
   }

   @Override
   public final void subscribeActual(Receiver receiver) {
      byte mode = this.mode;
      int bufferSize = this.bufferSize;
      Source source = this.source;
      switch (mode) {
         case 0:
            // A true result means the shortcut has already served the receiver, so the source is
            // not subscribed.
            if (!CommonUtils.tryScalarSubscribe(source, receiver, Mappers.DEFAULT)) {
               source.subscribe(new MappingReceiver(receiver, bufferSize));
            }
            return;
         case 1:
            // The callable is run on the subscribing thread. If call or iterator() throws, the
            // error goes through throwIfFatal and then reaches the receiver as an error signal.
            if (source instanceof Callable) {
               callableSource: {
                  Iterator iterator;
                  try {
                     Object value = ((Callable) source).call();
                     if (value == null) {
                        break callableSource;
                     }
                     iterator = ((Iterable) value).iterator();
                  } catch (Throwable e) {
                     ErrorChecks.throwIfFatal(e);
                     EmptySignals.error(e, receiver);
                     return;
                  }
                  IterableSignals.subscribe(receiver, iterator);
                  return;
               }
               // A null value completes without emitting anything.
               EmptySignals.complete(receiver);
            } else {
               source.subscribe(new IterableMappingReceiver(receiver, bufferSize));
            }
            return;
         default:
            source.subscribe(new BufferingReceiver(receiver, bufferSize));
            return;
      }
   }
}
