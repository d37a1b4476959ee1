// Stand-in for the file downloader: told of a download's progress.
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
