/*
 * A display row fixed to the horizontal-items type name that holds its items in order, empty when
 * built without arguments.
 */
package com.belvania.data.model.app

import androidx.annotation.Keep
import app.model.event.ItemType

/**
 * A titled row of items that scrolls sideways.
 */
class HorizItemsViewModel(
    val title: String?,
    val items: List<HorizItemModel>
) : BaseViewModel(ItemType.HORIZ_ITEMS.typeName) {
    @Keep
    constructor() : this(null, arrayListOf())
}
