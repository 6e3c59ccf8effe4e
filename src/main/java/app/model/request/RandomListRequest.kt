/*
 * Listing request with nullable randomX and lastCreatedAt, a required limit, and no platform
 * default.
 */
package app.model.request

import androidx.annotation.Keep

@Keep
class RandomListRequest(
    userId: String,
    val platform: String,
    val randomX: Int?,
    val lastCreatedAt: Long?,
    val limit: Int,
    val getFullGameDetails: Boolean = false
) : UserRequest(userId)
