/*
 * Declares a single refresh() hook with no arguments or result.
 */
package app.api

interface Refreshable {
    fun refresh()
}
