/*
 * Pairs a platform app id and platform with a UserGameInteractionModel; platform has no default
 * here.
 */
package app.model.request

import androidx.annotation.Keep
import com.belvania.data.model.app.UserGameInteractionModel

@Keep
class GameInteractionRequest(
    userId: String,
    val platformAppId: String,
    val platform: String,
    val interaction: UserGameInteractionModel,
) : UserRequest(userId)
