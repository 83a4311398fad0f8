/*
 * Shows the line items of one past order whose id and name arrive as intent extras from
 * OrderHistory. onCreate queries as_order_history_details with a bound parameter, fills nine
 * parallel arrays with prices formatted as "Rs. x.xx", and sums quantity × product_price into
 * grand_total for the total label. The add-to-cart button merges each item into today's cart,
 * named "AS/SC/" plus day, month and year. A matching row (same cart name, product name and sku)
 * has its quantity raised; otherwise a new row is inserted, after which ShoppingCart opens.
 * Navigation handlers finish the screen and close the shared database handle, and back returns to
 * OrderHistory.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.Calendar;
import java.util.Locale;

public class OrderHistoryDetails extends ActionBarActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks {

	/**
	 * One writable handle opened in onCreate and shared by the list build, the cart merge and the
	 * navigation handlers; every path out of the screen closes it.
	 */
	protected SQLiteDatabase db;
	protected Cursor cursor;
	protected Cursor cursor_shopping_cart;
	protected LinearLayout ll_search;
	protected Button add_to_cart;
	protected TextView tv_save_list_name;
	protected TextView tv_list_total_amount;
	protected ListView lv_order_history_details_list;
	protected OrderHistoryDetailsAdapter adapter;

	/**
	 * Parallel arrays, one slot per detail row, allocated only when the order has rows; otherwise
	 * they stay null.
	 */
	public String[] product_id;
	public String[] product_name;
	public String[] product_sku;
	public String[] product_qty;
	public String[] product_selling_price;
	public String[] free_product;
	public String[] product_offer;
	public String[] product_price;
	public String[] total_price;

	String[] category_id;
	String[] category_name;

	/**
	 * Both come from the extras set by OrderHistory's row click.
	 */
	protected String order_history_id;
	protected String order_history_name;

	/**
	 * Row index for the loop in onCreate, starting at 0.
	 */
	protected int i = 0;

	EasyTracker easyTracker = null;

	private NavigationDrawerFragment mNavigationDrawerFragment;
	private CharSequence mTitle;

	/**
	 * Stays 0.0 when the order has no rows; the button depends on that to show a toast instead of
	 * reading the arrays, which are then null.
	 */
	protected Double grand_total = 0.0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Screens whose CommonFunction.screenHeight is 320 or less get the compact layout.
		if (CommonFunction.screenHeight(OrderHistoryDetails.this) <= 320)
			setContentView(R.layout.shopping_list_details_small);
		else
			setContentView(R.layout.shopping_list_details);

		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		mTitle = getTitle();
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));

		easyTracker = EasyTracker.getInstance(getApplicationContext());

		lv_order_history_details_list = (ListView) findViewById(R.id.qol_details_list);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		add_to_cart = (Button) findViewById(R.id.btn_qol_detail_add_to_cart);
		tv_list_total_amount = (TextView) findViewById(R.id.tv_list_total_amount);
		tv_save_list_name = (TextView) findViewById(R.id.tv_save_list_name);

		order_history_id = getIntent().getStringExtra("ORDER_HISTORY_ID");
		order_history_name = getIntent().getStringExtra("ORDER_HISTORY_NAME");

		tv_save_list_name.setText(order_history_name);

		DatabaseHelper dbhelper = new DatabaseHelper(this);
		db = dbhelper.getWritableDatabase();

		// INVISIBLE hides the search row but keeps its space in the layout.
		ll_search.setVisibility(View.INVISIBLE);

		cursor = db.rawQuery(
				"SELECT * FROM as_order_history_details WHERE order_history_id = ?",
				new String[] { "" + order_history_id });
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
				// product_selling_price holds the product_price column, and product_price holds
				// the price column; the cart insert below writes each back to the same column it
				// came from.
				product_selling_price[i] = "Rs. "
						+ String.format(Locale.ENGLISH,
								"%.2f",
								cursor.getDouble(cursor
										.getColumnIndexOrThrow("product_price")));
				product_price[i] = "Rs. "
						+ String.format(Locale.ENGLISH,
								"%.2f",
								cursor.getDouble(cursor
										.getColumnIndexOrThrow("price")));
				free_product[i] = cursor.getString(cursor
						.getColumnIndexOrThrow("free_product"));
				product_offer[i] = cursor.getString(cursor
						.getColumnIndexOrThrow("offer_type"));

				// Line total is the int quantity times the unit price: 3 × 20.0 gives 60.0, shown
				// as "Rs. 60.00" and added to grand_total.
				Double total = ((cursor.getInt(cursor
						.getColumnIndexOrThrow("quantity")) * cursor
						.getDouble(cursor.getColumnIndexOrThrow("product_price"))));
				// This format call uses the default locale, unlike the Locale.ENGLISH calls above.
				total_price[i] = "Rs. " + String.format("%.2f", total);

				grand_total = grand_total + total;

				i++;
			}

			// Set only when there are rows; with none the label keeps its layout text.
			tv_list_total_amount.setText("Rs. "
					+ String.format("%.2f", grand_total));

			adapter = new OrderHistoryDetailsAdapter(
					OrderHistoryDetails.this, product_id, product_name,
					product_sku, product_qty, product_selling_price,
					product_price, free_product, product_offer, total_price);

			lv_order_history_details_list.setAdapter(adapter);
		}

		cursor.close();

		add_to_cart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A zero total means no rows were loaded, so the cart is left alone.
				if (grand_total > 0) {

					Calendar cal = Calendar.getInstance();
					int day = cal.get(Calendar.DAY_OF_MONTH);
					// Calendar months count from 0, hence the +1; neither day nor month is
					// zero-padded, so day 7 of the first month gives "AS/SC/7/1/" followed by the
					// year.
					int month = cal.get(Calendar.MONTH) + 1;
					int year = cal.get(Calendar.YEAR);

					for (int i = 0; i < product_id.length; i++) {

						// A fresh ContentValues per product keeps columns meant for an insert out
						// of an update.
						ContentValues values = new ContentValues();

						// Look for the same product in today's cart
						cursor_shopping_cart = db.rawQuery(
								"SELECT * FROM as_shopping_cart WHERE shopping_cart_name = ?"
										+ " AND product_name= ? AND sku = ?",
								new String[] {
										"AS/SC/" + day + "/" + month + "/" + year,
										CommonFunction
												.removeOfferText(product_name[i]),
										String.valueOf(product_sku[i]) });

						if (cursor_shopping_cart.getCount() > 0) {

							int shopping_cart_id = 0;
							int qty = 0;

							// If several rows match, the id and quantity of the last one are used.
							while (cursor_shopping_cart.moveToNext()) {
								shopping_cart_id = cursor_shopping_cart
										.getInt(cursor_shopping_cart
												.getColumnIndexOrThrow("_id"));

								qty = cursor_shopping_cart
										.getInt(cursor_shopping_cart
												.getColumnIndexOrThrow("quantity"));
							}

							// The order's quantity is added to what is already in the cart: 2 in
							// the cart plus 3 from the order gives 5. parseInt throws if
							// product_qty is not an integer.
							values.put(
									"quantity",
									qty
											+ Integer
													.parseInt(product_qty[i]));

							// Only the matched row's quantity changes; its prices stay as they
							// were.
							db.update("as_shopping_cart", values, "_id="
									+ shopping_cart_id, null);
						} else {
							values.put("shopping_cart_name", "AS/SC/" + day
									+ "/" + month + "/" + year);
							values.put("product_id", product_id[i]);
							values.put("product_name",
									CommonFunction
											.removeOfferText(product_name[i]));
							values.put("sku", product_sku[i]);
							values.put("quantity", product_qty[i]);
							// The stored prices are the "Rs. "-prefixed strings built in onCreate,
							// passed through CommonFunction.ltrim.
							values.put("product_price",
									CommonFunction
											.ltrim(product_selling_price[i]));
							values.put("price",
									CommonFunction.ltrim(product_price[i]));
							values.put("free_product", free_product[i]);
							values.put("offer_type", product_offer[i]);
							// The date is also unpadded, written as year-month-day.
							values.put("created_date", year + "-" + month + "-"
									+ day);

							db.insert("as_shopping_cart", null, values);
						}

						// Each lookup cursor is closed before the next product.
						cursor_shopping_cart.close();
					}

					// The database is closed before ShoppingCart starts, after all inserts and
					// updates are done.
					finish();
					if (db.isOpen())
						db.close();
					Intent i = new Intent(getApplicationContext(),
							ShoppingCart.class);
					startActivity(i);
				} else {
					// Shown when the order had no rows or its items summed to zero.
					Toast toast = Toast.makeText(OrderHistoryDetails.this,
							"No Product Available", Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});
	}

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

	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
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
	public void home(View v) {
		if (db.isOpen())
			db.close();
		finish();
		Intent i = new Intent(this, Home.class);
		startActivity(i);
	}

	public void user(View v) {
		finish();
		Intent i;
		// The as_user check must run before the close below: any row sends the user to User, none
		// sends them to Registration.
		cursor = db.rawQuery("SELECT * FROM as_user", null);
		if (cursor.getCount() > 0) {
			i = new Intent(getApplicationContext(), User.class);
		} else {
			i = new Intent(getApplicationContext(), Registration.class);
			// Registration is told which screen it came from.
			i.putExtra("previous_page", "OrderHistoryDetails");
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

	public void doback() {
		finish();
		if (db.isOpen())
			db.close();
		// Back returns to the order list, which rebuilds its rows from the database in onCreate.
		Intent i = new Intent(this, OrderHistory.class);
		startActivity(i);
	}

	@Override
	public void onBackPressed() {
		doback();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here, so doback runs once per press.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doback();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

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
	protected void onDestroy() {
		super.onDestroy();
		// Any navigation handler may already have closed the handle, hence the check.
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
			View rootView = inflater.inflate(R.layout.fragment_home, container,
					false);
			return rootView;
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			((OrderHistoryDetails) activity)
					.onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
		}
	}
}
