/*
 * Performs HTTP GETs with HttpURLConnection in two ways: get blocks and returns the body as a
 * string, and request queues a URL for a single daemon worker thread. That thread calls get for
 * each queued URL in submission order, so fire-and-forget requests never overlap. A lazily created
 * shared instance is available through getInstance.
 */
package http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.HttpRequester;

/**
 * Plain HTTP GETs over HttpURLConnection; request runs them one after another on a background
 * thread and drops the answer and any failure.
 */
public class DefaultHttpRequester implements HttpRequester {

    private static DefaultHttpRequester instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "http-requester");
            // Daemon, so queued requests do not keep the JVM from exiting.
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * Synchronized so that concurrent first calls cannot create two instances, each with its own
     * worker thread.
     */
    public static synchronized DefaultHttpRequester getInstance() {
        if (instance == null) {
            instance = new DefaultHttpRequester();
        }
        return instance;
    }

    @Override
    public void request(final String url) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    get(url);
                } catch (IOException e) {
                }
            }
        });
    }

    /**
     * Blocking GET; the body is read as UTF-8. Any status but 200 is an IOException.
     */
    @Override
    public String get(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and each read wait at most five seconds; a timeout reaches the caller as an
        // IOException.
        c.setConnectTimeout(5000);
        c.setReadTimeout(5000);
        try {
            int code = c.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            InputStream in = c.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies the stream in 4096-byte chunks until read reports the end with -1.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Runs on every path, including the non-200 throw, so the connection is always
            // released.
            c.disconnect();
        }
    }
}
