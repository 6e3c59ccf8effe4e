/*
 * Maps signed integer codes to swipe directions, where LEFT is -1 and RIGHT is 1.
 */
package app.model

enum class SwipeDirection(val value: Int) {
    NOTHING(0),
    RIGHT(1),
    LEFT(-1),
    UP(2),
    ;

    companion object {
        /**
         * Unknown codes, such as 3, throw IllegalStateException.
         */
        fun valueOf(value: Int): SwipeDirection = when (value) {
            -1 -> LEFT
            0 -> NOTHING
            1 -> RIGHT
            2 -> UP
            else -> throw IllegalStateException("Invalid value: $value")
        }
    }
}
