/*
 * Response wrapper carrying one UserModel, defaulting to a freshly built empty UserModel.
 */
package com.belvania.data.model.response

import androidx.annotation.Keep
import com.belvania.data.model.app.UserModel

class UserResponseModel @Keep constructor(val user: UserModel = UserModel())
