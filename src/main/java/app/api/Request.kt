/*
 * A request, as handed to showInterstitial, whose Listener hears success, failure or dismissal.
 */
package app.api

import android.app.Activity

interface Request<T> {

    interface Listener {
        fun onSuccess(placementId: String)
        fun onFailure()
        fun onDismiss()
    }

    fun setListener(listener: Listener)

    fun isReady(): Boolean

    fun isAvailable(activity: Activity): Boolean

}
