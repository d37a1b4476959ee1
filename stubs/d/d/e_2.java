// Stand-in for the file downloader: told of a download's progress.
package d.d;

public interface e_2 {
    void a(i progress);
}
