/*
 * Names background colours and resolves each one by name to a drawable resource at runtime.
 */
package app.model

import android.content.Context
import android.util.Log

enum class RecomBackground(val color: String) {
    Blue("blue"),
    Brown("brown"),
    DarkGreen("darkgreen"),
    GreenBlue("greenblue"),
    Lavender("lavender"),
    Orange("orange"),
    Purple("purple"),
    Yellow("yellow");

    /**
     * For Purple this looks up "bg_horiz_purple"; getIdentifier returns 0 if no such drawable
     * exists.
     */
    fun getDrawableRes(context: Context): Int =
        context.resources.getIdentifier("bg_horiz_$color", "drawable", context.packageName)

    companion object {
        fun valueFromString(color: String) =
            values().firstOrNull { it.color == color } ?: run {
                Log.e("RecomBackground", "Invalid RecomBackground color=$color")
                Blue
            }
    }
}
