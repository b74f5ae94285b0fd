/*
 * Lets the user choose on which days, and in which time ranges, an Area gets pushes, and stores
 * that choice as the area's time-limit JSON. onCreate reads the area from the intent, and
 * createTimeIntervals builds the rows from the saved JSON: an always row (id 8), a weekdays row
 * (id 7) and one row for each day (ids 0 to 6). DayListAdapter shows each row with a toggle and a
 * button that opens PushCalendarTimeIntervalChooserActivity. The chooser's reply comes back
 * through onActivityResult, which copies the edited ranges onto the row with the same id. Save
 * writes the rows that are on back into the area and passes it to App.
 */
package dk.dalretec.customers.vd.core.fragments;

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
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import dk.dalretec.customers.vd.core.ActionBarListActivity;
import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.model.Area;
import dk.dalretec.customers.vd.core.model.Settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushCalendarActivity extends ActionBarListActivity {

	final static String LOG_TAG = "PushCalendarActivity";
	/**
	 * The request code gotoTimeChooserActivity starts the chooser with.
	 */
	final static int INTENT_CHOOSER_ID = 1;

	/**
	 * The area to edit, read from the "area" extra; save writes the new limits into it.
	 */
	Area area;

	/**
	 * Holds the row objects built by createTimeIntervals; onActivityResult, setPushTimeIntervalOn
	 * and createJsonDataString read and change those same objects.
	 */
	DayListAdapter mAdapter;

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
	 public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.managepush_list);

		 // get actionbar title and set title for this activity
         getSupportActionBar()
                 .setTitle(R.string.pushcalendartitle);

		// read intent
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// get area
			area = extras.getParcelable("area");
		}
		mAdapter = new DayListAdapter(this, area, createTimeIntervals());
		setListAdapter(mAdapter);

		// back action
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.pushcalendar_actionbar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int id = item.getItemId();
		// Up leaves the area untouched, since row edits reach it only through save.
		if (id == android.R.id.home) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (id == R.id.save) {
			save();
			setResult(RESULT_OK);
			finish();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Builds nine rows in a fixed order, always (id 8), weekdays (id 7), then Monday to Sunday
	 * (ids 0 to 6), and then applies the area's saved limits. The always row starts on, so an area
	 * with no saved limits, or with an empty "timelimits" array, shows it on. Otherwise that row
	 * is turned off, and each saved entry's ranges go onto the row with the same day id, which is
	 * turned on. Example: {"timelimits":[{"day":0,"times":[{"start":21600,"end":64800}]}]} leaves
	 * only Monday on, with 06:00 - 18:00.
	 */
	private List<PushCalendarTimeInterval> createTimeIntervals() {

		List<PushCalendarTimeInterval> lstTimeIntervals = new ArrayList<PushCalendarTimeInterval>();

		// alwayson item


		PushCalendarTimeInterval alwaysInterval = new PushCalendarTimeInterval(
				"Alle dage",true,8);
		lstTimeIntervals.add(alwaysInterval);

		// mon-fri
		PushCalendarTimeInterval monfriInterval = new PushCalendarTimeInterval(
				"Hverdage",7);

		lstTimeIntervals.add(monfriInterval);

		// mon
		PushCalendarTimeInterval timeinterval;
		timeinterval = new PushCalendarTimeInterval("Mandag",0);
		lstTimeIntervals.add(timeinterval);

		// tue
		timeinterval = new PushCalendarTimeInterval("Tirsdag",1);
		lstTimeIntervals.add(timeinterval);

		// wed
		timeinterval = new PushCalendarTimeInterval("Onsdag",2);
		lstTimeIntervals.add(timeinterval);

		// thu
		timeinterval = new PushCalendarTimeInterval("Torsdag",3);
		lstTimeIntervals.add(timeinterval);

		// fri
		timeinterval = new PushCalendarTimeInterval("Fredag",4);
		lstTimeIntervals.add(timeinterval);

		// sat
		timeinterval = new PushCalendarTimeInterval("Lørdag",5);
		lstTimeIntervals.add(timeinterval);

		// sun
		timeinterval = new PushCalendarTimeInterval("Søndag",6);
		lstTimeIntervals.add(timeinterval);


		if (area.getTimeLimit() != null) {

			try {

				// unmarshall area timelimits
				JSONObject jsonObject = new JSONObject(area.getTimeLimit());
				// getJSONArray throws if "timelimits" is missing or is not an array; that lands in
				// the catch and the rows keep their defaults.
				JSONArray jsonTimelimits = jsonObject.getJSONArray("timelimits");
				if (jsonTimelimits != null) {
                    if (jsonTimelimits.length()>0) {
                        for (PushCalendarTimeInterval listinterval : lstTimeIntervals) {
                            if (listinterval.getId()==8) {
                                listinterval.setOn(false);
                                break;
                            }
                        }

                    }
					for (int i=0;i<jsonTimelimits.length();i++) {

						// The parsed entry has no name and is off, so only its ranges are copied
						// onto the matching row.
						PushCalendarTimeInterval saveinterval = PushCalendarTimeInterval.parseJsonString(jsonTimelimits.getJSONObject(i).toString());
						// set saveinterval item values on listinterval by id
						for (PushCalendarTimeInterval listinterval : lstTimeIntervals) {
							if (listinterval.getId()==saveinterval.getId()) {

								listinterval.setItems(saveinterval.getItems());
                                listinterval.setOn(true);
							}

						}

					}




				}

			} catch (JSONException e) {
				// A failure partway through leaves the rows as far as they had been set.
				Log.e(LOG_TAG, "Error parsing timelimits json: "
						+ area.getTimeLimit() + ", "
						+ e.getMessage().toString());
			}

		}
		return lstTimeIntervals;

	}

	/**
	 * Sends the row as JSON (day id plus ranges); the chooser's reply comes back in
	 * onActivityResult under INTENT_CHOOSER_ID.
	 */
	public void gotoTimeChooserActivity(PushCalendarTimeInterval listItem) {
        String data = listItem.getJsonString();
        Intent i = new Intent(this, PushCalendarTimeIntervalChooserActivity.class);
        i.putExtra(PushCalendarTimeIntervalChooserActivity.INTENT_CALENDARTIME_INTERVAL,data);
        startActivityForResult(i, INTENT_CHOOSER_ID);

	}

	/**
	 * Copies the chooser's ranges onto the row with the same day id. A non-empty result also turns
	 * that row on through setPushTimeIntervalOn. An empty one keeps the row's on state, so a row
	 * that is on then reads "Hele dagen". Cancelled or unreadable results change nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Check which request we're responding to
		if (requestCode == INTENT_CHOOSER_ID&&resultCode == RESULT_OK) {

			if (data!=null&&data.getExtras()!=null) {
				String jsonstr = data.getExtras().getString(PushCalendarTimeIntervalChooserActivity.INTENT_CALENDARTIME_INTERVAL);
				if (jsonstr!=null) {
					try {
						PushCalendarTimeInterval resultinterval = PushCalendarTimeInterval.parseJsonString(jsonstr);
						if (resultinterval!=null) {

                            // update listadapter with item func @id
                            for (int i=0;i<mAdapter.getCount();i++) {
                                PushCalendarTimeInterval listitem = (PushCalendarTimeInterval) mAdapter.getItem(i);
                                if (listitem.getId()==resultinterval.getId()) {
                                    // set items on listitem
                                    listitem.setItems(resultinterval.getItems());
                                    if (listitem.getItems().size()>0) {
                                        setPushTimeIntervalOn(listitem);
                                    }
                                    mAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

    /*
    * when a timeinterval other than the always item is turned on,
    * the always item is turned off if it has no saved timeintervals
    * */
	private void setPushTimeIntervalOn(PushCalendarTimeInterval listitem) {

        // if not always item
        if (listitem.getId()!=8)  {
            // find always item and turn off
            for (int i = 0; i < mAdapter.getCount(); i++) {
                PushCalendarTimeInterval lstitem = (PushCalendarTimeInterval) mAdapter.getItem(i);
                // An always row that has its own ranges is not turned off, so it stays on
                // alongside the day row.
                if (lstitem.getId() == 8 ) {

                    // if always item has no saved items, turn it off
                    if (lstitem.getItems().isEmpty()) {
                        lstitem.setOn(false);
                        break;
                    }


                }
            }

        }
        // Turning on the always row itself switches no other row off.
        listitem.setOn(true);
        mAdapter.notifyDataSetChanged();
	}

	/**
	 * Writes only the rows that are on into {"timelimits":[...]}. With all rows off it gives
	 * {"timelimits":[]}, which createTimeIntervals reads back as always on. If a row fails to
	 * serialise, "timelimits" is never put and the result is "{}".
	 */
	private String createJsonDataString() {
		JSONObject jsonObj = new JSONObject();
		JSONArray jsonTimelimits = new JSONArray();
		try {
			for (int i=0;i<mAdapter.getCount();i++) {
				// only add listitem if on
				PushCalendarTimeInterval listitem = (PushCalendarTimeInterval) mAdapter.getItem(i);
				if (listitem.isOn()) {
					JSONObject jsontime = listitem.getJson();
					jsonTimelimits.put(jsontime);
				}
			}

			jsonObj.put("timelimits", jsonTimelimits);
		} catch (JSONException e) {
			Log.e(LOG_TAG, "Error creating time limit JSON string", e);
		}

		Log.i("PUSH", "JSON data: " + jsonObj.toString());

		return jsonObj.toString();
	}

	/**
	 * The limits must be on the area before processSave stores it.
	 */
	private void save() {

		area.setTimeLimit(createJsonDataString());
		processSave();


	}

	/**
	 * An unnamed area is named after its type plus one more than pushNumbersOfArea(); for example,
	 * a route when that returns 2 becomes "Rute 3". The area is stored before the receive-push
	 * check, so the toast only warns and does not stop the save.
	 */
	private void processSave() {


		// check name, if not set name it after its type and the number of areas
		if (area.getName()==null) {
			area.setName((area.isRoute()?"Rute ":"Område ")+(App.getInstance().pushNumbersOfArea()+1));
		}


		// save area
		App.getInstance().pushAreaSave(area);

        // check if receive push is set to true
        Settings settings = App.getInstance().getSettings();
        if (!settings.isReceivePush(this)) {
            // receive push is not actived show alarm
            Toast.makeText(this,this.getResources().getString(R.string.receive_push_disabled_warning),Toast.LENGTH_LONG).show();
        }

		setResult(RESULT_OK);
		finish();
	}


	/**
	 * getView inflates a new row view on each call and binds its more button and toggle to the
	 * interval at that position.
	 */
	private class DayListAdapter extends ArrayAdapter {
		final LayoutInflater inflater;
		Area area;

		public DayListAdapter(Context context, Area area,
				List<PushCalendarTimeInterval> timeIntervals) {
			super(context, -1, timeIntervals);
			inflater = (LayoutInflater) super.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			this.area = area;

		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = inflater.inflate(R.layout.push_calendar_list_item,
					parent, false);
			TextView textView_title = (TextView) rowView
					.findViewById(R.id.title);
			TextView textView_subtitle = (TextView) rowView
					.findViewById(R.id.subtitle);
			CompoundButton toggleButton = (CompoundButton) rowView
					.findViewById(R.id.toggleButton);

			final PushCalendarTimeInterval timeInterval = (PushCalendarTimeInterval) super
					.getItem(position);

			// get button
			View btn = rowView.findViewById(R.id.moreButton);
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoTimeChooserActivity(timeInterval);
				}
			});

			if (timeInterval != null) {
				if (timeInterval.isOn()) {
					toggleButton.setChecked(true);
				} else {
					toggleButton.setChecked(false);
				}
			}else {
				// disable the toggle
				toggleButton.setEnabled(false);
			}
			// Attached after setChecked, so setting the initial state does not fire it.
			toggleButton
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
							// update the timeInterval object with the new state
							timeInterval.setOn(buttonView.isChecked());

                            // Turning a row off only redraws the list. The row keeps its ranges in
                            // memory, createJsonDataString leaves them out, and they return if the
                            // row is turned on again.
                            if (timeInterval.isOn()) {
                                setPushTimeIntervalOn(timeInterval);
                            }else {
                                mAdapter.notifyDataSetChanged();
                            }




						}
					});

			textView_title.setText(timeInterval.getName());
			textView_subtitle.setText(timeInterval.getDescription());

			return rowView;
		}
	}

}
