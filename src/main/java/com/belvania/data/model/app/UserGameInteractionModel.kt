/*
 * Records one user-game interaction (creation, install and uninstall times, a swipe status and an
 * optional click) and converts it to and from a flat string-keyed map.
 */
package com.belvania.data.model.app

import androidx.annotation.Keep
import app.model.event.ClickEvent
import java.io.Serializable

class UserGameInteractionModel(
    val createdAt: Long = System.currentTimeMillis(),
    val installedAt: Long?,
    val uninstalledAt: Long?,
    val swipeStatus: Int?,
    val click: ClickEvent?
) : Serializable {

    companion object {
        /**
         * A click is rebuilt only when clickAt is present, so a clickPlace without clickAt is
         * dropped.
         */
        fun fromMap(map: Map<String, Any?>): UserGameInteractionModel {
            // createdAt must be a non-null Long: a missing value or one of another type, such as
            // an Int, makes the cast throw, while the other keys may be absent.
            val createdAt: Long = map["createdAt"] as Long
            val installedAt: Long? = map["installedAt"] as Long?
            val uninstalledAt: Long? = map["uninstalledAt"] as Long?
            val swipeStatus: Int? = map["swipeStatus"] as Int?
            val clickAt: Long? = map["clickAt"] as Long?
            val clickPlace: String? = map["clickPlace"] as String?
            val click =
                if (clickAt != null) ClickEvent(clickAt, clickPlace) else null
            return UserGameInteractionModel(
                createdAt, installedAt, uninstalledAt, swipeStatus, click
            )
        }
    }

    /**
     * Writes every key even when its value is null, flattening the click into clickAt and
     * clickPlace so fromMap can rebuild it.
     */
    fun toMap(): Map<String, Any?> {
        val map = hashMapOf<String, Any?>()
        map["createdAt"] = createdAt
        map["installedAt"] = installedAt
        map["uninstalledAt"] = uninstalledAt
        map["swipeStatus"] = swipeStatus
        map["clickAt"] = click?.clickAt
        map["clickPlace"] = click?.clickPlace
        return map
    }

    @Keep
    constructor() : this(System.currentTimeMillis(), null, null, null, null)
}
