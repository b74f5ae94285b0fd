package dk.dalretec.customers.vd.core;

import android.support.v7.app.ActionBarActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListActivity's list handling on an ActionBarActivity. The list is the view with id
 * android.R.id.list in the layout that the subclass sets with setContentView, so it is looked up
 * on first use, after that call.
 */
public class ActionBarListActivity extends ActionBarActivity {

	private ListView listView;

	protected ListView getListView() {
		if (listView == null) {
			listView = (ListView) findViewById(android.R.id.list);
		}
		return listView;
	}

	protected void setListAdapter(ListAdapter adapter) {
		getListView().setAdapter(adapter);
	}
}
