/*
 * Runs the app's main screen, which has a bar of six tabs that each show a fragment in one
 * container, and a side drawer with policy, contact, rate and share entries. setupViews builds the
 * tabs and the drawer click handlers. showTabFragment reads the shared selectedTab field, reuses
 * the fragment stored under that position's tag or creates a new one, and swaps it into the
 * container. onCreate loads the preferences object from the application before anything reads it.
 * onResume may open the rate screen, onAdShown may open the interstitial screen, and leaving the
 * app takes two back presses within two seconds.
 */
package com.dalleno.wallpapersgrizzly.ui.main

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.tabs.TabLayout
import com.dalleno.wallpapersgrizzly.AppUtils
import com.dalleno.wallpapersgrizzly.Delegate
import com.dalleno.wallpapersgrizzly.R
import com.dalleno.wallpapersgrizzly.ViewIds
import com.dalleno.wallpapersgrizzly.ads.NativeAdCallback
import com.dalleno.wallpapersgrizzly.alarm.AlarmScheduler
import com.dalleno.wallpapersgrizzly.base.BaseActivity
import com.dalleno.wallpapersgrizzly.category.LiveCategoryFragment
import com.dalleno.wallpapersgrizzly.category.StaticCategoryFragment
import com.dalleno.wallpapersgrizzly.category.ThreeDCategoryFragment
import com.dalleno.wallpapersgrizzly.extensions.VpnFragment
import com.dalleno.wallpapersgrizzly.model_class.WallpaperItemCategory
import com.dalleno.wallpapersgrizzly.overview.OverviewFragment
import com.dalleno.wallpapersgrizzly.data.AppPreferences
import com.dalleno.wallpapersgrizzly.ui.congratulations.CongratulationsActivity
import com.dalleno.wallpapersgrizzly.ui.inter.InterNoClickActivity
import com.dalleno.wallpapersgrizzly.ui.policy.PolicyActivity
import com.dalleno.wallpapersgrizzly.ui.rate_us.RateUsActivity
import com.dalleno.wallpapersgrizzly.ui.wallpaper_items.SelectedPositionViewModel
import com.dalleno.wallpapersgrizzly.ui.wallpaper_items.WallpaperItemsFragment

class MainActivity : BaseActivity(R.layout.activity_navigation), NativeAdCallback{

    /**
     * The first back press sets this flag, and a delayed task clears it after 2000 ms; a second
     * press while it is true finishes the activity.
     */
    private var exitPending = false
    /**
     * Holds the current tab index, 0 to 5, which also serves as the fragment tag in
     * showTabFragment and onActivityResult.
     */
    private var selectedTab = 0
    /**
     * Assigned in onCreate; onAdShown and onResume read it, so they must not run before onCreate.
     */
    private lateinit var keyRepository: AppPreferences

    /**
     * Adds a new tab and then looks it up by pos, so pos must equal the number of tabs before the
     * call, or getTabAt returns null and the !! throws. The loop in setupViews starts on an empty
     * bar and passes 0 through 5, so each pos matches.
     */
    private fun addTab(pos: Int, iconResId: Int) {
        val tabLayout = findViewById<TabLayout>(ViewIds.tabs)
        tabLayout.addTab(tabLayout.newTab())
        val tab = tabLayout.getTabAt(pos)!!
        tab.setCustomView(layoutInflater.inflate(R.layout.item_tab, null, false))
        tab.setIcon(ContextCompat.getDrawable(this, iconResId))
    }

    private fun setupViews() {

        // Each drawer entry closes the drawer after it starts its target activity.
        findViewById<ConstraintLayout>(ViewIds.layoutPolicy).setOnClickListener {
            val intent = Intent(this, PolicyActivity::class.java)
            startActivity(intent)
            findViewById<DrawerLayout>(ViewIds.drawerLayout).closeDrawer(Gravity.START)
        }

        findViewById<ConstraintLayout>(ViewIds.layoutContactUs).setOnClickListener {
            val sendIntent = Intent(Intent.ACTION_SENDTO)
            // Builds "mailto:<email>?subject=<app name>" with both parts escaped by Uri.encode, so
            // a space in the app name becomes %20.
            val uriText = ("mailto:" + Uri.encode(getString(R.string.email))
                    + "?subject=" + Uri.encode(getString(R.string.app_name)))
            val uri = Uri.parse(uriText)
            sendIntent.data = uri
            // closeDrawer sits inside the try, so if no mail app handles the intent the drawer
            // stays open and only the toast appears.
            try {
                startActivity(sendIntent)
                findViewById<DrawerLayout>(ViewIds.drawerLayout).closeDrawer(Gravity.START)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this, getString(R.string.left_sett_email_app_not_found), Toast.LENGTH_LONG).show()
            }
        }

        findViewById<ConstraintLayout>(ViewIds.layoutRateUs).setOnClickListener {
            val appId = getPackageName()
            // Tries the market: scheme first and falls back to the web store URL when no app
            // handles it; the fallback startActivity is not wrapped in a try.
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)))
            } catch (anfe: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId)))
            }
            findViewById<DrawerLayout>(ViewIds.drawerLayout).closeDrawer(Gravity.START)
        }

        findViewById<ConstraintLayout>(ViewIds.layoutShare).setOnClickListener {

            val sharingIntent = Intent()
            sharingIntent.action = Intent.ACTION_SEND
            val shareBody = getString(R.string.left_sett_share_text)
            // Fills the share text's format placeholders with the app name and the package name,
            // in that order.
            val shareText = String.format(shareBody, getString(R.string.app_name), getPackageName())
            sharingIntent.putExtra(Intent.EXTRA_TEXT,
                    shareText)
            sharingIntent.type = "text/plain"
            startActivity(sharingIntent)

            findViewById<DrawerLayout>(ViewIds.drawerLayout).closeDrawer(Gravity.START)
        }

        // The order of this array sets the tab positions 0 to 5, which must match the when
        // branches in showTabFragment.
        val icons = intArrayOf(
                R.drawable.ic_home,
                R.drawable.ic_images,
                R.drawable.ic_filter_vintage,
                R.drawable.ic_cube,
                R.drawable.ic_personal_video,
                R.drawable.ic_baseline_vpn_lock
        )
        for (i in icons.indices) {
            addTab(i, icons[i])
        }

        findViewById<TabLayout>(ViewIds.tabs).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            // Only a switch to a different tab reaches this method; reselecting a tab and
            // unselecting a tab both do nothing.
            override fun onTabSelected(tab: TabLayout.Tab) {
                selectedTab = tab.getPosition()
                showTabFragment()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }
        })

        showTabFragment()
    }

    private fun showTabFragment() {

        // Selects the tab bar entry for selectedTab, so the bar follows changes made by
        // openStatic, open3d and openLive as well as by taps.
        findViewById<TabLayout>(ViewIds.tabs).getTabAt(selectedTab)?.select()

        // The tag is the position as a string, such as "3", so a fragment the manager still holds
        // for that tab is reused instead of rebuilt.
        val tag = selectedTab.toString()
        var fragment = supportFragmentManager.findFragmentByTag(tag)
        if (fragment == null) {
            Log.d(TAG, tag + " not found, creating a new one.")
            fragment = when (selectedTab) {
                // Tab 0 gets a "live" category that points at the home URL, and the fragment is
                // created with position argument 0.
                0 -> {
                    val category = WallpaperItemCategory()
                    category.category = "live"
                    category.link = getString(R.string.url_live_home)
                    WallpaperItemsFragment.newInstance(category, 0)
                }
                1 -> {
                    OverviewFragment()
                }
                2 -> {
                    LiveCategoryFragment()
                }
                3 -> {
                    ThreeDCategoryFragment()
                }
                4 -> {
                    StaticCategoryFragment()
                }
                5 -> {
                    VpnFragment()
                }
                else -> {
                    OverviewFragment()
                }
            }
        } else {
            Log.d(TAG, tag + " found.")
        }

        // On tab 0 the menu icon is hidden with INVISIBLE, so it still takes up its layout space.
        val imageView = findViewById<ImageView>(ViewIds.ivMenu)
        if (selectedTab == 0) {
            imageView.setVisibility(View.INVISIBLE)
        }else{
            imageView.setVisibility(View.VISIBLE)
        }

        // The status bar is set dark only on tab 0.
        AppUtils.setStatusBarDark(this, (selectedTab == 0))
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.container, fragment, tag)
        // Every tab switch adds a back stack entry named by its tag.
        transaction.addToBackStack(tag)
        transaction.commit()
    }

    fun openMenu(view: View) {
        findViewById<DrawerLayout>(ViewIds.drawerLayout).openDrawer(Gravity.START)
    }

    /**
     * These handlers set selectedTab directly and then call showTabFragment, which also selects
     * the matching tab in the bar.
     */
    fun openStatic(view: View) {
        selectedTab = 4
        showTabFragment()
    }

    fun open3d(view: View) {
        selectedTab = 3
        showTabFragment()
    }

    fun openLive(view: View) {
        selectedTab = 2
        showTabFragment()
    }

    fun openSettings(view: View) {

    }

    // Activity and NativeAdCallback both declare onStart; the activity's one runs.
    public override fun onStart() {
        super<BaseActivity>.onStart()
    }

    /**
     * After the base handling, the interstitial screen opens only when both the enabled flag and
     * the ready flag are true. It is posted 50 ms later on the calling thread's looper, and
     * myLooper()!! throws if that thread has no looper.
     */
    override fun onAdShown() {
        super.onAdShown()
        if(keyRepository.isInterEnabled()){
            if(keyRepository.isInterReady()){
                Handler(Looper.myLooper()!!).postDelayed({
                    startActivity(InterNoClickActivity.Companion.createIntent(this, "proxy"))
                },50)
            }
        }
    }


    /**
     * Clears the external-activity flag on every result. Request codes 111 and 222 open the
     * congratulations screen; any other result goes to the current tab's fragment, found by the
     * same tag, and is dropped if no such fragment exists.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Delegate.setExternalActivityStarted(false)
        if(requestCode == 111 || requestCode == 222){
            val intent = Intent(this, CongratulationsActivity::class.java)
            startActivity(intent)
        } else {
            supportFragmentManager.findFragmentByTag(selectedTab.toString())
                    ?.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * An open drawer takes priority, so the first back press closes the drawer and does not count
     * toward exiting.
     */
    override fun onBackPressed() {
        if (findViewById<DrawerLayout>(ViewIds.drawerLayout).isDrawerOpen(Gravity.START)) {
            findViewById<DrawerLayout>(ViewIds.drawerLayout).closeDrawer(Gravity.START)
        } else {
            if (exitPending) {
                finish()
            } else {
                exitPending =  true
                Toast.makeText(this, R.string.nav_press_twice, Toast.LENGTH_SHORT).show()
                // Posted on the main looper, so after 2000 ms a later back press shows the toast
                // again instead of exiting.
                Handler(Looper.getMainLooper()).postDelayed({exitPending = false},2000)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // The cast requires the application class to be Delegate, or it throws ClassCastException.
        keyRepository = (applicationContext as Delegate).getKeyRepository()

        val positionModel = ViewModelProviders.of(this).get(SelectedPositionViewModel::class.java)
        setupViews()
        showTabFragment()
        Delegate.setExternalActivityStarted(false)
        // Schedules the hourly alarm and enables the boot receiver on each creation of this
        // activity.
        AlarmScheduler.scheduleHourlyAlarm(applicationContext)
        AlarmScheduler.enableBootReceiver(applicationContext)
    }

    /**
     * Destroys the application-held ad loader, clears its reference and resets the interstitial
     * ad, so the next instance starts without them.
     */
    override fun onDestroy() {
        super.onDestroy()
        (applicationContext as Delegate).getAdLoader()?.destroy()
        (applicationContext as Delegate).setAdLoader(null)
        (applicationContext as Delegate).getInterstitialAd().reset()
    }

    override fun onResume() {
        super.onResume()

        // The rate screen opens at most once. It needs the flag to be set and an image count above
        // zero, and the flag is cleared before launching so later resumes skip it.
        if(keyRepository.isRateEnabled()){
            if(keyRepository.getImageCount() > 0) {

                keyRepository.setRateEnabled(false)

                val intent = Intent(
                    this,
                    RateUsActivity::class.java
                )
                startActivity(intent)
            }
        }
    }

    companion object {
        /**
         * Used as the tag for the Log.d calls in showTabFragment.
         */
        private val TAG = MainActivity::class.java.simpleName
    }
}
