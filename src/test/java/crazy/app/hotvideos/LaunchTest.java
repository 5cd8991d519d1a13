/*
 * Every test starts with ContentHost.launch. It serves the sample files locally, runs MainActivity
 * and idles the main looper until the first grid has an adapter. The assertions then read state
 * directly from the activity, its AppController and the pager's fragments. Pages that are not
 * current are reached either by awaiting their grid or by adding a fresh fragment from the pager
 * adapter by hand.
 */
package crazy.app.hotvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.GridView;

import com.android.volley.NetworkDispatcher;
import com.android.volley.RequestQueue;
import com.daimajia.slider.library.SliderAdapter;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchLoadsSettingsAndBuildsOneTabPerCategory() throws Exception {
        MainActivity activity = ContentHost.launch(new Intent());
        AppController app = (AppController) activity.getApplication();
        // Both values are expected as the sample init.json gives them.
        assertEquals("3F51B5", app.app_tab_back_color);
        assertEquals("https://feed.example/json/data.json", app.data_source);
        ActionBar bar = activity.getSupportActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
        // The sample feed has two categories, so there are two tabs and two pager pages.
        assertEquals(2, bar.getTabCount());
        assertEquals("FUNNY", bar.getTabAt(0).getText());
        assertEquals("MUSIC", bar.getTabAt(1).getText());
        assertEquals(2, activity.mViewPager.getAdapter().getCount());
        // launch waits only for the first grid, so this also checks that the loading dialog is
        // already closed by then.
        assertFalse(activity.progressDialog.isShowing());
    }

    @Test
    public void categoryPageFillsGridWithSettingsAndSliderWithLastFive() throws Exception {
        MainActivity activity = ContentHost.launch(new Intent());
        GridView grid = ContentHost.grid(activity, 0);
        // The first category has six items. Two columns and a #FAFAFA background are expected from
        // the settings; the colour is compared as an opaque ARGB int.
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals(2, grid.getNumColumns());
        assertEquals(0xFFFAFAFA, ((ColorDrawable) grid.getBackground()).getColor());
        // Index 1 is the second item; its row is built fresh, with no recycled view.
        View row = grid.getAdapter().getView(1, null, grid);
        assertEquals("Dog on a skateboard", ContentHost.text(row, R.id.video_name));
        assertEquals("0:22", ContentHost.text(row, R.id.video_length));
        assertEquals("2400 views", ContentHost.text(row, R.id.video_views));
        assertEquals(View.VISIBLE, row.findViewById(R.id.video_name).getVisibility());

        SliderAdapter slides = slides(activity, 0);
        String[] captions = new String[slides.getCount()];
        for (int i = 0; i < captions.length; i++) {
            captions[i] = slides.getSliderView(i).getDescription();
        }
        // Sorted because only which five captions the slider holds is checked, not their order.
        Arrays.sort(captions);
        assertEquals(Arrays.asList("Baby laughs at paper", "Dog on a skateboard", "Goat yells back",
                "Parrot sings opera", "Penguin slips"), Arrays.asList(captions));
        // A category with fewer than five items puts all of them in its slider.
        assertEquals(3, slides(activity, 1).getCount());
    }

    @Test
    public void tabsAndPagesFollowEachOtherAndTabIdSelectsATab() throws Exception {
        MainActivity activity = ContentHost.launch(new Intent());
        ActionBar bar = activity.getSupportActionBar();
        // Both directions are checked: selecting a tab moves the pager, and moving the pager
        // selects the tab.
        bar.selectTab(bar.getTabAt(1));
        assertEquals(1, activity.mViewPager.getCurrentItem());
        activity.mViewPager.setCurrentItem(0);
        assertEquals(0, bar.getSelectedNavigationIndex());

        // tabId is passed as a string; a new launch with "1" must preselect the second tab and
        // page.
        MainActivity launched = ContentHost.launch(new Intent().putExtra("tabId", "1"));
        assertEquals(1, launched.getSupportActionBar().getSelectedNavigationIndex());
        assertEquals(1, launched.mViewPager.getCurrentItem());
    }

    @Test
    public void tabIdThatIsNotANumberOrOutOfRangeKeepsTheFirstTab() throws Exception {
        // "x" is not a number and "9" is past the two tabs; in both cases the launch must still
        // come up on tab 0.
        for (String tabId : new String[] {"x", "9"}) {
            MainActivity activity = ContentHost.launch(new Intent().putExtra("tabId", tabId));
            assertEquals(0, activity.getSupportActionBar().getSelectedNavigationIndex());
            assertEquals(0, activity.mViewPager.getCurrentItem());
        }
    }

    @Test
    public void hideFlagsHideWhatTheyName() throws Exception {
        MainActivity activity = ContentHost.launch(new Intent());
        AppController app = (AppController) activity.getApplication();
        // The flags are set after the grid was filled, so the row built next by getView must apply
        // them. Name, length, views and the download button must all be GONE.
        app.hide_video_name = app.hide_download = app.hide_duration = app.hide_views = true;
        app.hide_upload = app.hide_rotation_v = true;
        GridView grid = ContentHost.grid(activity, 0);
        View row = grid.getAdapter().getView(0, null, grid);
        for (int id : new int[] {R.id.video_name, R.id.video_length, R.id.video_views, R.id.fab_video_download}) {
            assertEquals(View.GONE, row.findViewById(id).getVisibility());
        }

        // The page's own flags are read when its feed arrives.
        Fragment page = activity.mSectionsPagerAdapter.getItem(1);
        // The fragment from getItem(1) is placed over the content view with commitNow, so its view
        // exists before the test reads it.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        final GridView pageGrid = page.getView().findViewById(R.id.gridview);
        ContentHost.idleUntil(() -> pageGrid.getAdapter() != null);
        assertEquals(3, pageGrid.getAdapter().getCount());
        // Category 1 has three items; with the flags set above, its slider is expected to be
        // hidden.
        assertEquals(View.GONE, page.getView().findViewById(R.id.slider).getVisibility());
        // Polled rather than asserted at once, because the upload button may change only on a
        // later looper pass.
        ContentHost.idleUntil(() -> page.getView().findViewById(R.id.fab_video_upload).getVisibility() != View.VISIBLE);
    }

    @Test
    public void aNewPageUsesTheAppQueueAndDropsAFeedThatArrivesAfterItIsGone() throws Exception {
        MainActivity activity = ContentHost.launch(new Intent());
        ContentHost.awaitGrid(activity, 1);
        // Dispatcher threads are counted before the new page exists; a page that built its own
        // queue would start more of them.
        long dispatchers = networkDispatchers();
        AtomicInteger feeds = new AtomicInteger();
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        // Counts only feed-host requests that finish on the shared queue.
        queue.addRequestFinishedListener(request -> feeds.addAndGet(request.getUrl().startsWith("https://feed.example") ? 1 : 0));
        Fragment page = activity.mSectionsPagerAdapter.getItem(1);
        FragmentManager fragments = activity.getSupportFragmentManager();
        fragments.beginTransaction().add(android.R.id.content, page).commitNow();
        // The fragment is removed right after being added, so its feed reply comes after it is
        // gone. The test waits for that one request to finish, then expects no crash and no extra
        // dispatcher threads.
        fragments.beginTransaction().remove(page).commitNow();
        ContentHost.idleUntil(() -> feeds.get() == 1);
        assertEquals(dispatchers, networkDispatchers());
    }

    @Test
    public void deleteDirDeletesTreesAndClearingAMissingCacheReportsFalse() throws Exception {
        File dir = Files.createTempDirectory("cache").toFile();
        new File(dir, "sub").mkdir();
        Files.write(new File(dir, "sub/a").toPath(), new byte[] {1});
        Files.write(new File(dir, "b").toPath(), new byte[] {2});
        // The tree holds a file in a subdirectory and one at the top, so the deletion must go
        // depth-first.
        assertTrue(MainActivity.deleteDir(dir));
        assertFalse(dir.exists());

        MainActivity activity = ContentHost.launch(new Intent());
        File cache = new File(activity.getCacheDir(), "picasso-cache");
        // The cache directory is deleted first, so clearImageDiskCache meets a missing directory
        // and must return false. Once recreated with content, it must return true and remove the
        // directory.
        MainActivity.deleteDir(cache);
        assertFalse(activity.clearImageDiskCache());
        new File(cache, "img").mkdirs();
        assertTrue(activity.clearImageDiskCache());
        assertFalse(cache.exists());
    }

    private static long networkDispatchers() {
        // Counts the live threads that are Volley NetworkDispatchers.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /** The slider above page i's grid, through the slider's own adapter. */
    private static SliderAdapter slides(MainActivity activity, int i) {
        // The slider shares a parent view with the grid, so it is found through the grid's parent.
        View page = (View) ContentHost.grid(activity, i).getParent();
        return ReflectionHelpers.callInstanceMethod(page.findViewById(R.id.slider), "getRealAdapter");
    }
}
