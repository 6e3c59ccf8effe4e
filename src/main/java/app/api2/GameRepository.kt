/*
 * Implements the app's backend API on Firebase: anonymous Auth identifies the user, Firestore
 * documents serve user reads and local game reads, and HTTPS callable Cloud Functions handle the
 * remaining requests. Each remote call builds a request object carrying the signed-in uid from
 * getToken, converts it to a map through Gson and calls the named function. Results arrive on the
 * main thread, are parsed by Gson into a response model, and small wrapper callbacks hand the
 * wanted field to the caller. Every request needs a signed-in user, so createUser must have
 * succeeded first or getToken throws. The swipe feed keeps a cursor in the instance between calls,
 * and the display endpoint is parsed separately so its views can be rebuilt by type.
 */
package app.api2

import android.content.Context
import android.util.Log

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskExecutors.MAIN_THREAD
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.functions.HttpsCallableResult
import com.google.gson.Gson
import com.belvania.data.error.NotFoundException
import com.belvania.data.model.app.AboutViewModel
import com.belvania.data.model.app.AdViewModel
import com.belvania.data.model.app.BaseViewModel
import com.belvania.data.model.app.DisplayModel
import com.belvania.data.model.app.GameModel
import com.belvania.data.model.app.HighlightViewModel
import com.belvania.data.model.app.HorizItemsViewModel
import com.belvania.data.model.app.RecommendationsModel
import com.belvania.data.model.app.UserGameInteractionModel
import com.belvania.data.model.app.UserGameModel
import com.belvania.data.model.app.UserModel
import com.belvania.data.model.response.DisplayResponseModel
import com.belvania.data.model.response.GameResponseModel
import com.belvania.data.model.response.RecommendationsResponseModel
import com.belvania.data.model.response.SwipeGamesResponseModel
import com.belvania.data.model.response.UserDeviceAppsBatchResponseModel
import com.belvania.data.model.response.UserGameResponseModel
import com.belvania.data.model.response.UserResponseModel

import app.api.AppInfoProvider
import app.api.BackendApi
import app.api.StringCallback
import app.firestore.CloudFunction
import app.firestore.CloudFunction.AddUpdateUserDevice
import app.firestore.CloudFunction.GetDisplay
import app.firestore.CloudFunction.GetGame
import app.firestore.CloudFunction.GetRecommendations
import app.firestore.CloudFunction.GetSwipeGames
import app.firestore.CloudFunction.OnNewUser
import app.firestore.CloudFunction.OnUserGameInteraction
import app.firestore.CloudFunction.UserDeviceAppsBatch
import app.firestore.FirestoreUtil
import app.callback.Consumer
import app.callback.ErrorCallback
import app.config.MapTypeToken
import app.model.request.DeviceRegistrationRequest
import app.model.request.DeviceUpdateRequest
import app.model.request.GameDetailsRequest
import app.model.request.GameInteractionRequest
import app.model.request.BatchRequest
import app.model.request.PlatformUserRequest
import app.model.request.ProfileRequest
import app.model.request.RandomListRequest
import app.model.request.UserRequest

import java.util.HashMap
import java.util.Locale

/**
 * The context is used only for analytics, deviceUtilsAPI supplies the device id for registration
 * and update requests, and tokenHelperAPI supplies the push token during user creation.
 */
class GameRepository(
    private val context: Context,
    private val deviceUtilsAPI: AppInfoProvider,
    private val tokenHelperAPI: StringCallback
) : BackendApi {

    private val auth = FirebaseAuth.getInstance()
    /**
     * All callable functions are resolved on this regional instance, so each function name must
     * exist in the europe-west1 region.
     */
    private val functions = FirebaseFunctions.getInstance("europe-west1")

    /**
     * Used as the maximum number of swipe-feed attempts; with 1, the first failure goes straight
     * to the caller and no retry happens.
     */
    private var retryCount = 1
    /**
     * randomX and lastCreatedAt form a cursor taken from the last successful swipe response and
     * sent with the next one; both are null before the first success, and a null response resets
     * them to null.
     */
    private var randomX: Int? = null
    private var lastCreatedAt: Long? = null

    override fun fetchGames(count: Int, callback: ErrorCallback<List<GameModel>>) {
        // Starts at attempt index 0 with retryCount as the attempt limit.
        fetchSwipeGamesWithRetry(count, 0, retryCount, callback)
    }

    override fun fetchUser(callback: ErrorCallback<UserModel>) {
        // The user document is looked up in the USERS collection by the signed-in uid, so getToken
        // throws here if nobody is signed in.
        FirestoreUtil.fetchDocument(
            FirestoreUtil.CollectionName.USERS,
            getToken(),
            UserModel::class.java,
            UserFetchCallback(callback)
        )
    }

    override fun fetchGame(
        platformAppId: String,
        withDetails: Boolean,
        useLocal: Boolean,
        callback: ErrorCallback<GameModel>
    ) {
        // With useLocal, a missing local document is turned into a NotFoundException and sent
        // through onError, so both an absent document and a read error fall back to the remote
        // GetGame call.
        if (useLocal) {
            // get local, if error, fall back to remote
            FirestoreUtil.fetchDocument(
                FirestoreUtil.CollectionName.GAMES,
                platformAppId,
                GameModel::class.java,
                object: ErrorCallback<GameModel> {
                    override fun accept(model: GameModel?) {
                        if (model != null) callback.accept(model)
                        else onError(NotFoundException("Game not found for platformAppId=$platformAppId"))
                    }

                    override fun onError(e: Throwable?) {
                        Log.e("javaClass", "Error getting game=$platformAppId from local=$e")
                        // Calls the private three-argument overload, which always goes to the
                        // GetGame function, so the fallback cannot loop back to the local read.
                        fetchGame(platformAppId, withDetails, callback)
                    }

                }
            )
        } else fetchGame(platformAppId, withDetails,  callback)
    }

    override fun postInteraction(
        platformAppId: String,
        interaction: UserGameInteractionModel,
        callback: ErrorCallback<UserGameModel>
    ) {
        val request = GameInteractionRequest(
            getToken(),
            platformAppId,
            "android",
            interaction
        )

        // The response is unwrapped to its userGame field by UserGameCallback.
        callFunctionAndParse(
            OnUserGameInteraction,
            request,
            UserGameResponseModel::class.java,
            UserGameCallback(callback)
        )
    }

    /**
     * Returns the Firebase uid, which every request uses as the user key; when signed out it
     * throws IllegalStateException synchronously, before any callback runs.
     */
    override fun getToken(): String {
        return if (isLoggedIn()) {
            auth.currentUser!!.uid
        } else throw IllegalStateException("Calling to save user when no user logged in")
    }

    override fun uploadDeviceApps(
        platformAppIds: HashMap<String, out Long?>,
        batchId: String,
        batchNum: Int,
        totalBatches: Int,
        callback: ErrorCallback<UserDeviceAppsBatchResponseModel>
    ) {
        // The batch id, number and count are passed through unchanged. No splitting into batches
        // happens here.
        val request = BatchRequest(
            getToken(),
            "android",
            platformAppIds,
            batchId,
            batchNum,
            totalBatches
        )

        // The batch response is passed to the caller as-is, without unwrapping.
        callFunctionAndParse(
            UserDeviceAppsBatch,
            request,
            UserDeviceAppsBatchResponseModel::class.java,
            UserDeviceAppsCallback(callback)
        )
    }

    override fun updateUserDevice(pushToken: String, callback: ErrorCallback<UserModel>) {
        // The uid sent comes from getToken(). The push token is sent as a separate field.
        val request = DeviceUpdateRequest(
            getToken(),
            deviceUtilsAPI.getDeviceId(),
            "android",
            pushToken,
            Locale.getDefault().language,
            Locale.getDefault().country
        )

        callFunctionAndParse(
            AddUpdateUserDevice,
            request,
            UserResponseModel::class.java,
            UserResponseCallback(callback)
        )
    }

    override fun fetchDisplay(callback: ErrorCallback<DisplayModel>) {
        val request = PlatformUserRequest(getToken(),"android")

        // Not routed through callFunctionAndParse because the display views must be rebuilt by
        // their type, which DisplayCallback does.
        callFirebaseFunction(GetDisplay, request)
            .addOnSuccessListener(MAIN_THREAD, DisplayCallback(callback))
            .addOnFailureListener(MAIN_THREAD, DisplayErrorListener(callback))
    }

    override fun isLoggedIn(): Boolean {
        return auth.currentUser != null
    }

    override fun fetchRecommendations(callback: ErrorCallback<RecommendationsModel>) {

        val request = ProfileRequest(getToken(), "android", false)
        callFunctionAndParse(
            GetRecommendations,
            request,
            RecommendationsResponseModel::class.java,
            RecommendationsCallback(callback)
        )
    }

    /**
     * When a user is already signed in, sign-in is skipped and the device is registered again
     * through onUserSignedIn.
     */
    override fun createUser(callback: ErrorCallback<UserModel>) {
        if (isLoggedIn()){
            onUserSignedIn(callback)
            return
        }

        auth.signInAnonymously().addOnSuccessListener(MAIN_THREAD, {
            onUserSignedIn(callback)
        }).addOnFailureListener(MAIN_THREAD, {
            // On failure the auth state is cleared with signOut before the error is reported, so a
            // later createUser starts a fresh anonymous sign-in.
            Log.e("javaClass", "Create user error", it)
            auth.signOut()
            callback.onError(it)
        })
    }

    private fun callFirebaseFunction(function: CloudFunction, request: UserRequest):
            Task<HttpsCallableResult> {
        val gson = Gson()
        // The request is serialized to JSON and read back as a map so the callable receives plain
        // map data; Gson leaves null fields out by default, so a null cursor value is simply
        // absent.
        val map: Map<String, Any?> = gson.fromJson(gson.toJson(request), MapTypeToken().typeMap)

        return functions.getHttpsCallable(function.functionName).call(map)
    }

    private fun <T> callFunctionAndParse(
        function: CloudFunction,
        request: UserRequest,
        clazz: Class<T>,
        callback: ErrorCallback<T>
    ) {
        // Both listeners run on the main thread; success goes through ResponseCaster to parse into
        // clazz, failure through EndpointErrorListener to log and forward.
        callFirebaseFunction(function, request)
            .addOnSuccessListener(MAIN_THREAD, ResponseCaster(function, clazz, callback))
            .addOnFailureListener(MAIN_THREAD, EndpointErrorListener(function, callback))
    }

    /**
     * Sets the analytics user id to the uid, then waits for the push token and registers the
     * device with the OnNewUser function; the token is sent as given, even if null.
     */
    private fun onUserSignedIn(callback: ErrorCallback<UserModel>) {
        Log.w("javaClass", "create user signed in anonymously success")
        FirebaseAnalytics.getInstance(context).apply {
            setUserId(getToken())
        }
        tokenHelperAPI.fetchPushToken(object : Consumer<String> {
            override fun accept(notificationToken: String?) {
                val request = DeviceRegistrationRequest(
                    getToken(),
                    deviceUtilsAPI.getDeviceId(),
                    "android",
                    notificationToken,
                    Locale.getDefault().language,
                    Locale.getDefault().country
                )

                val gson = Gson()
                val map: Map<String, Any?> = gson.fromJson(gson.toJson(request), MapTypeToken().typeMap)

                functions.getHttpsCallable(OnNewUser.functionName).call(map)
                    .addOnSuccessListener(MAIN_THREAD, UserCreateSuccessListener(callback))
                    .addOnFailureListener(MAIN_THREAD, UserCreateFailureListener(callback))

            }
        })
    }

    /**
     * Remote game lookup through GetGame; withDetails is forwarded in the request and the response
     * is unwrapped to its game field.
     */
    private fun fetchGame(
        platformAppId: String,
        withDetails: Boolean,
        callback: ErrorCallback<GameModel>
    ) {
        val request = GameDetailsRequest(
            getToken(),
            platformAppId,
            "android",
            withDetails
        )

        callFunctionAndParse(
            GetGame,
            request,
            GameResponseModel::class.java,
            GameResponseCallback(callback)
        )
    }

    /**
     * Attempts are counted by currentIx starting at 0; with maxToTry 3, failures at index 0 and 1
     * retry, and a failure at index 2 gives 2+1 == 3 and reports the error. A failed attempt
     * leaves the cursor unchanged, so each retry sends the same randomX and lastCreatedAt.
     */
    private fun fetchSwipeGamesWithRetry(
        count: Int,
        currentIx: Int,
        maxToTry: Int,
        callback: ErrorCallback<List<GameModel>>
    ) {
        var request = RandomListRequest(
            getToken(),
            "android",
            randomX,
            lastCreatedAt,
            count
        )
        callFunctionAndParse(
            GetSwipeGames,
            request,
            SwipeGamesResponseModel::class.java,
            object : ErrorCallback<SwipeGamesResponseModel> {
                override fun accept(model: SwipeGamesResponseModel?) {

                    // The cursor is updated before the caller is notified, so a fetchGames call
                    // made from inside the callback already sends the new values.
                    randomX = model?.randomX
                    lastCreatedAt = model?.lastCreatedAt

                    callback.accept(model?.games)
                }

                override fun onError(e: Throwable?) {
                    // give up once maxToTry attempts have failed, otherwise try again
                    if (currentIx + 1 == maxToTry) callback.onError(e)
                    else fetchSwipeGamesWithRetry(count, currentIx + 1, maxToTry, callback)
                }
            }
        )
    }

    /**
     * Forwards both the result and the error unchanged.
     */
    private class UserDeviceAppsCallback(private val callback: ErrorCallback<UserDeviceAppsBatchResponseModel>)
        : ErrorCallback<UserDeviceAppsBatchResponseModel> {
        override fun accept(model: UserDeviceAppsBatchResponseModel?) {
            callback.accept(model)
        }

        override fun onError(e: Throwable?) {
            callback.onError(e)
        }
    }

    /**
     * Unwraps the user field; a null response reaches the caller as a null user rather than an
     * error.
     */
    private class UserResponseCallback(private val callback: ErrorCallback<UserModel>)
        : ErrorCallback<UserResponseModel> {
        override fun accept(model: UserResponseModel?) {
            callback.accept(model?.user)
        }

        override fun onError(e: Throwable?) {
            callback.onError(e)
        }
    }

    /**
     * A missing user document becomes a NotFoundException, and every error is wrapped in
     * NotFoundException, with an empty Exception as the cause when e is null.
     */
    private class UserFetchCallback(private val callback: ErrorCallback<UserModel>)
        : ErrorCallback<UserModel> {
        override fun accept(model: UserModel?) {
            if (model == null) onError(NotFoundException("User not found"))
            else callback.accept(model)
        }

        override fun onError(e: Throwable?) {
            Log.e("javaClass", "Get current user error", e)
            callback.onError(NotFoundException(e ?: Exception()))
        }
    }

    /**
     * Logs with the function's string form for context and forwards the original exception
     * unchanged.
     */
    private class EndpointErrorListener<T>(
        private val function: CloudFunction,
        private val callback: ErrorCallback<T>
    ) : OnFailureListener {
        override fun onFailure(it: Exception) {
            Log.e("javaClass", "${function.toString()} error=${it.message}", it)
            callback.onError(it)
        }
    }

    private class ResponseCaster<T>(
        private val function: CloudFunction,
        private val clazz: Class<T>,
        private val callback: ErrorCallback<T>
    ) : OnSuccessListener<HttpsCallableResult?> {
        override fun onSuccess(result: HttpsCallableResult?) {
            // A null result or null data reaches callback.onError as a NotFoundException, as in
            // DisplayCallback.
            val map = result?.data ?: return callback.onError(NotFoundException("$function response empty"))

            // The callable data is re-serialized to JSON and parsed into clazz, so the response
            // model's field names must match the keys the function returns.
            val gson = Gson()
            val json = gson.toJson(map)

            callback.accept(gson.fromJson(json, clazz))
        }
    }

    /**
     * Same as EndpointErrorListener but for the display request, which has no CloudFunction value
     * passed in.
     */
    private class DisplayErrorListener(private val callback: ErrorCallback<DisplayModel>)
        : OnFailureListener {
        override fun onFailure(it: Exception) {
            Log.e("javaClass", "getDisplay error=${it.message}", it)
            callback.onError(it)
        }
    }

    /**
     * Unwraps the userGame field; a null response gives the caller null.
     */
    private class UserGameCallback(private val callback: ErrorCallback<UserGameModel>)
        : ErrorCallback<UserGameResponseModel> {
        override fun accept(model: UserGameResponseModel?) {
            callback.accept(model?.userGame)
        }

        override fun onError(e: Throwable?) {
            callback.onError(e)
        }
    }

    /**
     * Unwraps the game field; a null response gives the caller null.
     */
    private class GameResponseCallback(private val callback: ErrorCallback<GameModel>)
        : ErrorCallback<GameResponseModel> {
        override fun accept(model: GameResponseModel?) {
            callback.accept(model?.game)
        }

        override fun onError(e: Throwable?) {
            callback.onError(e)
        }
    }

    private class RecommendationsCallback(private val callback: ErrorCallback<RecommendationsModel>)
        : ErrorCallback<RecommendationsResponseModel> {
        override fun accept(model: RecommendationsResponseModel?) {
            // The group count is logged only when a response exists.
            model?.let { Log.d("javaClass", "got recommendations=${it.recommendations.groups.size}") }
            callback.accept(model?.recommendations)
        }

        override fun onError(e: Throwable?) {
            callback.onError(e)
        }
    }

    /**
     * Parses the same JSON twice: once into DisplayResponseModel for the surrounding fields, and
     * once into a raw map so each view can be read with its own concrete class.
     */
    private class DisplayCallback(private val callback: ErrorCallback<DisplayModel>)
        : OnSuccessListener<HttpsCallableResult?> {
        override fun onSuccess(result: HttpsCallableResult?) {
            val data = result?.data

            if (data == null) {
                callback.onError(NotFoundException("Display response empty"))
            } else {
                val gson = Gson()
                val json = gson.toJson(data)
                val rawModels: Map<String, Object> = gson.fromJson(json, MapTypeToken().typeMap)
                val responseModel = gson.fromJson(json, DisplayResponseModel::class.java)

                // the typed views are rebuilt from the raw maps according to their "type"
                responseModel.display.views.clear()
                // The display object is re-serialized and parsed as a map to reach the raw views
                // list; the typed list was emptied just above, so it ends up holding only the
                // views added here, in their raw order.
                val views = (gson.fromJson<Map<String, Any?>>(gson.toJson(rawModels["display"]), MapTypeToken().typeMap)["views"] as List<*>)
                views.forEach { viewRaw ->
                    when (BaseViewModel.getViewType((viewRaw as Map<String, Object>)["type"].toString())) {
                        BaseViewModel.Type.HIGHLIGHT -> responseModel.display.views.add(
                            gson.fromJson(
                                gson.toJson(viewRaw),
                                HighlightViewModel::class.java
                            )
                        )
                        BaseViewModel.Type.HORIZ_APPS -> responseModel.display.views.add(
                            gson.fromJson(
                                gson.toJson(viewRaw),
                                HorizItemsViewModel::class.java
                            )
                        )
                        BaseViewModel.Type.AD -> responseModel.display.views.add(
                            gson.fromJson(
                                gson.toJson(viewRaw),
                                AdViewModel::class.java
                            )
                        )
                        BaseViewModel.Type.ABOUT -> responseModel.display.views.add(
                            gson.fromJson(
                                gson.toJson(viewRaw),
                                AboutViewModel::class.java
                            )
                        )
                        // Views whose type is not recognized are dropped without an error.
                        null -> {}
                    }
                }

                // The caller receives the display with its rebuilt views.
                callback.accept(responseModel.display)
            }
        }

    }

}
