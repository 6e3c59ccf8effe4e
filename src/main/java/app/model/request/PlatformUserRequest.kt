/*
 * Adds only a required platform string to the user id.
 */
package app.model.request

import androidx.annotation.Keep

@Keep
class PlatformUserRequest(
    userId: String,
    val platform: String,
) : UserRequest(userId)
