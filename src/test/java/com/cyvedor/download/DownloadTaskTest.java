package com.cyvedor.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Resumable download against a server on 127.0.0.1 that honours Range and sends slowly. */
public class DownloadTaskTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * 64 KiB sent in 2048-byte chunks is 32 chunks at 10 ms each, so a whole download takes at
     * least about 320 ms.
     */
    private final byte[] content = new byte[64 * 1024];
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    /** a download sends no more than a quarter until the test has paused, however slow the machine */
    private final CountDownLatch pauseSent = new CountDownLatch(1);
    /** the server ignores Range and answers 200 with the whole body */
    private volatile boolean wholeBody;
    private HttpServer server;
    private String url;
    private File dir;
    private File records;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < content.length; i++) {
            // Bytes vary with position (period 256), so a piece written at the wrong offset fails
            // the final compare, unless the shift is a multiple of 256.
            content[i] = (byte) (i * 31 + 7);
        }
        // Port 0 takes a free port; the one chosen is read back below for the address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            String range = wholeBody ? null : exchange.getRequestHeaders().getFirst("Range");
            int from = 0;
            int to = content.length - 1;
            if (range != null) {
                ranges.add(range);
                // Expects both ends, as "bytes=from-to". An open range such as "bytes=100-" has no
                // second part, and the exchange throws.
                String[] parts = range.substring("bytes=".length()).split("-");
                from = Integer.parseInt(parts[0]);
                to = Integer.parseInt(parts[1]);
            }
            // The length sent is exact: for example, "bytes=20000-65535" sends 45536 bytes with a
            // 206.
            exchange.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
            try (OutputStream os = exchange.getResponseBody()) {
                for (int i = from; i <= to; i += 2048) {
                    // A ranged send holds at the quarter mark (16384 bytes) until the latch opens,
                    // or for at most 20 s.
                    if (range != null && i >= content.length / 4) {
                        pauseSent.await(20, TimeUnit.SECONDS);
                    }
                    os.write(content, i, Math.min(2048, to - i + 1));
                    os.flush();
                    Thread.sleep(10);
                }
            } catch (Exception e) {
                // the client stopped reading (pause or cancel)
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
        dir = tmp.newFolder("files");
        records = tmp.newFolder("records");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private DownloadTask task(CountDownLatch done, CountDownLatch failed) {
        DownloadTask task = new DownloadTask(1, url, dir.getPath(), records.getPath(), "app.apk");
        task.setCompleteListener(done::countDown);
        task.setErrorListener(failed::countDown);
        return task;
    }

    @Test
    public void downloadsPausesAndResumesToTheWholeFile() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        DownloadTask task = task(done, new CountDownLatch(1));
        task.start();
        // 10% is about 6554 bytes, below the 16384 the server sends before holding, so the pause
        // always lands mid-download.
        while (task.getProgress() < 10) {
            Thread.sleep(5);
        }
        task.pause();
        // Opened only after pause(), so the server cannot finish the body before the task is
        // paused.
        pauseSent.countDown();
        assertEquals(DownloadTask.IN_PAUSED, task.getState());
        Thread.sleep(100);
        assertTrue(new File(records, "app.apk.ser").exists());
        double paused = task.getProgress();
        assertTrue(paused < 100);

        task.resume();
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals(DownloadTask.IN_FINISHED, task.getState());
        assertEquals(100.0, task.getProgress(), 0.001);
        assertArrayEquals(content, Files.readAllBytes(new File(dir, "app.apk").toPath()));
        // the record goes right after the completion callback
        File record = new File(records, "app.apk.ser");
        for (int i = 0; i < 100 && record.exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse(record.exists());
        // the second request asked only for what was left
        assertTrue(ranges.size() >= 2);
        // Only the final Range is checked: it must resume from the saved offset, not from 0.
        assertFalse(ranges.get(ranges.size() - 1).startsWith("bytes=0-"));
    }

    @Test
    public void aResumeBeforeThePausedThreadWaitsAndAWholeBodyAnswerStillGiveTheWholeFile() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        DownloadTask task = task(done, new CountDownLatch(1));
        task.start();
        while (task.getProgress() < 10) {
            Thread.sleep(5);
        }
        // These lookups rely on the private field names "controller" and "thread"; renaming them
        // breaks this test.
        java.lang.reflect.Field field = DownloadTask.class.getDeclaredField("controller");
        field.setAccessible(true);
        Object controller = field.get(task);
        field = DownloadController.class.getDeclaredField("thread");
        field.setAccessible(true);
        Thread thread = (Thread) field.get(controller);
        // the controller is the thread's lock: held here, the resume comes after the copy stopped
        // for the pause and before the thread can wait
        synchronized (controller) {
            task.pause();
            // Set before resume, so the resumed request gets a whole-body 200. The file must still
            // equal the content, so that answer must not be appended to the part already on disk.
            wholeBody = true;
            pauseSent.countDown();
            // Waits until the download thread is blocked on the held controller inside
            // DownloadThread's own code.
            while (thread.getState() != Thread.State.BLOCKED
                    || !thread.getStackTrace()[0].getClassName().equals(DownloadThread.class.getName())) {
                Thread.sleep(5);
            }
            task.resume();
        }
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertArrayEquals(content, Files.readAllBytes(new File(dir, "app.apk").toPath()));
    }

    @Test
    public void cancelWhilePausedDeletesFileAndRecord() throws Exception {
        DownloadTask task = task(new CountDownLatch(1), new CountDownLatch(1));
        task.start();
        // 5% is about 3277 bytes, again before the server holds.
        while (task.getProgress() < 5) {
            Thread.sleep(5);
        }
        task.pause();
        pauseSent.countDown();
        Thread.sleep(100);
        task.cancel();
        // IN_CANCALED is the constant's name as declared.
        assertEquals(DownloadTask.IN_CANCALED, task.getState());
        File file = new File(dir, "app.apk");
        File record = new File(records, "app.apk.ser");
        for (int i = 0; i < 200 && (file.exists() || record.exists()); i++) {
            Thread.sleep(25);
        }
        assertFalse(file.exists());
        assertFalse(record.exists());
        // a start after the cancel starts no second thread
        task.start();
        assertFalse(record.exists());
    }

    @Test
    public void missingResourceFailsAfterItsRetries() throws Exception {
        // The server has no context for this path, so it answers 404.
        url = url.replace("app.apk", "missing.apk");
        CountDownLatch failed = new CountDownLatch(1);
        DownloadTask task = task(new CountDownLatch(1), failed);
        task.start();
        assertTrue(failed.await(20, TimeUnit.SECONDS));
        assertEquals(DownloadTask.IN_DOWNLOADFAILED, task.getState());
        assertFalse(new File(dir, "missing.apk").exists());
    }

    @Test
    public void anUnreadableRecordAndARefusedConnectionFailAfterTheirRetries() throws Exception {
        // With the server stopped, every connection is refused.
        server.stop(0);
        Files.write(new File(dir, "app.apk").toPath(), new byte[100]);
        // Three bytes are not a readable record; the 100-byte file stands for a partial download.
        Files.write(new File(records, "app.apk.ser").toPath(), new byte[] {1, 2, 3});
        // the first download has the unreadable record, the second (its files gone) only the refused connection
        for (int i = 0; i < 2; i++) {
            CountDownLatch failed = new CountDownLatch(1);
            task(new CountDownLatch(1), failed).start();
            assertTrue(failed.await(20, TimeUnit.SECONDS));
            // Each failure leaves no record behind.
            assertFalse(new File(records, "app.apk.ser").exists());
        }
    }
}
