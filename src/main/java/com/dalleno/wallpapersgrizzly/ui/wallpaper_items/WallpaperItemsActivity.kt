/*
 * A full-screen host that puts a WallpaperItemsFragment, built from the category and position in
 * the intent, into its container. Leaving through back or finish first starts
 * InterLauncherActivity when an interstitial is loaded. A result for request code 111 or 222
 * starts CongratulationsActivity.
 */
package com.dalleno.wallpapersgrizzly.ui.wallpaper_items

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.dalleno.wallpapersgrizzly.AppUtils
import com.dalleno.wallpapersgrizzly.Delegate
import com.dalleno.wallpapersgrizzly.R
import com.dalleno.wallpapersgrizzly.base.BaseActivity
import com.dalleno.wallpapersgrizzly.model_class.WallpaperItemCategory
import com.dalleno.wallpapersgrizzly.ui.congratulations.CongratulationsActivity
import com.dalleno.wallpapersgrizzly.ui.inter.InterLauncherActivity

class WallpaperItemsActivity : BaseActivity(R.layout.activity_wallpaper_items) {
    /**
     * The "cat" and "position" keys set here must match what onCreate reads.
     */
    companion object IntentFactory {
        fun createIntent(
            activity: Activity,
            wallpaperItemCategory: WallpaperItemCategory,
            position: Int
        ): Intent {
            return Intent(
                activity,
                WallpaperItemsActivity::class.java
            ).apply {
                putExtra("cat", wallpaperItemCategory)
                putExtra("position", position)
            }
        }
    }

    private lateinit var mWallpaperItemCategory: WallpaperItemCategory
    private var position: Int = 0

    /**
     * onBackPressed routes here as well, so every exit through finish checks for a loaded
     * interstitial and starts its launcher before this activity closes.
     */
    override fun finish() {
        if ((applicationContext as Delegate).isInterstitialLoaded(this)) {
            startActivity(Intent(this, InterLauncherActivity::class.java))
        }
        super.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The Delegate's external-activity flag is cleared for every result that comes back,
        // before the request code is checked.
        Delegate.setExternalActivityStarted(false)
        // The result code is not checked, so either request code alone is enough to start
        // CongratulationsActivity.
        if (requestCode == 111 || requestCode == 222) {
            startActivity(Intent(this, CongratulationsActivity::class.java))
        }
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtils.setFullscreen(this, true)
        (applicationContext as Delegate).getKeyRepository()
        mWallpaperItemCategory = intent.getSerializableExtra("cat") as WallpaperItemCategory
        // The position defaults to 0 when the extra is absent.
        position = intent.getIntExtra("position", 0)
        // A recreated activity keeps its restored fragment, which holds the page the user is on.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().apply {
            // Using replace with the fragment's TAG leaves only this one fragment in the
            // container.
            replace(
                R.id.container,
                WallpaperItemsFragment.newInstance(mWallpaperItemCategory, position),
                WallpaperItemsFragment.TAG
            )
        }.commit()
    }
}
