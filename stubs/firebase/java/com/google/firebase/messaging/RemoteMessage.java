package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for {@code com.google.firebase.messaging.RemoteMessage} of the Firebase Messaging
 * library, which is not available to this build. It wraps the extras of a delivered message and
 * offers only {@link #getData()}, the member the app uses.
 */
public final class RemoteMessage {
    private final Bundle bundle;
    private Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * The message's data payload: every string extra except the keys the transport itself adds
     * ("from", "message_type", "collapse_key", and those starting with "google." or "gcm.").
     */
    public Map<String, String> getData() {
        if (data == null) {
            Map<String, String> payload = new HashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String && !key.equals("from") && !key.equals("message_type")
                        && !key.equals("collapse_key") && !key.startsWith("google.") && !key.startsWith("gcm.")) {
                    payload.put(key, (String) value);
                }
            }
            data = Collections.unmodifiableMap(payload);
        }
        return data;
    }
}
