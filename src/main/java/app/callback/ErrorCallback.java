/*
 * Receives a value through accept and failures through onError.
 */
package app.callback;

public interface ErrorCallback<T> {
    /**
     * The throwable is nullable, so implementations must not assume one is present.
     */
    void onError(Throwable throwable);
    void accept(T arg);
}
