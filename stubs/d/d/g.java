// Stand-in for the file downloader: starts download requests and cancels them by tag.
package d.d;

public final class g {
    private g() {}

    /** A request for url, saved as dirPath + fileName. */
    public static Download.Builder b(String url, String dirPath, String fileName) {
        return new Download.Builder(url, dirPath, fileName);
    }

    /** Cancels every running download with this tag. */
    public static void a(Object tag) {
        Download.cancel(tag);
    }
}
