/*
 * Transparent screen that asks the Delegate to show an interstitial and stays open only when that
 * call succeeds and isInterReady is set. Any tap on the root, back press or new intent closes it.
 */
package com.dalleno.wallpapersgrizzly.ui.inter

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalleno.wallpapersgrizzly.Delegate
import com.dalleno.wallpapersgrizzly.R
import com.dalleno.wallpapersgrizzly.ViewIds

class InterLauncherActivity : AppCompatActivity(R.layout.activity_transparent) {

    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(savedInstanceState)

        // If showing fails, or succeeds while isInterReady is unset, the screen finishes at once;
        // the click listener below is still set in both cases.
        if ((applicationContext as Delegate).showInterstitialIfReady(this)) {
            if (!(applicationContext as Delegate).keyRepository.isInterReady) {
                finish()
            }
        } else {
            finish()
        }

        findViewById<ConstraintLayout>(ViewIds.clRoot).setOnClickListener {
            finish()
        }
    }

    override fun onBackPressed() {
        // Sends back through the root click listener, so both exits share one finish path.
        findViewById<ConstraintLayout>(ViewIds.clRoot).callOnClick()
    }

    /**
     * A relaunch while this screen is open closes this instance instead of showing the ad again.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        finish()
    }

}
