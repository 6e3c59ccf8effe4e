// Stands in for ScaleRatingBar of the SimpleRatingBar library (com.willy.ratingbar): a plain small
// framework RatingBar that shows its rating.
package com.willy.ratingbar

import android.content.Context
import android.util.AttributeSet
import android.widget.RatingBar

/**
 * The srb_ attributes are ignored here, and only android: RatingBar attributes take effect.
 */
class ScaleRatingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RatingBar(context, attrs, android.R.attr.ratingBarStyleSmall)
