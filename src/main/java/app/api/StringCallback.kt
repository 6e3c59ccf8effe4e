package app.api

import app.callback.Consumer

interface StringCallback {
    /**
     * The string is handed to the Consumer rather than returned.
     */
    fun onString(callback: Consumer<String>) : Unit
}
