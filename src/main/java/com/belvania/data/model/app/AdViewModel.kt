package com.belvania.data.model.app

import androidx.annotation.Keep
import app.model.event.ItemType

/**
 * An advert row; the ad itself comes from the ads service.
 */
class AdViewModel @Keep constructor() : BaseViewModel(ItemType.ADVERT.typeName)
