/*
 * Response wrapper holding one RecommendationsModel, which defaults to a newly built empty
 * instance.
 */
package com.belvania.data.model.response

import androidx.annotation.Keep
import com.belvania.data.model.app.RecommendationsModel

class RecommendationsResponseModel @Keep constructor(val recommendations: RecommendationsModel = RecommendationsModel())
