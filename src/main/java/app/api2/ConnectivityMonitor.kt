/*
 * Tracks whether the device has a usable network and pushes each change to registered BoolCallback
 * listeners. Construction registers for changes once: a ConnectivityManager network callback from
 * API 21, or this object as a receiver for the connectivity broadcast below that. Events flow into
 * notifyListeners, which calls every listener under lock. getValue separately computes the current
 * state on demand, and listeners added later hear only later events.
 */
package app.api2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import app.api.BoolCallback
import app.api.BoolSource

class ConnectivityMonitor(val context: Context) : BroadcastReceiver(), BoolSource {

    /**
     * Monitor object for every access to listeners, so adding or removing does not overlap a
     * notification pass. Listeners are called while it is held.
     */
    val lock = "lock"
    val listeners = ArrayList<BoolCallback>()

    init {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val callback = object : ConnectivityManager.NetworkCallback() {
                // API 21
                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                    // A network coming up reports true directly, without re-reading value.
                    notifyListeners(true)
                }

                // With the default-network callback from API 24 the expression is always false, so
                // a loss reports offline.
                override fun onLost(network: Network) {
                    super.onLost(network)
                    // Below API 24 another tracked network may still be up, so value is read again.
                    notifyListeners(Build.VERSION.SDK_INT < Build.VERSION_CODES.N && getValue())
                }

                override fun onUnavailable() {
                    super.onUnavailable()
                    notifyListeners(false)
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // API 24
                cm.registerDefaultNetworkCallback(callback)
            } else {
                // Below API 24 there is no default-network callback, so every network with
                // internet capability is tracked; a lost one reports the state read again.
                cm.registerNetworkCallback(
                    NetworkRequest.Builder().addCapability(
                        NetworkCapabilities.NET_CAPABILITY_INTERNET
                    ).build(), callback
                )
            }
        } else {
            val filter = IntentFilter()
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            context.registerReceiver(this, filter)
        }
    }

    /**
     * Only Wi-Fi, cellular or Ethernet counts as connected; a network with none of these
     * transports, or no active network, gives false. From API 23 the transport check alone
     * decides, with no connected-state test.
     */
    override fun getValue(): Boolean {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // API 23
                val network = cm.activeNetwork ?: return false
                val capabilities = cm.getNetworkCapabilities(network) ?: return false
                return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            }
            // Fallback to the deprecated NetworkInfo below API 23
            val networkInfo = cm.activeNetworkInfo ?: return false
            // Below API 23 the active network must also report isConnected, so a Wi-Fi network
            // that is still connecting gives false.
            return networkInfo.isConnected && (networkInfo.type == ConnectivityManager.TYPE_WIFI ||
                    networkInfo.type == ConnectivityManager.TYPE_MOBILE || networkInfo.type == ConnectivityManager.TYPE_ETHERNET)
    }

    override fun removeCallback(listener: BoolCallback) {
        synchronized(lock) {
            listeners.remove(listener)
        }
    }

    override fun addCallback(listener: BoolCallback) {
        synchronized(lock) {
            listeners.add(listener)
        }
    }

    fun notifyListeners(connected: Boolean) {
        synchronized(lock) {
            for (listener in listeners) {
                listener.onResult(connected)
            }
        }
    }

    /**
     * This receiver is registered only below API 21, where each connectivity broadcast re-reads
     * the state rather than trusting the intent.
     */
    override fun onReceive(context: Context, intent: Intent?) {
        notifyListeners(getValue())
    }
}
