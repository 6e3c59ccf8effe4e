/*
 * Thin wrappers over Kotlin's null-safe isNullOrEmpty and isNullOrBlank checks.
 */
package common.util

/**
 * Null-safe string checks.
 */
object StringUtils {
    fun isEmpty(s: CharSequence?) = s.isNullOrEmpty()

    /** True for null, empty or whitespace only. */
    fun isBlank(s: CharSequence?) = s.isNullOrBlank()
}
