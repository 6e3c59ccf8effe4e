/*
 * Four item kinds, each with a fixed camel-case string in typeName.
 */
package app.model.event

import androidx.annotation.Keep

@Keep
enum class ItemType(val typeName: String) {
    HIGHLIGHT("highlight"),

    HORIZ_ITEMS("horizItems"),

    ADVERT("advert"),

    ABOUT("about"),
}
