/*
 * Fetches the given context's PackageManager once, at construction, and exposes it through a final
 * field.
 */
package app.config;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageManagerHolder {

    public final PackageManager packageManager;

    public PackageManagerHolder(Context context) {
        packageManager = context.getPackageManager();
    }
}
