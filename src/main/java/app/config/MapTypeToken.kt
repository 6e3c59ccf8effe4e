package app.config

/**
 * Subclass that captures the generic Map type so it can be read at runtime
 */
class MapTypeToken : e.d.f.a0.a<Map<String, Any>>() {}
