/*
 * Exposes a current Boolean and registers or removes BoolCallback listeners.
 */
package app.api

interface BoolSource  {
    fun getValue(): Boolean
    fun addCallback(callback: BoolCallback)
    fun removeCallback(callback: BoolCallback)
}
