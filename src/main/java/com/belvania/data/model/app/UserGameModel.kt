/*
 * Holds a user's state for one game: platform, swipe status, install flag and times, and its
 * interaction history.
 */
package com.belvania.data.model.app

import androidx.annotation.Keep
import app.model.SwipeDirection
import app.model.event.Timestamped

class UserGameModel(
    val userId: String,
    val gameId: String,
    val platform: String,
    var swipeStatus: Int,
    val isInstalled: Boolean,
    val installedAt: Long?,
    val uninstalledAt: Long?,
    val installedForMillis: Long?,
    val interactions: List<UserGameInteractionModel>
) : Timestamped() {
    /**
     * Maps the stored integer through SwipeDirection.valueOf and writes back the enum's value, so
     * both views stay in step.
     */
    var swipeStatusEnum: SwipeDirection
        get() = SwipeDirection.valueOf(swipeStatus)
        set(value) {
            swipeStatus = value.value
        }


    @Keep
    constructor() : this(
        "",
        "",
        "android",
        SwipeDirection.NOTHING.value,
        false,
        -1L,
        -1L,
        0L,
        arrayListOf()
    )
}
