/*
 * A one-argument callback that receives a value through accept.
 */
package app.callback;

/**
 * Declares its own accept and does not extend java.util.function.Consumer.
 */
public interface Consumer<T> {
    void accept(T arg);
}
