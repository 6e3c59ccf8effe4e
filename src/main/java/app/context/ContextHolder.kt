/*
 * Wraps a Context in a field that Java callers read directly, with no getter.
 */
package app.context

import android.content.Context

class ContextHolder(@JvmField val context: Context)
