/*
 * Exercises the VPN tab against the VPN API server and a real ProxyVpnService instance. Set-up
 * creates the service and registers its binder, so the tab's bindService receives it. openTab
 * builds MainActivity, selects the tab and pops the tab's bind from the started-services queue, so
 * later checks see only new starts. The tests cover choosing a region through PointActivity, the
 * switch fetching a proxy and secret, the service counting down, stopping through the binder, the
 * time dialog with and without ads, and failed connections. Settings live in Hawk, which tearDown
 * wipes along with the ad fill flag.
 */
package com.dalleno.wallpapersgrizzly

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dalleno.wallpapersgrizzly.extensions.ConnectionTimeDialogFragment
import com.dalleno.wallpapersgrizzly.extensions.ProxyVpnService
import com.dalleno.wallpapersgrizzly.extensions.VpnFragment
import com.dalleno.wallpapersgrizzly.extensions.VpnViewModel
import com.dalleno.wallpapersgrizzly.model_class.VpnItem
import com.dalleno.wallpapersgrizzly.model_class.Point
import com.dalleno.wallpapersgrizzly.ui.main.MainActivity
import com.dalleno.wallpapersgrizzly.ui.point.PointActivity
import com.dalleno.wallpapersgrizzly.ui.point.PointAdapter
import com.dalleno.wallpapersgrizzly.view.CustomSwitch
import com.google.android.gms.ads.MobileAdsStandIn
import com.google.android.material.tabs.TabLayout
import com.orhanobut.hawk.Hawk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.Properties

/** Issue 10: the VPN tab (MainActivity tab 5) with the VPN API stand-in and the app's VPN service. */
@RunWith(RobolectricTestRunner::class)
class VpnTest {
    @get:Rule val settle = Settle()
    private val app get() = RuntimeEnvironment.getApplication() as Delegate
    private val prefs get() = app.keyRepository
    private lateinit var service: ServiceController<ProxyVpnService>
    private lateinit var tab: VpnFragment
    private lateinit var main: ActivityController<MainActivity>
    private val switch get() = tab.requireView().findViewById<CustomSwitch>(R.id.swVpn)

    @Before
    fun setUp() {
        Servers.start()
        // Robolectric binds but creates no service: the tab gets this one's binder
        service = Robolectric.buildService(ProxyVpnService::class.java).create()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, ProxyVpnService::class.java), service.get().onBind(Intent()))
    }

    @After
    fun tearDown() {
        Hawk.deleteAll()
        MobileAdsStandIn.setFill(false)
    }

    private fun openTab() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().findViewById<TabLayout>(ViewIds.tabs).getTabAt(5)!!.select()
        // tick(0) runs what the tab selection posted before the fragment tagged "5" is looked up.
        tick(0)
        tab = main.get().supportFragmentManager.findFragmentByTag("5") as VpnFragment
        vpnServiceStarted() // Robolectric lists the tab's bindService among the started services
    }

    /**
     * Pops started services until one names ProxyVpnService. Popped entries are gone, so a later
     * call sees only later starts. If none matches, the queue is emptied and the result is false.
     */
    private fun vpnServiceStarted() =
        generateSequence { shadowOf(app).nextStartedService }.any { it.component?.className == ProxyVpnService::class.java.name }

    /**
     * Advances the main looper's clock by the given seconds and runs every task that falls due;
     * with 0 it runs only what is due now.
     */
    private fun tick(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun shown(id: Int) = tab.requireView().findViewById<TextView>(id).text.toString()

    private fun tap(id: Int) = tab.requireView().findViewById<View>(id).performClick()

    /**
     * Null before the dialog is shown and after it is dismissed.
     */
    private fun timeDialog() = tab.childFragmentManager.findFragmentByTag(ConnectionTimeDialogFragment.getTag()) as ConnectionTimeDialogFragment?

    private fun openTimeDialog(): ConnectionTimeDialogFragment {
        tap(R.id.btnVpnTime)
        tick(0)
        return timeDialog()!!
    }

    @Test
    fun regionListOfFifteenCountriesTapSavesAndTheTabShowsIt() {
        openTab()
        assertEquals("All countries", shown(R.id.tvVpnRegion))
        tap(R.id.llVpnRegion)
        // The tap starts PointActivity for a result; the test builds that activity itself from the
        // same intent.
        val started = shadowOf(tab.requireActivity()).nextStartedActivityForResult
        assertEquals(PointActivity::class.java.name, started.intent.component!!.className)

        val points = Robolectric.buildActivity(PointActivity::class.java, started.intent).setup().get()
        val rv = points.findViewById<RecyclerView>(ViewIds.rv)
        val adapter = rv.adapter as PointAdapter
        // pages of four load as the list scrolls
        idleUntil {
            // Scrolling to the last item on each pass makes the list load its next page. The loop
            // ends once 15 Point entries are present and does not count entries of other types.
            rv.scrollToPosition(adapter.itemCount - 1)
            adapter.currentList?.count { it is Point } == 15
        }
        // Every region except the entry with code all has at least one city.
        assertTrue(adapter.currentList!!.filterIsInstance<Point>().all { it.code == "all" || it.pointCities.isNotEmpty() })
        rv.scrollToPosition(0)
        // After scrolling back, row 1 has no holder until a layout pass has run.
        idleUntil { rv.findViewHolderForAdapterPosition(1) != null }
        // Tapping that row's first city slot saves the choice and finishes the activity with
        // RESULT_OK.
        rv.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(ViewIds.llCity1).performClick()
        assertTrue(points.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(points).resultCode)

        // The two activities are built separately, so the result is handed to the tab's activity
        // by hand; the tab then shows the saved city.
        shadowOf(tab.requireActivity()).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertTrue(shown(R.id.tvVpnRegion).startsWith("New York - "))
    }

    @Test
    fun regionRowShowsOnlyItsOwnCitiesInItsFiveSlots() {
        val rv = Robolectric.buildActivity(PointActivity::class.java).setup().get().findViewById<RecyclerView>(ViewIds.rv)
        // Creates a row holder directly with view type 1, without any list data.
        val row = rv.adapter!!.onCreateViewHolder(rv, 1) as PointAdapter.PointViewHolder
        val slots = listOf(ViewIds.llCity1, ViewIds.llCity2, ViewIds.llCity3, ViewIds.llCity4, ViewIds.llCity5)
            .map { row.itemView.findViewById<View>(it) }
        // Each city gets id 100 plus its index and the name City plus its index, so slot 1 maps to
        // id 101.
        fun region(cities: Int) = Point().apply { code = "us"; repeat(cities) { pointCities.add(Point().apply { id = 100 + it; name = "City $it" }) } }
        row.bind(region(6))
        assertTrue(slots.all { it.visibility == View.VISIBLE })
        // Six cities fill all five slots; the fifth slot shows City 4, and the sixth city gets no
        // slot.
        assertEquals("City 4", slots[4].findViewById<TextView>(ViewIds.tvName).text.toString())
        row.bind(region(2))
        // After a second bind with two cities, only the first two slots are visible, so no slot
        // keeps a city from the earlier binding.
        assertEquals(listOf(true, true, false, false, false), slots.map { it.visibility == View.VISIBLE })
        slots[1].performClick()
        assertEquals(101, prefs.point.id)
    }

    @Test
    fun switchOnFetchesTheProxyWithTheRemoteConfigSecretAndStartsTheService() {
        prefs.setPoint(Point.Companion.getPoints(app)[2])
        // No secret is stored yet, so the one found later can only have come from the remote
        // config.
        assertEquals("", prefs.secret)
        openTab()
        // an observer of the status finds the new item once it reads "loaded"
        val model = ViewModelProvider(tab)[VpnViewModel::class.java]
        var itemWhenLoaded: VpnItem? = null
        // Captures the item at the moment the status turns loaded, which shows the item is set no
        // later than the status.
        model.status.observeForever { if (it == "loaded") itemWhenLoaded = model.vpnItem.value }
        tap(R.id.swVpn)
        val loading = tab.requireView().findViewById<View>(R.id.ivVpnLoading)
        // While the fetch runs, the loading view is shown and animated; the wait below ends when
        // it hides.
        assertTrue(loading.isShown && loading.animation != null)

        idleUntil { !loading.isShown }
        assertEquals("proxy-de.example.net", prefs.vpnItem.ipAddress)
        assertEquals("proxy-de.example.net", itemWhenLoaded?.ipAddress)
        // The saved secret must equal secret_key in stubs/remote-config.properties, which is read
        // relative to the working directory.
        val config = Properties().apply { File("stubs/remote-config.properties").inputStream().use { load(it) } }
        assertEquals(config.getProperty("secret_key"), prefs.secret)
        // the system's VPN consent screen comes back accepted
        val consent = shadowOf(tab.requireActivity()).nextStartedActivityForResult
        shadowOf(tab.requireActivity()).receiveResult(consent.intent, Activity.RESULT_OK, null)
        assertTrue(vpnServiceStarted())

        // Delivers onStartCommand as the system would after the start request; the tick lets the
        // tab see that the service is running.
        service.startCommand(0, 1)
        tick(1)
        assertTrue(switch.isChecked)
        assertEquals("Connected", shown(R.id.tvVpnStatus))
    }

    @Test
    fun serviceCountsTheTimeDownAndStopsItselfWhenItIsOver() {
        // An interval of two seconds, set before the service starts, so the countdown reaches zero
        // after two ticks.
        prefs.intervalSeconds = 2
        service.startCommand(0, 1)
        openTab()
        assertTrue(switch.isChecked)
        tick(1)
        // Two seconds minus one leaves one, shown as hours, minutes and seconds.
        assertEquals("Time left: 0:00:01", shown(R.id.tvVpnTime))
        tick(1)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        assertFalse(switch.isChecked)
        assertEquals("Time is over", shown(R.id.tvVpnStatus))
    }

    @Test
    fun switchOffStopsTheServiceThroughTheBinder() {
        service.startCommand(0, 1)
        openTab()
        assertTrue(switch.isChecked)
        tap(R.id.swVpn)
        // A fresh interface over the service's binder reports that the service is no longer
        // running.
        assertFalse(VpnServiceApi.ServiceStub.asInterface(service.get().onBind(Intent())).isRunning)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        assertFalse(switch.isChecked)
        assertEquals("Not connected", shown(R.id.tvVpnStatus))
    }

    @Test
    fun timeDialogAddsAnHourAfterASecondAndTheCloseControlsJustClose() {
        openTab()
        openTimeDialog().requireView().findViewById<View>(R.id.btn60mins).performClick()
        tick(0)
        // 3600 is the interval before the addition, because nothing is added until a second has
        // passed.
        assertEquals(3600, prefs.intervalSeconds)
        tick(1)
        // 3600 plus one hour; at the same moment an activity with type extra fast_closer is
        // started and the dialog closes.
        assertEquals(7200, prefs.intervalSeconds)
        assertEquals("fast_closer", shadowOf(app).nextStartedActivity.getStringExtra("type"))
        assertNull(timeDialog())
        for (close in intArrayOf(R.id.ivClose, R.id.tvClose)) {
            openTimeDialog().requireView().findViewById<View>(close).performClick()
            tick(1)
            assertNull(timeDialog())
        }
        // Neither close control changed the interval, and 7200 seconds is shown as 2:00:00.
        assertEquals(7200, prefs.intervalSeconds)
        assertEquals("Time left: 2:00:00", shown(R.id.tvVpnTime))
        // the screen turned within that second: nothing is added, and the app goes on
        openTimeDialog().requireView().findViewById<View>(R.id.btn60mins).performClick()
        main.recreate()
        tick(1)
        // When the activity is recreated within that second, the pending addition is dropped and
        // the app keeps running.
        assertEquals(7200, prefs.intervalSeconds)
    }

    @Test
    fun withInterstitialsOnTheTimeIsAddedAfterTheAdAndNoFillGivesAMessage() {
        // Turns interstitials on; the ad fill flag stays off, so the first attempt gets no ad.
        prefs.interStatus = 1
        openTab()
        val dialog = openTimeDialog()
        dialog.requireView().findViewById<View>(R.id.btn90mins).performClick()
        tick(0)
        assertEquals(app.getString(R.string.err), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, dialog.requireView().findViewById<View>(R.id.llButtons).visibility)
        // With no fill, an error toast appears, the dialog's buttons stay visible and the interval
        // is unchanged.
        assertEquals(3600, prefs.intervalSeconds)

        MobileAdsStandIn.setFill(true)
        dialog.requireView().findViewById<View>(R.id.btn90mins).performClick()
        tick(0)
        // With a fill, the 90 minutes are added without the one-second wait: 3600 + 5400 = 9000,
        // and the dialog closes.
        assertEquals(9000, prefs.intervalSeconds)
        assertNull(timeDialog())
    }

    @Test
    fun connectFailsWithAWrongSecretOrWithoutRemoteConfig() {
        openTab()
        // Counts the toasts before the tap so the wait ends at the new one. Afterwards the switch
        // must be off and no service start may be queued.
        val connectFails = {
            val toasts = ShadowToast.shownToastCount()
            tap(R.id.swVpn)
            idleUntil { ShadowToast.shownToastCount() > toasts }
            assertEquals(app.getString(R.string.err), ShadowToast.getTextOfLatestToast())
            assertFalse(switch.isChecked)
            assertFalse(vpnServiceStarted())
        }
        // a stored secret is used as it is: the answer does not decrypt
        prefs.saveSecret("wrong-secret")
        connectFails()
        // The wrong secret stays stored and is not replaced by a fetched one.
        assertEquals("wrong-secret", prefs.secret)

        prefs.saveSecret("")
        // Keeps the previous value, which may be null, for the restore in finally.
        val configFile = System.getProperty("remote.config.file")
        // Points the config lookup at a file that does not exist, so no secret can be fetched and
        // the stored one stays empty.
        System.setProperty("remote.config.file", "stubs/no-such-config.properties")
        try {
            connectFails()
            assertEquals("", prefs.secret)
        } finally {
            // Restores or clears the property so that later tests read the usual config.
            if (configFile == null) System.clearProperty("remote.config.file") else System.setProperty("remote.config.file", configFile)
        }
    }
}
