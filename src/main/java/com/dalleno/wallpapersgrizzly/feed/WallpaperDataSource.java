/*
 * Pages a feed for the Paging library, taking its source from the feed config's cat value: a
 * category list, one category's wallpapers grouped into rows, or the VPN points. loadInitial fills
 * the shared items list once. Every page, initial or later, is then cut from it four entries at a
 * time and passed through loadPage, which may fetch a native ad on the main thread.
 * appendAndNotify hands each page to whichever Paging callback is set, keyed by the next page
 * index. Progress is reported through two LiveData strings: "loading", "failure", "loaded" and
 * "loaded_all".
 */
package com.dalleno.wallpapersgrizzly.feed;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import androidx.paging.PageKeyedDataSource;

import com.dalleno.wallpapersgrizzly.ads.AdHelper;
import com.dalleno.wallpapersgrizzly.ads.NativeAdLoadListener;
import com.dalleno.wallpapersgrizzly.data.AppPreferences;
import com.dalleno.wallpapersgrizzly.data.LoadCallback;
import com.dalleno.wallpapersgrizzly.data.VpnRepository;
import com.dalleno.wallpapersgrizzly.data.WallpaperRepository;
import com.dalleno.wallpapersgrizzly.model_class.FeedConfig;
import com.dalleno.wallpapersgrizzly.model_class.WallpaperItem;
import com.dalleno.wallpapersgrizzly.model_class.WallpaperItemCategory;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

public final class WallpaperDataSource extends PageKeyedDataSource<Integer, Object> {

    /**
     * Status of the latest page load: "loading", "failure" or "loaded".
     */
    private final MutableLiveData<String> pageStatus;
    /**
     * Status of the feed as a whole; "loaded_all" is posted once a page comes back empty.
     */
    private final MutableLiveData<String> initialStatus;
    private final AppPreferences keyRepository;
    private final VpnRepository vpnRepository;
    private final Handler mainHandler;
    private final WallpaperRepository wallpaperRepository;
    private RetryRequest retryRequest;
    /**
     * Set by refreshFeed. A native ad that finishes loading after this is destroyed instead of
     * being placed in a page.
     */
    private boolean invalidated;
    /**
     * Every entry of the feed, filled by loadInitial and sliced into pages. For wallpaper feeds,
     * each entry is a row array.
     */
    private final ArrayList<Object> items = new ArrayList<>();
    private FeedConfig feedConfig;
    private static final String LOG_TAG = "d";
    private final ExecutorService executor;

    public MutableLiveData<String> getPageStatus() {
        return pageStatus;
    }

    public MutableLiveData<String> getInitialStatus() {
        return initialStatus;
    }

    public WallpaperDataSource(AppPreferences keyRepository, ExecutorService executor,
                               WallpaperRepository repository,
                               VpnRepository vpnRepository,
                               FeedConfig feedConfig) {
        this.pageStatus = new MutableLiveData<>();
        this.initialStatus = new MutableLiveData<>();
        this.keyRepository = keyRepository;
        this.executor = executor;
        this.wallpaperRepository = repository;
        this.vpnRepository = vpnRepository;
        this.feedConfig = feedConfig;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void loadInitial(final PageKeyedDataSource.LoadInitialParams<Integer> params, final PageKeyedDataSource.LoadInitialCallback<Integer, Object> callback) {
        // postValue delivers on the main thread, so these statuses can be posted from whichever
        // thread Paging calls this on.
        initialStatus.postValue(("loading"));
        pageStatus.postValue(("loading"));
        String cat = feedConfig.getCat();

        // The three branches differ only in how items is filled. Each then serves page 0 through
        // loadPage with the initial callback.
        if ("wallpaper_item_category".equals(cat)) {
            wallpaperRepository.fetchCategories(feedConfig.getLink(), new com.dalleno.wallpapersgrizzly.data.LoadCallback() {
                @Override
                public void onSuccess(Object any) {
                    items.clear();
                    // Copies the whole category array into items, one entry per category.
                    kotlin.collections.CollectionsKt.addAll(items, ((WallpaperItemCategory[]) any));
                    loadPage(0, null,callback);

                }

                @Override
                public void onFailure() {
                    // On failure the initial callback is never called; only the two status
                    // LiveData report "failure".
                    retryRequest = new RetryRequest(params, callback);
                    initialStatus.postValue(("failure"));
                    pageStatus.postValue(("failure"));
                }
            });
        } else if ("wallpaper_item".equals(cat)) {
            wallpaperRepository.fetchCategory(feedConfig.getType(), feedConfig.getLink(), new com.dalleno.wallpapersgrizzly.data.LoadCallback() {
                @Override
                public void onSuccess(Object any) {
                    items.clear();
                    WallpaperItem[] array = ((WallpaperItemCategory) any).getArray();
                    // Groups wallpapers into rows of three when the feed has three columns, and
                    // rows of two otherwise. A row is flushed when its last slot fills or at the
                    // final wallpaper. With 7 wallpapers and 3 columns the rows are [1,2,3],
                    // [4,5,6], [7,null,null]. An empty array adds no rows.
                    if (feedConfig.getColumn() == 3) {
                        WallpaperItem[] itemList = new WallpaperItem[3];
                        for (int i = 0; i < array.length; i++) {
                            WallpaperItem wallpaperItem = array[i];
                            if (itemList[0] == null) {
                                itemList[0] = wallpaperItem;
                            } else if (itemList[1] == null) {
                                itemList[1] = wallpaperItem;
                            } else {
                                itemList[2] = wallpaperItem;
                            }
                            if (itemList[2] != null || i == array.length - 1) {
                                items.add(itemList);
                                itemList = new WallpaperItem[3];
                            }
                        }
                    } else {
                        WallpaperItem[] itemList = new WallpaperItem[2];
                        for (int i = 0; i < array.length; i++) {
                            WallpaperItem wallpaperItem = array[i];
                            if (itemList[0] == null) {
                                itemList[0] = wallpaperItem;
                            } else {
                                itemList[1] = wallpaperItem;
                            }
                            // With 5 wallpapers this gives [1,2], [3,4], [5,null].
                            if (itemList[1] != null || i == array.length - 1) {
                                items.add(itemList);
                                itemList = new WallpaperItem[2];
                            }
                        }
                    }
                    loadPage(0, null,callback);

                }

                @Override
                public void onFailure() {
                    retryRequest = new RetryRequest(params, callback);
                    initialStatus.postValue(("failure"));
                    pageStatus.postValue(("failure"));
                }
            });
        } else {
            // Any other cat value lists the VPN points synchronously, with no failure path.
            items.clear();
            items.addAll(vpnRepository.getPoints());
            loadPage(0, null,callback);
        }
    }

    /**
     * Left empty because the initial page is given a null previous key, so Paging does not ask for
     * earlier pages.
     */
    @Override
    public void loadBefore(PageKeyedDataSource.LoadParams<Integer> params, PageKeyedDataSource.LoadCallback<Integer, Object> callback) {

    }

    @Override
    public void loadAfter(PageKeyedDataSource.LoadParams<Integer> params, final PageKeyedDataSource.LoadCallback<Integer, Object> callback) {
        pageStatus.postValue(("loading"));
        // params.key is the page key handed out by appendAndNotify, which is the page index plus
        // one.
        loadPage(params.key, callback,null);
    }

    /**
     * Pages shorter than four entries, such as the last one, never wait for an ad. The ad request
     * is posted to the main thread, so in that case the Paging callback is invoked later from the
     * ad listener rather than from the calling thread.
     */
    private void loadPage(final int page, final PageKeyedDataSource.LoadCallback<Integer, Object> loadCallback, final PageKeyedDataSource.LoadInitialCallback<Integer, Object> initialCallback) {
        final ArrayList<Object> list = getPageItems(page);
        // A full page gets a native ad inserted once it has loaded
        if (keyRepository.isNativeEnabled() && list.size() == 4) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    new AdHelper().loadNativeAd(keyRepository.getContext(), new NativeAdLoadListener() {
                        @Override
                        public void onLoadFailed() {
                            // If the ad fails, the page is still delivered, only without an ad.
                            appendAndNotify(null, list, page, loadCallback, initialCallback);
                            initialStatus.postValue("loaded");
                        }

                        @Override
                        public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd nativeAd) {
                            // An ad that arrives after refreshFeed is destroyed, and this page is
                            // then never handed to Paging.
                            if(invalidated) {
                                nativeAd.destroy();
                            } else {
                                appendAndNotify(nativeAd, list, page, loadCallback, initialCallback);
                                initialStatus.postValue(("loaded"));
                            }
                        }

                    });
                }
            });

        } else {
            appendAndNotify(null, list, page, loadCallback, initialCallback);
            initialStatus.postValue("loaded");
        }
    }


    /**
     * Page n covers items from index 4n up to but not including 4n+4, since toIndex is fromIndex+4
     * and subList excludes it. With 10 items, page 2 is entries 8 and 9. Page 3 starts at 12, past
     * the end, so subList throws, the caught exception leaves an empty list, and appendAndNotify
     * treats that as the end of the feed.
     */
    private ArrayList<Object> getPageItems(int page) {
        int fromIndex = (page * 4);
        int toIndex = (fromIndex + 5 - 1);
        ArrayList<Object> loadList = new ArrayList<>();
        try {
            loadList.addAll(items.subList(fromIndex, Math.min(toIndex, items.size())));
        } catch (Exception ignored) {
        }
        return loadList;
    }


    /**
     * A non-empty page always gets one extra entry for the ad, even when nativeAd is null. The
     * entry goes at index 2 for a page of four or more and at the end otherwise. A full page
     * therefore becomes five entries, e.g. [a,b,ad,c,d], and a 2-entry page becomes [a,b,ad]. An
     * empty page calls neither callback and marks the feed "loaded_all".
     */
    private void appendAndNotify(com.google.android.gms.ads.nativead.NativeAd nativeAd, ArrayList<Object> list, int page, PageKeyedDataSource.LoadCallback<Integer, Object> loadCallback, PageKeyedDataSource.LoadInitialCallback<Integer, Object> initialCallback) {
        if (!list.isEmpty()) {
            int nextPage = page + 1;
            if (list.size() > 3) {
                list.add(2, nativeAd);
            } else {
                list.add(nativeAd);
            }

            if (loadCallback != null) {
                loadCallback.onResult(list, nextPage);
            }
            if (initialCallback != null) {
                initialCallback.onResult(list, null, nextPage);
            }

            pageStatus.postValue(("loaded"));
        } else {
            pageStatus.postValue(("loaded"));
            initialStatus.postValue(("loaded_all"));
        }
        Log.e(LOG_TAG, "callback.onResult");

    }

    public FeedConfig getFeedConfig() {
        return feedConfig;
    }

    /**
     * Marks this source so that late native ads are discarded, and cancels the pending repository
     * request, whose tag is the feed type joined with the link. The flag is never cleared on this
     * instance.
     */
    public void refreshFeed() {
        invalidated = true;
        wallpaperRepository.cancelRequest(feedConfig.getType() + feedConfig.getLink());
    }

    /**
     * Only later loadInitial calls on this instance read the new config.
     */
    public void setFeedConfig(FeedConfig feedConfig) {
        this.feedConfig = feedConfig;
    }
}
