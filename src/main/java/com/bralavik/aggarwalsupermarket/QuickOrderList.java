/*
 * Shows the saved quick order lists from the local database with each list's item count and total
 * value, and lets the user create, open or delete a list or move to other screens. onCreate opens
 * one writable database and reads every list plus its detail rows into the parallel arrays qol_id,
 * qol_name, item and value, which are handed to QuickOrderListAdapter. When no list exists, an
 * empty-state text is shown instead. The button, list, menu and back handlers finish this
 * activity, close the shared database and start the target screen. Creating or deleting a list
 * restarts this activity so onCreate reads the tables again, rather than refreshing the adapter.
 */
package com.bralavik.aggarwalsupermarket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

public class QuickOrderList extends ActionBarActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks {

	/**
	 * Fragment managing the behaviors, interactions and presentation of the
	 * navigation drawer.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;

	/**
	 * Used to store the last screen title. For use in
	 * {@link #restoreActionBar()}.
	 */
	private CharSequence mTitle;

	/**
	 * Alias for the activity, used inside anonymous listeners where this refers to the listener.
	 */
	final Context context = this;

	/**
	 * Rebuilt each time OK is pressed in the create dialog, holding just the list-name field.
	 */
	private Form mForm;

	ListView quick_order_list;

	TextView no_list;

	protected Button btn_shopping_list;

	protected Button order_history;
	
	protected Button create_list;

	/**
	 * Shared by all handlers; each checks isOpen before closing, so closing in a handler and again
	 * in onDestroy does not repeat the close.
	 */
	protected SQLiteDatabase db;

	protected Cursor cursor;

	protected Cursor cursor1;

	protected QuickOrderListAdapter adapter;

	/**
	 * Row index used while filling the arrays in onCreate. It is a field, so it starts at 0 once
	 * per activity instance.
	 */
	protected int i = 0;

	protected String selected_item;

	/**
	 * These four parallel arrays are indexed by list position. The item-click and context-menu
	 * handlers read qol_id and qol_name to map a row back to its list.
	 */
	String qol_id[];

	String qol_name[];
	
	String item[];
	
	String value[];

	/**
	 * Reset to 0 for each list before its detail rows are summed.
	 */
	protected Double grand_total;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Screens 320 high or less get the smaller layout; both must contain the views looked up
		// below.
		if(CommonFunction.screenHeight(this) <= 320){
			setContentView(R.layout.qol_small);
		}else{
			setContentView(R.layout.qol);
		}

		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		mTitle = getTitle();

		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));
		
		easyTracker = EasyTracker.getInstance(getApplicationContext());

		// Database Connection
		DatabaseHelper dbhelper = new DatabaseHelper(this);
		db = dbhelper.getWritableDatabase();

		// Cast UI Elements
		create_list = (Button) findViewById(R.id.create_a_list);
		quick_order_list = (ListView) findViewById(R.id.quick_order_list);
		// Long-pressing a row opens the context menu built in onCreateContextMenu.
		registerForContextMenu(quick_order_list);
		no_list = (TextView) findViewById(R.id.quick_order_no_qol);
		order_history = (Button) findViewById(R.id.btn_order_history);
		btn_shopping_list = (Button) findViewById(R.id.btn_shopping_list);

		cursor = db.rawQuery("SELECT * FROM as_quick_order_list", null);

		// With no lists, the arrays and adapter stay null. The ListView is then empty, so the
		// click and context-menu handlers that read them have no row to act on.
		if (cursor.getCount() > 0) {
			qol_name = new String[cursor.getCount()];
			qol_id = new String[cursor.getCount()];
			item = new String[cursor.getCount()];
			value = new String[cursor.getCount()];

			while (cursor.moveToNext()) {

				qol_id[i] = cursor.getString(cursor.getColumnIndexOrThrow("_id"));

				qol_name[i] = cursor.getString(cursor.getColumnIndexOrThrow("qol_name"));

				// One detail query runs per list inside this loop, with the list id placed
				// directly into the SQL.
				cursor1 = db.rawQuery("SELECT * FROM as_quick_order_list_details WHERE qol_id = "+qol_id[i],null);
				
				if(cursor1.getCount() > 0){
					// The total is the sum of quantity times product_price over the detail rows,
					// and the item count is the number of rows, not the sum of any quantity column.
					// For example, rows of 1 at 10.5 and 2 at 4 give "2" and "Rs. 18.50".
					grand_total = 0.00;
					while(cursor1.moveToNext()){
						grand_total += cursor1.getInt(cursor1.getColumnIndexOrThrow("quantity"))*cursor1.getDouble(cursor1.getColumnIndexOrThrow("product_price"));
					}
					item[i] = Integer.toString(cursor1.getCount());
					value[i] = "Rs. "+String.format("%.2f",grand_total);
				}else{
					// A list with no detail rows shows 0 items and a zero total.
					item[i] = "0";
					value[i] = "Rs. 0.00" ;
				}
				cursor1.close();
				i++;
			}

			adapter = new QuickOrderListAdapter(this, qol_id, qol_name, item, value);

			quick_order_list.setAdapter(adapter);

		} else {
			no_list.setVisibility(View.VISIBLE);
		}
		cursor.close();

		// Asks for a name in a dialog, creates the list, and restarts this screen to show it.
		create_list.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("InflateParams")
			public void onClick(View v) {
				LayoutInflater li = LayoutInflater.from(context);
				View promptsView = li.inflate(R.layout.create_list, null);

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						context);

				// set the list name prompt to alertdialog builder
				alertDialogBuilder.setView(promptsView);

				// This local EditText shadows the qol_name field array inside the dialog
				// listeners.
				final EditText qol_name = (EditText) promptsView
						.findViewById(R.id.et_listname);
				
				// set dialog message
				alertDialogBuilder.setCancelable(false).setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
					// The form checks only that the name is not empty; the keyboard is hidden
					// before the check.
					public void onClick(
							DialogInterface dialog,
							int id) {
						
						// Add All the Forms
						mForm = new Form(QuickOrderList.this);
						mForm.addField(Field.using(qol_name).validate(
								NotEmpty.build(QuickOrderList.this, "Quick Order List Name")));
						
						FormUtils.hideKeyboard(QuickOrderList.this, create_list);
						
						// Only a valid name is saved. The activity then finishes, closes the
						// database and starts a fresh instance whose onCreate lists the new entry.
						if (mForm.isValid()) {
							CommonFunction.CreateQOL(context,qol_name.getText().toString());
							finish();
							if (db.isOpen()) {
								  db.close();
							 }
							
							Intent i = new Intent(getApplicationContext(), QuickOrderList.class);
							startActivity(i);
						}
					}
				}).setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int id) {
						dialog.cancel();
					}
				});

				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
				alertDialog.show();
			}
		});

		order_history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				if(db.isOpen()){
					db.close();
				}
				Intent i = new Intent(getApplicationContext(), OrderHistory.class);
				startActivity(i);
			}

		});

		btn_shopping_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				if(db.isOpen()){
					db.close();
				}
				Intent i = new Intent(getApplicationContext(), ShoppingList.class);
				startActivity(i);
			}

		});

		// Opens the details screen for the tapped list, passing its id and name as QOL_ID and
		// QOL_NAME.
		quick_order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				finish();
				if(db.isOpen()){
					db.close();
				}
				Intent intent = new Intent(getApplicationContext(), QuickOrderListDetails.class);
				intent.putExtra("QOL_ID", qol_id[position]);
				intent.putExtra("QOL_NAME", qol_name[position]);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Item id 0 is the one onContextItemSelected handles as Delete.
		menu.add(0, 0, 0, "Delete");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean onreturn = true;
		int i;
		// The loop leaves selected_item as qol_id at the long-pressed position; any other position
		// leaves it unchanged.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		for (i = 0; i < adapter.getCount(); i++) {
			if (i == info.position) {
				selected_item = qol_id[i];
			}
		}

		switch (item.getItemId()) {
		case 0:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setPositiveButton("Delete",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Deletes only the row in as_quick_order_list; this code issues no
							// delete on as_quick_order_list_details. The screen then restarts to
							// show the shorter list.
							db.delete("as_quick_order_list",
									"_id = " + selected_item, null);

							finish();
							if (db.isOpen()) {
								db.close();
							}
							Intent intent = new Intent(getApplicationContext(),
									QuickOrderList.class);
							startActivity(intent);
						}
					});
			builder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			builder.setMessage("Do you want to Delete this Quick Order List?");
			builder.setTitle("Delete");
			builder.show();
			break;
		default:
			// Any other menu id is passed to the options-menu handling.
			onreturn = super.onOptionsItemSelected(item);
			break;
		}
		return onreturn;
	}

	// Home Button
	public void home(View view) {
		finish();
		if(db.isOpen()){
			db.close();
		}
		Intent intent = new Intent(this, Home.class);
		startActivity(intent);
	}

	// User Button
	public void user(View view) {
		// Finishes first, then checks as_user. Any user row opens User; otherwise Registration
		// opens and is told to return to QuickOrderList through previous_page.
		finish();
		
		cursor = db.rawQuery("SELECT * FROM as_user",null);
		Intent intent;
		
		if(cursor.getCount() > 0){
			intent = new Intent(getApplicationContext(),User.class);
		}else{
			intent = new Intent(getApplicationContext(),Registration.class);
			intent.putExtra("previous_page", "QuickOrderList");
		}
		cursor.close();
				
		if(db.isOpen()){
			 db.close();
		 }
		startActivity(intent);
	}

	public void qol(View view) {
		finish();
		if(db.isOpen()){
			db.close();
		}
		Intent intent = new Intent(this, QuickOrderList.class);
		startActivity(intent);
	}

	// Store Button
	public void store(View view) {
		finish();
		if(db.isOpen()){
			db.close();
		}
		Intent intent = new Intent(this, Store.class);
		startActivity(intent);
	}


	/**
	 * Drawer positions are 0-based while section numbers passed to the fragment start at 1.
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

	public void onSectionAttached(int number) {

	}

	/**
	 * Restores the title saved in onCreate after the drawer changes the action bar.
	 */
	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// While the drawer is open, the drawer decides the action bar, so this menu is not
		// inflated.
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
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// The cart button closes the database before finishing and opening ShoppingCart.
		if (id == R.id.shopping_cart) {
			
			if(db.isOpen()){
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
	 * Back always leads to Home, closing the database on the way.
	 */
	public void doback() {
		finish();
		if(db.isOpen()){
			db.close();
		}
		Intent intent = new Intent(this, Home.class);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		doback();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is sent to Home and not to the previous activity. The key is consumed, so super
		// does not run doback() again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doback();
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
			// The section number is stored as an argument and read back in onAttach.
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
			// The host must be a QuickOrderList, or this cast fails.
			super.onAttach(activity);
			((QuickOrderList) activity).onSectionAttached(getArguments().getInt(
					ARG_SECTION_NUMBER));
		}
	}
	
	// Google Analytics
	EasyTracker easyTracker = null;
	
	/**
	 * Analytics start and stop calls are paired across onStart and onStop for each visible period.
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
		if(db.isOpen()){
			db.close();
		}
		super.onDestroy();
	}
}
