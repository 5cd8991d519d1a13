/*
 * Checks what taps lead to. Rows and slides start the Video screen with the item's URL and tab id,
 * and the Video screen buffers, plays and sends the user back to that tab. The download button
 * queues the file with DownloadManager and opens a ProgressDialog that background polling keeps
 * updated. Download outcomes are driven through Robolectric's ShadowDownloadManager; the finish
 * helper sets byte counts and then a final status, and tests idle until each dialog shows its
 * final percentage.
 */
package crazy.app.hotvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.View;
import android.widget.GridView;
import android.widget.VideoView;

import com.daimajia.slider.library.SliderLayout;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayAndDownloadTest {

    @Test
    public void tappingARowPlaysItsVideoAndCompletionReturnsToItsTab() throws Exception {
        MainActivity activity = ContentHost.launch(new Intent());
        GridView grid = ContentHost.grid(activity, 0);
        // Grid children exist only after layout, so the test waits for at least two before tapping
        // row 1.
        ContentHost.idleUntil(() -> grid.getChildCount() > 1);
        assertTrue(grid.getChildAt(1).performClick());
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Video.class.getName(), play.getComponent().getClassName());
        // Row 1 is funny2.mp4; the tab id travels as the string "0".
        assertEquals("https://content.example/videos/funny2.mp4", play.getStringExtra("videoUrl"));
        assertEquals("0", play.getStringExtra("tabId"));

        Video video = Robolectric.buildActivity(Video.class, play).setup().get();
        ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.video_player_view));
        // The player URI has a random query parameter appended, so only the prefix is fixed.
        assertTrue(player.getVideoURIString().startsWith("https://content.example/videos/funny2.mp4?random="));
        ProgressDialog buffering = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Buffering...", shadowOf(buffering).getMessage());
        assertTrue(buffering.isShowing());
        // Being prepared must close the buffering dialog and start playback; completion must then
        // reopen MainActivity on the same tab.
        player.getOnPreparedListener().onPrepared(null);
        assertFalse(buffering.isShowing());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        player.getOnCompletionListener().onCompletion(null);
        Intent back = shadowOf(video).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("0", back.getStringExtra("tabId"));

        // A slide opens the same screen with its own video.
        SliderLayout slider = activity.findViewById(R.id.slider);
        slider.getCurrentSlider().getView().performClick();
        Intent slide = shadowOf(activity).getNextStartedActivity();
        assertEquals(Video.class.getName(), slide.getComponent().getClassName());
        // The slider holds the last five of the six items, funny2 to funny6, and any of them may
        // be the current slide.
        assertTrue(slide.getStringExtra("videoUrl").matches("https://content.example/videos/funny[2-6].mp4"));
    }

    @Test
    public void downloadButtonQueuesTheVideoAndTheDialogFollowsItsStatus() throws Exception {
        MainActivity activity = ContentHost.launch(new Intent());
        // Taps row 1 of page 0, funny2.mp4, and returns the dialog that opened.
        ProgressDialog dialog = download(activity, 1);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals("https://content.example/videos/funny2.mp4", request.getUri().toString());
        // The message names funny2.mp4, the file part of the URL.
        assertEquals("Downloading file. funny2.mp4\nPlease wait...", shadowOf(dialog).getMessage());

        // A second download while the first still runs follows its own dialog.
        ProgressDialog second = download(activity, 0);
        // Sizes are in bytes: 30,000,000 of 30,000,000 is 100 percent, and 15,000,000 of
        // 30,000,000 is 50, each dialog following its own request.
        finish(request, 30_000_000, 30_000_000, DownloadManager.STATUS_SUCCESSFUL);
        finish(shadowOf(downloads.getRequest(1)), 30_000_000, 15_000_000, DownloadManager.STATUS_FAILED);
        // Waiting on both percentages shows that each dialog reached its own final state.
        ContentHost.idleUntil(() -> dialog.getProgress() == 100 && second.getProgress() == 50);
        assertEquals("Download complete, check Downloads app! Tap outside to close this download screen.",
                shadowOf(dialog).getMessage());
        assertEquals("Download failed!. Tap outside to close this download screen.", shadowOf(second).getMessage());
    }

    @Test
    public void downloadRemovedWhileQueuedEndsItsPollingQuietly() throws Exception {
        MainActivity activity = ContentHost.launch(new Intent());
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions on any thread, including the polling thread, are collected instead
        // of ending the run.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            download(activity, 0);
            ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).remove(0);
            // Polling is over once no live thread has a frame from CustomAdapter or its nested and
            // anonymous classes, which the name prefix matches.
            ContentHost.idleUntil(() -> Thread.getAllStackTraces().values().stream().noneMatch(frames ->
                    Arrays.stream(frames).anyMatch(frame -> frame.getClassName().startsWith(CustomAdapter.class.getName()))));
            assertEquals(Collections.emptyList(), crashes);
        } finally {
            // Restored in finally so later tests keep the earlier handler.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void failedLargeDownloadShowsItsProgressAndFailure() throws Exception {
        MainActivity activity = ContentHost.launch(new Intent());
        ProgressDialog dialog = download(activity, 0);
        // Both sizes are above Integer.MAX_VALUE (2,147,483,647). 2,500,000,000 of 3,000,000,000
        // is 83.3 percent, shown as 83.
        finish(shadowOf(shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0)),
                3_000_000_000L, 2_500_000_000L, DownloadManager.STATUS_FAILED);
        ContentHost.idleUntil(() -> dialog.getProgress() == 83);
        assertEquals("Download failed!. Tap outside to close this download screen.", shadowOf(dialog).getMessage());
    }

    @Test
    public void statusMessageNamesTheStatesInBetween() throws Exception {
        MainActivity activity = ContentHost.launch(new Intent());
        CustomAdapter adapter = (CustomAdapter) ContentHost.grid(activity, 0).getAdapter();
        // 0 matches none of DownloadManager's status constants, so the last message covers an
        // unknown status.
        int[] states = {DownloadManager.STATUS_PENDING, DownloadManager.STATUS_PAUSED, DownloadManager.STATUS_RUNNING, 0};
        String[] messages = {"Download pending!", "Download paused!", "Download in progress!",
                "Download is nowhere in sight. Tap outside to close this download screen."};
        for (int i = 0; i < states.length; i++) {
            MatrixCursor cursor = new MatrixCursor(new String[] {DownloadManager.COLUMN_STATUS});
            cursor.addRow(new Object[] {states[i]});
            cursor.moveToFirst();
            // statusMessage is called by reflection with a one-row cursor already moved to its
            // row.
            assertEquals(messages[i], ReflectionHelpers.callInstanceMethod(adapter, "statusMessage",
                    ReflectionHelpers.ClassParameter.from(Cursor.class, cursor)));
        }
    }

    @Test
    public void aUrlThatCannotBeQueuedShowsAToast() throws Exception {
        MainActivity activity = ContentHost.launch(new Intent());
        AppController app = (AppController) activity.getApplication();
        // DownloadManager.Request accepts only http and https URIs, so this ftp URL cannot be
        // queued. The test expects no recorded request and a toast naming the URL.
        CustomAdapter adapter = new CustomAdapter(activity, Collections.singletonList(
                new ItemObject(0, "Bad", "ftp://content.example/videos/bad.mp4", "https://content.example/thumbs/red.png", "0:01", "1 views")), app);
        View row = adapter.getView(0, null, ContentHost.grid(activity, 0));
        row.findViewById(R.id.fab_video_download).performClick();
        assertEquals(0, shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ftp://content.example/videos/bad.mp4"));
    }

    /** Taps the download button of the first page's row i; the polling thread starts at once. */
    private static ProgressDialog download(MainActivity activity, int i) throws InterruptedException {
        GridView grid = ContentHost.grid(activity, 0);
        // Waits until row i has been laid out as a grid child.
        ContentHost.idleUntil(() -> grid.getChildCount() > i);
        assertTrue(grid.getChildAt(i).findViewById(R.id.fab_video_download).performClick());
        // The dialog is taken as the latest one shown.
        return (ProgressDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Ends the download with done of total bytes. The polling thread reads the sizes before the
     * status, so they are set a little earlier; until the status ends its loop, that thread floods
     * the main looper, so the test idles only once it has stopped.
     */
    private static void finish(ShadowDownloadManager.ShadowRequest request, long total, long done, int status)
            throws InterruptedException {
        // The manager's queries read these values from the shadow request.
        request.setTotalSize(total);
        request.setBytesSoFar(done);
        Thread.sleep(20);
        request.setStatus(status);
    }
}
