// Stand-in for the file downloader: told when a download completes (a) or fails (b).
package d.d;

public interface c_2 {
    void a();

    void b(a error);
}
