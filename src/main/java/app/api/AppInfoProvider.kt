package app.api

interface AppInfoProvider {
    companion object {}

    enum class Priority {
        LOW, MEDIUM, HIGH
    }

    fun getDeviceId(): String
    /**
     * May return null, for example when the package is not found.
     */
    fun getAppLabel(packageName: String): CharSequence?
    fun isPackageInstalled(name : String):Boolean
}
