/*
 * Single-method callback interface that is handed a TaskResult.
 */
package unnamed;

public interface ResultListener {
    void onResult(TaskResult result);
}
