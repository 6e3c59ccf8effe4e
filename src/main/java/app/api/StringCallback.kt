/*
 * Delivers a push token String to the given Consumer callback.
 */
package app.api

import app.callback.Consumer

interface StringCallback {
    fun fetchPushToken(callback: Consumer<String>) : Unit
}
