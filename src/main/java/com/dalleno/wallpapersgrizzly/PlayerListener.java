/*
 * Listener that Delegate.createPlayer attaches to each pooled player. It holds no state, so every
 * player gets an identical, independent instance. Apart from onPlayerError, each override passes
 * its arguments unchanged to the interface default.
 */
package com.dalleno.wallpapersgrizzly;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.MediaItem;

import kotlin.jvm.internal.Intrinsics;

/**
 * Each callback forwards to the shared defaults in Player.EventListener, except the error callback.
 */
public final class PlayerListener implements Player.EventListener {

    /**
     * Package-private, so only classes in this package, such as Delegate, can create it.
     */
    PlayerListener() {

    }

    @Override
    public void onPlayerStateChanged(final boolean flag, final int value) {
        // flag is playWhenReady and value is a Player.STATE_* constant. The split callbacks
        // onPlayWhenReadyChanged and onPlaybackStateChanged below also reach only the defaults.
        Player.EventListener.super.onPlayerStateChanged(flag, value);
    }

    @Override
    public void onTimelineChanged(final Timeline timeline, final Object payload, final int value) {
        // This overload also carries a manifest payload; the two-argument form further down
        // behaves the same way.
        Player.EventListener.super.onTimelineChanged(timeline, payload, value);
    }

    @Override
    public void onRepeatModeChanged(final int state) {
        // Delegate.createPlayer calls setRepeatMode after adding this listener, so the change to
        // REPEAT_MODE_ALL can be reported here right away.
        Player.EventListener.super.onRepeatModeChanged(state);
    }

    @Override
    public void onMediaItemTransition(final MediaItem item, final int value) {
        Player.EventListener.super.onMediaItemTransition(item, value);
    }

    @Override
    public void onPlayWhenReadyChanged(final boolean flag, final int value) {
        Player.EventListener.super.onPlayWhenReadyChanged(flag, value);
    }

    @Override
    public void onTracksChanged(final TrackGroupArray groups, final TrackSelectionArray selections) {
        Player.EventListener.super.onTracksChanged(groups, selections);
    }

    @Override
    public void onPlaybackParametersChanged(final PlaybackParameters parameters) {
        Player.EventListener.super.onPlaybackParametersChanged(parameters);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(final int value) {
        Player.EventListener.super.onPlaybackSuppressionReasonChanged(value);
    }

    @Override
    public void onLoadingChanged(final boolean flag) {
        Player.EventListener.super.onLoadingChanged(flag);
    }

    @Override
    public void onPositionDiscontinuity(final int value) {
        // value is the discontinuity reason constant, passed on unchanged.
        Player.EventListener.super.onPositionDiscontinuity(value);
    }

    /**
     * The error is only passed to Intrinsics.checkNotNullParameter and is not forwarded to Player.EventListener.
     */
    @Override
    public void onPlayerError(final ExoPlaybackException exoError) {
        Intrinsics.checkNotNullParameter(exoError, "error");
    }

    @Override
    public void onIsLoadingChanged(final boolean flag) {
        Player.EventListener.super.onIsLoadingChanged(flag);
    }

    @Override
    public void onSeekProcessed() {
        Player.EventListener.super.onSeekProcessed();
    }

    @Override
    public void onTimelineChanged(final Timeline timeline, final int value) {
        Player.EventListener.super.onTimelineChanged(timeline, value);
    }

    @Override
    public void onPlaybackStateChanged(final int value) {
        Player.EventListener.super.onPlaybackStateChanged(value);
    }

    @Override
    public void onShuffleModeEnabledChanged(final boolean flag) {
        Player.EventListener.super.onShuffleModeEnabledChanged(flag);
    }

    @Override
    public void onIsPlayingChanged(final boolean isPlaying) {
        Player.EventListener.super.onIsPlayingChanged(isPlaying);
    }
}
