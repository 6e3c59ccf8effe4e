/*
 * A display row that carries its wire type name; the Type enum ties four wire names to item types,
 * and viewType looks up the row's name through getViewType.
 */
package com.belvania.data.model.app

import androidx.annotation.Keep
import app.model.event.ItemType
import app.model.event.Timestamped

/**
 * One row of a display; type is its wire name, which selects the subclass it is parsed into.
 */
open class BaseViewModel(val type: String) : Timestamped() {
    enum class Type(val itemType: ItemType) {
        HIGHLIGHT(ItemType.HIGHLIGHT),
        HORIZ_APPS(ItemType.HORIZ_ITEMS),
        AD(ItemType.ADVERT),
        ABOUT(ItemType.ABOUT)
    }

    /**
     * Throws NullPointerException when type matches none of the four enum entries, because
     * getViewType then returns null.
     */
    val viewType: ItemType
        get() = getViewType(type)!!.itemType

    @Keep
    constructor() : this("")

    companion object {
        /**
         * Null for a wire name that is none of the four types.
         */
        fun getViewType(type: String): Type? = Type.values().firstOrNull { it.itemType.typeName == type }
    }
}
