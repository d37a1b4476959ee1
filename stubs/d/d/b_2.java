// Stand-in for the file downloader: told when a download is cancelled.
package d.d;

public interface b_2 {
    void a();
}
