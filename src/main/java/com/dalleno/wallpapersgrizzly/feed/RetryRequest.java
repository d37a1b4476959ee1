/*
 * Built by the data source when an initial feed load fails, from that load's paging params and
 * callback.
 */
package com.dalleno.wallpapersgrizzly.feed;

import androidx.paging.PageKeyedDataSource;

public final class RetryRequest {
    public RetryRequest(PageKeyedDataSource.LoadInitialParams<Integer> params,
                        PageKeyedDataSource.LoadInitialCallback<Integer, Object> callback) {
    }

}
