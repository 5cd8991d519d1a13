package crazy.app.hotvideos;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import contentserver.ContentServer;

/**
 * Starts the content stand-in once per JVM (each Robolectric test class has a class loader of its
 * own, so the port lives in a system property), points https://content.example and
 * https://feed.example at it, and lets the paused main looper run until Volley and Picasso answer.
 */
final class ContentHost {

    private static final String PORT = "contentserver.port";

    private ContentHost() {
    }

    static void start() throws IOException {
        if (System.getProperty(PORT) != null) {
            return;
        }
        int port = ContentServer.start(Paths.get("stubs/content").toAbsolutePath()).getAddress().getPort();
        System.setProperty(PORT, String.valueOf(port));
        URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                if (!u.getHost().equals("content.example") && !u.getHost().equals("feed.example")) {
                    throw new IOException("no network here: " + u);
                }
                return new URL("http", "127.0.0.1", Integer.getInteger(PORT), u.getFile()).openConnection();
            }
        } : null);
    }

    /** Runs the main looper, moving its clock, until done holds; fails after 20 s. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Starts MainActivity as the launcher does and waits for its tabs and first grid. */
    static MainActivity launch(Intent intent) throws Exception {
        start();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idleUntil(() -> activity.mViewPager != null);
        awaitGrid(activity, activity.mViewPager.getCurrentItem());
        return activity;
    }

    /** The grid of page i once its feed has filled it. */
    static GridView awaitGrid(MainActivity activity, int i) throws InterruptedException {
        idleUntil(() -> grid(activity, i) != null && grid(activity, i).getAdapter() != null);
        return grid(activity, i);
    }

    /** The grid of page i, once its fragment (tagged by FragmentPagerAdapter) has a view. */
    static GridView grid(MainActivity activity, int i) {
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
        return page == null || page.getView() == null ? null : (GridView) page.getView().findViewById(R.id.gridview);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
