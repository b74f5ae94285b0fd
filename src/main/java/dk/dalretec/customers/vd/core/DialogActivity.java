/*
 * Shows a one-button alert whose title and message come from the launching Intent, hosted by its
 * own activity so it can be raised from any Context; pressing Ok finishes that activity.
 */
package dk.dalretec.customers.vd.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

public class DialogActivity extends Activity {
    private static final String INTENT_EXTRA_TITLE = "INTENT_EXTRA_TITLE";
    private static final String INTENT_EXTRA_MESSAGE = "INTENT_EXTRA_MESSAGE";

    public static void launchActivityDialog(final Context context, final String title, final String message, final boolean asTask) {
        final Intent i = new Intent(context, DialogActivity.class);
        i.putExtra(INTENT_EXTRA_TITLE, title);
        i.putExtra(INTENT_EXTRA_MESSAGE, message);
        if (asTask) {
            // Starting an activity from a Context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK, so such callers pass asTask true; setFlags replaces any
            // flags already on the Intent.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        alertDialog.setTitle(getIntent().getStringExtra(INTENT_EXTRA_TITLE));
        alertDialog.setMessage(getIntent().getStringExtra(INTENT_EXTRA_MESSAGE));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Ok
                finish();
            }
        });
        alertDialog.show();
    }
}
