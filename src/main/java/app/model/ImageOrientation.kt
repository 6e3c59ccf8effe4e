/*
 * Maps integer codes back to orientation constants by scanning every entry for a matching value.
 */
package app.model

import android.util.Log

enum class ImageOrientation(val value: Int) {
    PORTRAIT(0),
    LANDSCAPE(1);

    companion object {
        fun fromValue(value: Int): ImageOrientation {
            for (orientation in values()) {
                if (orientation.value == value) {
                    return orientation
                }
            }
            // Unknown codes, such as 5, are logged and yield PORTRAIT.
            Log.e("ImageOrientation", "Invalid value=$value")
            return PORTRAIT
        }
    }
}
