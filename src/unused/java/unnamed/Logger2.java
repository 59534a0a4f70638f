/*
 * Logger interface in which begin and logError return a Logger2, so calls can be chained.
 */
package unnamed;

public interface Logger2 {
    Logger2 begin();

    void logEmpty(String message, Object[] args);

    Logger2 logError(Exception exception);
}
