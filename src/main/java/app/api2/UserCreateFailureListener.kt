package app.api2

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener

class UserCreateFailureListener(
    private val owner: BackendApiImpl.CreateUserCall
) : OnFailureListener {
    /**
     * Every failure of the create-user call goes to the owner's callback.
     */
    override fun onFailure(exception: Exception) {
        Log.e("javaClass", "OnNewUser cloud func error", exception)
        owner.callback.onError(exception)
    }

}
