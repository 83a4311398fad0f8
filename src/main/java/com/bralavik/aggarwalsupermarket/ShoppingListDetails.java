/*
 * Shows the lines of one saved shopping list, named by the SHOPPING_LIST_ID and SHOPPING_LIST_NAME
 * extras, with per-line totals and a list total, and copies those lines into a cart named from
 * today's date. onCreate reads the list's as_shopping_list_details rows into nine parallel arrays
 * in row order and sums grand_total. It then gives the arrays to OrderHistoryDetailsAdapter. The
 * add-to-cart listener later reuses the same arrays and the same db handle to merge each line into
 * as_shopping_cart. Navigation methods close db before finishing, and back returns to
 * ShoppingList.
 */
package com.bralavik.aggarwalsupermarket;

import android.app.Activity;
import android.content.ContentValues;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.Calendar;

public class ShoppingListDetails extends ActionBarActivity implements
NavigationDrawerFragment.NavigationDrawerCallbacks {

	private NavigationDrawerFragment mNavigationDrawerFragment;
	private CharSequence mTitle;
	protected Cursor cursor;
	/**
	 * Reopened for each product line in the add-to-cart loop and closed at the end of that pass.
	 */
	protected Cursor cursor_shopping_cart;
	protected SQLiteDatabase db;
	protected LinearLayout ll_search;
	protected ListView lv_order_history_details_list;

	protected TextView tv_qol_details_qol_name, tv_list_total_amount,
	tv_save_list_name;
	/**
	 * Besides being displayed, grand_total decides whether the add-to-cart button writes anything.
	 */
	protected Double grand_total = (double) 0;
	protected int i = 0;
	protected OrderHistoryDetailsAdapter adapter;
	ImageView iv_edit_qol;

	/**
	 * Both come from the launching intent, and the id is used as the query parameter for this
	 * list's lines.
	 */
	protected String shopping_list_id;
	protected String shopping_list_name;
	protected Button add_to_cart;
	String[] category_id;
	String[] category_name;

	/**
	 * Parallel arrays indexed by detail row, and the money entries hold text formatted as "Rs. "
	 * plus two decimals.
	 */
	public String product_id[], product_name[], product_sku[], product_qty[],
	product_selling_price[], product_price[], free_product[],
	product_offer[], total_price[];

	/** Google Analytics Tracker */
	EasyTracker easyTracker = null;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A screen height of 320 or less picks the small layout; both layouts need every view id
		// looked up below, or the later calls on these views fail.
		if (CommonFunction.screenHeight(this) <= 320) {

			setContentView(R.layout.shopping_list_details_small);
		} else {
			setContentView(R.layout.shopping_list_details);
		}

		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		mTitle = getTitle();

		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));

		lv_order_history_details_list = (ListView) findViewById(R.id.qol_details_list);
		iv_edit_qol = (ImageView) findViewById(R.id.iv_edit_qol);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		tv_list_total_amount = (TextView) findViewById(R.id.tv_list_total_amount);
		add_to_cart = (Button) findViewById(R.id.btn_qol_detail_add_to_cart);
		tv_save_list_name = (TextView) findViewById(R.id.tv_save_list_name);

		shopping_list_id = getIntent().getStringExtra("SHOPPING_LIST_ID");
		shopping_list_name = getIntent().getStringExtra("SHOPPING_LIST_NAME");
		tv_save_list_name.setText(shopping_list_name);

		// To Open Database
		DatabaseHelper dbhelper = new DatabaseHelper(this);
		db = dbhelper.getWritableDatabase();

		// INVISIBLE hides the search bar but still keeps its space in the layout.
		ll_search.setVisibility(View.INVISIBLE);

		// Appending "" makes a missing extra become the text "null", which matches no rows, so the
		// screen then shows an empty list.
		cursor = db.rawQuery(
				"SELECT * FROM as_shopping_list_details WHERE shopping_list_id = ?",
				new String[] { shopping_list_id + "" });

		// With no rows the arrays stay null and grand_total stays 0, so the add-to-cart check
		// below never reaches the loop that reads them.
		if (cursor.getCount() > 0) {
			product_id = new String[cursor.getCount()];
			product_name = new String[cursor.getCount()];
			product_sku = new String[cursor.getCount()];
			product_qty = new String[cursor.getCount()];
			product_selling_price = new String[cursor.getCount()];
			product_offer = new String[cursor.getCount()];
			free_product = new String[cursor.getCount()];
			product_price = new String[cursor.getCount()];
			total_price = new String[cursor.getCount()];

			while (cursor.moveToNext()) {

				product_id[i] = cursor.getString(cursor
						.getColumnIndexOrThrow("product_id"));
				product_name[i] = cursor.getString(cursor
						.getColumnIndexOrThrow("product_name"));
				product_sku[i] = cursor.getString(cursor
						.getColumnIndexOrThrow("sku"));
				product_qty[i] = cursor.getString(cursor
						.getColumnIndexOrThrow("quantity"));
				// The columns cross here: product_selling_price comes from the product_price
				// column and product_price from price. The cart insert writes them back to those
				// same columns.
				product_selling_price[i] = "Rs. "
						+ String.format("%.2f", cursor.getDouble(cursor
								.getColumnIndexOrThrow("product_price")));
				product_price[i] = "Rs. "
						+ String.format("%.2f", cursor.getDouble(cursor
								.getColumnIndexOrThrow("price")));
				free_product[i] = cursor.getString(cursor
						.getColumnIndexOrThrow("free_product"));
				product_offer[i] = cursor.getString(cursor
						.getColumnIndexOrThrow("offer_type"));

				// The line total is the integer quantity times product_price, so 2 × 45.00 gives
				// 90.00, shown as "Rs. 90.00" and added to grand_total.
				Double total = cursor.getInt(cursor
						.getColumnIndexOrThrow("quantity"))
						* cursor.getDouble(cursor
								.getColumnIndexOrThrow("product_price"));

				total_price[i] = "Rs. " + String.format("%.2f", total);
				grand_total += total;

				i++;

			}

			tv_list_total_amount.setText("Rs. "
					+ String.format("%.2f", grand_total));

			adapter = new OrderHistoryDetailsAdapter(
					ShoppingListDetails.this, product_id, product_name,
					product_sku, product_qty, product_selling_price,
					product_price, free_product, product_offer, total_price);

			lv_order_history_details_list.setAdapter(adapter);

		}
		cursor.close();

		add_to_cart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A list whose lines all total zero also gets the toast and is not copied.
				if (grand_total > 0) {
					// The date parts are taken once per click and are not zero-padded, so day 5
					// becomes "5". They build both the cart name and created_date.
					Calendar cal = Calendar.getInstance();
					int day = cal.get(Calendar.DATE);
					int month = cal.get(Calendar.MONTH) + 1;
					// + 1 for month because month start from zero

					int year = cal.get(Calendar.YEAR);

					// This local i shadows the field i, which keeps the row count left by
					// onCreate.
					for (int i = 0; i < product_id.length; i++) {
						ContentValues values = new ContentValues();

						// A cart row matches only on today's cart name, the product name after
						// CommonFunction.removeOfferText, and the sku; the same product on another
						// day or with another sku gets a new row.
						cursor_shopping_cart = db
								.rawQuery(
										"SELECT * FROM as_shopping_cart WHERE shopping_cart_name = ? AND product_name= ? AND sku = ?",
										new String[] {
												"AS/SC/" + day + "/" + month
														+ "/" + year,
												CommonFunction
														.removeOfferText(product_name[i]),
												String.valueOf(product_sku[i]) });

						if (cursor_shopping_cart.getCount() > 0) {
							int id = 0, qty = 0;

							// If several cart rows match, the id and quantity of the last one are
							// used.
							while (cursor_shopping_cart.moveToNext()) {
								id = cursor_shopping_cart
										.getInt(cursor_shopping_cart
												.getColumnIndexOrThrow("_id"));
								qty = cursor_shopping_cart
										.getInt(cursor_shopping_cart
												.getColumnIndexOrThrow("quantity"));

							}

							// Adds the list quantity to the existing cart quantity, for example 2
							// in the cart plus 3 from the list gives 5. parseInt throws unless
							// product_qty holds an integer string.
							values.put("quantity", qty
									+ Integer.parseInt(product_qty[i]));

							db.update("as_shopping_cart", values, "_id=" + id,
									null);

						} else {

							// No match, so a new cart row is built from this line's values.
							values.put("shopping_cart_name", "AS/SC/" + day
									+ "/" + month + "/" + year);
							values.put("product_id", product_id[i]);
							// Replacing text from offer product
							values.put("product_name",
									CommonFunction
									.removeOfferText(product_name[i]));
							values.put("sku", product_sku[i]);
							values.put("quantity", product_qty[i]);
							// The "Rs. "-prefixed strings built in onCreate go through
							// CommonFunction.ltrim before being stored.
							values.put("product_price", CommonFunction.ltrim(
									product_selling_price[i]));
							values.put("price", CommonFunction.ltrim(
									product_price[i]));
							values.put("free_product", free_product[i]);
							values.put("offer_type", product_offer[i]);
							// Stored as year-month-day without padding, built from the same date
							// parts as the cart name.
							values.put("created_date", year + "-" + month + "-"
									+ day);

							db.insert("as_shopping_cart", null, values);

						}

						cursor_shopping_cart.close();

					}
					// After all lines are written, the screen finishes and closes db before
					// ShoppingCart is started.
					ShoppingListDetails.this.finish();

					if (db.isOpen())
						db.close();

					Intent i = new Intent(getApplicationContext(),
							ShoppingCart.class);

					startActivity(i);

				} else {
					Toast.makeText(ShoppingListDetails.this,
							"No Product Available", Toast.LENGTH_SHORT).show();
				}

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
	 * Receives the section number from PlaceholderFragment.onAttach and does nothing with it.
	 */
	public void onSectionAttached(int number) {

	}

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
			// db is closed because this activity is finished and ShoppingCart replaces it.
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
			// Casts the host to ShoppingListDetails, so this fragment can only attach to that
			// activity.
			super.onAttach(activity);
			((ShoppingListDetails) activity)
			.onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
		}
	}

	public void home(View view) {
		if (db.isOpen()) {
			db.close();
		}
		finish();
		Intent intent;
		intent = new Intent(ShoppingListDetails.this, Home.class);
		startActivity(intent);

	}

	/**
	 * Opens User when as_user has rows, otherwise Registration with previous_page set to
	 * ShoppingListDetails; db stays open until the count has been read.
	 */
	public void user(View view) {
		ShoppingListDetails.this.finish();
		cursor = db.rawQuery("SELECT * FROM as_user", null);

		Intent intent;
		if (cursor.getCount() > 0) {
			intent = new Intent(getApplicationContext(), User.class);
		} else {
			intent = new Intent(getApplicationContext(), Registration.class);
			intent.putExtra("previous_page", "ShoppingListDetails");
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
		intent = new Intent(ShoppingListDetails.this, QuickOrderList.class);
		startActivity(intent);

	}

	public void store(View view) {
		if (db.isOpen()) {
			db.close();
		}
		finish();
		Intent intent = new Intent(ShoppingListDetails.this, Store.class);
		startActivity(intent);

	}

	/**
	 * Back starts a new ShoppingList, whose onCreate reads the lists and totals again.
	 */
	public void doback() {
		ShoppingListDetails.this.finish();
		if (db.isOpen()) {
			db.close();
		}
		Intent intent;
		intent = new Intent(this, ShoppingList.class);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		doback();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key reaches doback here and is consumed, so super does not reach it again
		// through onBackPressed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doback();
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Reports start and stop to the analytics tracker for this screen.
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
