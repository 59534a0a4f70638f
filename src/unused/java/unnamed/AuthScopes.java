/*
 * Holds one shared OptionsBuilder. The static block creates profile and email Scopes without
 * keeping them.
 */
package unnamed;

import com.google.android.gms.common.api.Scope;

public abstract class AuthScopes {
    public static final OptionsBuilder OPTIONS_BUILDER = new OptionsBuilder((byte) 0);

    static {
        new Scope(1, "profile");
        new Scope(1, "email");
    }
}
