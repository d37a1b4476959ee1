package com.dalleno.wallpapersgrizzly.feed;

import androidx.lifecycle.r;

import com.dalleno.wallpapersgrizzly.data.AppPreferences;
import com.dalleno.wallpapersgrizzly.data.VpnRepository;
import com.dalleno.wallpapersgrizzly.data.WallpaperRepository;
import com.dalleno.wallpapersgrizzly.model_class.FeedConfig;

import java.util.concurrent.ExecutorService;

/**
 * Builds a fresh WallpaperDataSource each time the paging library asks for one, and publishes it.
 */
public final class WallpaperSourceFactory extends c.p.d_2.a<Integer, Object> {

    private final r<WallpaperDataSource> sourceLiveData;
    private final AppPreferences keyRepository;
    private final ExecutorService executor;
    private final WallpaperRepository wallpaperRepository;
    private final VpnRepository vpnRepository;
    private WallpaperDataSource currentSource;
    private FeedConfig feedConfig;

    @Override
    public c.p.d_2<Integer, Object> a() {
        // The feed config is read at build time, so setFeedConfig only affects sources created
        // afterwards.
        currentSource = new WallpaperDataSource(keyRepository, executor,
                wallpaperRepository, vpnRepository, feedConfig);
        // Observers of getSourceLiveData see each new source; the set is done from the calling
        // thread, so this must run on the main thread.
        sourceLiveData.l(currentSource);
        return currentSource;
    }

    public r<WallpaperDataSource> getSourceLiveData() {
        return sourceLiveData;
    }

    /**
     * Null until the first source has been built.
     */
    public WallpaperDataSource getCurrentSource() {
        return currentSource;
    }

    public WallpaperSourceFactory(AppPreferences appPreferences,
                                  ExecutorService executor, WallpaperRepository wallpaperRepository,
                                  VpnRepository vpnRepository, FeedConfig feedConfig) {
        this.sourceLiveData = new r<>();
        this.keyRepository = appPreferences;
        this.executor = executor;
        this.wallpaperRepository = wallpaperRepository;
        this.vpnRepository = vpnRepository;
        this.feedConfig = feedConfig;

    }

    public void setFeedConfig(FeedConfig feedConfig) {
        this.feedConfig = feedConfig;
    }
}
