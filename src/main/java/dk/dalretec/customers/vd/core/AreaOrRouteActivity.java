/*
 * Shows a choice screen with two image buttons, one opening NewAreaActivity and one opening
 * NewRouteActivity with the "fulledit" extra set to true, both started for a result. Whatever
 * comes back, onActivityResult closes this screen, and the Up button closes it with
 * RESULT_CANCELED. Start and stop are reported to the shared App instance in matching pairs.
 */
package dk.dalretec.customers.vd.core;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import dk.dalretec.customers.vd.core.fragments.NewAreaActivity;
import dk.dalretec.customers.vd.core.fragments.NewRouteActivity;

public class AreaOrRouteActivity extends ActionBarActivity {
    protected static final String LOG_TAG = "AreaOrRouteActivity";

    @Override
    protected void onStart() {
        super.onStart();
        App.getInstance().activityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        App.getInstance().activityStopped(this);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.area_or_route);
        getSupportActionBar().setTitle("Område eller rute");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // New area button
        final ImageButton areaButton = (ImageButton) this.findViewById(R.id.new_area_button);
        areaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Intent i = new Intent(getApplicationContext(), NewAreaActivity.class);
                // Request code 1 is used by both buttons, and onActivityResult does not check it,
                // so the two results cannot be told apart there.
                startActivityForResult(i, 1);
            }
        });

        // New route button
        final ImageButton routeButton = (ImageButton) this.findViewById(R.id.new_route_button);
        routeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Intent i = new Intent(getApplicationContext(), NewRouteActivity.class);
                // Only the route screen gets this flag; the area screen is started with no extras.
                i.putExtra("fulledit", true);
                startActivityForResult(i, 1);
            }
        });
    }

    // Close this screen as soon as the area or route screen returns
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(LOG_TAG, "onActivityResult()");
        // Finishes for every request code and result code, cancelled results included, and does
        // not pass the result on to this screen's own caller.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled;
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

}
