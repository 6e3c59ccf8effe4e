package app.packages

/**
 *
 * @property packageName String
 * @param firstInstallTime Long
 */
class AppInfo(
    val packageName: String,
    firstInstallTime: Long
)
