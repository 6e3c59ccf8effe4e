package app.config

import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * Subclass that captures the generic Map type so it can be read at runtime
 */
class MapTypeToken : TypeToken<Map<String, Any>>() {
    /**
     * The captured Map type, as Gson's fromJson takes it.
     */
    val typeMap: Type get() = type
}
