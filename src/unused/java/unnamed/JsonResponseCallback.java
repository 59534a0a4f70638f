/*
 * Forwards a JSON request outcome to a ResultEmitter and always signals the TaskCompleter
 * afterwards. onSuccess converts the JSON through the holder's converter and sets that as the
 * result, with a JSONException becoming the exception; onError sets a RequestException that
 * carries the message when one is given.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonResponseCallback implements JsonResultListener {
    public final JsonConverterHolder converterHolder;
    public final TaskCompleter completer;
    public final ResultEmitter resultEmitter;

    public JsonResponseCallback(TaskCompleter completer, JsonConverterHolder converterHolder, ResultEmitter resultEmitter) {
        this.converterHolder = converterHolder;
        this.completer = completer;
        this.resultEmitter = resultEmitter;
    }

    @Override
    public final void onError(String msg) {
        TaskCompleter batchCompleter = this.completer;

        try {
            ResultEmitter resultEmitter = this.resultEmitter;
            if (msg != null) {
                resultEmitter.setException(new RequestException(msg, (byte)3));
            } else {
                resultEmitter.setException(new RequestException((byte) 3));
            }
        } catch (IllegalStateException ignored) {
        } finally {
            batchCompleter.complete();
        }

    }

    @Override
    public final void onSuccess(JSONObject jsonResponse) {
        TaskCompleter batchCompleter = this.completer;
        ResultEmitter resultEmitter = this.resultEmitter;

        try {
            // converterHolder.converter is cast to JsonConverter, so it must hold one, or a
            // ClassCastException escapes after complete has run.
            resultEmitter.setResult(((JsonConverter) this.converterHolder.converter).convert(jsonResponse));
        } catch (IllegalStateException ignored) {
        } catch (JSONException exception) {
            resultEmitter.setException(exception);
        } finally {
            batchCompleter.complete();
        }
    }
}
