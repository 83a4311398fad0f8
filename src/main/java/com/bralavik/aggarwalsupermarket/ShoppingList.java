/*
 * Lists every saved shopping list with its number of lines and its money total, and opens the
 * chosen list in ShoppingListDetails. onCreate opens one writable handle in db and reads
 * as_shopping_list. For each list it sums that list's rows in as_shopping_list_details, then fills
 * four parallel arrays by row position and gives them to OrderHistoryAdapter. The click listener
 * reads the same arrays by the clicked position. Each navigation method closes db before finishing
 * and starting the next screen, onDestroy closes it if still open, and back goes to Home.
 */
package com.bralavik.aggarwalsupermarket;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

public class ShoppingList extends ActionBarActivity implements
NavigationDrawerFragment.NavigationDrawerCallbacks {

	private NavigationDrawerFragment mNavigationDrawerFragment;
	private CharSequence mTitle;
	// For Database Modification
	protected SQLiteDatabase db;
	/**
	 * cursor walks the list table, while cursor1 is reopened for each list row to read that list's
	 * detail lines and is closed before the next row.
	 */
	protected Cursor cursor, cursor1;
	protected OrderHistoryAdapter adapter;

	String[] category_id;
	String[] category_name;
	/**
	 * Parallel arrays: index k of shopping_list_id, shopping_list_name, item and value all
	 * describe the k-th row returned from as_shopping_list.
	 */
	String[] shopping_list_id;
	String[] shopping_list_name;
	ListView order_history_list;
	TextView no_list;
	String[] item;
	String[] value;
	/**
	 * grand_total is reset before each list's detail rows are summed, and i is the write position
	 * into the arrays while onCreate walks the cursor.
	 */
	protected Double grand_total = (double) 0;
	protected int i = 0;

	/** Google Analytics Tracker */
	EasyTracker easyTracker = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_list);

		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		mTitle = getTitle();

		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));

		// To Open Database
		DatabaseHelper dbhelper = new DatabaseHelper(this);
		db = dbhelper.getWritableDatabase();

		/** Getting a reference to the Google Analytics Tracker instance. */
		easyTracker = EasyTracker.getInstance(getApplicationContext());

		order_history_list = (ListView) findViewById(R.id.order_history_list);
		no_list = (TextView) findViewById(R.id.order_history_no_list);

		cursor = db.rawQuery("SELECT * FROM as_shopping_list", null);

		// Allocated before the count check, so with no saved lists these are zero-length arrays
		// rather than null.
		shopping_list_name = new String[cursor.getCount()];
		shopping_list_id = new String[cursor.getCount()];

		if (cursor.getCount() > 0) {
			shopping_list_id = new String[cursor.getCount()];
			shopping_list_name = new String[cursor.getCount()];
			item = new String[cursor.getCount()];
			value = new String[cursor.getCount()];

			while (cursor.moveToNext()) {
				shopping_list_id[i] = cursor.getString(cursor
						.getColumnIndexOrThrow("_id"));
				shopping_list_name[i] = cursor.getString(cursor
						.getColumnIndexOrThrow("shopping_list_name"));

				// Fetches the detail lines of the current list, keyed by the _id just read from
				// the list table.
				cursor1 = db
						.rawQuery(
								"SELECT * FROM as_shopping_list_details WHERE shopping_list_id = "
										+ shopping_list_id[i], null);

				if (cursor1.getCount() > 0) {
					// Reset here so one list's total does not carry into the next.
					grand_total = (double) 0;
					while (cursor1.moveToNext()) {
						// Each line adds quantity times product_price, so 3 × 12.50 adds 37.50 to
						// the list total.
						grand_total += cursor1.getInt(cursor1
								.getColumnIndexOrThrow("quantity"))
								* cursor1.getDouble(cursor1
										.getColumnIndexOrThrow("product_price"));
					}
					// item holds the number of detail rows, not the sum of their quantities, so
					// lines with quantities 3 and 1 show as 2.
					item[i] = Integer.toString(cursor1.getCount());
					value[i] = "Rs. " + String.format("%.2f", grand_total);
				} else {
					// A list with no detail rows is still shown, with a zero count and a zero
					// total.
					item[i] = "0";
					value[i] = "Rs. 0.00";
				}
				cursor1.close();

				i++;
			}

			adapter = new OrderHistoryAdapter(ShoppingList.this,
					shopping_list_id, shopping_list_name, item, value);
			order_history_list.setAdapter(adapter);
		} else {
			// With no saved lists the adapter is never set and this message takes the list's
			// place.
			no_list.setVisibility(View.VISIBLE);
			no_list.setText("Currently you don't have any Saved List.");
		}
		cursor.close();

		order_history_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Finishes this screen and closes db before starting the details screen, which
				// opens its own DatabaseHelper; position indexes the same arrays the adapter was
				// built from.
				ShoppingList.this.finish();

				if (db.isOpen())
					db.close();

				Intent intent = new Intent(getApplicationContext(),
						ShoppingListDetails.class);
				intent.putExtra("SHOPPING_LIST_ID", shopping_list_id[position]);
				intent.putExtra("SHOPPING_LIST_NAME",
						shopping_list_name[position]);
				startActivity(intent);

			}
		});

	}

	/**
	 * Puts a PlaceholderFragment for the drawer position, numbered from 1, into R.id.container.
	 */
	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// update the main content by replacing fragments
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager
				.beginTransaction()
				.replace(R.id.container,
						PlaceholderFragment.newInstance(position + 1)).commit();
	}

	/**
	 * Called from PlaceholderFragment.onAttach with the section number, and does nothing with it.
	 */
	public void onSectionAttached(int number) {

	}

	/**
	 * Puts back the standard action bar mode and the activity title saved in onCreate.
	 */
	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			getMenuInflater().inflate(R.menu.main, menu);
			restoreActionBar();
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// noinspection SimplifiableIfStatement
		if (item.getItemId() == R.id.shopping_cart) {
			// db is closed here because this activity is finished and ShoppingCart takes its
			// place.
			if (db.isOpen()) {
				db.close();
			}
			finish();
			Intent i = new Intent(getApplicationContext(), ShoppingCart.class);
			startActivity(i);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {
		/**
		 * The fragment argument representing the section number for a fragment.
		 */
		private static final String ARG_SECTION_NUMBER = "section_number";

		/**
		 * Returns a new instance of this fragment for the given section number.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_home, container,
					false);
			return rootView;
		}

		@Override
		public void onAttach(Activity activity) {
			// Casts the host to ShoppingList, so this fragment can only attach to that activity.
			super.onAttach(activity);
			((ShoppingList) activity).onSectionAttached(getArguments().getInt(
					ARG_SECTION_NUMBER));
		}
	}

	/**
	 * Home, qol and store follow the same order: close db, finish, then start the target screen.
	 */
	public void home(View view) {
		if (db.isOpen()) {
			db.close();
		}
		finish();
		Intent intent;
		intent = new Intent(ShoppingList.this, Home.class);
		startActivity(intent);

	}

	/**
	 * Opens User when as_user has any row, otherwise Registration with previous_page set to
	 * OrderHistory; the query still works after finish() because db is only closed further down.
	 */
	public void user(View view) {
		ShoppingList.this.finish();
		cursor = db.rawQuery("SELECT * FROM as_user", null);

		Intent intent;
		if (cursor.getCount() > 0) {
			intent = new Intent(getApplicationContext(), User.class);
		} else {
			intent = new Intent(getApplicationContext(), Registration.class);
			intent.putExtra("previous_page", "OrderHistory");
		}
		cursor.close();

		if (db.isOpen()) {
			db.close();
		}

		startActivity(intent);

	}

	public void qol(View view) {
		if (db.isOpen()) {
			db.close();
		}
		finish();
		Intent intent;
		intent = new Intent(ShoppingList.this, QuickOrderList.class);
		startActivity(intent);

	}

	public void store(View view) {
		if (db.isOpen()) {
			db.close();
		}
		finish();
		Intent intent = new Intent(ShoppingList.this, Store.class);
		startActivity(intent);

	}

	/**
	 * Back always leads to Home, closing db first.
	 */
	public void doback() {
		ShoppingList.this.finish();
		if (db.isOpen()) {
			db.close();
		}
		Intent intent;
		intent = new Intent(this, Home.class);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		doback();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is handled here and the event is consumed, so the navigation code in doback runs
		// once for a single press.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doback();
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Reports start and stop to the analytics tracker, so the screen is timed between onStart and
	 * onStop.
	 */
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onDestroy() {
		// Closes the database for ways out that don't close it themselves.
		if (db.isOpen()) {
			db.close();
		}
		super.onDestroy();
	}

}
