package app.loader;

import com.google.android.gms.internal.ads.zzap;

import e.d.b.b.h.a.m7;

public final class LoadFailureHandler implements m7 {
    public final UrlLoadCallback callback;
    public final String url;

    public LoadFailureHandler(String str, UrlLoadCallback callback) {
        this.url = str;
        this.callback = callback;
    }

    @Override
    public final void a(zzap zzap) {
        String str = this.url;
        String valueOf = zzap.toString();
        // Capacity 21 is the 20-character prefix plus the newline; a null url counts as "null".
        e.d.b.b.h.a.m0.V3(new StringBuilder((String.valueOf(str).length() + 21) + String.valueOf(valueOf).length()).append("Failed to load URL: ").append(str).append("\n").append(valueOf).toString());
        // Runs only after the message is logged.
        this.callback.c(null);
    }
}
