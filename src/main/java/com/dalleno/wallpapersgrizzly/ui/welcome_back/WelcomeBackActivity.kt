package com.dalleno.wallpapersgrizzly.ui.welcome_back

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.dalleno.wallpapersgrizzly.R

/**
 * Shown by BaseActivity after the app comes back from the background. Not a BaseActivity itself,
 * so it never opens itself again.
 */
class WelcomeBackActivity : AppCompatActivity(R.layout.activity_welcome_back) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Continue only closes this screen, returning to the one beneath it.
        findViewById<Button>(R.id.btnContinue).setOnClickListener {
            finish()
        }
    }
}
