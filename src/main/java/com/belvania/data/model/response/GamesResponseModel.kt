/*
 * Response wrapper holding a list of games under the singular name game, empty by default.
 */
package com.belvania.data.model.response

import androidx.annotation.Keep
import com.belvania.data.model.app.GameModel

open class GamesResponseModel @Keep constructor(val game: List<GameModel> = mutableListOf())
