package app.callback

interface ErrorCallback<T> {
    /**
     * The throwable is nullable, so implementations must not assume one is present.
     */
    fun onError(throwable: Throwable?)
    fun accept(arg: T)
}
