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
    fun fetchUserById(userId: String, code: ErrorCallback<UserModel>)
    fun createUser(callback: ErrorCallback<UserModel>)
    /**
     * offset selects the page of games to fetch.
     */
    fun fetchGames(offset: Int, callback: ErrorCallback<List<GameModel>>)
    fun fetchGame(gameId: String, incView: Boolean, recommended:Boolean, code: ErrorCallback<GameModel>)
    fun fetchRecommendations(callback: ErrorCallback<RecommendationsModel>)
    fun fetchDisplay(callback: ErrorCallback<DisplayModel>)
    /**
     * The apps map is sent in batches selected by offset and limit, tagged with sourceId.
     */
    fun uploadDeviceApps(apps: java.util.HashMap<String, out Long?>, sourceId: String, offset: Int, limit: Int, callback: ErrorCallback<UserDeviceAppsBatchResponseModel>)

    fun isLoggedIn(): Boolean
    fun postInteraction(gameId: String, interaction: UserGameInteractionModel, code: ErrorCallback<UserGameModel>)
    fun getToken(): String
}
