package com.dalleno.wallpapersgrizzly.ui.rate_us

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.dalleno.wallpapersgrizzly.R

/**
 * Asks for a rating; MainActivity opens it once after the first saved image.
 */
class RateUsActivity : AppCompatActivity(R.layout.activity_rate_us) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<Button>(R.id.btnRate).setOnClickListener {
            // Same store link as the drawer's "rate us"; the web page when no market app is there.
            val appId = packageName
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)))
            } catch (anfe: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId)))
            }
            // Either button closes the prompt, so it never stays on the back stack.
            finish()
        }
        findViewById<Button>(R.id.btnLater).setOnClickListener {
            finish()
        }
    }
}
