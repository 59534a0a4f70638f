/*
 * Holds a map of captured property values for one view plus a list of items. Equality depends on
 * the same view instance and an equal map. items takes no part in equals, hashCode or toString.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public final class TransitionValues {

    public final HashMap values;
    public final ArrayList items;
    public final View view;

    public TransitionValues(View view) {
        this.values = new HashMap();
        this.items = new ArrayList();
        this.view = view;
    }

    public final boolean equals(Object other) {
        if (other instanceof TransitionValues) {
            TransitionValues snapshot = (TransitionValues) other;
            // Views compare by reference, and items is ignored.
            return this.view == snapshot.view && this.values.equals(snapshot.values);
        }
        return false;
    }

    public final int hashCode() {
        // Matches equals: the same view with an equal map gives the same hash. A null view throws
        // here.
        return this.values.hashCode() + this.view.hashCode() * 31;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder(
                "TransitionValues@"
                        .concat(
                                Integer.toHexString(hashCode()))
        );
        sb.append(":\n");
        String str = sb.toString() + "    view = " + this.view + "\n";
        String p_str = str.concat("    values:");
        HashMap map = this.values;
        // Keys are treated as String, so every key in values must be a String when toString runs.
        for (String key : (Set<String>) map.keySet())
            p_str = new StringBuilder(p_str).append("    ").append(key).append(": ")
                    .append(map.get(key)).append("\n").toString();
        return p_str;

    }
}
