package app.api

import app.callback.ErrorCallback
import com.belvania.data.model.app.DisplayModel
import com.belvania.data.model.app.GameModel
import com.belvania.data.model.app.RecommendationsModel
import com.belvania.data.model.app.UserGameInteractionModel
import com.belvania.data.model.app.UserGameModel
import com.belvania.data.model.app.UserModel
import com.belvania.data.model.response.UserDeviceAppsBatchResponseModel

/**
 * Every call reports its result or failure through ErrorCallback.
 */
interface BackendApi {

    fun fetchUser(callback: ErrorCallback<UserModel>)
    fun updateUserDevice(pushToken: String, callback: ErrorCallback<UserModel>)
    fun createUser(callback: ErrorCallback<UserModel>)
    /**
     * count is the number of games to fetch; each call continues where the last page ended.
     */
    fun fetchGames(count: Int, callback: ErrorCallback<List<GameModel>>)
    fun fetchGame(platformAppId: String, withDetails: Boolean, useLocal:Boolean, callback: ErrorCallback<GameModel>)
    fun fetchRecommendations(callback: ErrorCallback<RecommendationsModel>)
    fun fetchDisplay(callback: ErrorCallback<DisplayModel>)
    /**
     * One batch of the apps map, numbered batchNum of totalBatches, tagged with batchId.
     */
    fun uploadDeviceApps(apps: java.util.HashMap<String, out Long?>, batchId: String, batchNum: Int, totalBatches: Int, callback: ErrorCallback<UserDeviceAppsBatchResponseModel>)

    fun isLoggedIn(): Boolean
    fun postInteraction(platformAppId: String, interaction: UserGameInteractionModel, callback: ErrorCallback<UserGameModel>)
    fun getToken(): String
}
