/*
 * Hands a task's work to whichever thread runs it, storing that thread in the task's worker field
 * before doWork starts.
 */
package app.loader;

/**
 * Runs a BackgroundTask's work on the thread that runs it, recorded as the task's worker.
 */
final class BackgroundRunnable implements Runnable {
    private final BackgroundTask task;

    BackgroundRunnable(BackgroundTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.worker = Thread.currentThread();
        task.doWork();
    }
}
