/*
 * Edits the time ranges of one calendar row, at most two, and returns them to PushCalendarActivity
 * as JSON under INTENT_CALENDARTIME_INTERVAL. onCreate parses the row from saved state if there is
 * any, otherwise from the intent. The list adapter shows the row's own item list, so
 * addTimeInterval and removeTimeInterval change that list and then refresh the adapter. Each range
 * has from and to buttons that open a 24-hour time picker and write the picked time back into the
 * item as seconds since midnight. Save sends the whole row back with RESULT_OK, while up returns
 * RESULT_CANCELED and drops the changes.
 */
package dk.dalretec.customers.vd.core.fragments;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TimePicker;
import android.widget.Toast;

import dk.dalretec.customers.vd.core.ActionBarListActivity;
import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.R;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;

public class PushCalendarTimeIntervalChooserActivity extends ActionBarListActivity {

	/**
	 * The row being edited. Its item list is the adapter's data, so the row must be parsed before
	 * the adapter is created.
	 */
	PushCalendarTimeInterval calendarTimeInterval;

	final static String LOG_TAG = "PUSH_TIME";
	final static String INTENT_CALENDARTIME_INTERVAL = "INTENT_CALENDARTIME_INTERVAL";

	TimeIntervalListAdapter mAdapter;

	/**
	 * The day id stays in the JSON, which is how the caller finds the row to update.
	 */
	private void returnResult() {
		// return result
        Intent resultIntent = new Intent();
        String data = calendarTimeInterval.getJsonString();
        resultIntent.putExtra(INTENT_CALENDARTIME_INTERVAL,data);
        setResult(RESULT_OK, resultIntent);
        finish();
	}

	@Override
	public void onStart() {
		super.onStart();
		App.getInstance().activityStarted(this);

	}

	@Override
	public void onStop() {
		super.onStop();
		App.getInstance().activityStopped(this);
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the row as JSON so that a recreated activity, such as after rotation, resumes with
        // the edited ranges instead of the ones from the intent.
        outState.putString("data",calendarTimeInterval.getJsonString());
    }

    @Override
	 public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.managearea_time_list);

		// get actionbar title and set title for this activity
		getSupportActionBar()
		.setTitle(R.string.pushcalendarintervaltitle);

		// get intent extras, incl. time interval item
		String jsonstr = null;
		if (savedInstanceState!=null&&savedInstanceState.getString("data")!=null) {
            jsonstr = savedInstanceState.getString("data");
        }else {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                jsonstr = extras.getString(INTENT_CALENDARTIME_INTERVAL);
            }
        }

		// if no time interval data was passed, just return cancel
		if (jsonstr==null||jsonstr.isEmpty()) {
			Log.e(LOG_TAG,"no PushCalendarTimeInterval in intent, for param "+INTENT_CALENDARTIME_INTERVAL);
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		try {
			calendarTimeInterval = PushCalendarTimeInterval.parseJsonString(jsonstr);
		} catch (JSONException e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		mAdapter = new TimeIntervalListAdapter(this);
		setListAdapter(mAdapter);

		// A row that arrives with no ranges starts with one default range, so there is something to
		// edit; a recreated screen keeps the ranges as the user left them, even none.
		if (savedInstanceState == null && calendarTimeInterval.getItems().isEmpty()) {
			// addTimeInterval calls mAdapter.notifyDataSetChanged, so it has to run after the
			// adapter exists.
			addTimeInterval();
			mAdapter.notifyDataSetChanged();
		}
		getListView().setDivider(null);

		// back action
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Toast.makeText(this, "Tryk 'Tilføj' for at tilføje op til 2 tidsrum", Toast.LENGTH_LONG).show();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.pushcalendar_intervals_actionbar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int id = item.getItemId();
		if (id == android.R.id.home) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (id == R.id.save) {
			returnResult();
		} else if(id == R.id.add) {
			addTimeInterval();
		}
		else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Appends a 06:00 - 18:00 range (21600 to 64800 seconds) unless the row already has two
	 * ranges; in that case it shows a toast and returns null.
	 */
	private PushCalendarTimeIntervalItem addTimeInterval() {
		PushCalendarTimeIntervalItem result = null;
		if (calendarTimeInterval.getItems().size()>=2) {
			// unable to add more than 2 timelimits
			Toast.makeText(this,"Kan ikke tilføje mere end 2 tidsrum",Toast.LENGTH_SHORT).show();
		}else {
			result = new PushCalendarTimeIntervalItem(60*60*6,60*60*18);
			calendarTimeInterval.getItems().add(result);
			mAdapter.notifyDataSetChanged();
		}
		return result;
	}

	/**
	 * Removes the item by object from the list the adapter shares. Removing the last range leaves
	 * the row with none, which the caller shows as "Hele dagen" when the row is on.
	 */
	private PushCalendarTimeIntervalItem removeTimeInterval(PushCalendarTimeIntervalItem item) {
		calendarTimeInterval.getItems().remove(item);

		mAdapter.notifyDataSetChanged();



		return item;
	}


	private class TimeIntervalListAdapter extends ArrayAdapter {
		final LayoutInflater inflater;

		public TimeIntervalListAdapter(Context context) {
			super(context, -1, calendarTimeInterval.getItems());
			inflater = (LayoutInflater) super.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Inflates a new row view on each call. The listeners keep the item itself, so a picker
		 * that closes after the list changed still edits that item.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = inflater.inflate(R.layout.push_calendar_timeinterval_list_item,
					parent, false);


			final PushCalendarTimeIntervalItem timeIntervalItem = (PushCalendarTimeIntervalItem) super
					.getItem(position);

			// get delete button
			ImageButton btn = (ImageButton) rowView.findViewById(R.id.deleteButton);
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					removeTimeInterval(timeIntervalItem);
				}
			});

			final Button button_from = (Button) rowView.findViewById(R.id.button_from);
			button_from.setText(timeIntervalItem.getFromAsString());
			button_from.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Turns the stored seconds into today's date at that hour and minute, so
					// Calendar can give the picker its starting hour and minute; 64800 opens at
					// 18:00.
					Date val = timeIntervalItem.getDatefromVal(timeIntervalItem.getFrom());

					Calendar mcurrentTime = Calendar.getInstance();
					mcurrentTime.setTime(val);
					int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
					int minute = mcurrentTime.get(Calendar.MINUTE);

					TimePickerDialog mTimePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

							// Stores the pick as seconds since midnight (07:30 gives 7*3600 +
							// 30*60 = 27000) and updates only this button's text, without
							// redrawing the list.
							timeIntervalItem.setFrom((selectedHour * 60 * 60) + (selectedMinute * 60));
							button_from.setText(timeIntervalItem.getFromAsString());

						}
					}, hour, minute, true);//Yes 24 hour time

					mTimePicker.show();
				}
			});

			final Button button_to = (Button) rowView.findViewById(R.id.button_to);
			button_to.setText(timeIntervalItem.getToAsString());
			button_to.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Date val = timeIntervalItem.getDatefromVal(timeIntervalItem.getTo());

					Calendar mcurrentTime = Calendar.getInstance();
					mcurrentTime.setTime(val);
					int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
					int minute = mcurrentTime.get(Calendar.MINUTE);

					TimePickerDialog mTimePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

							// Same seconds conversion as for the start button.
							timeIntervalItem.setTo((selectedHour*60*60)+(selectedMinute*60));
							button_to.setText(timeIntervalItem.getToAsString());

						}
					}, hour, minute, true);//Yes 24 hour time

					mTimePicker.show();
				}
			});

			return rowView;
		}
	}

}
