/*
 * One clickable item of a sideways row, with optional image, overlay and tracking event; it is not
 * itself a display row.
 */
package com.belvania.data.model.app

import androidx.annotation.Keep
import app.model.event.Timestamped

/**
 * One item of a horizontal row; clickLinkUrl is a store link of a game or any other link.
 */
class HorizItemModel(
    val title: String?,
    val imageUrl: String?,
    val iconOverlay: String?,
    val clickLinkUrl: String,
    val showAdOnClick: Boolean,
    val trackEvent: TrackEventModel?
) : Timestamped() {
    @Keep
    constructor() : this(null, null, null, "", false, null)
}
