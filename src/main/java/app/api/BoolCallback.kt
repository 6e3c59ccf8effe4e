/*
 * Receives a single Boolean result through onResult.
 */
package app.api

interface BoolCallback {
    fun onResult(value : Boolean)
}
