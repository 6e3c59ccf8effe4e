package app.callback

/**
 * Declares its own accept and does not extend java.util.function.Consumer.
 */
interface Consumer<T> {
    fun accept(arg: T)
}
