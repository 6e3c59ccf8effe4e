package app.loader;

import android.util.Log;

public final class LoadFailureHandler {
    public final UrlLoadCallback callback;
    public final String url;

    public LoadFailureHandler(String str, UrlLoadCallback callback) {
        this.url = str;
        this.callback = callback;
    }

    public final void a(Exception zzap) {
        String str = this.url;
        String valueOf = zzap.toString();
        // Capacity 21 is the 20-character prefix plus the newline; a null url counts as "null".
        Log.e("LoadFailureHandler", new StringBuilder((String.valueOf(str).length() + 21) + String.valueOf(valueOf).length()).append("Failed to load URL: ").append(str).append("\n").append(valueOf).toString());
        // Runs only after the message is logged.
        this.callback.c(null);
    }
}
