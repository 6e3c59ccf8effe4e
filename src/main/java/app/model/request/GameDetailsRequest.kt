/*
 * Identifies one game by gameId; getFullGameDetails defaults to false and platform to android.
 */
package app.model.request

import androidx.annotation.Keep

@Keep
class GameDetailsRequest(
    userId: String,
    val gameId: String,
    val platform: String = "android",
    val getFullGameDetails: Boolean = false
) : UserRequest(userId)
