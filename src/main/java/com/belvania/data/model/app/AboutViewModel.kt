package com.belvania.data.model.app

import androidx.annotation.Keep
import app.model.event.ItemType

/**
 * The about card; what it shows comes from the app, not the model.
 */
class AboutViewModel @Keep constructor() : BaseViewModel(ItemType.ABOUT.typeName)
