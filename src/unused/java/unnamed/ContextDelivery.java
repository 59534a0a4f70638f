/*
 * Callback contract that receives a result and exposes its CallContext.
 */
package unnamed;

public interface ContextDelivery {
    void deliver(Object result);
    CallContext getContext();

}
