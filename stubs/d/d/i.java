// Stand-in for the file downloader: a download's progress, bytes so far and total (-1 when unknown).
package d.d;

public final class i {
    public final long currentBytes;
    public final long totalBytes;

    public i(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
