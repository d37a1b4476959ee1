// Stand-in for the file downloader: told when a download is cancelled.
package com.downloader;

public interface OnCancelListener {
    void onCancel();
}
