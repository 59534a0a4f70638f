/*
 * A single-method interface supplying one int value on request.
 */
package unnamed;

public interface ValueProvider {
    int getValue();
}
