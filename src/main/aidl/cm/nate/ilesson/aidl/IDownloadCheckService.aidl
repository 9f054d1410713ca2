package cm.nate.ilesson.aidl;

// The download-check service of the other app (package cm.nate.ilesson) that this app binds to.
interface IDownloadCheckService {
    boolean tryOpen(int id, int cp, int tp);
    boolean tryOpenByIsbn(String isbn);
    void startDownload(String data);
}
