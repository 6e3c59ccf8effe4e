/*
 * Handles a successful create-user callable result. It converts the result data into a
 * UserResponseModel and passes the contained user to the callback.
 */
package app.api2

import android.util.Log
import app.callback.ErrorCallback
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.functions.HttpsCallableResult
import com.google.gson.Gson
import com.belvania.data.model.app.UserModel
import com.belvania.data.model.response.UserResponseModel

class UserCreateSuccessListener(
    private val callback: ErrorCallback<UserModel>
) : OnSuccessListener<HttpsCallableResult> {
    override fun onSuccess(result: HttpsCallableResult) {
        Log.w("javaClass", "OnNewUser cloud functions success")
        // If the callable returned null data, this throws before the callback runs.
        val data = result.data!!
        // Round-trip through JSON to map the callable's result onto the response model
        val gson = Gson()
        val model = gson.fromJson(gson.toJson(data), UserResponseModel::class.java)
        callback.accept(model.user)
    }
}
