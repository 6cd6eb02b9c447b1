/*
 * Runs a DownloadTask for a single byte range, both on a file URL and on the one-shot server from
 * HttpFetcherTest. Each chunk is recorded as offset:text, followed by the finished or failed
 * callback. run idles the main looper after the task so the listener calls posted there land in
 * events before the asserts.
 */
package app.download.task;

import static app.download.HttpFetcherTest.serve;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The video downloader's byte-range task, on a local file and against a server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    final List<String> events = new ArrayList<String>();

    void run(String url, long start, long length) throws Exception {
        DownloadTask.DownloadRequest request = new DownloadTask.DownloadRequest();
        request.url = new java.net.URL(url);
        // A length of -1 asks for everything from start to the end of the resource.
        request.ranges.add(new DownloadTask.ByteRange(start, length));
        new DownloadTask(Looper.getMainLooper(), request, new DownloadTask.Listener() {
            public void onChunk(long generation, Chunk chunk) { events.add(chunk.offset + ":" + new String(chunk.data)); }
            public void onFailed(long generation, DownloadException e) { events.add("failed"); }
            public void onFinished(long generation) { events.add("finished"); }
        }).run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anOpenEndedRangeOfALocalFileReadsToItsEnd() throws Exception {
        File file = File.createTempFile("video", ".mp4");
        Files.write(file.toPath(), "0123456789".getBytes());
        // Starting at offset 4 of "0123456789" with no length yields one chunk at 4 holding
        // "456789".
        run(file.toURI().toString(), 4, -1);
        assertEquals("[4:456789, finished]", events.toString());
    }

    @Test
    public void aRangeAnsweredWithoutContentTypeIsDelivered() throws Exception {
        // The answer has no Content-Type header, yet its five bytes still come through as one
        // chunk at offset 0.
        run(serve("HTTP/1.1 206 Partial Content\r\nContent-Range: bytes 0-4/10\r\nContent-Length: 5\r\n\r\nhello").toString(), 0, 5);
        assertEquals("[0:hello, finished]", events.toString());
    }

    @Test
    public void aDroppedConnectionEndsInTheFailureAlone() throws Exception {
        // Content-Length promises 10 bytes but only "hello" is sent before the connection closes;
        // the partial bytes must not be delivered, and failed must be the only event.
        run(serve("HTTP/1.1 206 Partial Content\r\nContent-Type: video/mp4\r\nContent-Range: bytes 0-9/10\r\nContent-Length: 10\r\n\r\nhello").toString(), 0, 10);
        assertEquals("[failed]", events.toString());
    }
}
