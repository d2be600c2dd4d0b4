package com.ixvivel.download.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.BasicHttpEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** X2: an HTTP response entity read as text, with progress. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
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
        ApiResponse response = (ApiResponse) ResponseReader.readResponse(entity(data),
                (total, progress) -> steps.add(new long[] {total, progress}), "UTF-8", 7);
        assertEquals(7, response.code);
        assertEquals("{\"code\":0,\"msg\":\"好\"}", response.body);
        assertArrayEquals(new long[] {data.length, data.length}, steps.get(steps.size() - 1));
    }
}
