package app.detail

import android.util.Log
import app.callback.ErrorCallback
import com.belvania.data.model.app.UserGameModel

/**
 * Only logs. onSuccess expects a UserGameModel, and any other type throws ClassCastException.
 */
class SwipeGameClickCallback : ErrorCallback<Any> {

    override fun onSuccess(t: Any) {
        val swipeGame = t as UserGameModel
        Log.d("d", "Tracked user swipe game clicked")
    }

    override fun onError(throwable: Throwable) {
        Log.e("d", "Error on swipe game click interaction API", throwable)
    }

}
