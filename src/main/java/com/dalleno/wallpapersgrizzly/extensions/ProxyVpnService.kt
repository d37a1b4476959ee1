package com.dalleno.wallpapersgrizzly.extensions

import android.content.Intent
import android.net.VpnService
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.dalleno.wallpapersgrizzly.Delegate
import com.dalleno.wallpapersgrizzly.VpnServiceApi
import com.dalleno.wallpapersgrizzly.data.AppPreferences

/**
 * The app's VPN service: runs while AppPreferences.intervalSeconds lasts, counting it down each
 * second, and stops itself at zero. Passing traffic through the saved proxy (a tun
 * interface from VpnService.Builder fed to the proxy) is device-level work: here it is a plain
 * stand-in that passes none.
 */
class ProxyVpnService : VpnService() {

    private lateinit var keyRepository: AppPreferences
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Written on the main thread and read by binder callers on other threads; volatile keeps that
     * read current.
     */
    @Volatile
    private var running = false

    private val binder = object : VpnServiceApi.ServiceStub() {
        override fun isRunning(): Boolean = running

        override fun stop() {
            stopVpn()
        }
    }

    private val countdown = object : Runnable {
        override fun run() {
            // The stored value never goes below zero. From 3 the ticks store 2, 1 and 0, and the
            // third tick stops the service.
            val seconds = keyRepository.intervalSeconds - 1
            keyRepository.intervalSeconds = maxOf(seconds, 0)
            if (seconds <= 0) stopVpn() else handler.postDelayed(this, 1000)
        }
    }

    override fun onCreate() {
        super.onCreate()
        keyRepository = (applicationContext as Delegate).keyRepository
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A repeated start while running posts no second countdown, which would take two seconds
        // off each second.
        if (!running) {
            running = true
            handler.postDelayed(countdown, 1000)
        }
        // The system does not restart the service after killing it.
        return START_NOT_STICKY
    }

    // The system binds with SERVICE_INTERFACE; the app's screens get the VpnServiceApi binder
    override fun onBind(intent: Intent?): IBinder? =
        if (intent?.action == SERVICE_INTERFACE) super.onBind(intent) else binder

    override fun onDestroy() {
        // Removing the tick here keeps a pending one from counting down after the service is gone.
        handler.removeCallbacks(countdown)
        running = false
        super.onDestroy()
    }

    private fun stopVpn() {
        handler.removeCallbacks(countdown)
        running = false
        stopSelf()
    }
}
