/*
 * Streams one HTTP response into a file on its own thread and reports progress, then exactly one
 * of completion or failure. A cancelled download reports neither and removes the file.
 */
package download;

import com.milato.hihz.update.DownloadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// Downloads url into path on its own thread; callbacks run on this thread.
public class DownloadTask extends Thread {
    private final String url;
    private final String path;
    private final DownloadCallback callback;
    /**
     * Volatile, so a cancel from another thread is seen by the read loop.
     */
    private volatile boolean cancelled;

    public DownloadTask(String url, String path, DownloadCallback callback) {
        this.url = url;
        this.path = path;
        this.callback = callback;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        File file = new File(path);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            // A non-200 status takes the same path as an I/O error: the partial file is deleted
            // and onFailure is called.
            if (conn.getResponseCode() != 200) {
                throw new IOException();
            }
            // This is -1 when the server sends no length, and onProgress then passes -1 as the
            // total.
            long total = conn.getContentLength();
            long done = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; !cancelled && (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    done += n;
                    // Called once per read. With full 8192-byte reads, a 20000-byte body reports
                    // 8192, 16384 and then 20000.
                    callback.onProgress(done, total);
                }
            }
        } catch (IOException e) {
            file.delete();
            if (!cancelled) {
                callback.onFailure();
            }
            return;
        }
        if (cancelled) {
            file.delete();
        } else {
            callback.onComplete(path);
        }
    }
}
