package app.loader;

import e.d.b.b.h.a.mo1;
import e.d.b.b.h.a.nl;

public abstract class BackgroundTask {
    public volatile Thread worker;
    public final Runnable runnable;

    public BackgroundTask() {
        this.runnable = new BackgroundRunnable(this);
    }

    /**
     * Every call submits the same runnable instance, built once in the constructor.
     */
    public final mo1<?> submit() {
        return nl.b.s(runnable);
    }

    public abstract void doWork();
}
