/*
 * Covers the two ways into the upload screen, the floating upload button and the Upload menu item,
 * each expected to start comingsoon. It also covers the back key, which asks for a rating in a
 * "Thank You" dialog unless hide_rating is set. Started activities are read from the Robolectric
 * shadow rather than actually launched.
 */
package crazy.app.hotvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UploadAndBackTest {

    @Test
    public void uploadButtonOpensTheComingSoonScreen() throws Exception {
        MainActivity activity = ContentHost.launch(new Intent());
        // The upload button sits two levels above the grid, in the page's outer view.
        assertTrue(((View) ContentHost.grid(activity, 0).getParent().getParent())
                .findViewById(R.id.fab_video_upload).performClick());
        Intent upload = shadowOf(activity).getNextStartedActivity();
        assertEquals(comingsoon.class.getName(), upload.getComponent().getClassName());
        comingsoon screen = Robolectric.buildActivity(comingsoon.class, upload).setup().get();
        // The content frame's first child is the root of the inflated layout, here a single
        // TextView.
        TextView text = (TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Upload is coming soon.", text.getText().toString());
    }

    @Test
    public void uploadMenuItemOpensTheComingSoonScreen() throws Exception {
        MainActivity activity = ContentHost.launch(new Intent());
        MenuBuilder menu = new MenuBuilder(activity);
        // The menu is inflated into a bare MenuBuilder, so the item can be found and handed to the
        // handler directly.
        activity.onCreateOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.action_settings);
        assertEquals("Upload", item.getTitle());
        activity.onOptionsItemSelected(item);
        assertEquals(comingsoon.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAsksForARatingUnlessHideRatingIsSet() throws Exception {
        MainActivity activity = ContentHost.launch(new Intent());
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Thank You", shadowOf(dialog).getTitle());
        // The negative button is the rating choice: it opens the app's Play Store page and shows a
        // thank-you toast, leaving the activity open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs work queued on the main looper before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=crazy.app.hotvideos", store.getDataString());
        assertEquals("Thank you for your Rating", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // The positive button is the one that ends the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        MainActivity quiet = ContentHost.launch(new Intent());
        ((AppController) quiet.getApplication()).hide_rating = true;
        ShadowAlertDialog.reset();
        quiet.onBackPressed();
        assertTrue(quiet.isFinishing());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }
}
