/*
 * A highlight row whose type name is fixed to the highlight item type, so getViewType maps it to
 * HIGHLIGHT.
 */
package com.belvania.data.model.app

import androidx.annotation.Keep
import app.model.event.ItemType

/**
 * A large card: cover, profile image, icon overlay (a url or a platform's store name) and texts.
 */
class HighlightViewModel(
    val title: String?,
    val coverImageUrl: String?,
    val profileImageUrl: String?,
    val iconOverlay: String?,
    val itemTitle: String?,
    val itemSubTitle: String?,
    val itemDescription: String?,
    val clickLinkUrl: String,
    val showAdOnClick: Boolean,
    val trackEvent: TrackEventModel?
) : BaseViewModel(ItemType.HIGHLIGHT.typeName) {
    /**
     * Without arguments, every optional text and the tracking event are null, the link is empty
     * and ads on click are off.
     */
    @Keep
    constructor() : this(null, null, null, null, null, null, null, "", false, null)
}
