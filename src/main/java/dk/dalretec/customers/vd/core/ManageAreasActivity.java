/*
 * Lists the user's saved push areas and routes, sorted by name, and lets the user switch push
 * reception on or off. A CursorLoader queries Area.CONTENT_URI, and AreaAdapter turns each row
 * into a title, a Danish subtitle built from the category bit mask, up to eight icons and a map
 * bitmap. Row taps and context-menu actions look the area up again by id through
 * App.getInstance().pushAreaWithId. They then start an edit activity with the area as a Parcelable
 * extra, or open a rename or delete dialog that writes back through App. The push switch saves the
 * choice in Settings, tells App and shows or hides a grey overlay.
 */
package dk.dalretec.customers.vd.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dk.dalretec.customers.vd.core.fragments.Category;
import dk.dalretec.customers.vd.core.fragments.NewAreaActivity;
import dk.dalretec.customers.vd.core.fragments.NewRouteActivity;
import dk.dalretec.customers.vd.core.fragments.PushCalendarActivity;
import dk.dalretec.customers.vd.core.fragments.PushCategoriesActivity;
import dk.dalretec.customers.vd.core.model.Area;
import dk.dalretec.customers.vd.core.model.Settings;
import dk.dalretec.customers.vd.core.util.Util;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageAreasActivity extends ActionBarListActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String LOG_TAG = ManageAreasActivity.class.getCanonicalName();
    /**
     * Context-menu item ids added in onCreateContextMenu and matched in onContextItemSelected, so
     * each must be distinct.
     */
    private static final int EDITMAP_ID = 2;
    private static final int EDITCATEGORY_ID = 3;
    private static final int RENAME_ID = 4;
    private static final int DELETE_ID = 5;
    private static final int EDITTIME_ID = 6;
    /**
     * Created in onCreate with no cursor; the loader callbacks swap cursors into it.
     */
    AreaAdapter mAdapter;

    /**
     * Copy of Settings.isReceivePush, refreshed by updateReceivePushState and read in onCreate to
     * set the overlay.
     */
    private boolean receivePush;
    /**
     * Overlay shown (VISIBLE) while push is off and hidden (INVISIBLE) while it is on.
     */
    private View greyOut;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        boolean handled = true;
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Up navigation closes the screen with RESULT_CANCELED.
            setResult(RESULT_CANCELED);
            finish();
        } else if (itemId == R.id.listareaadd) {
            Intent intent = new Intent(this, AreaOrRouteActivity.class);
            startActivity(intent);
        } else {
            // Any other item goes to the superclass, and its result is returned.
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.managearea_list);
        getSupportActionBar().setTitle(R.string.area_list);
        updateReceivePushState();

        greyOut = findViewById(R.id.push_deactivated);
        greyOut.setVisibility(receivePush ? View.INVISIBLE:View.VISIBLE);

        // The adapter starts with a null cursor, so the list stays empty until onLoadFinished
        // delivers the query result.
        mAdapter = new AreaAdapter(this);
        getSupportLoaderManager().initLoader(0, null, this);
        setListAdapter(mAdapter);

        // Loader id 0 is restarted straight after initLoader, so any loader kept from before is
        // dropped and a fresh query is run.
        getSupportLoaderManager().restartLoader(0, null, this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Long-press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(getListView());
        
        // Second call re-reads the setting and replaces the switch listener; setChecked runs
        // before the new listener is attached.
        updateReceivePushState();

        final ListView listView = getListView();
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> itemView, View selectedItemView, int index, long id) {
                Log.i(LOG_TAG, "Pressed index: "+index+", "+selectedItemView.getTag());
                // The tag is the area id stored by bindView. It is cast to String and parsed to
                // long, and any cast, parse or lookup failure lands in the catch and is only
                // logged.
                if(selectedItemView.getTag()!=null){
                    try {
                        // The area comes fresh from App rather than from the cursor row; a null
                        // result opens nothing.
                        Area area = App.getInstance().pushAreaWithId(Long.parseLong((String)selectedItemView.getTag()));
                        if (area!=null)
                            editAsNew(area, area.isRoute());
                    } catch(Exception e){
                        Log.e(LOG_TAG, "Can't load area id: "+e.getMessage());
                    }
                }

            }
        });

        // Extra view shown only when Util reports a Samsung phone.
        if (Util.isSamsungPhone()){
            View samsung_view = findViewById(R.id.samsung_smartmanager);
            samsung_view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        // Start here and stop in onStop are reported to App in pairs.
        App.getInstance().activityStarted(this);
    }

    @Override
    public void onStop(){
        super.onStop();
        App.getInstance().activityStopped(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
    	// Inflate the currently selected menu XML resource.
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.listarea_actionbar, menu);
    	 
    	return super.onCreateOptionsMenu(menu);
    }

   @Override
   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
       // Only the list gets a menu. info.id is the adapter's row id from the cursor, used as the
       // area id.
       if (v.getId()==getListView().getId()) {
           AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
           Area area = App.getInstance().pushAreaWithId(info.id);
           // If App has no area for the id, no header or items are added.
           if(area!=null){
	           menu.setHeaderTitle(area.getName());
	           // Labels are Danish; the first entry's wording depends on whether the area is a
	           // route.
	           menu.add(0, EDITMAP_ID, 0, area.isRoute()?"Rediger rute":"Rediger kortudsnit");
	           menu.add(0, EDITCATEGORY_ID, 0, "Rediger indstillinger");
	           menu.add(0, EDITTIME_ID, 0, "Rediger tidsrum");
	           menu.add(0, RENAME_ID, 0, "Omdøb");
	           menu.add(0, DELETE_ID, 0, "Slet");
           }
       }
   }

   @Override
   public boolean onContextItemSelected(MenuItem item) {
       AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
       boolean handled = true;
       // The area is looked up again here, so it reflects App's state when the item is picked, not
       // when the menu was built.
       Area area = App.getInstance().pushAreaWithId(info.id);
       switch (item.getItemId()) {
           case EDITMAP_ID:
        	   editMap(area, area.isRoute());
               break;
           case EDITCATEGORY_ID:
               editCategory(area);
               break;
           case EDITTIME_ID:
               edittimeintervals(area);
               break;
           case RENAME_ID:
               renameArea(area);
               break;
           case DELETE_ID:
               deleteArea(area);
               break;
           default:
               handled = super.onOptionsItemSelected(item);
       }
       return handled;
   }
   
    /**
     * Reads the stored push setting, shows the switch row and sets its state. setChecked runs
     * before the listener is attached, so the initial state never triggers togglePush.
     */
    private void updateReceivePushState(){
        Settings settings = App.getInstance().getSettings();
        this.receivePush = settings.isReceivePush(this);

        findViewById(R.id.receive_push_layout).setVisibility(View.VISIBLE);
        CompoundButton switchButton = (CompoundButton) findViewById(R.id.receive_push_toggle_button);
        switchButton.setChecked(this.receivePush);
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ManageAreasActivity.this.togglePush(isChecked);
            }
        });
    }

    /**
     * Saves the new state before telling App, then updates the overlay to match.
     */
    private void togglePush(boolean toggled){
        Log.i(LOG_TAG, "Toggle push: "+toggled);
        Settings settings = App.getInstance().getSettings();
        settings.setReceivePush(this, toggled);
        App.getInstance().pushToggle(toggled);
        greyOut.setVisibility(toggled?View.INVISIBLE:View.VISIBLE);
    }



	/**
	 * Opens the route or area editor for a full edit ("fulledit" true). "editmode" takes
	 * area.isRoute(), so it is true only for routes.
	 */
	private void editAsNew(Area area, boolean isRoute){
		Intent intent = new Intent(this, isRoute?NewRouteActivity.class:NewAreaActivity.class);
        intent.putExtra("area", (Parcelable) area);
        intent.putExtra("editmode", area.isRoute());
        intent.putExtra("fulledit", true);
		startActivity(intent);
    }

    /**
     * Same editor as editAsNew, but always with "editmode" true and "fulledit" false.
     */
    private void editMap(Area area, boolean isRoute){
    	Intent intent = new Intent(this, isRoute?NewRouteActivity.class:NewAreaActivity.class);
        intent.putExtra("area", (Parcelable) area);
        intent.putExtra("editmode", true);
        intent.putExtra("fulledit", false);
		startActivity(intent);
    }

    /**
     * Opens category selection for an existing area, flagged with "editmode" true.
     */
    private void editCategory(Area area){
        Intent intent = new Intent(this, PushCategoriesActivity.class);
        intent.putExtra("area", (Parcelable) area);
        intent.putExtra("editmode", true);
        startActivity(intent);
    }

    /**
     * Opens the time-interval editor with only the area extra.
     */
    private void edittimeintervals(Area area){
        Intent intent = new Intent(this, PushCalendarActivity.class);
        intent.putExtra("area", (Parcelable) area);
        startActivity(intent);
    }

    /**
     * Dialog with an EditText prefilled with the current name. Ok saves through App.pushAreaSave
     * only when the text differs.
     */
    private void renameArea(final Area area){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Omdøb "+area.getName());
        final EditText input = new EditText(this);
        input.setText(area.getName());
        alert.setView(input);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
               String value = input.getText().toString();
               // Any change, letter case included, is saved. An empty name is saved as typed.
               if (!area.getName().equals(value)){
                   area.setName(value);
                   App.getInstance().pushAreaSave(area);
               }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Intentionally empty
            }
        });

        alert.show();
        // Focus is requested after show so the text field is ready for typing.
        input.requestFocus();
    }

    /**
     * Asks for confirmation and, on yes, hands the area to App.pushDeleteArea; cancel does
     * nothing.
     */
    private void deleteArea(final Area area){
        new AlertDialog.Builder(this)
                .setTitle("Slet " + area.getName() + "?")
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        App.getInstance().pushDeleteArea(area);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Intentionally empty
            }

        }).show();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries all columns of every area with no selection, ordered by the "name" column.
        return new CursorLoader(this, Area.CONTENT_URI, null, null, null, "name");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor hands back the old cursor without closing it; the loader owns its cursors and
        // closes them itself.
        mAdapter.swapCursor(cursor);

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader releases the cursor.
        mAdapter.swapCursor(null);
    }

    private class AreaAdapter extends android.support.v4.widget.CursorAdapter {
        private final String LOG_TAG = AreaAdapter.class.getCanonicalName();
        public AreaAdapter(Context context) {
            // No initial cursor and autoRequery false; fresh data arrives only through the loader.
            super(context, null, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            Area area = new Area().buildFromCursor(cursor);
            // Read back in onItemClick to find the area.
            view.setTag(area.getAreaId());

            // Populating new values in each row of ListView which are coming from the database
            TextView titleText = (TextView) view.findViewById(R.id.title);
            titleText.setText(area.getName());

            TextView subTitleText = (TextView) view.findViewById(R.id.subTitle);
        	// Fallback used when no category bit below is set.
        	String subTitle = "NB. Ingen tilmeldinger";
        	Set<Integer> images = new HashSet<Integer>();
           	List<String> strings = new ArrayList<String>();
           	
           	if (area.getCategory() == 0){
        		  
            } 
           	
        	// When the events bit 0x1 is set, the detail bits 0x4, 0x8, 0x10 and 0x40 are not
        	// examined; 0x2 and 0x20 are checked either way. Images go into a HashSet, so a shared
        	// image is shown once and icon order follows set iteration. Example: mask 0x21 gives
        	// ["Hændelser", "kø"].
        	if ((area.getCategory() & 0x1) !=0){ //events
        		strings.add("Hændelser");
                final Category category = App.getInstance().getCategories().get(0);
                images.addAll(category.imagesAsCollection());
        	} else {
                if ((area.getCategory()&0x4)!=0){ //Accidents
                	strings.add("uheld");
                    final Category category = App.getInstance().getCategories().get(1);
                	images.addAll(category.imagesAsCollection());
                }
                if ((area.getCategory()&0x8)!=0){ //Closed
                	strings.add("spærret");
                    final Category category = App.getInstance().getCategories().get(2);
                	images.addAll(category.imagesAsCollection());
                }
                if ((area.getCategory()&0x10)!=0){ //Wind
                	strings.add("kraftig vind");
                    final Category category = App.getInstance().getCategories().get(3);
                	images.addAll(category.imagesAsCollection());
                }
                if ((area.getCategory()&0x40)!=0){ //Icy        		
                	strings.add("glatføre");
                    final Category category = App.getInstance().getCategories().get(4);
                	images.addAll(category.imagesAsCollection());
                }
        	}
        	
            // The category indices do not follow the test order: roadwork reads index 6 and queue
            // reads index 5.
            if ((area.getCategory()&0x2)!=0){ //Roadwork        		
            	strings.add("vejarbejder");
                final Category category = App.getInstance().getCategories().get(6);
            	images.addAll(category.imagesAsCollection());
            }
            if ((area.getCategory()&0x20)!=0){ //Queue        		
            	strings.add("kø");
                final Category category = App.getInstance().getCategories().get(5);
            	images.addAll(category.imagesAsCollection());
            }
            
            // Joins the names with commas and a final "og". At most six names can be collected
            // (four detail bits plus 0x2 and 0x20), so every count has a branch. Example: mask 0x6
            // gives "uheld og vejarbejder".
            if (strings.size()==1){
            	subTitle = strings.get(0);
            } else if (strings.size()==2){
            	subTitle = strings.get(0)+" og "+strings.get(1);
            } else if (strings.size()==3){
            	subTitle = strings.get(0)+", "+strings.get(1)+" og "+strings.get(2);
            } else if (strings.size()==4){
            	subTitle = strings.get(0)+", "+strings.get(1)+", "+strings.get(2)+" og "+strings.get(3);
            } else if (strings.size()==5){
            	subTitle = strings.get(0)+", "+strings.get(1)+", "+strings.get(2)+", "+strings.get(3)+" og "+strings.get(4);
            } else if (strings.size()==6){
            	subTitle = strings.get(0)+", "+strings.get(1)+", "+strings.get(2)+", "+strings.get(3)+", "+strings.get(4)+" og "+strings.get(5);
            }
            // Capitalises the first letter, so "uheld og vejarbejder" becomes "Uheld og
            // vejarbejder"; every candidate text is non-empty.
            subTitle = subTitle.substring(0, 1).toUpperCase()+subTitle.substring(1);

            subTitleText.setText(subTitle);
        
            ImageView imageView1 = (ImageView) view.findViewById(R.id.imageView1);
            ImageView imageView2 = (ImageView) view.findViewById(R.id.imageView2);
            ImageView imageView3 = (ImageView) view.findViewById(R.id.imageView3);
            ImageView imageView4 = (ImageView) view.findViewById(R.id.imageView4);
            ImageView imageView5 = (ImageView) view.findViewById(R.id.imageView5);
            ImageView imageView6 = (ImageView) view.findViewById(R.id.imageView6);
            ImageView imageView7 = (ImageView) view.findViewById(R.id.imageView7);
            ImageView imageView8 = (ImageView) view.findViewById(R.id.imageView8);

            boolean setTime=false;
            JSONObject jTimePeriod = null;
            JSONArray jTimeLimits = null;
            // Default day 8; with an empty times array it counts as no time limit.
            int mDayNbr = 8;
            JSONArray jTime = null;
            if(area.getTimeLimit() != null){
                try{
                	// Only the first entry of "timelimits" is read. A failure partway leaves the
                	// later fields null, which yields no time icon.
                	jTimePeriod = new JSONObject(area.getTimeLimit());
                    jTimeLimits = jTimePeriod.getJSONArray("timelimits");
                    mDayNbr = jTimeLimits.getJSONObject(0).getInt("day");
                    jTime = jTimeLimits.getJSONObject(0).getJSONArray("times");
                } catch(JSONException e){
                    Log.d(LOG_TAG, "timeLimits: JSONError!!! "+e);
                }

            }

            if ((jTimePeriod!=null) && (jTimeLimits!=null) && (jTime!=null)){

                // Example: {"timelimits":[{"day":8,"times":[]}]} gives no icon, while any other
                // day, or a non-empty times array, adds the time icon.
                if ((mDayNbr==8)&&(jTime.length()<=0)){
                    setTime=false;
                }else{
                    setTime=true;
                }
            }else{
                setTime=false;
            }

            Integer [] imagesArray ;
            if(setTime){
                // One extra slot holds the time icon after the category images; toArray fills the
                // first images.size() slots.
                imagesArray = new Integer[images.size()+1];
                images.toArray(imagesArray);
                imagesArray[images.size()] = R.drawable.icon_time;
            }else{
                imagesArray = new Integer[images.size()];
                images.toArray(imagesArray);
            }

            // Row views are reused, so all eight icons are cleared before the new ones are set.
            imageView1.setImageDrawable(null);
            imageView2.setImageDrawable(null);
            imageView3.setImageDrawable(null);
            imageView4.setImageDrawable(null);
            imageView5.setImageDrawable(null);
            imageView6.setImageDrawable(null);
            imageView7.setImageDrawable(null);
            imageView8.setImageDrawable(null);

            // Only the first eight images are shown; any further ones are ignored.
            if (imagesArray.length>0)
                imageView1.setImageResource(imagesArray[0]);
            if (imagesArray.length>1)
                imageView2.setImageResource(imagesArray[1]);
            if (imagesArray.length>2)
                imageView3.setImageResource(imagesArray[2]);
            if (imagesArray.length>3)
                imageView4.setImageResource(imagesArray[3]);
            if (imagesArray.length>4)
                imageView5.setImageResource(imagesArray[4]);
            if (imagesArray.length>5)
                imageView6.setImageResource(imagesArray[5]);
            if (imagesArray.length>6)
                imageView7.setImageResource(imagesArray[6]);
            if (imagesArray.length>7)
                imageView8.setImageResource(imagesArray[7]);

            ImageView mapimageview = (ImageView) view.findViewById(R.id.mapimageview);
            // The map is first read as a file from the app's private storage; if that fails, the
            // filename is parsed as a drawable resource id.
            if(area.getFilename()!=null){
                Bitmap bitmap;
                try{
                    FileInputStream in = context.openFileInput(area.getFilename());
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        // The stream is closed even if decoding throws.
                        in.close();
                    }
                    mapimageview.setImageBitmap(bitmap);
                    bitmap = null;

                } catch (Exception e) {
                    Log.d(LOG_TAG, "Couldn't load map area bitmap from file system. Trying from resources...", e);
                    try {
                        // Integer.valueOf throws for a non-numeric filename, and the inner catch
                        // logs it.
                        bitmap = BitmapFactory.decodeResource(context.getResources(), Integer.valueOf(area.getFilename()));
                        mapimageview.setImageBitmap(bitmap);
                        bitmap = null;
                    } catch (Exception e2) {
                        Log.e(LOG_TAG, "Couldn't load map area bitmap", e2);
                    }
                }
            }
        }

        @Override
        public View newView(Context context, Cursor c, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            return inflater.inflate(R.layout.managearea_list_item, null);
        }
    }
}
