/*
 * An activity that exists only to show one dialog: onCreate builds it from the starting intent and
 * shows it, and the dismiss listener ends the activity.
 */
package crazy.app.hotvideos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Shows a pushed message's "title" and "message" extras in a dialog; closes when it is dismissed.
 */
public class Alert extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The OK button has a null listener, so tapping it only dismisses the dialog; the dismiss
        // listener below then finishes the activity, as it does for any other way of dismissing.
        new AlertDialog.Builder(this)
                .setTitle(getIntent().getStringExtra("title"))
                .setMessage(getIntent().getStringExtra("message"))
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }
}
