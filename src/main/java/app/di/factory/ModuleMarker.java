package app.di.factory;

/** Marker interface without members. */
public interface ModuleMarker {}
