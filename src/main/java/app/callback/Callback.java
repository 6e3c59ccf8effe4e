/*
 * Receives one value of type T through accept.
 */
package app.callback;

/**
 * Same shape as Consumer but a distinct type, so one cannot stand in for the other.
 */
public interface Callback<T> {
    void accept(T arg);
}
