/*
 * Describes a screenshot by URL, pixel width and height, and an integer orientation code.
 */
package com.belvania.data.model.app

import androidx.annotation.Keep
import app.model.ImageOrientation
import app.model.event.Timestamped

class ScreenshotModel(
    var url: String,
    var width: Int,
    var height: Int,
    var orientation: Int
) : Timestamped() {
    @Keep
    constructor() : this(
        "", 0, 0, ImageOrientation.PORTRAIT.value
    )

    /**
     * Converts the stored integer through ImageOrientation.fromValue; the no-arg default stores
     * PORTRAIT's value.
     */
    fun getImageOrientation(): ImageOrientation {
        return ImageOrientation.fromValue(orientation)
    }
}
