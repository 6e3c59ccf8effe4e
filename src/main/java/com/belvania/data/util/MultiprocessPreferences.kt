/*
 * Shares preferences across processes by routing every read and write through this
 * ContentProvider, which alone opens the SharedPreferences file. Readers build a Uri with buildUri
 * and query it, and MultiprocessSharedPreferences.getString reads the single-column cursor or
 * falls back to the caller's default. Writers fill an Editor's ContentValues and call commit,
 * which becomes one update call that applies every entry in a single SharedPreferences edit.
 */
package com.belvania.data.util

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import com.belvania.andi.R

/**
 * Preferences that every process of the app shares: a ContentProvider over one SharedPreferences
 * file. A value is read by a query on content://<authority>/<type>/<key>, where type is
 * "boolean", "integer", "long" or "string"; values are written by an editor whose commit is one
 * update. Booleans come back as 1 or 0, and a missing key gives a cursor without rows.
 */
class MultiprocessPreferences : ContentProvider() {

    companion object {
        /**
         * The name is fixed, so every instance of this provider reads and writes the same file.
         */
        private const val FILE_NAME = "multiprocess_preferences"

        /**
         * The Uri that reads key as type from the provider of context's app.
         */
        fun buildUri(context: Context, key: String, type: String): Uri =
            Uri.parse("content://" + context.getString(R.string.multiprocess_preferences_authority))
                .buildUpon().appendPath(type).appendPath(key).build()

        /**
         * The preferences of context's app.
         */
        fun getDefaultSharedPreferences(context: Context) = MultiprocessSharedPreferences(context)
    }

    /**
     * Reads and writes through the provider; context is the one whose resolver is used.
     */
    class MultiprocessSharedPreferences(val context: Context) {
        /**
         * A new editor.
         */
        fun edit() = Editor(context)

        /**
         * The string stored under key, or defaultValue when there is none.
         */
        fun getString(key: String, defaultValue: String?): String? {
            // A null cursor from the resolver returns the default without an error.
            val cursor = context.contentResolver.query(buildUri(context, key, "string"), null, null, null, null)
                ?: return defaultValue
            // use closes the cursor even when the return inside it leaves early.
            cursor.use {
                // Column 0 is the only column the provider returns; a missing key gives zero rows,
                // so moveToFirst is false and the default comes back.
                return if (it.moveToFirst()) it.getString(0) else defaultValue
            }
        }
    }

    /**
     * Collects the values to write; commit writes them all at once. A null value removes its key.
     */
    class Editor(private val context: Context) {
        /**
         * Callers put entries straight into this map; an entry put as null tells update to remove
         * that key.
         */
        val values = ContentValues()

        fun commit() {
            // update reads neither the type nor the key of this Uri and applies every entry, so
            // nothing reaches the file until commit.
            context.contentResolver.update(buildUri(context, "", "all"), values, null, null)
        }
    }

    /**
     * The file is opened on first use, not in onCreate, and the lazy delegate opens it only once
     * per provider instance.
     */
    private val preferences by lazy { context!!.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE) }

    /**
     * Returning true without any work leaves opening the file to the first query or update.
     */
    override fun onCreate() = true

    override fun query(
        uri: Uri, projection: Array<out String>?, selection: String?,
        selectionArgs: Array<out String>?, sortOrder: String?
    ): Cursor {
        // Segment 0 is the type and segment 1 the key, in the order buildUri appends them; a Uri
        // with fewer segments throws IndexOutOfBoundsException.
        val type = uri.pathSegments[0]
        // A key absent from the file gives null, and the cursor then has no rows.
        val value = preferences.all[uri.pathSegments[1]]
        val cursor = MatrixCursor(arrayOf("value"))
        if (value != null) {
            // The cast follows the requested type, not the stored one: a stored string read as
            // boolean throws ClassCastException, a stored long read as integer is narrowed by
            // toInt, and any other type returns toString, so a stored 5 read as string gives "5".
            cursor.addRow(arrayOf<Any>(when (type) {
                "boolean" -> if (value as Boolean) 1 else 0
                "integer" -> (value as Number).toInt()
                "long" -> (value as Number).toLong()
                else -> value.toString()
            }))
        }
        return cursor
    }

    /**
     * Ignores uri, selection and selectionArgs and writes every entry of values through one
     * editor.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        val editor = preferences.edit()
        // Types other than Boolean, Int and Long, Float for example, are stored as strings, so
        // reading such a key back as integer throws ClassCastException.
        values?.keySet()?.forEach { key ->
            when (val value = values.get(key)) {
                // A null entry removes its key; this is how the Editor's null convention reaches
                // the file.
                null -> editor.remove(key)
                is Boolean -> editor.putBoolean(key, value)
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                else -> editor.putString(key, value.toString())
            }
        }
        // commit writes synchronously before the count is returned, so a query made afterwards
        // from any process sees the new values.
        editor.commit()
        // Counts every entry handed in, removals included, and gives 0 when values is null.
        return values?.size() ?: 0
    }

    /**
     * There are no MIME types, inserts or deletes; writes and removals go only through update.
     */
    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0
}
