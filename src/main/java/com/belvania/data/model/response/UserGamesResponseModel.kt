/*
 * Wraps a mutable list of UserGameModel entries, which starts empty by default.
 */
package com.belvania.data.model.response

import androidx.annotation.Keep
import com.belvania.data.model.app.UserGameModel

class UserGamesResponseModel @Keep constructor(val userGames: MutableList<UserGameModel> = mutableListOf())
