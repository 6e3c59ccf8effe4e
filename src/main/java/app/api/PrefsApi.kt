package app.api

import app.config.PreferenceKey

interface PrefsApi {

    fun putBoolean(key: PreferenceKey, value: Boolean)

    /**
     * Each getter takes the caller's fallback; getString2 also accepts null, used to detect
     * missing values.
     */
    fun getBoolean2(key: PreferenceKey, defaultValue : Boolean) : Boolean

    fun putInt(key: PreferenceKey, value: Int) : Int

    fun getInt2(key: PreferenceKey, defaultValue : Int) : Int

    fun putLong(key: PreferenceKey, value: Long)

    fun getLong2(key: PreferenceKey, defaultValue : Long) : Long

    fun putString(key: PreferenceKey, value: String)

    fun getString2(key: PreferenceKey, defaultValue : String?) : String?

    fun putStringSet(key: PreferenceKey, value: Set<String>)

    fun getStringSet2(key: PreferenceKey, defaultValue: Set<String>) : Set<String>
}
