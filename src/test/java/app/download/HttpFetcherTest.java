/*
 * Drives one HttpFetcher request against a throwaway socket server that replays a fixed raw HTTP
 * response, and records the listener callbacks that result. The static serve helper is also used
 * by the video downloader tests. fetch wraps the inner Listener in a ResponseHandler inside a
 * Request and runs the fetch. It then idles the main looper so callbacks posted there reach events
 * and parts before the asserts.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config2.GroupConfig;
import app.config2.UrlBuilder;
import app.config2.WebAppConfig;
import portal.PortalServer;

/** The loader's fetch of one request against a server that answers with the given bytes. */
@RunWith(RobolectricTestRunner.class)
public class HttpFetcherTest {
    /**
     * Callback names in arrival order; a test that fetches twice clears it between fetches because
     * each fetch reports into this same list.
     */
    final List<String> events = new ArrayList<String>();
    /**
     * Text of each received part, in the order the parts arrive.
     */
    final List<String> parts = new ArrayList<String>();

    /** Serves one connection with the raw response, then closes it; returns its URL. */
    public static URI serve(final String response) throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the URL below.
        final ServerSocket socket = new ServerSocket(0);
        new Thread(() -> {
            try (Socket client = socket.accept()) {
                InputStream in = client.getInputStream();
                String head = "";
                // Reads the request one byte at a time up to the blank line that ends the headers;
                // any request body is never read.
                while (!head.endsWith("\r\n\r\n")) {
                    head += (char) in.read();
                }
                OutputStream out = client.getOutputStream();
                // ISO-8859-1 maps each char to one byte, so Content-Length values counted in
                // characters match the bytes sent.
                out.write(response.getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                // Closing the listening socket after its one client means each URL serves exactly
                // one request.
                socket.close();
            } catch (Exception e) {
            }
        }).start();
        return new URI("http://127.0.0.1:" + socket.getLocalPort() + "/file");
    }

    Request fetch(String response, File cacheFile) throws Exception {
        GroupConfig group = new GroupConfig();
        group.domain = "localhost";
        Request request = new Request(RuntimeEnvironment.getApplication(), new WebAppConfig(group),
                new UrlBuilder(serve(response)), new ResponseHandler(new Listener()));
        // With a null cache file nothing is kept on disk; a real file lets the test see whether a
        // failed response leaves it behind.
        request.cacheFile = cacheFile;
        new HttpFetcher("test", request).fetch();
        // The listener calls are posted to the main looper, so they only run once it is idled
        // here.
        shadowOf(Looper.getMainLooper()).idle();
        return request;
    }

    @Test
    public void aBodyWithoutContentTypeIsHandedOver() throws Exception {
        fetch("HTTP/1.1 200 OK\r\nContent-Length: 5\r\n\r\nhello", null);
        assertEquals("[hello]", parts.toString());
        // The expected order has the part callback arrive before start.
        assertEquals("[part, start]", events.toString());
    }

    @Test
    public void anErrorStatusOrABrokenBodyIsNotKeptAsTheCachedFile() throws Exception {
        File cache = File.createTempFile("cache", null);
        fetch("HTTP/1.1 404 Not Found\r\nContent-Type: text/html\r\nContent-Length: 9\r\n\r\nnot found", cache);
        assertFalse(cache.exists());
        assertEquals("error", events.get(0));

        events.clear();
        // The chunk header announces 0x64, that is 100 bytes, but only the nine bytes of
        // "truncated" follow before the server closes the connection.
        fetch("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nTransfer-Encoding: chunked\r\n\r\n64\r\ntruncated", cache);
        assertFalse(cache.exists());
        assertTrue(events.contains("error"));
    }

    @Test
    public void aMultipartPartWithoutHeadersIsKeptWhole() throws Exception {
        // The second part has a blank line right after its boundary, so it carries no headers at
        // all; its body must still arrive whole as "second".
        String body = "\r\n--abc\r\nContent-Type: text/plain\r\n\r\nfirst\r\n--abc\r\n\r\nsecond\r\n--abc--\r\n";
        fetch("HTTP/1.1 200 OK\r\nContent-Type: multipart/mixed; boundary=abc\r\nContent-Length: " + body.length() + "\r\n\r\n" + body, null);
        assertEquals("[first, second]", parts.toString());
    }

    class Listener implements ResultListener {
        public void onHeaders(Request request) {}
        public void onError(Request request) { events.add("error"); }
        public void onStart(Request request) { events.add("start"); }
        public void onComplete(Request request) {}
        public void onSuccess(Request request) {}
        public void onProgress(Request request) {}
        public void onBitmap(Request request) {}
        public void onPartReceived(Request request) {
            events.add("part");
            try {
                // Each callback reads the stream whose index equals the number of parts already
                // collected, so parts must be reported one callback per stream, in order.
                InputStream part = request.inputStreams.get(parts.size());
                parts.add(new String(PortalServer.readAll(part), StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A read failure is recorded as text, so the list comparison shows it instead of
                // an exception escaping the callback.
                parts.add(e.toString());
            }
        }
    }
}
