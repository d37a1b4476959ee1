/*
 * Shows the policy layout; its back button only finishes the activity, returning to the screen
 * that opened it.
 */
package com.dalleno.wallpapersgrizzly.ui.policy

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.dalleno.wallpapersgrizzly.R

class PolicyActivity : AppCompatActivity(R.layout.activity_policy) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<Button>(R.id.btnPolicyBack).setOnClickListener {
            finish()
        }
    }
}
