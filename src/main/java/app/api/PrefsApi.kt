package app.api

import app.config.PreferenceKey

interface PrefsApi {

    fun putBoolean(key: PreferenceKey, value: Boolean)

    /**
     * Each getter takes the caller's fallback; getString and getStringSet also accept null, used
     * to detect missing values.
     */
    fun getBoolean(key: PreferenceKey, defaultValue : Boolean) : Boolean

    fun incrementInt(key: PreferenceKey, delta: Int) : Int

    fun getInt(key: PreferenceKey, defaultValue : Int) : Int

    fun putLong(key: PreferenceKey, value: Long)

    fun getLong(key: PreferenceKey, defaultValue : Long) : Long

    fun putString(key: PreferenceKey, value: String?)

    fun getString(key: PreferenceKey, defaultValue : String?) : String?

    fun putStringSet(key: PreferenceKey, value: Set<String>)

    fun getStringSet(key: PreferenceKey, defaultValue: Set<String>?) : Set<String>?
}
