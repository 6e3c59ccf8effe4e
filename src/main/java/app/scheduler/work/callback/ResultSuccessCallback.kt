/*
 * Turns a no-value completion into true on the parent GameUpdateCallback's consumer.
 */
package app.scheduler.work.callback

import app.callback.Consumer

class ResultSuccessCallback(private val parent: GameUpdateCallback) : Consumer<Void?> {

    override fun accept(t: Void?) {
        parent.callback.accept(true)
    }
}
