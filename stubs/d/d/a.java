// Stand-in for the file downloader: the error a failed download reports.
package d.d;

public final class a {
    private final Exception cause;

    public a(Exception cause) {
        this.cause = cause;
    }
}
