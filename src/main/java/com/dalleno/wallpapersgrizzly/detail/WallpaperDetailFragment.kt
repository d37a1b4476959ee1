/*
 * Shows one wallpaper item and lets the user apply it, as one of several such fragments that share
 * a selected position through an activity-scoped view model. The fragment reads its type and item
 * from its arguments. It loads files only when its item's realPosition becomes the selected
 * position, or skips loading when the files already exist. Once the files are saved it switches to
 * the loaded state and shows a preview: an image for static items, ExoPlayer video for "live", or
 * a GL view for "3D". Video and GL previews start only while the fragment is resumed. The save
 * button applies the wallpaper and a native ad from a shared loader fills the ad container.
 */
package com.dalleno.wallpapersgrizzly.detail

import android.app.WallpaperManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.airbnb.lottie.LottieAnimationView
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.dalleno.wallpapersgrizzly.AppUtils
import com.dalleno.wallpapersgrizzly.Delegate
import com.dalleno.wallpapersgrizzly.ImageHelper
import com.dalleno.wallpapersgrizzly.R
import com.dalleno.wallpapersgrizzly.ViewIds
import com.dalleno.wallpapersgrizzly.ViewUtils
import com.dalleno.wallpapersgrizzly.ads.AdHelper
import com.dalleno.wallpapersgrizzly.ads.NativeAdManager
import com.dalleno.wallpapersgrizzly.ads.NativeAdWrapper
import com.dalleno.wallpapersgrizzly.data.AppPreferences
import com.dalleno.wallpapersgrizzly.data.WallpaperRepository
import com.dalleno.wallpapersgrizzly.model_class.WallpaperItem
import com.dalleno.wallpapersgrizzly.ui.congratulations.CongratulationsActivity
import com.dalleno.wallpapersgrizzly.ui.main.MainActivity
import com.dalleno.wallpapersgrizzly.ui.wallpaper_items.SelectedPositionViewModel
import com.dalleno.wallpapersgrizzly.wallpapers.d3.GLWallpaperPreview
import com.dalleno.wallpapersgrizzly.wallpapers.d3.Wallpaper3dService
import com.dalleno.wallpapersgrizzly.wallpapers.live.LiveWallpaperService
import java.io.File

class WallpaperDetailFragment : Fragment(R.layout.fragment_wallpaper_item) {

    companion object Factory {
        /**
         * Stores the type and item under "type" and "wall", which onCreate reads back with !! and
         * a cast, so a fragment built any other way fails in onCreate.
         */
        fun newInstance(type: String, wallpaperItem: WallpaperItem): Fragment {
            return WallpaperDetailFragment().apply {
                arguments = Bundle().apply {
                    putString("type", type)
                    putSerializable("wall", wallpaperItem)
                }
            }
        }
    }

    /**
     * Only "live" and "3D" get special handling; any other value takes the static image path.
     */
    private var wallpaperType: String = "static"
    lateinit var wallpaperItem: WallpaperItem

    /**
     * Set in onResume and cleared in onPause; the delayed preview starters check it again after
     * their 500 ms wait, so a fragment paused in between does not start playback.
     */
    private var resumed = false
    /**
     * Guards the selection observer so loadWallpaperItem runs at most once per view; it is also
     * set when the files are already on disk, so selecting the item then triggers no load.
     */
    private var imagesReady = false
    /**
     * Last value from the shared view model; onResume compares it with realPosition before
     * starting a 3D preview.
     */
    private var selectedPosition: Int = 0
    private var previewPending = false

    /**
     * Comes from the Delegate per realPosition in startLivePlayback and is set back to null in
     * onPause.
     */
    var player: SimpleExoPlayer? = null
    /**
     * The holder currently shown; it is released when showNativeAd replaces it and in onDestroy.
     */
    private var nativeAdHolder: NativeAdWrapper? = null
    private var adLoader: NativeAdManager? = null
    private lateinit var wallpaperItemViewModel: WallpaperDetailViewModel
    private lateinit var sharedViewModel: SelectedPositionViewModel
    private lateinit var wallpaperRepository: WallpaperRepository
    private lateinit var keyRepository: AppPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Get dependencies from the Application instance
        val delegate = requireContext().applicationContext as Delegate
        keyRepository = delegate.getKeyRepository()
        wallpaperRepository = delegate.getWallpaperRepository()


        wallpaperType = requireArguments().getString("type")!!
        wallpaperItem = requireArguments().getSerializable("wall") as WallpaperItem

        // ViewModel for this fragment
        wallpaperItemViewModel = ViewModelProviders.of(this).get(WallpaperDetailViewModel::class.java)
        // The repository is set here, before any loadWallpaperItem call from the observers or the
        // download button.
        wallpaperItemViewModel.setWallpaperRepository(wallpaperRepository)

        // ViewModel for shared data between fragments
        sharedViewModel = ViewModelProviders.of(requireActivity()).get(SelectedPositionViewModel::class.java)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observers use viewLifecycleOwner, which exists here because onActivityCreated runs after
        // onViewCreated, so they are removed with the view.
        observeViewModels()
    }

    private fun observeViewModels() {
        // Any non-null emission re-checks the saved fields of wallpaperItem, so the view model is
        // expected to fill savedImage or savedImages3d before emitting.
        wallpaperItemViewModel.selectedItem.observe(viewLifecycleOwner, Observer { item ->
            if (item != null)
                updateStateViews()
        })

        sharedViewModel.selectedPosition.observe(viewLifecycleOwner, Observer { selected ->
            selectedPosition = selected
            // Lazy loading: with selected = 3, only the fragment whose item has realPosition 3
            // starts a load, and only once while imagesReady stays true.
            if (wallpaperItem.realPosition == selected && !imagesReady) {
                imagesReady = true
                wallpaperItemViewModel.loadWallpaperItem(wallpaperItem)
            }
        })
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reset for each new view, since the fragment instance and its item can outlive an earlier
        // view.
        imagesReady = false

        setupClickListeners()
        loadCoverImage()

        // The item object survives view recreation, so without this clear a second pass would
        // append again; with 4 images3d, savedImages3d would hold 8 and the size check in
        // updateStateViews would never match.
        wallpaperItem.savedImages3d.clear()
        val context = requireContext()

        // A 3D item whose files are missing matches neither case and waits, with imagesReady
        // false, for the selection observer to start the load.
        when {
            // Case: images already saved
            wallpaperItem.images3d.isNotEmpty() &&
                    AppUtils.allFilesExist(context, wallpaperItem.images3d) -> {

                wallpaperItem.savedImages3d.addAll(wallpaperItem.images3d)
                imagesReady = true
                updateStateViews()
            }

            // Case: non-3D wallpaper whose image is already saved
            wallpaperType != "3D" -> {
                // The single image is treated as saved only if its file exists; otherwise loading
                // waits for selection or the download button.
                if (AppUtils.allFilesExist(context, arrayOf(wallpaperItem.image))) {
                    wallpaperItem.savedImage = wallpaperItem.image
                    imagesReady = true
                    updateStateViews()
                }
            }
        }

        // Native ads setup
        val app = requireContext().applicationContext as Delegate
        adLoader = app.getAdLoader()
        showNativeAd()
    }

    private fun loadCoverImage() {
        ImageHelper.loadRemoteImage(
            requireView().findViewById(ViewIds.ivPreview),
            wallpaperItem.cover
        )
    }

    private fun updateStateViews() {
        // Loaded means either the single image is saved or every 3D image is saved; otherwise the
        // state keeps whatever value it already has.
        when {
            wallpaperItem.savedImage.isNotEmpty() ||
                    (wallpaperItem.images3d.isNotEmpty() &&
                            wallpaperItem.images3d.size == wallpaperItem.savedImages3d.size) -> {

                wallpaperItem.state = "loaded"
                loadPreview()
            }
        }

        // The loading and error views are toggled from the state string, so this runs on every
        // update, including the not-loaded case.
        AppUtils.showLoadState(
            wallpaperItem.state,
            arrayOf(),
            arrayOf(requireView().findViewById(ViewIds.llcLoading)),
            arrayOf(requireView().findViewById(ViewIds.llcError))
        )
    }

    private fun loadPreview() {
        // Video and GL previews need the fragment to be resumed; if it is not, onResume starts
        // them later. The static image loads at once.
        when (wallpaperType) {

            "live" -> {
                if (resumed) startLivePlayback()
            }

            "3D" -> {
                if (resumed) startGlPreview()
            }

            else -> {
                ImageHelper.loadFileImage(requireView().findViewById(ViewIds.ivPreview),
                    wallpaperItem.savedImage)

                requireView().findViewById<LottieAnimationView>(ViewIds.loadingAnimation).playAnimation()
            }
        }
    }

    // ==============================
    // Lifecycle
    // ==============================

    override fun onResume() {
        super.onResume()
        resumed = true

        // Live playback checks its own precondition (non-empty savedImage); the 3D preview also
        // requires every image to be saved and this item to be the selected one.
        when (wallpaperType) {
            "live" -> startLivePlayback()
            "3D" -> {
                if (wallpaperItem.savedImages3d.size == wallpaperItem.images3d.size) {
                    if (wallpaperItem.realPosition == selectedPosition) {
                        startGlPreview()
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        resumed = false
        // The shared players are released through the Delegate, and the PlayerView is detached so
        // it does not keep a stopped player.
        player?.apply { stop(); (requireContext().applicationContext as Delegate).releasePlayers() }
        requireView().findViewById<PlayerView>(ViewIds.playerView).player = null
        player = null

        // The GL view is stopped and removed because startGlPreview inflates a fresh one on each
        // start.
        if (wallpaperType == "3D" &&
            wallpaperItem.savedImages3d.isNotEmpty()) {

            val wallPreview = requireView().findViewById<GLWallpaperPreview>(ViewIds.glwpPreview)
            wallPreview?.stop()

            requireView().findViewById<RelativeLayout>(ViewIds.rlGlwp).removeAllViews()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The last holder is released in onDestroy rather than with the view; showNativeAd
        // releases the earlier ones.
        adLoader?.releaseAd(nativeAdHolder)
    }

    // ==============================
    // Click listeners
    // ==============================

    private fun setupClickListeners() {
        requireView().findViewById<LinearLayoutCompat>(ViewIds.llcError)
            .setOnClickListener(ErrorClickListener)

        requireView().findViewById<LinearLayoutCompat>(ViewIds.llcLoading)
            .setOnClickListener(LoadingClickListener)

        requireView().findViewById<RelativeLayout>(ViewIds.rlSave).setOnClickListener {

            // Three paths: a static wallpaper is set directly, while 3D and live items are stored
            // in preferences and then go through the system live-wallpaper chooser.
            val isLive = wallpaperType == "live"

            if (!isLive && wallpaperType != "3D") {

                // Static wallpaper
                try {
                    // Sets the bitmap currently shown in ivPreview. A failure shows an error and
                    // the congratulations screen does not open.
                    ImageHelper.toBitmap(
                        requireView().findViewById(ViewIds.ivPreview)
                    )?.let { bitmap ->
                        ImageHelper.setWallpaper(requireContext(), bitmap)
                    }
                } catch (_: Throwable) {
                    AppUtils.showToast(requireContext(), R.string.err)
                    return@setOnClickListener
                }

                // Reached only when the bitmap step did not throw; a null bitmap skips
                // setWallpaper but still opens this screen.
                startActivity(Intent(requireContext(), CongratulationsActivity::class.java))

            } else if (wallpaperType == "3D") {

                val manager = WallpaperManager.getInstance(requireContext())
                val info = manager.wallpaperInfo

                // The item is stored before the active check, so it is updated even when the 3D
                // service is already the current wallpaper and no chooser is shown.
                keyRepository.setWallpaper3d(wallpaperItem)

                // Compares the active live wallpaper's service class name with this package name
                // plus the fixed service path; a static system wallpaper gives a null info.
                val isActive = info != null &&
                        info.serviceName == requireContext().packageName +
                        ".wallpapers.d3.Wallpaper3dService"

                if (isActive) {
                    startActivity(Intent(requireContext(), CongratulationsActivity::class.java))
                    return@setOnClickListener
                }

                try {
                    // Started from the activity, so the result goes to the activity under request
                    // code 222 and not to this fragment.
                    requireActivity().startActivityForResult(
                        Intent().apply {
                            action = WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER
                            putExtra(
                                WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                ComponentName(requireContext(), Wallpaper3dService::class.java)
                            )
                        },
                        222
                    )
                    // Set only after the launch succeeds, because the catch below skips it.
                    Delegate.setExternalActivityStarted(true)
                } catch (e: ActivityNotFoundException) {
                    // Only ActivityNotFoundException is handled here; the live path below catches
                    // any Throwable.
                    Toast.makeText(requireContext(),
                        R.string.wallpaper_not_support, Toast.LENGTH_SHORT).show()
                }

            } else {

                // Live wallpaper
                try {
                    // Stored before the chooser opens; a failure in either step ends in the same
                    // toast. Request code 111 separates this result from the 3D one.
                    keyRepository.setLiveWallpaper(wallpaperItem)

                    requireActivity().startActivityForResult(
                        Intent().apply {
                            action = WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER
                            putExtra(
                                WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                ComponentName(requireContext(), LiveWallpaperService::class.java)
                            )
                        },
                        111
                    )
                    Delegate.setExternalActivityStarted(true)

                    // Resumes the preview player if one exists; it is null while the fragment is
                    // paused.
                    player?.play()

                } catch (_: Throwable) {
                    Toast.makeText(requireContext(),
                        R.string.wallpaper_not_support, Toast.LENGTH_LONG).show()
                }
            }
        }


        requireView().findViewById<AppCompatTextView>(ViewIds.tvDownload).setOnClickListener {
            // Starts a load on demand, bypassing the selection check and imagesReady.
            wallpaperItemViewModel.loadWallpaperItem(wallpaperItem)
        }
    }

    private fun showNativeAd() {
        // The argument true is passed through to the loader as-is; with no ad available nothing
        // below runs and the previous holder stays.
        adLoader?.getNextAd(true)?.let { holder ->

            holder.countView += 1
            // A recreated view releases the holder that the earlier view showed.
            adLoader?.releaseAd(nativeAdHolder)
            nativeAdHolder = holder

            val adContainer = requireView().findViewById<RelativeLayout>(ViewIds.rlAd)

            adContainer?.let {
                // The native ad is inflated into the container with the fixed layout variant 3.
                AdHelper.inflateNativeAd(
                    layoutInflater,
                    holder.nativeAd,
                    it,
                    3
                )

                // Hide the ad container when the repository reports this flag
                if (keyRepository.isNativeReady()) {
                    ViewUtils.setVisible(it, false)
                }
            }

            // Adjust margins if it's MainActivity
            if (activity is MainActivity) {
                (adContainer.layoutParams as RelativeLayout.LayoutParams).apply {
                    setMargins(0, 0, 0, ViewUtils.dpToPx(45))
                    adContainer.layoutParams = this
                }

                requireView().findViewById<RelativeLayout>(ViewIds.rlSave)
                    .also { saveView ->
                        (saveView.layoutParams as RelativeLayout.LayoutParams).apply {
                            setMargins(0, 0, 0, ViewUtils.dpToPx(165))
                            saveView.layoutParams = this
                        }
                    }
            }
        }
    }

    /**
     * An empty listener still makes the overlay clickable, so taps on the loading or error view
     * are consumed and do not reach the views beneath.
     */
    private object LoadingClickListener : View.OnClickListener {
        override fun onClick(view: View) {}
    }

    private object ErrorClickListener : View.OnClickListener {
        override fun onClick(view: View) {}
    }

    private fun startGlPreview() {
        // Posts to the current thread's looper after 500 ms; myLooper()!! throws if it is called
        // from a thread without a looper.
        Handler(Looper.myLooper()!!).postDelayed({
            if (resumed) {
                val rlGlwp = requireView().findViewById<RelativeLayout>(ViewIds.rlGlwp)
                // Cleared first so repeated starts never stack GL views in the container.
                rlGlwp.removeAllViews()

                val wallPreview = layoutInflater.inflate(
                    R.layout.item_glwp,
                    rlGlwp,
                    true
                ).findViewById<GLWallpaperPreview>(ViewIds.glwpPreview)

                // The view receives a copy of the saved paths as an array.
                wallPreview.images = wallpaperItem.savedImages3d.toTypedArray()
                wallPreview.start()
                wallPreview.visibility = View.VISIBLE

                requireView().findViewById<LottieAnimationView>(ViewIds.loadingAnimation)
                    .playAnimation()

            } else {
                // Records that the delayed start happened while paused.
                previewPending = true
            }
        }, 500)
    }

    private fun startLivePlayback() {
        // Without a saved file name nothing is scheduled, so live items stay in their loading view
        // until savedImage is set.
        if (wallpaperItem.savedImage.isNotEmpty()) {
            android.os.Handler(android.os.Looper.myLooper()!!).postDelayed({
                if (resumed) {
                    // The file name is resolved inside the app's internal files directory, and
                    // playback starts only if that file exists.
                    val file = File(requireContext().filesDir.absolutePath, wallpaperItem.savedImage)
                    if (file.exists()) {
                        // One player is taken from the Delegate per realPosition; it is given the
                        // local file, prepared and attached to the PlayerView. playWhenReady
                        // starts playback once it is buffered.
                        player = (requireContext().applicationContext as Delegate)
                            .getPlayer(wallpaperItem.realPosition)
                            .apply newPlayer@{
                                setMediaItem(MediaItem.fromUri(Uri.fromFile(file)))
                                prepare()
                                requireView().findViewById<PlayerView>(ViewIds.playerView).apply {
                                    this.player = this@newPlayer
                                    setShutterBackgroundColor(android.graphics.Color.TRANSPARENT)
                                }
                                playWhenReady = true
                            }
                        requireView().findViewById<PlayerView>(ViewIds.playerView).visibility = View.VISIBLE
                        requireView().findViewById<LottieAnimationView>(ViewIds.loadingAnimation).playAnimation()
                    }
                }
            }, 500)
        }
    }
}
