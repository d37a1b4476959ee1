/*
 * Builds a fresh WallpaperDataSource whenever Paging asks for one, handing it the preferences, the
 * repositories and the factory's current feed config. Each new source is kept as currentSource and
 * posted to sourceLiveData, so observers can follow its status LiveData and call refreshFeed on
 * it.
 */
package com.dalleno.wallpapersgrizzly.feed;

import androidx.lifecycle.MutableLiveData;

import com.dalleno.wallpapersgrizzly.data.AppPreferences;
import com.dalleno.wallpapersgrizzly.data.VpnRepository;
import com.dalleno.wallpapersgrizzly.data.WallpaperRepository;
import com.dalleno.wallpapersgrizzly.model_class.FeedConfig;

import java.util.concurrent.ExecutorService;

public final class WallpaperSourceFactory extends androidx.paging.DataSource.Factory<Integer, Object> {

    private final MutableLiveData<WallpaperDataSource> sourceLiveData;
    private final AppPreferences keyRepository;
    private final ExecutorService executor;
    private final WallpaperRepository wallpaperRepository;
    private final VpnRepository vpnRepository;
    /**
     * The most recent source from create(); null until Paging first calls it.
     */
    private WallpaperDataSource currentSource;
    private FeedConfig feedConfig;

    @Override
    public androidx.paging.DataSource<Integer, Object> create() {
        currentSource = new WallpaperDataSource(keyRepository, executor,
                wallpaperRepository, vpnRepository, feedConfig);
        // postValue delivers later on the main thread, so observers may see the new source only
        // after create() has returned it.
        sourceLiveData.postValue(currentSource);
        return currentSource;
    }

    public MutableLiveData<WallpaperDataSource> getSourceLiveData() {
        return sourceLiveData;
    }

    public WallpaperDataSource getCurrentSource() {
        return currentSource;
    }

    public WallpaperSourceFactory(AppPreferences appPreferences,
                                  ExecutorService executor, WallpaperRepository wallpaperRepository,
                                  VpnRepository vpnRepository, FeedConfig feedConfig) {
        this.sourceLiveData = new MutableLiveData<>();
        this.keyRepository = appPreferences;
        this.executor = executor;
        this.wallpaperRepository = wallpaperRepository;
        this.vpnRepository = vpnRepository;
        this.feedConfig = feedConfig;

    }

    /**
     * Affects only sources built by later create() calls. The current source keeps its own config
     * unless its own setFeedConfig is called.
     */
    public void setFeedConfig(FeedConfig feedConfig) {
        this.feedConfig = feedConfig;
    }
}
