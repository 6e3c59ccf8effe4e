/*
 * Reads Long remote settings by key; each key carries a fallback.
 */
package app.api

interface RemoteConfigApi {
    enum class RemoteKey(val key : String, val defaultValue : Any?){
        AdIntervalSecs("adIntervalSecs", 60L),
    }

    fun getLong(key: RemoteKey, defaultValue: Long?): Long
}
