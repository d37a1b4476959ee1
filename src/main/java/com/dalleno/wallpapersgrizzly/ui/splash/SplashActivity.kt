/*
 * Waits for Firebase Remote Config's fetchAndActivate to complete, copies two remote long values
 * into keyRepository, and only then starts MainActivity and finishes, so the splash stays visible
 * for the whole fetch.
 */
package com.dalleno.wallpapersgrizzly.ui.splash

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dalleno.wallpapersgrizzly.Delegate
import com.dalleno.wallpapersgrizzly.R
import com.dalleno.wallpapersgrizzly.ui.main.MainActivity
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig

/**
 * Launcher: stores the ad statuses from remote config, then opens MainActivity.
 */
class SplashActivity : AppCompatActivity(R.layout.activity_splash) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val keyRepository = (applicationContext as Delegate).getKeyRepository()
        // The listener runs on failure as well as success, so MainActivity opens even when the
        // fetch fails.
        Firebase.remoteConfig.fetchAndActivate().addOnCompleteListener { task ->
            // A failed fetch keeps the statuses stored by an earlier run.
            if (task.isSuccessful) {
                // toInt keeps only the low 32 bits of the remote long value.
                keyRepository.setInterStatus(Firebase.remoteConfig.getLong("inter_status").toInt())
                keyRepository.setNativeStatus(Firebase.remoteConfig.getLong("native_status").toInt())
            }
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }
}
