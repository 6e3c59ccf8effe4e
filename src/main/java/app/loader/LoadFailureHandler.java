/*
 * Reports a failed URL load by logging the url with the exception, then handing null to the
 * callback.
 */
package app.loader;

import android.util.Log;

public final class LoadFailureHandler {
    public final UrlLoadCallback callback;
    public final String url;

    public LoadFailureHandler(String url, UrlLoadCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    public final void onFailure(Exception exception) {
        // A null url counts as "null".
        Log.e("LoadFailureHandler", "Failed to load URL: " + url + "\n" + exception);
        // The callback receives null in place of the exception, so it must accept a null result.
        this.callback.onResult(null);
    }
}
