package app.detail

import android.util.Log
import app.callback.ErrorCallback
import com.belvania.data.model.app.UserGameModel

/**
 * Only logs. accept expects a UserGameModel, and a null one throws.
 */
class SwipeGameClickCallback : ErrorCallback<UserGameModel> {

    override fun accept(t: UserGameModel?) {
        val swipeGame = t as UserGameModel
        Log.d("d", "Tracked user swipe game clicked")
    }

    override fun onError(throwable: Throwable) {
        Log.e("d", "Error on swipe game click interaction API", throwable)
    }

}
