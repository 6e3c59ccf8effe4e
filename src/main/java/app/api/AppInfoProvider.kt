package app.api

import android.app.ActivityManager
import android.content.Context
import android.util.DisplayMetrics

interface AppInfoProvider {
    companion object {
        /**
         * The device figures ImageLoader scales images by.
         */
        val deviceFigures = DeviceFigures
    }

    enum class Priority {
        LOW, MEDIUM, HIGH
    }

    object DeviceFigures {
        /**
         * Available memory as a percentage of the device's total memory.
         */
        val Context.availPercentage: Double
            get() {
                val memory = ActivityManager.MemoryInfo()
                (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memory)
                return memory.availMem * 100.0 / memory.totalMem
            }

        /**
         * HIGH from xhdpi up, MEDIUM from hdpi, LOW below.
         */
        fun Context.getDensity(): Priority {
            val dpi = resources.displayMetrics.densityDpi
            return when {
                dpi >= DisplayMetrics.DENSITY_XHIGH -> Priority.HIGH
                dpi >= DisplayMetrics.DENSITY_HIGH -> Priority.MEDIUM
                else -> Priority.LOW
            }
        }
    }

    fun getDeviceId(): String
    /**
     * May return null, for example when the package is not found.
     */
    fun getAppLabel(packageName: String): CharSequence?
    fun isPackageInstalled(name : String):Boolean
}
