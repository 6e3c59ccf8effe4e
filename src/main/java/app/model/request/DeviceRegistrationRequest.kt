/*
 * Open user request carrying device id, platform, language, country and an optional push token.
 */
package app.model.request

import androidx.annotation.Keep

@Keep
open class DeviceRegistrationRequest(
    userId: String,
    val deviceId: String,
    val platform: String,
    val pushToken: String?,
    val language: String,
    val country: String,
) : UserRequest(userId)
