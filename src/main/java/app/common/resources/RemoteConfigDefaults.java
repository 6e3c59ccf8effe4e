package app.common.resources;

public final class RemoteConfigDefaults {

    public static final int remote_config_defaults;

    // Assigned in a static block, so the value is not a compile-time constant
    static {
        remote_config_defaults = 2132017152;
    }

}
