/*
 * Wraps one GameModel with an isNew flag that defaults to false.
 */
package com.belvania.data.model.response

import androidx.annotation.Keep
import com.belvania.data.model.app.GameModel

class ScrapeGameResponseModel @Keep constructor(val game: GameModel = GameModel(), val isNew: Boolean = false)
