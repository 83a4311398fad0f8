/*
 * Lists saved orders: onCreate reads every row of as_order_history and, for each one, totals
 * quantity × product_price over its rows in as_order_history_details. The results go into parallel
 * arrays of id, name, line count and formatted amount, which an OrderHistoryAdapter shows; when
 * there are no orders the empty-state text is revealed instead. Tapping a row finishes this
 * screen, closes the database and opens OrderHistoryDetails with that order's id and name. Every
 * navigation handler (menu cart item, home, user, qol, store, back) finishes the activity, closes
 * the shared db handle and starts another screen, while analytics tracking follows onStart/onStop.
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

public class OrderHistory extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

	/**
	 * One writable handle opened in onCreate and shared by the list build, the row click and every
	 * navigation handler; whichever leaves the screen first closes it, so later closes check
	 * isOpen first.
	 */
	protected SQLiteDatabase db;
	protected OrderHistoryAdapter adapter;
	protected Cursor cursor;
	protected Cursor cursor1;
	TextView no_list;
	ListView order_history_list;
	/**
	 * Indexed by list position: the row click reads order_history_id[position] and
	 * order_history_name[position], so these must stay in the same order as the arrays handed to
	 * the adapter.
	 */
	String[] order_history_id;
	String[] order_history_name;
	String[] item;
	String[] value;
	String[] category_id;
	String[] category_name;

	/**
	 * Running total for one order; it is reset to 0.0 before summing each order that has detail
	 * rows.
	 */
	protected Double grand_total = 0.0;
	
	/**
	 * Row index written by the loop in onCreate; it starts at 0 and rises by one per order row, so
	 * it always points at the next free slot in the arrays.
	 */
	protected int i = 0;

	EasyTracker easyTracker = null;
	
	private NavigationDrawerFragment mNavigationDrawerFragment;
	private CharSequence mTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Screens whose CommonFunction.screenHeight is 320 or less get the compact layout.
		if(CommonFunction.screenHeight(OrderHistory.this) <= 320)
			setContentView(R.layout.order_history_small);
		else
			setContentView(R.layout.order_history);
		
		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		mTitle = getTitle();
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

		DatabaseHelper dbhelper = new DatabaseHelper(this);
		db = dbhelper.getWritableDatabase();

		easyTracker = EasyTracker.getInstance(getApplicationContext());
		
		order_history_list = (ListView) findViewById(R.id.order_history_list);
		no_list = (TextView) findViewById(R.id.order_history_no_list);

		cursor = db.rawQuery("SELECT * FROM as_order_history", null);
		// Arrays are sized to the row count, so with no orders they are empty rather than null.
		order_history_name = new String[cursor.getCount()];
		order_history_id = new String[cursor.getCount()];
		if (cursor.getCount() > 0) {
			
			order_history_id = new String[cursor.getCount()];
			order_history_name = new String[cursor.getCount()];
			item = new String[cursor.getCount()];
			value = new String[cursor.getCount()];
			
			while (cursor.moveToNext()) {
				
				order_history_id[i] = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
				order_history_name[i] = cursor.getString(cursor.getColumnIndexOrThrow("order_history_name"));
				
				// The id read from _id is appended directly to the query text, so each order gets
				// its own details cursor.
				cursor1 = db.rawQuery("SELECT * FROM as_order_history_details WHERE order_history_id = "+order_history_id[i], null);
				if(cursor1.getCount() > 0) {
					grand_total = 0.0;
					while (cursor1.moveToNext()) {
						// Quantity is read as an int and multiplied by the unit price; for example
						// rows of 3 × 12.5 and 2 × 4.0 give 45.5, shown below as "Rs. 45.50".
						grand_total = grand_total + cursor1.getInt(cursor1.getColumnIndexOrThrow("quantity")) * cursor1.getDouble(cursor1.getColumnIndexOrThrow("product_price"));
					}
					// The item figure counts detail rows, not units: the two rows in the example
					// above give "2".
					item[i] = Integer.toString(cursor1.getCount());
					// String.format here uses the device's default locale for the decimal
					// separator.
					value[i] = "Rs. "+String.format("%.2f", grand_total);		
				} else {
					// An order with no detail rows still appears, with zero items and a zero
					// amount.
					item[i] = "0";
					value[i] = "Rs. 0.00";
				}
				// Each per-order cursor is closed before the next order is read.
				cursor1.close();
				i++;
			}			
			adapter = new OrderHistoryAdapter(OrderHistory.this, order_history_id, order_history_name, item, value);
			order_history_list.setAdapter(adapter);
		} else {
			// The empty-state text is shown when there are no orders, and no adapter is set.
			no_list.setVisibility(View.VISIBLE);
		}
		// The orders cursor is closed in both branches, after all its rows have been copied into
		// arrays.
		cursor.close();
		
		order_history_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Finishing and closing the database happens before the details screen starts; the
				// extra keys must match the ones OrderHistoryDetails reads.
				finish();
				db.close();
				
				Intent i = new Intent(getApplicationContext(), OrderHistoryDetails.class);
				i.putExtra("ORDER_HISTORY_ID", order_history_id[position]);
				i.putExtra("ORDER_HISTORY_NAME", order_history_name[position]);
				startActivity(i);				
			}
		});
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// update the main content by replacing fragments
		FragmentManager fragmentManager = getSupportFragmentManager();
		// The drawer position is 0-based, while the placeholder fragment receives a 1-based
		// section number.
		fragmentManager.beginTransaction()
				.replace(R.id.container, PlaceholderFragment.newInstance(position + 1))
				.commit();
	}

	/**
	 * Called from PlaceholderFragment.onAttach with the section number; the body does nothing.
	 */
	public void onSectionAttached(int number) {
		
	}

	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		// mTitle is the activity title captured in onCreate.
		actionBar.setTitle(mTitle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The main menu is inflated only while the drawer is closed; returning true is what makes
		// it show.
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			getMenuInflater().inflate(R.menu.main, menu);
			restoreActionBar();
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// The cart item leaves for ShoppingCart, closing the database first.
		if (item.getItemId() == R.id.shopping_cart) {
			if (db.isOpen())
				db.close();
			
			finish();
				
			Intent i = new Intent(getApplicationContext(), ShoppingCart.class);
			startActivity(i);
				
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The View parameter matches the signature Android uses for click handlers named in a layout.
	 */
	public void home(View v){
		if (db.isOpen())
			db.close();
		finish();
		Intent i = new Intent(this, Home.class);
		startActivity(i);
	}
	
	public void user(View v){
		finish();
		Intent i;
		// The as_user check must run before the database is closed below: any row sends the user
		// to User, none sends them to Registration.
		cursor = db.rawQuery("SELECT * FROM as_user", null);
		if(cursor.getCount() > 0) {
			i = new Intent(getApplicationContext(),
					User.class);
		} else {
			i = new Intent(getApplicationContext(),
					Registration.class);
			// Registration is told which screen it came from.
			i.putExtra("previous_page", "OrderHistory");
		}
		cursor.close();
		if (db.isOpen())
			db.close();
		startActivity(i);
	}
	
	public void qol(View v) {
		if (db.isOpen())
			db.close();
		finish();
		Intent i = new Intent(this, QuickOrderList.class);
		startActivity(i);
	}

	public void store(View v) {
		if (db.isOpen())
			db.close();
		finish();
		Intent i = new Intent(this, Store.class);
		startActivity(i);
	}

	/**
	 * Back from the order list always goes to Home, not to whatever screen was open before.
	 */
	public void doback() {
		finish();
		if (db.isOpen())
			db.close();
		Intent i = new Intent(this, Home.class);
		startActivity(i);
	}

	@Override
	public void onBackPressed() {
		doback();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here and the key is consumed, so the default handling does not run
		// doback again through onBackPressed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doback();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so analytics records when the screen is visible.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Navigation handlers may already have closed the handle, hence the check.
		if (db.isOpen())
			db.close();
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
			View rootView = inflater.inflate(R.layout.fragment_home,
					container, false);
			return rootView;
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			((OrderHistory) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
		}
	}
}
