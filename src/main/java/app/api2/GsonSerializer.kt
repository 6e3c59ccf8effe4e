/*
 * Implements JsonSerializer with one Gson instance per serializer, using Gson's default settings
 * in both directions.
 */
package app.api2

import app.api.JsonSerializer
import com.google.gson.Gson

class GsonSerializer : JsonSerializer {

    private val gson = Gson()

    override fun <T> toJson(obj : T) : String{
        val json = gson.toJson(obj)
        return json
    }

    override fun <T> fromJson(json : String, clazz : Class<T>) : T{
        return gson.fromJson(json, clazz)
    }
}
