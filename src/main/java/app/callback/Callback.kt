package app.callback

/**
 * Same shape as Consumer but a distinct type, so one cannot stand in for the other.
 */
interface Callback<T> {
    fun accept(arg: T)
}
