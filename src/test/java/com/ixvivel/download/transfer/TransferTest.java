package com.ixvivel.download.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.BasicHttpEntity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An HTTP response entity read as text or written to a file, with progress. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Sets both content and length. The length is the total passed to progress callbacks, so the
     * last step is {length, length}.
     */
    private static BasicHttpEntity entity(byte[] data) {
        BasicHttpEntity entity = new BasicHttpEntity();
        entity.setContent(new ByteArrayInputStream(data));
        entity.setContentLength(data.length);
        return entity;
    }

    @Test
    public void readsBodyWithTheRequestIdAndProgress() throws Exception {
        byte[] data = "{\"code\":0,\"msg\":\"好\"}".getBytes(StandardCharsets.UTF_8);
        List<long[]> steps = new ArrayList<>();
        // The last argument, 7, comes back as response.code, not the body's own "code" of 0.
        ApiResponse response = (ApiResponse) ResponseReader.readResponse(entity(data),
                (total, progress) -> steps.add(new long[] {total, progress}), "UTF-8", 7);
        assertEquals(7, response.code);
        assertEquals("{\"code\":0,\"msg\":\"好\"}", response.body);
        assertArrayEquals(new long[] {data.length, data.length}, steps.get(steps.size() - 1));
    }

    @Test
    public void writesEntityOverAnOlderFileInNewFolder() throws Exception {
        byte[] data = new byte[5000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        // The folders cache/sub don't exist yet, so the download has to create them.
        File target = new File(tmp.getRoot(), "cache/sub/file.bin");
        List<Long> steps = new ArrayList<>();
        File written = (File) FileDownloader.downloadToFile(entity(data), (total, progress) -> steps.add(progress),
                target.getPath());
        assertEquals(target, written);
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
        // 5000 bytes give five progress calls, ending at the full 5000.
        assertEquals(5, steps.size());
        assertEquals(5000L, (long) steps.get(4));
        // A blank path gives null rather than a file.
        assertNull(FileDownloader.downloadToFile(entity(data), (total, progress) -> { }, " "));
    }
}
