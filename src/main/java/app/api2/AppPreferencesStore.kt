/*
 * Implements PrefsApi on top of a MultiprocessSharedPreferences instance, keying every entry by
 * the PreferenceKey's name. Boolean, long and int reads query the preferences' content resolver
 * with a URI built from the key and a type word, while string and string-set reads go through
 * prefs.getString. Every write opens a fresh editor, puts the value into its values map and
 * commits it, so each put is its own commit. String sets are kept as JSON text under the key, and
 * incrementInt chains getInt and a write. Each call logs the key and value at verbose level.
 */
package app.api2

import android.content.Context
import android.database.Cursor
import android.util.Log
import app.api.JsonSerializer
import app.api.PrefsApi
import app.config.PreferenceKey
import com.belvania.data.util.MultiprocessPreferences

class AppPreferencesStore(context: Context, jsonParserAPI: JsonSerializer) : PrefsApi {
    /**
     * Shared handle used for both reads and writes; its context also supplies the content resolver
     * for the typed queries.
     */
    val prefs: MultiprocessPreferences.MultiprocessSharedPreferences
    val jsonParser = jsonParserAPI
    val logTag = "AppPreferences"

    init {
        prefs = MultiprocessPreferences.getDefaultSharedPreferences(context)
    }
    
    /**
     * Any stored int above zero reads as true, and zero or negative reads as false; a null cursor,
     * or one with no first row, leaves defaultValue.
     */
    override fun getBoolean(appPref: PreferenceKey, defaultValue: Boolean): Boolean {
        var value = defaultValue
        val cursor: Cursor? = prefs.context.contentResolver
            .query(MultiprocessPreferences.buildUri(prefs.context, appPref.name, "boolean"), null, null, null, null)
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                value = cursor.getInt(0) > 0
            }
            cursor.close()
        }
        Log.v(logTag, "getBoolean() appPref=${appPref.name}, value=${value}")
        return value
    }

    override fun putLong(appPref: PreferenceKey, value: Long) {
        val editor = prefs.edit()
        editor.values.put(appPref.name, value)
        editor.commit()
        Log.v(logTag, "saveLong() appPref=${appPref.name}, value=${value}")
    }

    override fun getString(appPref: PreferenceKey, defaultValue: String?): String? {
        val value = prefs.getString(appPref.name, defaultValue)
        Log.v(logTag, "getString() appPref=${appPref.name}, value=${value}")
        return value
    }

    override fun putBoolean(appPref: PreferenceKey, value: Boolean) {
        val editor = prefs.edit()
        editor.values.put(appPref.name, value)
        editor.commit()
        Log.v(logTag, "saveBoolean() appPref=${appPref.name}, value=${value}")
    }

    override fun getLong(appPref: PreferenceKey, defaultValue: Long): Long {
        var value = defaultValue
        val cursor: Cursor? = prefs.context.contentResolver
            .query(MultiprocessPreferences.buildUri(prefs.context, appPref.name, "long"), null, null, null, null)
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                value = cursor.getLong(0)
            }
            cursor.close()
        }
        Log.v(logTag, "getLong() appPref=${appPref.name}, value=${value}")
        return value
    }

    /**
     * Used by incrementInt with a default of 0, so an absent key counts up from zero.
     */
    override fun getInt(appPref: PreferenceKey, defaultValue: Int): Int {
        var value = defaultValue
        val cursor: Cursor? = prefs.context.contentResolver
            .query(MultiprocessPreferences.buildUri(prefs.context, appPref.name, "integer"), null, null, null, null)
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                value = cursor.getInt(0)
            }
            cursor.close()
        }
        Log.v(logTag, "getInt() appPref=${appPref.name}, value=${value}")
        return value
    }

    /**
     * The set is stored as a JSON list. A missing key gives defaultValue. Each element becomes its
     * toString text, so a number in the JSON comes back as text.
     */
    override fun getStringSet(appPref: PreferenceKey, defaultValue: Set<String>?): Set<String>? {
        var stringSet = HashSet<String>()
        val valueString = prefs.getString(appPref.name, null) ?: return defaultValue
        // The elements are collected into a HashSet, so repeated JSON entries collapse:
        // ["a","a","b"] comes back as two elements, in no fixed order.
        jsonParser.fromJson(valueString, List::class.java).forEach {
            stringSet.add(it.toString())
        }
        Log.v(logTag, "getStringSet() appPref=${appPref.name}, value=${stringSet}")
        return stringSet
    }

    override fun putString(appPref: PreferenceKey, value: String?) {
        val editor = prefs.edit()
        editor.values.put(appPref.name, value)
        editor.commit()
        Log.v(logTag, "setString() appPref=${appPref.name}, value=${value}")
    }

    override fun putStringSet(appPref: PreferenceKey, set: Set<String>) {
        // The JSON text goes in as a plain string under the key, so getString on the same key
        // returns the raw list text.
        val json = jsonParser.toJson(set)
        val editor = prefs.edit()
        editor.values.put(appPref.name, json)
        editor.commit()
        Log.v(logTag, "setStringSet() appPref=${appPref.name}, value=${set}")
    }

    override fun incrementInt(appPref: PreferenceKey, delta: Int): Int {
        // A stored 4 with delta 3 writes and returns 7, and a missing key with delta 1 gives 1.
        // Int addition wraps, so Int.MAX_VALUE plus 1 gives Int.MIN_VALUE.
        val newValue = getInt(appPref, 0)+delta
        Log.v(logTag, "incrementInt() appPref=${appPref.name}, new value=${newValue}")
        val editor = prefs.edit()
        editor.values.put(appPref.name, newValue)
        editor.commit()
        Log.v(logTag, "saveInt() appPref=${appPref.name}, value=${newValue}")
        return newValue
    }
}
