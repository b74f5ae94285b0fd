/*
 * Lets the user pick which categories an area follows, where each category is one bit of the
 * area's integer category value. An inner adapter draws one toggle row per entry of the app-wide
 * category list and sets each row from the area's current bits. Every toggle recomputes the value
 * through updateCategory and redraws the list, so row states and the area stay in step. Saving
 * then either stores the area at once in edit mode or hands it on to PushCalendarActivity and
 * passes that step's OK result back.
 */
package dk.dalretec.customers.vd.core.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import dk.dalretec.customers.vd.core.ActionBarListActivity;
import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.content.popups.WebContentPopup;
import dk.dalretec.customers.vd.core.model.Area;

import java.io.InputStream;
import java.util.List;
import java.util.Scanner;

public class PushCategoriesActivity extends
		ActionBarListActivity {

	CategoryAdapter mAdapter;
    Area area;
    /**
     * Set from the mask-1 row during updateCategory and kept between calls, so rows met before
     * that row in a pass still use the previous call's value.
     */
    boolean all=false;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		int itemId = item.getItemId();
		// Up navigation leaves without saving and reports RESULT_CANCELED to the caller.
		if (itemId == android.R.id.home) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (itemId == R.id.save) {
			save();
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.managepush_list);

		getSupportActionBar().setTitle(R.string.pushcategoriestitle);

		Bundle extras = getIntent().getExtras();

		// Without an "area" extra the area stays null, and the rows then all show unchecked.
		if (extras != null) {
			area = (Area) extras.getParcelable("area");
		}
		mAdapter = new CategoryAdapter(this, area,
				App.getInstance().getCategories());
		setListAdapter(mAdapter);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Edit mode and the new-area flow show different action bar menus.
		if (isEditMode()) {
			getMenuInflater().inflate(R.menu.pushcategories_actionbar, menu);
		} else {
			getMenuInflater().inflate(R.menu.pushnewareanext_actionbar, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * True only when the "editmode" extra is present and set to true.
	 */
	private boolean isEditMode() {
		Intent intent = getIntent();
		return (intent.hasExtra("editmode") && intent.getBooleanExtra(
				"editmode", false));
	}
	
	/**
	 * Sums the masks of all rows that are on and writes the total into the area. For example, if
	 * mask 1 is on and every other row is off, rows with masks 4, 8, 16 and 64 that come after it
	 * are forced on, giving 1+4+8+16+64 = 93.
	 */
	private void updateCategory(boolean disable_all) {
		int categoryTotal=0;
		for (int idx = 0; idx < mAdapter.getCount(); idx++) {
	        Category category = mAdapter.getItem(idx);
	        if (category.mask == 1) {
	        	// A cleared row among masks 4, 8, 16 or 64 also clears mask 1, so turning one of
	        	// them off undoes the "all" choice.
	        	if (disable_all)
	        		category.on = false;
	       		all = category.on;
	        }
	        if (all) {
		        if (category.mask == 4 || category.mask == 8 || category.mask == 16 || category.mask == 64) {
		        	category.on = true;
		        }
	        }
	        if (category.on)
	        	categoryTotal += category.mask;
		}
		// With no area the total is computed but neither stored nor shown.
		if (area != null) {
			area.setCategory(categoryTotal);
			// Redrawing makes getView reread each row's state from the new area value.
			mAdapter.notifyDataSetChanged();
		}
	}

	public void popupInfo(int id) {
		InputStream inputStream = getResources().openRawResource(id);
		// The "\\A" delimiter makes next() return the whole stream as one string. An empty
		// resource gives "".
		Scanner scanner = new Scanner(inputStream).useDelimiter("\\A");
		String value = scanner.hasNext() ? scanner.next() : "";
		scanner.close();

		Intent intent = new Intent(this, WebContentPopup.class);
		intent.putExtra("POPUPHTMLASSTRING", value);
		startActivity(intent);
	}

	/**
	 * Edit mode saves through App and closes. Otherwise the area goes on to the calendar step
	 * under request code 1.
	 */
	private void gotoNextActivity() {
		if (isEditMode()) {
			App.getInstance().pushAreaSave(area);
			finish();
		} else {
			Intent intent = new Intent(this, PushCalendarActivity.class);
			intent.putExtra("area", (Parcelable) area);
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is the calendar step; pass its success on and close
		if (requestCode==1 && resultCode==RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
	
	private void save() {
		// Recomputes from the current rows without forcing anything off before the empty check.
		updateCategory(false);
		// A value of 0 means no category is followed, so the user must confirm before continuing.
		if (area.getCategory() == 0) {
			new AlertDialog.Builder(this)
			.setTitle("Advarsel!")
			.setMessage("Du er ved at gemme et område uden at følge nogle typer af trafikmeldinger")
			.setPositiveButton(R.string.continuetext,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						gotoNextActivity();
					}
				})
			.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					// Cancel only closes the dialog and leaves the user on this screen.
					public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).show();
		} else
			gotoNextActivity();
	}

	/**
	 * Keeps its own reference to the area, the same object the activity holds, so bits read here
	 * match what updateCategory writes.
	 */
	private class CategoryAdapter extends ArrayAdapter<Category> {
		boolean all = false;
		Area area;

		public CategoryAdapter(Context context, Area area, List<Category> items) {
			super(context, -1, items);
			this.area = area;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) super.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.pushcategories_list_item,
					parent, false);
			TextView textView = (TextView) rowView
					.findViewById(R.id.categorytitle);
			CompoundButton button = (CompoundButton) rowView
					.findViewById(R.id.toggleButton);
            final Category category = super.getItem(position);

			ImageButton ibutton = (ImageButton) rowView
					.findViewById(R.id.infoButton);
			ibutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					popupInfo(category.info);
				}
			});

			// The row is checked only when the area has this category's bit set. category.on is
			// synced from that here, because updateCategory sums these flags.
			if (area == null || category == null
					|| (area.getCategory() & category.mask) == 0) {
                button.setChecked(false);
                category.on = false;
			} else {
                button.setChecked(true);
				category.on=true;
			}

			// The listener is attached after setChecked, so the initial check state set above does
			// not trigger an update.
			button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
                    category.on = buttonView.isChecked();
                    boolean disable_all=false;
                    if (!category.on) {
                    	if (category.mask == 4 || category.mask == 8 || category.mask == 16 || category.mask == 64)
                    		disable_all=true;
                    }
					updateCategory(disable_all);
				}
			});

			textView.setText(category.name);

			ImageView imageView1 = (ImageView) rowView
					.findViewById(R.id.imageView1);
			ImageView imageView2 = (ImageView) rowView
					.findViewById(R.id.imageView2);
			ImageView imageView3 = (ImageView) rowView
					.findViewById(R.id.imageView3);
			ImageView imageView4 = (ImageView) rowView
					.findViewById(R.id.imageView4);
			ImageView imageView5 = (ImageView) rowView
					.findViewById(R.id.imageView5);
			// Fills up to five image views in order. Further entries are ignored, and views past
			// the array's length keep their layout default.
			if (category.images.length > 0)
				imageView1.setImageResource(category.images[0]);
			if (category.images.length > 1)
				imageView2.setImageResource(category.images[1]);
			if (category.images.length > 2)
				imageView3.setImageResource(category.images[2]);
			if (category.images.length > 3)
				imageView4.setImageResource(category.images[3]);
			if (category.images.length > 4)
				imageView5.setImageResource(category.images[4]);

			return rowView;
		}
	}

}
