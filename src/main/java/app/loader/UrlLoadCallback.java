package app.loader;

/**
 * Hears the end of a url load; c receives the result, null when the load failed.
 */
public interface UrlLoadCallback {
    void c(Object result);
}
