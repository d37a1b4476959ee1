package com.dalleno.wallpapersgrizzly.extensions

import android.content.Intent
import android.net.VpnService
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import com.dalleno.wallpapersgrizzly.Delegate
import com.dalleno.wallpapersgrizzly.VpnServiceApi
import com.dalleno.wallpapersgrizzly.data.AppPreferences
import com.dalleno.wallpapersgrizzly.model_class.StateKt

/**
 * The app's VPN service: runs while AppPreferences.intervalSeconds lasts, counting it down each
 * second, and stops itself at zero (TIME_OVER). Passing traffic through the saved proxy (a tun
 * interface from VpnService.Builder fed to the proxy) is device-level work: here it is a plain
 * stand-in that only reads the saved VpnItem.
 */
class ProxyVpnService : VpnService() {

    private lateinit var keyRepository: AppPreferences
    private val handler = Handler(Looper.getMainLooper())

    @Volatile
    private var running = false
    var state = StateKt.NOT_INIT
        private set

    private val binder = object : VpnServiceApi.ServiceStub() {
        override fun isRunning(): Boolean = running

        override fun stop() {
            stopVpn(StateKt.NOT_INIT)
        }
    }

    private val countdown = object : Runnable {
        override fun run() {
            val seconds = keyRepository.intervalSeconds - 1
            keyRepository.intervalSeconds = maxOf(seconds, 0)
            if (seconds <= 0) stopVpn(StateKt.TIME_OVER) else handler.postDelayed(this, 1000)
        }
    }

    override fun onCreate() {
        super.onCreate()
        keyRepository = (applicationContext as Delegate).keyRepository
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (!running) {
            val proxy = keyRepository.vpnItem
            Log.d(TAG, "proxy " + proxy.ipAddress + ":" + proxy.ipPort)
            running = true
            state = StateKt.SERVICE_LAUNCHED
            handler.postDelayed(countdown, 1000)
        }
        return START_NOT_STICKY
    }

    // The system binds with SERVICE_INTERFACE; the app's screens get the VpnServiceApi binder
    override fun onBind(intent: Intent?): IBinder? =
        if (intent?.action == SERVICE_INTERFACE) super.onBind(intent) else binder

    override fun onDestroy() {
        handler.removeCallbacks(countdown)
        running = false
        super.onDestroy()
    }

    private fun stopVpn(newState: String) {
        handler.removeCallbacks(countdown)
        running = false
        state = newState
        stopSelf()
    }

    companion object {
        private const val TAG = "ProxyVpnService"
    }
}
