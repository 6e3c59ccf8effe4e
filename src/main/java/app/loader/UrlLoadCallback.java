/*
 * A single-method callback that receives the outcome of a url load.
 */
package app.loader;

/**
 * Hears the end of a url load; onResult receives the result, null when the load failed.
 */
public interface UrlLoadCallback {
    void onResult(Object result);
}
