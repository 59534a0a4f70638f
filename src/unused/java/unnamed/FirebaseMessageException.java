/*
 * A FirebaseException subtype, constructed with or without a message, adding no state.
 */
package unnamed;

import com.google.firebase.FirebaseException;

public final class FirebaseMessageException extends FirebaseException {
    public FirebaseMessageException() {
    }

    public FirebaseMessageException(String message) {
        super(message);
    }
}
