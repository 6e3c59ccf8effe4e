/*
 * Lets a subclass queue its work on the shared common fork-join pool through one runnable made per
 * instance.
 */
package app.loader;

import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.Future;

public abstract class BackgroundTask {
    /**
     * Volatile, so a write from one thread is seen by reads on other threads.
     */
    public volatile Thread worker;
    public final Runnable runnable;

    public BackgroundTask() {
        this.runnable = new BackgroundRunnable(this);
    }

    public final Future<?> submit() {
        return ForkJoinPool.commonPool().submit(runnable);
    }

    public abstract void doWork();
}
