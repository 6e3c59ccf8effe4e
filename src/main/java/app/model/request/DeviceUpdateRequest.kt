/*
 * Has the same fields as registration but is final and does not subclass it.
 */
package app.model.request

import androidx.annotation.Keep

@Keep
class DeviceUpdateRequest(
    userId: String,
    val deviceId: String,
    val platform: String,
    val pushToken: String?,
    val language: String,
    val country: String,
) : UserRequest(userId)
