package app.api2

import android.util.Log
import app.callback.ErrorCallback
import com.belvania.data.model.app.UserModel
import com.google.android.gms.tasks.OnFailureListener

class UserCreateFailureListener(
    private val callback: ErrorCallback<UserModel>
) : OnFailureListener {
    /**
     * Every failure of the create-user call goes to the callback.
     */
    override fun onFailure(exception: Exception) {
        Log.e("javaClass", "OnNewUser cloud func error", exception)
        callback.onError(exception)
    }

}
