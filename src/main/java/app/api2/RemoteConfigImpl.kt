package app.api2

import com.belvania.andi.R
import app.api.RemoteConfigApi
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings

class RemoteConfigImpl : RemoteConfigApi {

    private val config = FirebaseRemoteConfig.getInstance()

    init {
        config.setConfigSettingsAsync(remoteConfigSettings {
            // Cached values are reused for up to 3600 seconds.
            minimumFetchIntervalInSeconds = 60 * 60 // 1 hour
        })
        config.setDefaultsAsync(R.xml.remote_config_defaults)
        config.fetchAndActivate()
    }

    /**
     * A zero is treated as unset: with defaultValue null or 0 the key default (60 s) is returned,
     * otherwise defaultValue.
     */
    override fun getLong(param: RemoteConfigApi.RemoteKey, defaultValue: Long?) : Long {
        return config.getLong(param.key).let {
            if(it==0L){
                if(defaultValue==null || it==defaultValue) param.defaultValue as Long else defaultValue
            } else it
        }
    }
}
