/*
 * Plays one configured channel, found by the id in the launching intent, in an ExoPlayer whose
 * HTTP requests carry the channel's user agent and selected headers. Player setup in onCreate
 * waits for AdsManager.maybeShowInterstitial to call onContinue, and onResume also builds a player
 * whenever none exists. A Player.Listener drives recovery: an error, reaching ENDED, or 15 seconds
 * stuck in buffering calls fallbackEngine, which reloads the same URL as HLS, then DASH, then
 * progressive, and then cycles. The shared flags isActivityInForeground and pausedByAd gate
 * retries and resumes, and URLs containing "mp4" are never retried.
 */
package com.mellavik.gen

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.mellavik.gen.databinding.ActivityPlayerBinding
import com.mellavik.gen.network.OkHttpClientProvider
import org.json.JSONObject

class PlayerActivity : AppCompatActivity() {

    companion object {
        /**
         * Intent extra key. Its value must be a channel id that ConfigManager knows, otherwise
         * onCreate shows a toast and finishes.
         */
        const val EXTRA_CHANNEL_ID = "channel_id"
    }

    private lateinit var binding: ActivityPlayerBinding
    private var player: ExoPlayer? = null
    private var trackSelector: DefaultTrackSelector? = null
    /**
     * Channel config read for "url", "custom_user_agent" and "headers". It is set once in onCreate
     * and read by the URL checks, the header builder and both load paths.
     */
    private var currentChannel: JSONObject? = null
    /**
     * Source type that fallbackEngine tried last. prepareAndPlay resets it to 0, and the retries
     * then set it to 1 for HLS, 2 for DASH and 3 for progressive, wrapping from 3 back to 1.
     */
    private var fallbackLevel = 0
    private var isLiveStream = false
    /**
     * Keeps fallbackEngine from running again while it is building a source. Both of its exit
     * paths clear it.
     */
    private var isRetrying = false
    /**
     * True from onResume until onUserLeaveHint or onStop. Retries, buffering timeouts and resumes
     * only run while it is set.
     */
    private var isActivityInForeground = false
    /**
     * Set by pauseForAd and cleared by resumeAfterAd. While it is set, fallbackEngine, the
     * buffering timeout and onResume all leave the player paused.
     */
    private var pausedByAd = false
    private var isFitMode = true
    /**
     * Pending 15-second buffering check posted on playerView. The reference is kept so the check
     * can be removed before it fires.
     */
    private var bufferingTimeoutRunnable: Runnable? = null
    /**
     * Set on each STATE_READY from the current tracks. It picks the radio or video layout, keeps
     * the time bar shown and blocks resize toggling.
     */
    private var isRadioStream = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AdsManager.notifyActivityIsPlayer()
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        binding = ActivityPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Back only stops playback and finishes. The player itself is released in onDestroy.
        onBackPressedDispatcher.addCallback(this) {
            stopPlayerOnly()
            finish()
        }


        val channelId = intent.getStringExtra(EXTRA_CHANNEL_ID)
        if (channelId.isNullOrEmpty()) {
            android.widget.Toast.makeText(this, "Kanali nuk u gjet", android.widget.Toast.LENGTH_LONG).show()
            finish()
            return
        }

        currentChannel = ConfigManager.getChannelById(channelId)
        if (currentChannel == null) {
            android.widget.Toast.makeText(this, "Kanali nuk është në konfigurim", android.widget.Toast.LENGTH_LONG).show()
            finish()
            return
        }

        // Player setup is deferred to onContinue. If onResume has already built a player by then,
        // initPlayer releases it and builds a fresh one.
        AdsManager.maybeShowInterstitial(
            this,
            onAdShown = { pauseForAd() },
            onContinue = {
                resumeAfterAd()
                initPlayer()
                prepareAndPlay()
                setupCustomControllerButtons()
                setupAutoHideController()
            }
        )
    }

    /**
     * Called on every focus gain, so system bars revealed by a swipe or a dialog are hidden again.
     * API 30 and later use WindowInsetsController, and older versions use the legacy visibility
     * flags.
     */
    private fun hideSystemUi() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            window.insetsController?.hide(
                android.view.WindowInsets.Type.statusBars() or android.view.WindowInsets.Type.navigationBars()
            )
            window.insetsController?.systemBarsBehavior = android.view.WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        } else {
            window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                )
        }
    }

    private fun initPlayer() {
        // Releasing first keeps only one player alive and cancels any buffering check that belongs
        // to the old player.
        releasePlayerIfNeeded()

        trackSelector = DefaultTrackSelector(this)

        val df = buildDataSourceFactory()
        // The default factory guesses the stream type from the URL. fallbackEngine later bypasses
        // it by choosing the source type explicitly.
        val mediaSourceFactory = androidx.media3.exoplayer.source.DefaultMediaSourceFactory(df)

        val newPlayer = ExoPlayer.Builder(this)
            .setTrackSelector(trackSelector!!)
            .setMediaSourceFactory(mediaSourceFactory)
            .build()

        binding.playerView.player = newPlayer
        // The spinner appears only while buffering with playWhenReady set, not while paused.
        binding.playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING)
        newPlayer.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                when (state) {
                    Player.STATE_BUFFERING -> {
                        showLoadingMessage()
                        // Example: buffering starts at 0 s in the foreground on an HLS URL, and if
                        // it is still buffering at 15 s the posted check calls fallbackEngine.
                        if (!pausedByAd && !isMp4Url() && isActivityInForeground) startBufferingTimeout()
                    }
                    Player.STATE_READY -> {
                        cancelBufferingTimeout()
                        hideLoadingMessage()

                        // Detect Radio Stream: has audio but no video
                        val hasVideo = newPlayer.currentTracks.groups.any { it.type == C.TRACK_TYPE_VIDEO && it.isSupported }
                        val hasAudio = newPlayer.currentTracks.groups.any { it.type == C.TRACK_TYPE_AUDIO && it.isSupported }
                        // An audio-only radio stream gives hasVideo false and hasAudio true, so
                        // the radio layout is shown. A stream with both tracks, or with neither
                        // supported, gets the video layout.
                        isRadioStream = !hasVideo && hasAudio

                        if (isRadioStream) {
                            setupRadioUI()
                        } else {
                            setupVideoUI()
                        }

                        updateLiveVodUi(newPlayer)
                    }
                    Player.STATE_IDLE, Player.STATE_ENDED -> {
                        cancelBufferingTimeout()
                        // For non-MP4 channels, reaching ENDED in the foreground moves on to the
                        // next source type. An error, which also reaches IDLE, moves on in
                        // onPlayerError alone, so that no type is skipped; a stop moves on not at all.
                        if (isActivityInForeground) {
                            if (isMp4Url()) hideLoadingMessage()
                            else if (state == Player.STATE_ENDED) { showLoadingMessage(); fallbackEngine() }
                        }
                    }
                }
            }

            // Each error moves one step through the fallback cycle. MP4 URLs and background errors
            // get no retry, so playback stays stopped.
            override fun onPlayerError(error: PlaybackException) {
                cancelBufferingTimeout()
                if (isActivityInForeground && !isMp4Url()) {
                    showLoadingMessage()
                    fallbackEngine()
                }
            }

        })
        player = newPlayer
        setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
    }

    /**
     * Rebuilt on every fallback so each new source gets the same user agent and headers.
     */
    private fun buildDataSourceFactory(): OkHttpDataSource.Factory {
        // Build headers dynamically per channel
        val androidDeviceVer = Constants.getAndroidVersion()
        val defaultUA = Constants.buildDefaultPlayerUserAgent(androidDeviceVer)
        // A missing or blank custom_user_agent falls back to the default agent built from the
        // device's Android version.
        val channelUA = currentChannel?.optString("custom_user_agent")?.takeIf { it.isNotBlank() } ?: defaultUA
        val okClient = OkHttpClientProvider.create()
        val okHttpDataSourceFactory = OkHttpDataSource.Factory(okClient)
            .setUserAgent(channelUA)
        // Only Referer, Origin, Cookie and X-Forwarded-For are copied, and blank values are
        // skipped. If none remain, no default request properties are set.
        currentChannel?.optJSONObject("headers")?.let {
            val headers = mutableMapOf<String, String>()
            it.optString("Referer").takeIf { v -> v.isNotBlank() }?.let { v -> headers["Referer"] = v }
            it.optString("Origin").takeIf { v -> v.isNotBlank() }?.let { v -> headers["Origin"] = v }
            it.optString("Cookie").takeIf { v -> v.isNotBlank() }?.let { v -> headers["Cookie"] = v }
            val xff = it.optString("X-Forwarded-For")
            if(xff.isNotBlank()) headers["X-Forwarded-For"] = xff

            if (headers.isNotEmpty()) {
                okHttpDataSourceFactory.setDefaultRequestProperties(headers)
            }
        }

        return okHttpDataSourceFactory
    }


    /**
     * Starts a load through the default media source factory and resets the fallback state, so the
     * next failure begins again at HLS.
     */
    private fun prepareAndPlay() {
        // optString never returns null, so this returns early only when no channel is loaded.
        val url = currentChannel?.optString("url") ?: return
        fallbackLevel = 0
        isRetrying = false
        hideLoadingMessage()
        val item = MediaItem.Builder()
            .setUri(url)
            .setMediaMetadata(
                androidx.media3.common.MediaMetadata.Builder()
                    .setTitle("Live Stream")
                    .build()
            )
            .build()
        player?.apply {
            setMediaItem(item)
            prepare()
            playWhenReady = true
        }
    }

    private fun fallbackEngine() {
        // Checked before any state changes, so a call made during an ad, in the background or
        // during another attempt leaves fallbackLevel untouched.
        if (isRetrying || pausedByAd || !isActivityInForeground) return
        // MP4 streams are not retried with other source types
        if (isMp4Url()) {
            isRetrying = false
            return
        }
        isRetrying = true
        val baseUrl = currentChannel?.optString("url") ?: return
        val df = buildDataSourceFactory()
        // Example: the first failure gives 1 (HLS), the second 2 (DASH) and the third 3
        // (progressive). The fourth gives 4, which is reset to 1.
        fallbackLevel++
        if (fallbackLevel > 3) fallbackLevel = 1
        showLoadingMessage()
        try {
            val item = MediaItem.fromUri(baseUrl)
            val mediaSource: MediaSource = when (fallbackLevel) {
                1 -> HlsMediaSource.Factory(df).createMediaSource(item)
                2 -> DashMediaSource.Factory(df).createMediaSource(item)
                else -> ProgressiveMediaSource.Factory(df).createMediaSource(item)
            }
            player?.apply {
                setMediaSource(mediaSource)
                prepare()
                playWhenReady = true
            }
            isRetrying = false
        } catch (_: Exception) {
            // On failure, schedule a retry shortly
            isRetrying = false
            // Retries after 2 s. Since fallbackLevel was already advanced, the retry tries the
            // next source type.
            binding.playerView.postDelayed({ fallbackEngine() }, 2000)
        }
    }

    internal fun showQualityDialog() {
        // This throws if called before initPlayer has created the player.
        // Show a track selection dialog for video
        val dialog = androidx.media3.ui.TrackSelectionDialogBuilder(
            this, "Cilësia e videos", player!!, C.TRACK_TYPE_VIDEO
        ).build()
        // Lists the current player's video track groups. A choice made there is applied through
        // the trackSelector given to the player.
        dialog.show()
    }

    private fun setResizeMode(mode: Int) {
        binding.playerView.resizeMode = mode
    }

    private fun setupRadioUI() {
        binding.playerView.visibility = View.GONE
        binding.radioModeLayout.visibility = View.VISIBLE
    }

    private fun setupVideoUI() {
        binding.radioModeLayout.visibility = View.GONE
        binding.playerView.visibility = View.VISIBLE
    }


    /**
     * Each call flips between fit and fill. Radio streams ignore it because the player view is
     * hidden.
     */
    internal fun toggleResizeMode() {
        if (isRadioStream) return // No resize for radio
        isFitMode = !isFitMode
        val mode = if (isFitMode) AspectRatioFrameLayout.RESIZE_MODE_FIT else AspectRatioFrameLayout.RESIZE_MODE_FILL
        setResizeMode(mode)
    }

    private fun setupCustomControllerButtons() {
        // If the controller layout has no view with this id, the lookup yields null and no
        // listener is attached.
        val fitToggle = binding.playerView.findViewById<ImageButton?>(R.id.exo_fit_toggle)
        fitToggle?.setOnClickListener {
            // Each tap may show an interstitial first. The toggle or the dialog only runs in
            // onContinue, after playback has been resumed.
            AdsManager.maybeShowInterstitial(
                this,
                onAdShown = { pauseForAd() },
                onContinue = {
                    resumeAfterAd()
                    toggleResizeMode()
                }
            )
        }
        val qualityBtn = binding.playerView.findViewById<ImageButton?>(R.id.exo_quality)
        qualityBtn?.setOnClickListener {
            AdsManager.maybeShowInterstitial(
                this,
                onAdShown = { pauseForAd() },
                onContinue = {
                    resumeAfterAd()
                    showQualityDialog()
                }
            )
        }
    }

    private fun setupAutoHideController() {
        // On leanback devices every controller visibility change, including showing it, schedules
        // another hide 5 s later.
        if (isAndroidTV()) {
            // TV: force hide after 5s and keep hidden if something tries to show it.
            binding.playerView.controllerShowTimeoutMs = 5000
            binding.playerView.setControllerVisibilityListener(PlayerView.ControllerVisibilityListener { _ ->
                scheduleForcedHideForTV()
            })
            scheduleForcedHideForTV()
        } else {
            // Non-TV: auto-hide after 5s.
            binding.playerView.controllerShowTimeoutMs = 5000
        }
    }

    private fun scheduleForcedHideForTV() {
        // Posted runnables are never removed, so several can be pending at once. Any exception
        // from hideController is ignored.
        binding.playerView.postDelayed({
            try {
                binding.playerView.hideController()
            } catch (_: Exception) {}
        }, 5000)
    }

    private fun isAndroidTV(): Boolean {
        return packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
    }

    private fun updateLiveVodUi(exo: ExoPlayer) {
        // Example: a live video stream hides the time bar, while a live radio stream or an
        // on-demand file keeps it visible.
        isLiveStream = exo.isCurrentMediaItemLive || exo.isCurrentMediaItemDynamic

        // Hide the time bar for live streams, if the view is present. Library ids are linked into
        // the app's own package, so the time bar is R.id.exo_progress.
        val timeBarView: View? = binding.playerView.findViewById(R.id.exo_progress)
        timeBarView?.apply {
            visibility = if (isLiveStream && !isRadioStream) View.GONE else View.VISIBLE
        }
    }


    private fun cancelBufferingTimeout() {
        // The reference is kept, so a later cancel or restart can remove the same runnable again
        // without effect.
        bufferingTimeoutRunnable?.let { binding.playerView.removeCallbacks(it) }
    }

    private fun isMp4Url(): Boolean {
        val url = currentChannel?.optString("url") ?: return false
        // Case-insensitive substring match anywhere in the URL. Both ".../clip.MP4" and a path
        // segment such as "/mp4live/" count as MP4.
        return url.contains("mp4", ignoreCase = true)
    }


    private fun releasePlayerIfNeeded() {
        try {
            cancelBufferingTimeout()
            // Setting player to null lets onResume rebuild the player. Exceptions during release
            // are ignored.
            player?.release()
            player = null
        } catch (_: Exception) {}
    }

    /**
     * Pausing keeps the loaded media, so onResume can continue from the same position without
     * preparing again.
     */
    private fun pausePlayerOnly() {
        try {
            player?.playWhenReady = false
            player?.pause()
        } catch (_: Exception) {}
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) hideSystemUi()
    }

    override fun onResume() {
        super.onResume()
        isActivityInForeground = true
        // Initialize the player if it is not set up yet
        if (player == null) {
            initPlayer()
            prepareAndPlay()
            setupCustomControllerButtons()
            setupAutoHideController()
            return
        }
        // MP4 URLs are not restarted automatically. While an ad holds the pause, restarting is
        // left to resumeAfterAd.
        if (!isMp4Url() && !pausedByAd) {
            try {
                player?.playWhenReady = true
                player?.play()
            } catch (_: Exception) {}
        }
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // Marks the activity as in the background before onStop, so a pending buffering check or
        // error does not start a retry.
        isActivityInForeground = false
        pausePlayerOnly()
    }

    override fun onDestroy() {
        super.onDestroy()
        releasePlayerIfNeeded()
        AdsManager.notifyActivityIsNonPlayer()
    }

    /**
     * Unlike pausePlayerOnly, stop drops the loaded media, while the player instance stays alive
     * until onDestroy.
     */
    private fun stopPlayerOnly() {
        try {
            cancelBufferingTimeout()
            player?.playWhenReady = false
            player?.stop()
        } catch (_: Exception) {}
    }

    private fun showLoadingMessage() {
        binding.loadingText.visibility = View.VISIBLE
    }

    private fun hideLoadingMessage() {
        binding.loadingText.visibility = View.GONE
    }

    /**
     * Setting the flag first makes the state listener skip the buffering timeout while the player
     * pauses.
     */
    fun pauseForAd() {
        try {
            pausedByAd = true
            cancelBufferingTimeout()
            player?.pause()
            player?.playWhenReady = false
        } catch (_: Exception) {}
    }

    /**
     * Does nothing unless pausedByAd is set. If the activity is in the background, the flag is
     * still cleared, so the next onResume restarts playback.
     */
    fun resumeAfterAd() {
        try {
            if (pausedByAd) {
                pausedByAd = false
                if (isActivityInForeground) {
                    player?.playWhenReady = true
                    player?.play()
                    // pauseForAd cancelled any pending buffering check, so it is re-armed here if
                    // the player is still buffering.
                    if (player?.playbackState == Player.STATE_BUFFERING && !isMp4Url()) {
                        startBufferingTimeout()
                    }
                }
            }
        } catch (_: Exception) {}
    }

    override fun onStop() {
        super.onStop()
        // Same background handling as onUserLeaveHint, for cases where the activity stops without
        // that hint.
        isActivityInForeground = false
        pausePlayerOnly()
    }

    private fun startBufferingTimeout() {
        // Removing the previous runnable keeps at most one buffering check pending.
        bufferingTimeoutRunnable?.let { binding.playerView.removeCallbacks(it) }
        // The conditions are checked again when the runnable fires, because the ad, foreground and
        // player state may have changed during the 15 s.
        bufferingTimeoutRunnable = Runnable {
            // Only trigger if we are still buffering, not paused by ad, and app is in foreground
            if (isActivityInForeground && !pausedByAd && !isMp4Url() && player?.playbackState == Player.STATE_BUFFERING) {
                fallbackEngine()
            }
        }
        // Fall back if still buffering after 15 seconds
        binding.playerView.postDelayed(bufferingTimeoutRunnable!!, 15000)
    }

}
