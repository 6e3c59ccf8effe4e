/*
 * Response wrapper carrying one DisplayModel, defaulting to an empty one when absent.
 */
package com.belvania.data.model.response

import androidx.annotation.Keep
import com.belvania.data.model.app.DisplayModel

class DisplayResponseModel @Keep constructor(val display: DisplayModel = DisplayModel())
