// Stand-in for the file downloader: the error a failed download reports.
package com.downloader;

public final class Error {
    public Error(Exception cause) {}
}
