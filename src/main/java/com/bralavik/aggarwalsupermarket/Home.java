/*
 * Home screen of a store shopping app that fills one grid from local SQLite tables and hands the
 * user off to other screens. onCreate picks a layout by device size, opens the database, and adds
 * columns to older schemas. It then shows discounted retailer products; if there are none, it
 * shows today's type-1 offers; if there are none of those either, it shows top-level categories.
 * Navigation handlers close the shared db, finish this activity and start the target screen.
 * CreateInventory posts the store ids to the server, replaces four local tables in one
 * transaction, then restarts Home so the grid reads the fresh rows.
 */
package com.bralavik.aggarwalsupermarket;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Home extends ActionBarActivity
implements NavigationDrawerFragment.NavigationDrawerCallbacks {
	/**
	 * Top-up cursor c1 supplies extra discounted products when retailercursor returns fewer rows
	 * than limit; the others are not read by the shown code.
	 */
	protected Cursor c1,c2,c3,c4;
	protected Cursor cursor;
	Cursor cursor10,cursor11;
	/**
	 * Discounted retailer products that have an image; when it has any rows, the grid shows these
	 * ahead of offers or categories.
	 */
	protected Cursor retailercursor;
	protected Cursor cursor2,cursor5;
	/**
	 * One writable connection opened in onCreate and shared by the click handlers, the GCM task
	 * and CreateInventory; every navigation path closes it before leaving the screen.
	 */
	protected SQLiteDatabase db;
	protected String[] category_name;
	protected String[] category_id;
	GridView grid;
	protected TextView cart_items;
	protected TextView home_store_name;
	protected TextView discount_text;
	protected TextView tv_update_inventory;
	protected String qol;
	String[] f_product_name;
	String[] f_product_image;
	String[] f_product_sku;
	String[] f_product_price;
	String[] f_product_id;

	String[] product_name;
	String[] product_mrp;
	String[] product_id;
	String[] r_image;
	String[] r_name,r_price,r_saving,r_offer_price;
	String[] product_selling_price;
	String[] offer_type;
	String[] product_sku;
	String[] other_category_name;
	String[] other_category_id;
	String[] other_image;
	String selected_store_id;
	String selected_store_category;
	/**
	 * Endpoint that CreateInventory posts to with function_for, store_id and store_category_id.
	 */
	private static String url = "https://www.shopserver.example/android_app_files/store_consumer/store_consumer_new.php";
	JSONParser jsonParser = new JSONParser();
	/**
	 * Written by CreateInventory from the response; only the value 1 leads to any database change.
	 */
	int success =0;
	Calendar cal = Calendar.getInstance();
	final int day = cal.get(Calendar.DAY_OF_MONTH);
	final int month = cal.get(Calendar.MONTH) + 1; //month is 0 to 11
	final int year = cal.get(Calendar.YEAR);
	CustomAutoCompleteView myAutoComplete;
	// adapter for auto-complete
	ArrayAdapter<MyObject> myAdapter;

	Controller aController;
	AsyncTask<Void, Void, Void> mRegisterTask;
	HomeGrid adapter;
	HomeRetailerGrid retaileradapter;
	protected UserFeaturedProductAdapter feature_adapter;
	protected CategoryGridAdapter category_adapter;
	protected CustomAutoCompleteView searchText;
	EasyTracker easyTracker = null;
	/**
	 * Number of grid tiles queried: 4 on tablets and 2 otherwise for products and offers, reset to
	 * 9, 6 or 3 in the category fallback.
	 */
	int limit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tablet check comes first, so a tablet with a short screen still gets home_tab; the
		// view ids looked up below are used without null checks, so each of the three layouts must
		// define them.
		super.onCreate(savedInstanceState);
		if(CommonFunction.isTablet(Home.this)){
			setContentView(R.layout.home_tab);
		} else if(CommonFunction.screenHeight(this)<=320){
			setContentView(R.layout.home_small);
		}  else {
			setContentView(R.layout.home);
		}

		easyTracker = EasyTracker.getInstance(getApplicationContext());
		// The drawer fragment must be found and set up here because onCreateOptionsMenu reads
		// mNavigationDrawerFragment to decide whether to inflate the menu.
		mNavigationDrawerFragment = (NavigationDrawerFragment)
				getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

		// Set up the drawer.
		mNavigationDrawerFragment.setUp(
				R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));
		DatabaseHelper dbhelper = new DatabaseHelper(this);
		db = dbhelper.getWritableDatabase();
		aController = (Controller) getApplicationContext();
		// The receiver registered here is unregistered only in the exit dialog's Yes branch in
		// doback.
		registerReceiver(mHandleMessageReceiver, new IntentFilter(Config.DISPLAY_MESSAGE_ACTION));
		searchText = (CustomAutoCompleteView) findViewById(R.id.searchText); 
		discount_text=(TextView) findViewById(R.id.discount_text);
		tv_update_inventory=(TextView) findViewById(R.id.tv_update_inventory);
		// The store id and category id are read once, when the activity is created, and
		// CreateInventory later sends these cached values.
		selected_store_id = CommonFunction.getStoreid(Home.this);
		selected_store_category = CommonFunction.getStoreCategoryid(Home.this);
		home_store_name= (TextView) findViewById(R.id.home_store_name);
		grid = (GridView) findViewById(R.id.grid);
		home_store_name.setText(CommonFunction.getStoreName(getApplicationContext()));
		// The query runs only to read the column names of as_shopping_cart; the cursor is closed
		// at once without reading any rows.
		Cursor cursor4 = db.rawQuery("SELECT * FROM as_shopping_cart", null);
		String[] shopping_cart_columns = cursor4.getColumnNames();
		cursor4.close();

		// Upgrade older databases that lack the free_product / price columns
		if(!Arrays.asList(shopping_cart_columns).contains("free_product")){
			db.execSQL("ALTER TABLE "
					+ "as_user "
					+ "ADD COLUMN anniversary DATE");
			db.execSQL("ALTER TABLE "
					+ "as_user "
					+ "ADD COLUMN dob DATE");

			db.execSQL("ALTER TABLE "
					+ "as_shopping_cart "
					+ "ADD COLUMN free_product TEXT");

			db.execSQL("ALTER TABLE "
					+ "as_shopping_cart "
					+ "ADD COLUMN price DOUBLE");

			db.execSQL("ALTER TABLE "
					+ "as_quick_order_list_details "
					+ "ADD COLUMN free_product TEXT");

			db.execSQL("ALTER TABLE "
					+ "as_quick_order_list_details "
					+ "ADD COLUMN price DOUBLE");

			db.execSQL("ALTER TABLE "
					+ "as_order_history_details "
					+ "ADD COLUMN free_product TEXT");

			db.execSQL("ALTER TABLE "
					+ "as_order_history_details "
					+ "ADD COLUMN price DOUBLE");

			db.execSQL("ALTER TABLE "
					+ "as_shopping_list_details "
					+ "ADD COLUMN free_product TEXT");

			db.execSQL("ALTER TABLE "
					+ "as_shopping_list_details "
					+ "ADD COLUMN price DOUBLE");


			// After an upgrade, fresh inventory is downloaded when the network is available;
			// otherwise an alert is shown and the existing local rows stay as they are.
			if(CommonFunction.isNetworkAvailable(Home.this)){
				new CreateInventory().execute();
			} else {
				CommonFunction.showAlertDialog(this,"No Internet Connection",
						"You don't have internet connection.", false);
			}
		}

		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Accepts the IME Done or Search action, or a hardware Enter key-down. The event
				// can be null for IME actions, so it is null-checked before its fields are read.
				// Returning true consumes the action.
				if (actionId == EditorInfo.IME_ACTION_DONE ||
						actionId == EditorInfo.IME_ACTION_SEARCH ||
						event != null &&
						event.getAction() == KeyEvent.ACTION_DOWN &&
						event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {


					search(v);
					return true;
				}
				return false;
			}
		});

		// Manual refresh: runs the same download as the upgrade path, and on success it also
		// restarts this screen.
		tv_update_inventory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(CommonFunction.isNetworkAvailable(Home.this)){
					new CreateInventory().execute();
				} else {
					CommonFunction.showAlertDialog(Home.this,"No Internet Connection",
							"You don't have internet connection.", false);
				}
			}
		});


		// GCM registration is attempted only when the network is available, and is skipped
		// entirely when it is not.
		if(CommonFunction.isNetworkAvailable(this)){
			// Make sure the device has the proper dependencies.
			GCMRegistrar.checkDevice(this);

			// Make sure the manifest was properly set.
			GCMRegistrar.checkManifest(this);
			final String regId = GCMRegistrar.getRegistrationId(this);
			// An empty registration id means the device has no id yet, so registration is
			// requested. A non-empty id that the server does not know triggers the background task
			// below.
			if (regId.equals("")) {
				// Automatically registers application on startup.
				GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			} else {
				// Device is already registered on GCM, check server.
				if (GCMRegistrar.isRegisteredOnServer(this)) {
					// Skips registration.
				} else {
					// Try to register again, but not on the UI thread.
					final Context context = this;
					// Stores the id in as_gcm, then calls aController.register with two empty
					// strings, the id, the store id and the IMEI. This runs off the UI thread
					// because register is a blocking call made from doInBackground.
					mRegisterTask = new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {

							ContentValues values1 = new ContentValues();
							values1.put("gcm_id",regId);
							db.insert("as_gcm",null,values1);
							aController.register(context, "", "", regId, CommonFunction.getStoreid(getApplicationContext()), CommonFunction.getIMEINo(getApplicationContext()));
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							// Clearing the field after completion means doback only cancels a task
							// that is still pending.
							mRegisterTask = null;
						}

					};
					mRegisterTask.execute(null, null, null);
				}
			}
		}

		// add the listener so it will tries to suggest while the user types
		searchText.addTextChangedListener(new HomeCustomAutoCompleteTextChangedListener(this));

		// set our adapter
		MyObject[] ObjectItemData = new MyObject[0];
		// The adapter starts empty; the text-changed listener added above supplies suggestions as
		// the user types.
		myAdapter = new AutocompleteCustomArrayAdapter(this, ObjectItemData);
		searchText.enoughToFilter();
		// Suggestions appear only once at least 3 characters are typed.
		searchText.setThreshold(3);
		searchText.setAdapter(myAdapter);
		searchText.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				// Product data is read back from the text views of the clicked row, not from
				// adapter objects. The row must therefore be a RelativeLayout that holds every one
				// of these ids.
				RelativeLayout rl = (RelativeLayout)view;  
				TextView nameView = (TextView)rl.findViewById(R.id.txt_product_name);
				TextView skuView = (TextView)rl.findViewById(R.id.txt_sku);
				TextView sellingPriceView = (TextView)rl.findViewById(R.id.txt_selling_price);
				TextView idView = (TextView)rl.findViewById(R.id.product_search_id);
				TextView offerTypeView = (TextView)rl.findViewById(R.id.product_search_offer_type);
				TextView priceView = (TextView)rl.findViewById(R.id.txt_price); 
				TextView freeProductView = (TextView)rl.findViewById(R.id.txt_free_product);


				String pname = nameView.getText().toString();
				String psku = skuView.getText().toString();
				String pselling_price = sellingPriceView.getText().toString();
				String pid = idView.getText().toString();
				String otype = offerTypeView.getText().toString();
				String pprice = priceView.getText().toString();
				String pfree = freeProductView.getText().toString();
				// Looks up how many of this name and SKU pair are already in the cart; the result
				// is parsed as an int on the next line.
				String qty = CommonFunction.getQuantity(Home.this.getApplicationContext(), pname, psku);
				int q = Integer.parseInt(qty);
				// Only a quantity of exactly 20 blocks the add; any other value, such as 19, goes
				// to addToCart with all seven fields read above.
				if(q == 20){
					Toast.makeText(Home.this.getApplicationContext(), "Max. Quantity is 20", Toast.LENGTH_SHORT).show();
				} else {
					CommonFunction.addToCart(Home.this.getApplicationContext(), pid, pname, psku, pselling_price,pprice, pfree, otype);
				}

				// Clears the box after every pick, whether or not the item was added.
				searchText.setText("");
				searchText.setFocusable(true);
			}
		});
		if(CommonFunction.isTablet(getApplicationContext()))
			limit =4;
		else
		    limit =2;
		// Selects type-1 offers whose date window contains today; the dates are compared as quoted
		// text. GROUP BY on offer_name and product_sku collapses duplicate rows, and RANDOM()
		// changes which offers appear on each visit.
		cursor = db.rawQuery("SELECT * FROM as_offer WHERE offer_type = '1' AND offer_from <= '"+CommonFunction.today()+"' AND offer_to >= '"+CommonFunction.today()+"' GROUP BY offer_name,product_sku Order BY RANDOM() LIMIT "+ limit, null);

		retailercursor = db.rawQuery("SELECT * FROM as_retailer_product WHERE selling_price < mrp AND product_image !='' ORDER BY RANDOM() LIMIT "+ limit, null);
		if(retailercursor.getCount()>0) {
			discount_text.setText(R.string.offer_promo);
			int i=0;
		// Tops up to limit with discounted products whether or not they have an image. For
		// example, with limit 4 and 1 row that has an image, c1 asks for 3 more and the arrays are
		// sized 1 plus c1's count.
		if(retailercursor.getCount()<limit) {
			c1 = db.rawQuery("SELECT * FROM as_retailer_product WHERE selling_price < mrp ORDER BY RANDOM() LIMIT "+(limit-retailercursor.getCount()), null);
			if(c1.getCount()>0){
					r_name = new String[retailercursor.getCount()+c1.getCount()];
					r_price = new String[retailercursor.getCount()+c1.getCount()];
					r_saving = new String[retailercursor.getCount()+c1.getCount()];
					r_offer_price = new String[retailercursor.getCount()+c1.getCount()];
					r_image = new String[retailercursor.getCount()+c1.getCount()];
					while (retailercursor.moveToNext()) {
						r_name[i] = retailercursor.getString(retailercursor.getColumnIndexOrThrow("product_name"));
						// Saving is mrp minus selling_price formatted to two decimals: mrp 120.0
						// and selling 99.5 give "Save Rs. 20.50". The price strings concatenate
						// the raw double, giving "Rs. 120.0".
						double save = retailercursor.getDouble(retailercursor.getColumnIndexOrThrow("mrp")) - retailercursor.getDouble(retailercursor.getColumnIndexOrThrow("selling_price"));
						r_saving[i] = "Save Rs. " + String.format("%.2f", save);
						r_price[i] = "Rs. " + retailercursor.getDouble(retailercursor.getColumnIndexOrThrow("mrp"));
						r_offer_price[i] = "Rs. " + retailercursor.getDouble(retailercursor.getColumnIndexOrThrow("selling_price"));
						r_image[i] = "https://www.shopserver.example/uploaded_files/product/retailer/100x100/" + retailercursor.getString(retailercursor.getColumnIndexOrThrow("product_image"));
						i++;
					}

					// Continues at the index where the first loop stopped, so top-up rows follow
					// the rows that have images.
					while (c1.moveToNext()) {
						r_name[i] = c1.getString(c1.getColumnIndexOrThrow("product_name"));
						double save = c1.getDouble(c1.getColumnIndexOrThrow("mrp")) - c1.getDouble(c1.getColumnIndexOrThrow("selling_price"));
						r_saving[i] = "Save Rs. " + String.format("%.2f", save);
						r_price[i] = "Rs. " + c1.getDouble(c1.getColumnIndexOrThrow("mrp"));
						r_offer_price[i] = "Rs. " + c1.getDouble(c1.getColumnIndexOrThrow("selling_price"));
						// Top-up rows pass an empty image string to HomeGrid, because these rows
						// may have no product_image.
						r_image[i] = "";
						i++;
					}
				}
			else {
					r_name = new String[retailercursor.getCount()];
					r_price = new String[retailercursor.getCount()];
					r_saving = new String[retailercursor.getCount()];
					r_offer_price = new String[retailercursor.getCount()];
					r_image = new String[retailercursor.getCount()];
					while (retailercursor.moveToNext()) {
						r_name[i] = retailercursor.getString(retailercursor.getColumnIndexOrThrow("product_name"));
						double save = retailercursor.getDouble(retailercursor.getColumnIndexOrThrow("mrp")) - retailercursor.getDouble(retailercursor.getColumnIndexOrThrow("selling_price"));
						r_saving[i] = "Save Rs. " + String.format("%.2f", save);
						r_price[i] = "Rs. " + retailercursor.getDouble(retailercursor.getColumnIndexOrThrow("mrp"));
						r_offer_price[i] = "Rs. " + retailercursor.getDouble(retailercursor.getColumnIndexOrThrow("selling_price"));
						r_image[i] = "https://www.shopserver.example/uploaded_files/product/retailer/100x100/" + retailercursor.getString(retailercursor.getColumnIndexOrThrow("product_image"));
						i++;
					}
				}
		}
		else {
				r_name = new String[retailercursor.getCount()];
				r_price = new String[retailercursor.getCount()];
				r_saving = new String[retailercursor.getCount()];
				r_offer_price = new String[retailercursor.getCount()];
				r_image = new String[retailercursor.getCount()];
				while (retailercursor.moveToNext()) {
					r_name[i] = retailercursor.getString(retailercursor.getColumnIndexOrThrow("product_name"));
					double save = retailercursor.getDouble(retailercursor.getColumnIndexOrThrow("mrp")) - retailercursor.getDouble(retailercursor.getColumnIndexOrThrow("selling_price"));
					r_saving[i] = "Save Rs. " + String.format("%.2f", save);
					r_price[i] = "Rs. " + retailercursor.getDouble(retailercursor.getColumnIndexOrThrow("mrp"));
					r_offer_price[i] = "Rs. " + retailercursor.getDouble(retailercursor.getColumnIndexOrThrow("selling_price"));
					r_image[i] = "https://www.shopserver.example/uploaded_files/product/retailer/100x100/" + retailercursor.getString(retailercursor.getColumnIndexOrThrow("product_image"));
					i++;
				}
			}

			// HomeGrid receives the parallel arrays in the order name, saving, image, price, offer
			// price, and each array needs one entry per tile.
			adapter = new HomeGrid(getApplicationContext(),r_name,r_saving,r_image,r_price,r_offer_price);
			grid.setAdapter(adapter);
			// Every tile opens the same Offer screen with empty QOL extras; the tapped position is
			// not used.
			grid.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
					Home.this.finish();
					if(db.isOpen()){
						db.close();
					}
					Intent myIntent1 = new Intent(getApplicationContext(),Offer.class);
					myIntent1.putExtra("QOL_ID","");
					myIntent1.putExtra("QOL_NAME","");
					startActivity(myIntent1);
				}
			});
		} 
		else if(cursor.getCount()>0){
			int i=0;
			String[] product_name = new String[ cursor.getCount()];
			String[] price = new String[ cursor.getCount()];
			String[] image = new String[ cursor.getCount()];
			String[] saving = new String[ cursor.getCount()];
			String[] offer_price = new String[ cursor.getCount()];

			double save;

			while(cursor.moveToNext())         {   
				product_name[i] = cursor.getString(cursor.getColumnIndexOrThrow("offer_name"));
				save = cursor.getDouble(cursor.getColumnIndexOrThrow("product_mrp")) - cursor.getDouble(cursor.getColumnIndexOrThrow("product_selling_price"));
				saving[i] = "Save Rs. "+String.format("%.2f", save);
				price[i] = "Rs. "+ cursor.getDouble(cursor.getColumnIndexOrThrow("product_mrp"));
				offer_price[i] = "Rs. "+ cursor.getDouble(cursor.getColumnIndexOrThrow("product_selling_price"));
				// Offer images use a different folder from retailer product images.
				image[i] = "https://www.shopserver.example/uploaded_files/product/100x100/" + cursor.getString(cursor.getColumnIndexOrThrow("offer_image"));
				i++;
			}

			adapter = new HomeGrid(getApplicationContext(),product_name,saving,image,price,offer_price);
			grid.setAdapter(adapter);
			grid.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
					Home.this.finish();
					if(db.isOpen()){
						db.close();
					}
					Intent myIntent1 = new Intent(getApplicationContext(),Offer.class);
					myIntent1.putExtra("QOL_ID","");
					myIntent1.putExtra("QOL_NAME","");
					startActivity(myIntent1);
				}
			});
		}
		else {
            // Category fallback: 9 tiles on tablets, 3 on short screens and 6 otherwise. Laid out
            // in three columns, that gives 3, 1 or 2 rows.
            discount_text.setText("Categories");

			if(CommonFunction.isTablet(getApplicationContext()))
				limit =9;
			else if(CommonFunction.screenHeight(getApplicationContext())<=320)
				limit =3;
			else
				limit =6;
			// Top-level categories only (parent_id 0), excluding category id 0. CreateInventory
			// stores parent_id 0 for every category it inserts.
			cursor11 = db.rawQuery("SELECT as_category.category_id, as_category.category_name FROM as_category WHERE parent_id=0 AND category_id !=0"+" LIMIT "+limit, null);
			if (cursor11.getCount() > 0) {
				int i =0;
				other_category_id = new String[cursor11.getCount()];
				other_image = new String[cursor11.getCount()];
				other_category_name = new String[cursor11.getCount()];

				while (cursor11.moveToNext()) {
					other_category_name[i] = cursor11.getString(cursor11.getColumnIndexOrThrow("category_name"));
					other_category_id[i] = cursor11.getString(cursor11.getColumnIndexOrThrow("category_id"));

					i++;
				}
				grid.setNumColumns(3);
				category_adapter = new CategoryGridAdapter(getApplicationContext(),other_category_name,other_category_id);
				grid.setAdapter(category_adapter);
				grid.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
						// Passes the id at the tapped position; ids and names share indexes
						// because both arrays were filled in the same loop.
						cursor11.close();
						if(db.isOpen()){
							db.close();
						}
						Home.this.finish();
						Intent myIntent1 = new Intent(getApplicationContext(),CategoryProduct.class);
						myIntent1.putExtra("Category_ID",other_category_id[position]);
						startActivity(myIntent1);
					}
				});
			}
			// cursor11 is closed here whether or not rows were found; the listener only needs the
			// copied other_category_id array.
			cursor11.close();
		 }
		cursor.close();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reports the screen start and stop to analytics, paired with activityStop in onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	/**
	 * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;

	/**
	 * Used to store the last screen title. For use in {@link #restoreActionBar()}.
	 */
	private CharSequence mTitle;

	/**
	 * Replaces the container with a PlaceholderFragment whose section number is 1-based, so
	 * position 0 becomes section 1.
	 */
	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// update the main content by replacing fragments
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.container, PlaceholderFragment.newInstance(position + 1))
				.commit();
	}

	public void onSectionAttached(int number) {
	}

	/**
	 * Resets the action bar to standard navigation and shows mTitle, which the shown code does not
	 * set.
	 */
	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is inflated only while the drawer is closed; while it is open, the superclass
		// result is returned and main is not inflated.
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
		boolean result=false;
		int id = item.getItemId();
		// The cart item closes db and finishes this activity before opening ShoppingCart; all
		// other items go to the superclass.
		if (id == R.id.shopping_cart) {

			if (db.isOpen())
				db.close();
			finish();
			Intent i = new Intent(getApplicationContext(),ShoppingCart.class);
			startActivity(i);
			result = true;
		}
		else{result=super.onOptionsItemSelected(item);}
		return result;
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {
		/**
		 * The fragment argument representing the section number for a
		 * fragment.
		 */
		private static final String ARG_SECTION_NUMBER = "section_number";

		/**
		 * Returns a new instance of this fragment for the given section number.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber) {
			// The section number travels in the arguments bundle, which the framework keeps when
			// it re-creates the fragment, so it is not held in a field.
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

			View rootView = inflater.inflate(R.layout.fragment_home, container, false);

			return rootView;
		}

		@Override
		public void onAttach(Activity activity) {
			// Casts the host to Home, so this fragment can only be attached to a Home activity;
			// otherwise the cast throws ClassCastException.
			super.onAttach(activity);
			((Home) activity).onSectionAttached(
					getArguments().getInt(ARG_SECTION_NUMBER));
		}
	}

	/**
	 * Passes the current text of the search box as the ProductSearch extra, along with empty QOL
	 * extras.
	 */
	public void search(View view) {
		if(db.isOpen())
			db.close();
		Home.this.finish();
		Intent i = new Intent(this, ProductSearch.class);
		i.putExtra("QOL_ID", "");
		i.putExtra("QOL_NAME", "");
		i.putExtra("ProductSearch",searchText.getText().toString());
		startActivity(i);
	}

	/**
	 * Opens RetailerOfferProduct after closing db and finishing this screen.
	 */
	public void bannerClick(View v){

		if(db.isOpen())
			db.close();
			finish();
			Intent i = new Intent(this, RetailerOfferProduct.class);
			startActivity(i);

	}

	public void home(View view){
		if(db.isOpen())
			db.close();
		finish();
		Intent i = new Intent(this, Home.class);
		startActivity(i);
	}

	/**
	 * Whether as_user has any row decides between User and Registration; Registration also gets
	 * previous_page set to Home. The query runs before db is closed.
	 */
	public void user(View view){
		finish();
		cursor = db.rawQuery("SELECT * FROM as_user", null);
		Intent i;
		if (cursor.getCount() > 0) {
			i = new Intent(getApplicationContext(),User.class);
		}
		else {
			i = new Intent(getApplicationContext(),Registration.class);
			i.putExtra("previous_page", "Home");
		}
		if (db.isOpen())
			db.close();
		startActivity(i);
	}

	public void qol(View view){
		if(db.isOpen())
			db.close();
		finish();
		Intent i = new Intent(this, QuickOrderList.class);
		startActivity(i);
	}


	public void store(View view){
		if(db.isOpen())
			db.close();
		finish();
		Intent i = new Intent(this, Store.class);
		startActivity(i);
	}


	/**
	 * Exit confirmation shared by onBackPressed and onKeyDown. Only the Yes button tears down the
	 * registration task, the receiver, GCM and db.
	 */
	public void doback(){

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(Home.this);

		alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancels a GCM registration that is still pending; the task clears the field
				// itself when it completes.
				if (mRegisterTask != null) {
					mRegisterTask.cancel(true);
				}
				// unregisterReceiver throws if the receiver is not registered, so a failure here
				// is logged and the exit continues.
				try {
					unregisterReceiver(mHandleMessageReceiver);
					GCMRegistrar.onDestroy(Home.this);
				} catch (Exception e) {
					Log.e("UnRegister Receiver Error", "> " + e.getMessage());
				}

				if(db.isOpen())
					db.close();
				finish();
			}
		});

		alertDialog.setNegativeButton("No", null);
		alertDialog.setMessage("Do you want to Exit?");
		alertDialog.setTitle("Corner Grocery Store");
		alertDialog.show();
	}
	@Override
	public void onBackPressed() {
		doback();
	}
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{ 
		// Back is handled here and the key is consumed, so the superclass does not reach doback
		// again through onBackPressed.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			doback(); 
			return true;
		} 
		return super.onKeyDown(keyCode, event); 
	} 



	/**
	 * Reads the message extra, then acquires the wake lock and releases it straight away; the
	 * message is not shown.
	 */
	private final BroadcastReceiver mHandleMessageReceiver =
			new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String newMessage = intent.getExtras().getString(Config.EXTRA_MESSAGE);
			// Waking up mobile if it is sleeping
			aController.acquireWakeLock(getApplicationContext());

			// Releasing wake lock
			aController.releaseWakeLock();
		}
	};

	//==========AsyncTask Class to download the store inventory and offers=======//
	private class CreateInventory extends AsyncTask<Void, Void, Void> {
		/**
		 * Built when the task object is created; it is a field so that both doInBackground on
		 * success and onPostExecute can dismiss it.
		 */
		ProgressDialog pDialog1 = new ProgressDialog(Home.this);

		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			pDialog1.setMessage("Getting Best Offers & Products for you, Be ready to shop!");
			pDialog1.setIndeterminate(false);
			// Cannot be cancelled, so the user stays on this screen until the download ends.
			pDialog1.setCancelable(false);
			pDialog1.show();
		}

		@Override
		protected Void doInBackground(Void... args) {
			// Building Parameters
			List<NameValuePair> params2 = new ArrayList<NameValuePair>();
			params2.add(new BasicNameValuePair("function_for", "store_inventory_needs"));
			params2
					.add(new BasicNameValuePair("store_id",
							selected_store_id));
			params2
					.add(new BasicNameValuePair("store_category_id",
							selected_store_category));
			// getting JSON string from URL
			JSONObject json2 = jsonParser.makeHttpRequest(url, "POST",
					params2);

			 try {
			success = json2.getInt("success");
			// Only success equal to 1 touches the database; any other value leaves the tables as
			// they were and skips the restart.
			if (success ==1) {
				// All four tables are emptied before any insert, in one transaction with the
				// refill: if the response fails partway, the tables are rolled back.
				db.beginTransaction();
				db.execSQL("delete from as_retailer_bralavik_product");
			    db.execSQL("delete from as_retailer_product");
				db.execSQL("delete from as_offer");
				db.execSQL("delete from as_category");

				// Each section gives a row count and parallel JSON arrays read by index. A missing
				// array, a short array or a non-String element throws inside the inner try, so
				// that one row is skipped and the loop goes on.
				int r_as_num_rows = json2.getInt("r_as_num_rows");
				if(r_as_num_rows>0){
					for (int i = 0; i < r_as_num_rows; i++) {
						try {
							ContentValues values = new ContentValues();

							values.put("category_id",
									(String) json2.getJSONArray("r_as_category_id")
											.get(i));
							values.put("product_id",
									(String) json2.getJSONArray("r_as_product_id").get(i));
							values.put("product_name",
									(String) json2.getJSONArray("r_as_product_name").get(i));
							values.put("product_image",
									(String) json2.getJSONArray("r_as_product_image").get(i));
							values.put("sku",
									(String) json2.getJSONArray("r_as_product_sku")
											.get(i));
							values.put("mrp",
									(String) json2.getJSONArray("r_as_product_mrp").get(i));
							values.put("selling_price",
									(String) json2.getJSONArray("r_as_selling_price")
											.get(i));
							// Rows from the r_as arrays go to a table that the shown code does not
							// read.
							db.insert("as_retailer_bralavik_product", null, values);
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				int r_num_rows = json2.getInt("r_num_rows");
				if(r_num_rows>0){
					for (int i = 0; i < r_num_rows; i++) {
						try {
							ContentValues values_r = new ContentValues();

							// These rows fill as_retailer_product, which onCreate queries for
							// discounted products and for the top-up.
							values_r.put("retailer_product_id",
									(String) json2.getJSONArray("r_retailer_product_id").get(i));
							values_r.put("product_name",
									(String) json2.getJSONArray("r_product_name").get(i));
							values_r.put("product_image",
									(String) json2.getJSONArray("r_product_image").get(i));
							values_r.put("category_id",
									(String) json2.getJSONArray("r_category_id").get(i));
							values_r.put("sku",
									(String) json2.getJSONArray("r_product_sku").get(i));
							values_r.put("mrp", (String) json2.getJSONArray("r_product_mrp").get(i));
							values_r.put("selling_price", (String) json2.getJSONArray("r_selling_price").get(i));
							values_r.put("free_product", (String) json2.getJSONArray("r_free_product").get(i));
							db.insert("as_retailer_product", null, values_r);
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				int offer_num_rows = json2.getInt("offer_num_rows");
				if(offer_num_rows>0){
					for (int i = 0; i < offer_num_rows; i++) {
						try {
							ContentValues values_offer = new ContentValues();
							// The JSON keys differ from the column names: offer_product_name maps
							// to offer_name, offer_price to product_mrp, and offer_free_text to
							// OfferText.
							values_offer.put("offer_type",(String) json2.getJSONArray("offer_type").get(i));
							values_offer.put("product_id",(String) json2.getJSONArray("offer_product_id").get(i));
							values_offer.put("category_id",(String) json2.getJSONArray("offer_category_id").get(i));
							values_offer.put("offer_name",(String) json2.getJSONArray("offer_product_name").get(i));
							values_offer.put("offer_image",(String) json2.getJSONArray("offer_image").get(i));
							values_offer.put("product_sku",(String) json2.getJSONArray("offer_sku").get(i));
							values_offer.put("product_mrp",(String) json2.getJSONArray("offer_price").get(i));
							values_offer.put("product_selling_price",(String) json2.getJSONArray("offer_selling_price").get(i));
							values_offer.put("free_product",(String) json2.getJSONArray("offer_free_product").get(i));
							values_offer.put("OfferText",(String) json2.getJSONArray("offer_free_text").get(i));
							values_offer.put("offer_from",(String) json2.getJSONArray("offer_from").get(i));
							values_offer.put("offer_To",(String) json2.getJSONArray("offer_to").get(i));
							db.insert("as_offer", null, values_offer);
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				int category_num_rows = json2.getInt("cat_num_rows");
				if(category_num_rows>0){
					for (int i = 0; i < category_num_rows; i++) {
						try {
							ContentValues values_c = new ContentValues();
							values_c.put("category_id",
									(String) json2.getJSONArray("cat_id").get(i));
							values_c.put("category_name",
									(String) json2.getJSONArray("cat_name").get(i));
							// parent_id is always set to 0, so both category lists show up in the
							// fallback query in onCreate.
							values_c.put("parent_id",
									"0");

							db.insert("as_category", null, values_c);
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
                // A second category list is written into the same as_category table, with the same
                // parent_id.
                int ret_cat_num_rows = json2.getInt("ret_cat_num_rows");
				if(ret_cat_num_rows>0){
					for (int i = 0; i < ret_cat_num_rows; i++) {
						try {
							ContentValues values_d = new ContentValues();
							values_d.put("category_id",
									(String) json2.getJSONArray("ret_cat_id").get(i));
							values_d.put("category_name",
									(String) json2.getJSONArray("ret_cat_name").get(i));
							values_d.put("parent_id",
									"0");

							db.insert("as_category", null, values_d);
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				// Commits only after all five sections have been read; a row that failed in an
				// inner catch still counts as success.
				db.setTransactionSuccessful();
				db.endTransaction();
				try {
					// Dismissal sits in its own try so that a failure here cannot stop the restart
					// below.
					pDialog1.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// db is closed before the restart; the new Home instance opens its own connection
				// in onCreate.
				if (db.isOpen())
					db.close();
				// Home restarts only on success. On failure onPostExecute dismisses the progress
				// dialog.
				Home.this.finish();
				Intent i = new Intent(getApplicationContext(), Home.class);
				startActivity(i);
				}
				} catch (JSONException e) {
				e.printStackTrace();
				} catch (NullPointerException e) {
				e.printStackTrace();
				} catch (Exception e) {
				e.printStackTrace();
				} finally {
					// On the success path endTransaction has already run and db is closed, so both
					// checks are needed to avoid calling it again on a closed connection.
					if (db.isOpen() && db.inTransaction())
						db.endTransaction();
				}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The dialog may already have been dismissed on the success path, hence the isShowing
			// check.
			if (pDialog1.isShowing())
				pDialog1.dismiss();
		}
	}

}
