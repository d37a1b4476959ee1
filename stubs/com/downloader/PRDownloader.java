// Stand-in for the file downloader: starts download requests and cancels them by tag.
package com.downloader;

import com.downloader.request.DownloadRequest;
import com.downloader.request.DownloadRequestBuilder;

public final class PRDownloader {
    private PRDownloader() {}

    /** A request for url, saved as dirPath + fileName. */
    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    /** Cancels every running download with this tag. */
    public static void cancel(Object tag) {
        DownloadRequest.cancel(tag);
    }
}
