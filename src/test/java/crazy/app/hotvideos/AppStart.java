package crazy.app.hotvideos;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test (the test command leaves it out): runs MainActivity under Robolectric
 * against the content stand-in and prints what the screen shows. README: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        MainActivity activity = ContentHost.launch(new Intent());
        ActionBar bar = activity.getSupportActionBar();
        for (int t = 0; t < bar.getTabCount(); t++) {
            bar.selectTab(bar.getTabAt(t));
            GridView grid = ContentHost.awaitGrid(activity, t);
            System.out.println("[tab " + bar.getTabAt(t).getText() + "]");
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                View row = grid.getAdapter().getView(i, null, grid);
                System.out.println("  " + ContentHost.text(row, R.id.video_name) + " | " + ContentHost.text(row, R.id.video_length)
                        + " | " + ContentHost.text(row, R.id.video_views));
            }
        }
    }
}
