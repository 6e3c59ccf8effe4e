/*
 * Converts values to JSON strings and back into a given class.
 */
package app.api

interface JsonSerializer {
    fun <T> toJson(data: T): String
    fun <T> fromJson(data: String, classOfT: Class<T>): T
}
