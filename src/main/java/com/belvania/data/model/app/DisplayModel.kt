/*
 * An ordered, mutable list of display rows; the no-argument constructor starts it empty.
 */
package com.belvania.data.model.app

import androidx.annotation.Keep
import app.model.event.Timestamped

/**
 * The rows of the More page, in the order they are shown.
 */
class DisplayModel(val views: MutableList<BaseViewModel>) : Timestamped() {
    @Keep
    constructor() : this(arrayListOf())
}
