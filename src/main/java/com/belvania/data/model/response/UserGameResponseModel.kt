/*
 * Response wrapper holding one UserGameModel, empty by default when none is supplied.
 */
package com.belvania.data.model.response

import androidx.annotation.Keep
import com.belvania.data.model.app.UserGameModel

class UserGameResponseModel @Keep constructor(val userGame: UserGameModel = UserGameModel())
