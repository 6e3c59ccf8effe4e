/*
 * Holds a list of games with platform, randomX, lastCreatedAt and limit; only randomX and
 * lastCreatedAt may be null.
 */
package com.belvania.data.model.response

import androidx.annotation.Keep
import com.belvania.data.model.app.GameModel

class SwipeGamesResponseModel @Keep constructor(
    val games: List<GameModel> = mutableListOf(),
    val platform: String = "android",
    val randomX: Int? = null,
    val lastCreatedAt: Long? = null,
    val limit: Int = 10

)
