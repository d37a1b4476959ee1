// Stand-in for the file downloader: the error a failed download reports.
package d.d;

public final class a {
    public a(Exception cause) {}
}
