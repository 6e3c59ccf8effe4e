/*
 * Lists the four corners, with ready-made sets for all corners and the top pair.
 */
package app.layout

import java.util.EnumSet

enum class CornerPosition{
    TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT;

    companion object {
        val ALL = EnumSet.allOf(CornerPosition::class.java)
        val TOP = EnumSet.of(TOP_LEFT, TOP_RIGHT) // top two corners only
    }
}
