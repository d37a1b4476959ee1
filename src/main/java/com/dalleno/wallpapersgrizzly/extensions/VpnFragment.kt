/*
 * Switching on calls connect, which builds a VpnConfig from the saved point and asks VpnViewModel
 * to load it. The vpnItem observer then saves the item and either asks the activity for VPN
 * consent or starts ProxyVpnService directly, while a FAILURE status turns the switch back off.
 * From onStart to onStop the tab is bound to ProxyVpnService and a ticker calls showState once a
 * second. showState brings the switch in line with the service's running flag, shows the spinner
 * while connecting, and shows the status and the time left from keyRepository.intervalSeconds.
 */
package com.dalleno.wallpapersgrizzly.extensions

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.VpnService
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dalleno.wallpapersgrizzly.AppUtils
import com.dalleno.wallpapersgrizzly.Delegate
import com.dalleno.wallpapersgrizzly.ImageHelper
import com.dalleno.wallpapersgrizzly.R
import com.dalleno.wallpapersgrizzly.VpnServiceApi
import com.dalleno.wallpapersgrizzly.data.AppPreferences
import com.dalleno.wallpapersgrizzly.model_class.StateKt
import com.dalleno.wallpapersgrizzly.model_class.VpnConfig
import com.dalleno.wallpapersgrizzly.ui.point.PointActivity
import com.dalleno.wallpapersgrizzly.view.CustomSwitch

/**
 * The VPN tab: the chosen region, the connect switch, the time left and the control that adds
 * time. MainActivity hands the results of PointActivity and the VPN consent screen to this tab.
 */
class VpnFragment : Fragment(R.layout.fragment_vpn) {

    /**
     * The AppPreferences instance shared through the Delegate application, the same one
     * ProxyVpnService counts down, so the time shown here is the time the service uses.
     */
    private lateinit var keyRepository: AppPreferences
    private lateinit var viewModel: VpnViewModel
    private lateinit var vpnSwitch: CustomSwitch
    /**
     * Null while unbound or before onServiceConnected; showState then takes the service as not
     * running.
     */
    private var vpnService: VpnServiceApi? = null
    private val handler = Handler(Looper.getMainLooper())

    /**
     * True from switching on until the proxy is loaded or fails; results that come without it are
     * ignored.
     */
    private var connecting = false
    /**
     * The running state last pushed into the switch; showState calls changeState only when the
     * service's state differs from it, so the once-a-second ticker sets the switch only on a real
     * change.
     */
    private var wasRunning = false

    private val switchListener = object : CustomSwitch.onDraggableSwitchListener {
        override fun onCheckedChanged(checked: Boolean) {
            if (checked) connect() else disconnect()
        }
    }

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // Refreshes at once instead of waiting up to a second for the next tick.
            vpnService = VpnServiceApi.ServiceStub.asInterface(service)
            showState()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            vpnService = null
            showState()
        }
    }

    // Shows the time left and the service's state every second while the tab is started
    private val ticker = object : Runnable {
        override fun run() {
            showState()
            handler.postDelayed(this, 1000)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val delegate = requireContext().applicationContext as Delegate
        keyRepository = delegate.keyRepository
        viewModel = ViewModelProviders.of(this).get(VpnViewModel::class.java)
        viewModel.setVpnRepository(delegate.vpnRepository)

        vpnSwitch = view.findViewById(R.id.swVpn)
        // Reset together with the switch being set off, so if the service is already running, the
        // first showState after binding turns the switch on.
        wasRunning = false
        ViewExtensionsKt.changeState(vpnSwitch, false, switchListener)
        view.findViewById<ImageView>(R.id.ivVpnLoading).setImageResource(R.drawable.ic_baseline_vpn_lock)
        // Started from the activity, so MainActivity gets the result and routes it to this tab
        view.findViewById<View>(R.id.llVpnRegion).setOnClickListener {
            requireActivity().startActivityForResult(
                Intent(requireContext(), PointActivity::class.java), REQUEST_POINT
            )
        }
        view.findViewById<View>(R.id.btnVpnTime).setOnClickListener {
            ConnectionTimeDialogFragment().show(childFragmentManager, ConnectionTimeDialogFragment.getTag())
        }

        // A FAILURE counts only while a connect is pending; any other status just refreshes the
        // view.
        viewModel.status.observe(viewLifecycleOwner, Observer { status ->
            if (status == StateKt.FAILURE && connecting) {
                connecting = false
                AppUtils.showToast(requireContext(), R.string.err)
                ViewExtensionsKt.changeState(vpnSwitch, false, switchListener)
            }
            showState()
        })
        // LiveData hands its last value to each new observer, so an item that arrives when no
        // connect is pending is ignored instead of starting the VPN again.
        viewModel.vpnItem.observe(viewLifecycleOwner, Observer { vpnItem ->
            if (vpnItem != null && connecting) {
                connecting = false
                keyRepository.saveVpnItem(vpnItem)
                // prepare returns an Intent when the user must still consent and null when consent
                // was already given; the consent result reaches onActivityResult with REQUEST_VPN
                // through MainActivity.
                val consent = VpnService.prepare(requireContext())
                if (consent != null) {
                    requireActivity().startActivityForResult(consent, REQUEST_VPN)
                } else {
                    startVpn()
                }
                showState()
            }
        })
        showPoint()
        showState()
    }

    override fun onStart() {
        super.onStart()
        // Binding creates the service if needed but does not call onStartCommand, so the countdown
        // only begins after startVpn.
        requireContext().bindService(
            Intent(requireContext(), ProxyVpnService::class.java), connection, Context.BIND_AUTO_CREATE
        )
        // First refresh runs right away, then the ticker repeats every second.
        handler.post(ticker)
    }

    override fun onStop() {
        handler.removeCallbacks(ticker)
        // An explicit unbind does not call onServiceDisconnected, so vpnService is cleared by
        // hand.
        requireContext().unbindService(connection)
        vpnService = null
        super.onStop()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // PointActivity may have saved another point, so the region row is read again.
        if (requestCode == REQUEST_POINT) {
            showPoint()
        } else if (requestCode == REQUEST_VPN) {
            if (resultCode == Activity.RESULT_OK) {
                startVpn()
            } else {
                // Consent refused or cancelled: the switch goes back off; the saved vpn item is
                // kept.
                ViewExtensionsKt.changeState(vpnSwitch, false, switchListener)
            }
        }
    }

    private fun connect() {
        val point = keyRepository.point
        val vpnConfig = VpnConfig()
        vpnConfig.id = point.id.toString()
        vpnConfig.locale = point.code
        // Set before loadVpn so any result the view model posts is accepted by the observers.
        connecting = true
        viewModel.loadVpn(vpnConfig)
        showState()
    }

    private fun disconnect() {
        connecting = false
        // When the tab is not bound, no stop request is sent.
        vpnService?.stop()
        showState()
    }

    /**
     * Reaches onStartCommand, which starts the countdown only if it is not already running.
     */
    private fun startVpn() {
        requireContext().startService(Intent(requireContext(), ProxyVpnService::class.java))
    }

    private fun showPoint() {
        val point = keyRepository.point
        requireView().findViewById<TextView>(R.id.tvVpnRegion).text = point.name
        ImageHelper.loadAssetImage(requireView().findViewById(R.id.ivVpnFlag), "flags/" + point.code)
    }

    private fun showState() {
        val view = view ?: return
        val running = vpnService?.isRunning ?: false
        // The switch follows the service when it starts or stops (time over) on its own
        if (running != wasRunning) {
            wasRunning = running
            ViewExtensionsKt.changeState(vpnSwitch, running, switchListener)
        }
        val loading = view.findViewById<ImageView>(R.id.ivVpnLoading)
        // The rotation starts only when the spinner first becomes visible, so the ticker does not
        // restart it every second.
        if (connecting) {
            if (loading.visibility != View.VISIBLE) {
                loading.visibility = View.VISIBLE
                ViewExtensionsKt.rotate(loading)
            }
        } else {
            loading.clearAnimation()
            loading.visibility = View.GONE
        }
        val seconds = keyRepository.intervalSeconds
        view.findViewById<TextView>(R.id.tvVpnStatus).setText(
            when {
                connecting -> R.string.vpn_status_connecting
                running -> R.string.vpn_status_on
                // Order matters: connecting wins over running, and "time over" shows only when the
                // service is not running. Example: 3725 seconds left, not running, shows off with
                // time 1:02:05.
                seconds <= 0 -> R.string.vpn_status_time_over
                else -> R.string.vpn_status_off
            }
        )
        view.findViewById<TextView>(R.id.tvVpnTime).text = getString(
            R.string.vpn_time_left,
            String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
        )
    }

    companion object {
        private const val REQUEST_POINT = 501
        private const val REQUEST_VPN = 502
    }
}
