/*
 * User id with platform defaulting to android and full details off.
 */
package app.model.request

import androidx.annotation.Keep

@Keep
class ProfileRequest(
    userId: String,
    val platform: String = "android",
    val getFullGameDetails: Boolean = false
) : UserRequest(userId)
