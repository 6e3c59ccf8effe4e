/*
 * Response wrapper holding a single GameModel; it is open so other classes can extend it.
 */
package com.belvania.data.model.response

import androidx.annotation.Keep
import com.belvania.data.model.app.GameModel

open class GameResponseModel @Keep constructor(val game: GameModel = GameModel())
