package crazy.app.hotvideos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PushedMessageTest {

    @Test
    public void pushedMessageOpensAlertWithItsTitleAndMessage() throws Exception {
        // Robolectric keeps one sandbox, and so this singleton with an earlier test's application,
        // across test classes; a process of the app has one application.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ContentHost.start();
        // The user leaves the screen for a moment and comes back before the message arrives.
        Robolectric.buildActivity(MainActivity.class).setup().pause().resume();
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("title", "New videos").addData("message", "Five new clips are up").build());
        ContentHost.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent alert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Alert.class.getName(), alert.getComponent().getClassName());

        Robolectric.buildActivity(Alert.class, alert).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New videos", shadowOf(dialog).getTitle());
        assertEquals("Five new clips are up", shadowOf(dialog).getMessage());
    }
}
