/*
 * Reports the local and remote version numbers of a named module for a context.
 */
package unnamed;

import android.content.Context;

public interface ModuleLoader {
    int getLocalVersion(Context context, String module);

    int getRemoteVersion(Context context, String module, boolean load);
}
