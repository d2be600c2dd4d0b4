package com.ixvivel.lib.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.ixvivel.common.util.ImageUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Images load over HTTP once, then come from the memory cache or, for an initialised cache, from files. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AtomicInteger hits = new AtomicInteger();
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 takes any free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Paths ending ".png" get the red PNG with status 200. Others get 404 and no body (length
        // -1). hits counts every request, so a cached load can be told apart from a fetch.
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            boolean found = exchange.getRequestURI().getPath().endsWith(".png");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.size() : -1);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(found ? png.toByteArray() : new byte[0]);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 250 × 20 ms, about 5 s, idling the main looper each round so the loader's
        // posted results reach the view. A timeout returns quietly and leaves the assertion to
        // fail.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Bitmap shown(ImageView view) {
        // Null when nothing is shown. Otherwise the drawable must be a BitmapDrawable.
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void anImageIsFetchedOnceThenServedFromMemory() throws Exception {
        ImageRequest request = ImageLoader.getInstance(context).getRequest("img_big");
        ImageView first = new ImageView(context);
        ImageView second = new ImageView(context);
        request.display(first, base + "banner.png");
        await(() -> first.getDrawable() != null);
        // The second view gets the bitmap from memory: red pixels and still one request.
        request.displayImage(second, base + "banner.png");
        assertEquals(Color.RED, shown(second).getPixel(1, 1));
        assertEquals(1, hits.get());
    }

    @Test
    public void aMissingImageShowsTheErrorImage() throws Exception {
        Bitmap loading = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Bitmap error = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        ImageView view = new ImageView(context);
        ImageLoader.getInstance(context).createRequest("img_small").load(view, base + "gone", loading, error);
        // The loading bitmap shows at once. After the 404, the same error instance replaces it.
        assertSame(loading, shown(view));
        await(() -> shown(view) != loading);
        assertSame(error, shown(view));
    }

    @Test
    public void anInitialisedCacheKeepsImagesAsFiles() throws Exception {
        ImageCache cache = ImageCacheManager.getInstance(context).getCache("img_files");
        // getCache and getRequest with one name give the same object.
        assertSame(cache, ImageLoader.getInstance(context).getRequest("img_files"));
        cache.setCompressFormat(Bitmap.CompressFormat.PNG);
        cache.init();
        ImageView view = new ImageView(context);
        cache.load(view, base + "logo.png", null, null);
        await(() -> view.getDrawable() != null);
        // A fresh ImageCache with the same name reads the file the first one wrote, without a
        // second request.
        ImageCache afterRestart = new ImageCache(context, "img_files");
        afterRestart.init();
        assertNotNull(afterRestart.fetch(base + "logo.png"));
        assertEquals(1, hits.get());
    }

    @Test
    public void aRoundedBitmapIsTheCentredCircle() {
        Bitmap wide = Bitmap.createBitmap(20, 12, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.BLUE);
        Bitmap round = ImageUtils.toRoundedBitmap(wide);
        // A 20×12 input gives a 12×12 result, the shorter side. Corner (0,0) lies outside the
        // circle and is transparent, while centre (6,6) stays blue.
        assertEquals(12, round.getWidth());
        assertEquals(0, Color.alpha(round.getPixel(0, 0)));
        assertEquals(Color.BLUE, round.getPixel(6, 6));
    }
}
