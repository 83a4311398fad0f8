/*
 * Search screen that lists products and offers whose names contain the search text from the
 * launching intent. onCreate queries three tables and copies the rows into parallel arrays,
 * tagging each row with an offer_type code. It then hands the arrays to RetailerProductAdapter. An
 * autocomplete field adds a picked suggestion to the cart. Pressing search relaunches this
 * activity with the new text. Each navigation handler finishes the activity, closes the shared db
 * if it is open, and starts its target screen; onDestroy closes it again with the same guard.
 */
package com.bralavik.aggarwalsupermarket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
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
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

public class ProductSearch extends ActionBarActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks {

	/**
	 * Fragment managing the behaviors, interactions and presentation of the
	 * navigation drawer.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;
	private CharSequence mTitle;

	String[] product_name, product_id, product_sku, product_mrp,offer_type,
			product_selling_price, category_id, category_name, product_image,free_product;

	EasyTracker easyTracker = null;

	CustomAutoCompleteView myAutoComplete;
	ArrayAdapter<MyObject> myAdapter;

	TextView tv_sub_category_id, tv_category_id;

	protected SQLiteDatabase db;
	protected Cursor cursor, cursor1, c0, c1, c2, c3, c4;
	protected TextView tv_empty;
	protected String search_text;
	protected CustomAutoCompleteView searchText;
	ListView product_search_list;

	protected String qol_name = "";
	protected String qol_id = "";
	RetailerProductAdapter adapter;
	String selected_product_name, selected_product_id, selected_price,
			selected_sku;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Screens 320 or shorter get the compact layout; both layouts must contain the views
		// looked up below.
		int screenHeight = CommonFunction.screenHeight(this);
		if (screenHeight <= 320) {
			setContentView(R.layout.product_search_small);
		} else {

			setContentView(R.layout.product_search);

		}

		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		mTitle = getTitle();

		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));
		// This single writable handle is shared by onCreate's queries and user(). The navigation
		// handlers and onDestroy close it.
		db = (new DatabaseHelper(this)).getWritableDatabase();

		searchText = (CustomAutoCompleteView) findViewById(R.id.searchText);
		// If the extra is absent, search_text is null, and the string concatenation below builds
		// the LIKE pattern "%null%".
		search_text = getIntent().getStringExtra("ProductSearch");
		searchText.setText(search_text);
		// These overwrite the "" defaults with intent values (null when absent) and are forwarded
		// unchanged by search().
		qol_name = getIntent().getStringExtra("QOL_NAME");
		qol_id = getIntent().getStringExtra("QOL_ID");

		product_search_list = (ListView) findViewById(R.id.product_search_list);
		tv_empty = (TextView) findViewById(R.id.search_product_empty);

		easyTracker = EasyTracker.getInstance(getApplicationContext());

		// Grouping by product_name and sku collapses duplicate catalogue rows to one per name/sku
		// pair.
		c1 = db.rawQuery(
				"SELECT * FROM as_retailer_bralavik_product"
						+ " WHERE product_name LIKE ?"
						+ " GROUP BY product_name,sku",
				new String[] { "%" + search_text + "%" });

		c3 = db.rawQuery("SELECT * FROM as_retailer_product"
				+ " WHERE  product_name LIKE ?"
				+ " ORDER BY retailer_product_id DESC",
				new String[] { "%" + search_text + "%" });

		// The search term is bound as a parameter, while today's date is inlined as text. Only
		// offers whose offer_from/offer_to text brackets that value are returned.
		c4 = db.rawQuery("SELECT * FROM as_offer"
				+ " WHERE offer_name LIKE ?"
				+ " AND offer_from <= '" + CommonFunction.today()
				+ "' AND offer_to >= '" + CommonFunction.today()
				+ "' ORDER BY offer_id DESC",
				new String[] { "%" + search_text + "%" });
		
		// j is the single write index shared by the three loops. Filling order c3, then c4, then
		// c1 fixes the list order: retailer products first, current offers next, catalogue last.
		int j=0;
		if ((c1.getCount() + c3.getCount()+c4.getCount()) > 0) {
			
			// Each array is sized to the total row count. For example, 2 retailer rows, 1 offer
			// and 3 catalogue rows give length 6, filled as indices 0–1, 2, and 3–5, so j ends at
			// 6.
			product_name = new String[c1.getCount() + c3.getCount()+c4.getCount()];
			product_id = new String[c1.getCount() + c3.getCount()+c4.getCount()];
			product_sku = new String[c1.getCount() + c3.getCount()+c4.getCount()];
			product_mrp = new String[c1.getCount() + c3.getCount()+c4.getCount()];
			product_selling_price = new String[c1.getCount() + c3.getCount()+c4.getCount()];
			offer_type= new String[c1.getCount() + c3.getCount()+c4.getCount()];
			free_product= new String[c1.getCount() + c3.getCount()+c4.getCount()];

			
			
			while (c3.moveToNext()) {
				
				product_name[j] = c3.getString(c3
						.getColumnIndexOrThrow("product_name"));

				product_id[j] = c3.getString(c3.getColumnIndexOrThrow("retailer_product_id"));

				product_sku[j] = c3.getString(c3
						.getColumnIndexOrThrow("sku"));

				// Retailer rows get their code from two tests. A free product plus selling price
				// below mrp gives "9"; a free product only gives "6"; a discount only gives "5";
				// neither gives "8".
				if (c3.getString(c3.getColumnIndexOrThrow("free_product")) != null) {
					if (c3.getDouble(c3.getColumnIndexOrThrow("selling_price")) < c3
							.getDouble(c3.getColumnIndexOrThrow("mrp"))) {

						offer_type[j] = "9";
						// Prices are formatted through Java's double-to-string conversion. For
						// example, mrp 50 gives "Rs. 50.0", not "Rs. 50.00".
						product_mrp[j] = "Rs. "
								+ c3.getDouble(c3.getColumnIndexOrThrow("mrp"));

						product_selling_price[j] = "Rs. "
								+ c3.getDouble(c3
										.getColumnIndexOrThrow("selling_price"));

						free_product[j] = c3.getString(c3.getColumnIndexOrThrow("free_product"));
					} else {

						offer_type[j]= "6";
						// Without a discount the mrp text is left empty.
						product_mrp[j]="";
						product_selling_price[j] = "Rs. "
								+ c3.getDouble(c3.getColumnIndexOrThrow("selling_price"));

						free_product[j] = c3.getString(c3.getColumnIndexOrThrow("free_product"));
						
						
					}

				} else {

					if (c3.getDouble(c3.getColumnIndexOrThrow("selling_price")) < c3.getDouble(c3.getColumnIndexOrThrow("mrp"))) {
					
					// Example: mrp 50 and selling_price 45 with a null free_product give code "5",
					// mrp "Rs. 50.0" and selling "Rs. 45.0".
					offer_type[j] = "5";
					
					product_mrp[j] = "Rs. "
							+ c3.getDouble(c3.getColumnIndexOrThrow("mrp"));

					product_selling_price[j] = "Rs. "
							+ c3.getDouble(c3
									.getColumnIndexOrThrow("selling_price"));

					free_product[j] = "";
						
					} else {

						offer_type[j] = "8";
						
						product_mrp[j] = "";

						product_selling_price[j] = "Rs. "
								+ c3.getDouble(c3.getColumnIndexOrThrow("selling_price"));

						free_product[j] = "";
						
					}
				}
				j++;
			}
			
			while (c4.moveToNext()) {

				product_name[j] = c4.getString(c4
						.getColumnIndexOrThrow("offer_name"));

				product_id[j] = c4.getString(c4.getColumnIndexOrThrow("product_id"));

				product_sku[j] = c4.getString(c4
						.getColumnIndexOrThrow("product_sku"));

				// Offer rows take their code from the table. "1" is a price discount with both
				// prices; "3" adds OfferText as the free-product text; any other code is treated
				// as a free-product offer.
				offer_type[j] = c4.getString(c4
						.getColumnIndexOrThrow("offer_type"));
				
				if (offer_type[j].equals("1")){

					free_product[j] = "";

					product_mrp[j] = "Rs. "
							+ c4.getDouble(c4
									.getColumnIndexOrThrow("product_mrp"));

					product_selling_price[j] = "Rs. "
							+ c4.getDouble(c4
									.getColumnIndexOrThrow("product_selling_price"));
					
				} else if (offer_type[j].equals("3")){

					free_product[j] = c4.getString(c4
							.getColumnIndexOrThrow("OfferText"));
					
					product_mrp[j] = "Rs. "
							+ c4.getDouble(c4
									.getColumnIndexOrThrow("product_mrp"));

					product_selling_price[j] = "Rs. "
							+ c4.getDouble(c4
									.getColumnIndexOrThrow("product_selling_price"));
				}else{
					
					// Falls back to the free product name, then to a generic label
					free_product[j] = "".equals(c4.getString(c4.getColumnIndexOrThrow("OfferText")))?("".equals(c4.getString(c4.getColumnIndexOrThrow("free_product")))?"Free Product":c4.getString(c4.getColumnIndexOrThrow("free_product"))):c4.getString(c4.getColumnIndexOrThrow("OfferText"));

					// For the fallback case, mrp is blanked and the shown selling price is taken
					// from product_mrp. For example, product_mrp 120 shows "Rs. 120.0".
					product_mrp[j] = "";

					product_selling_price[j] = "Rs. "
							+ c4.getDouble(c4
									.getColumnIndexOrThrow("product_mrp"));
					
				}
				
				j++;
			}

			while (c1.moveToNext()) {
				product_name[j] = c1.getString(c1
						.getColumnIndexOrThrow("product_name"));

				product_id[j] = c1.getString(c1
						.getColumnIndexOrThrow("product_id"));

				product_sku[j] = c1.getString(c1
						.getColumnIndexOrThrow("sku"));

				product_mrp[j]= "";

				free_product[j] = "";

				product_selling_price[j] = "Rs. "
						+ c1.getDouble(c1
								.getColumnIndexOrThrow("selling_price"));
				
				// Catalogue rows always get code "0", with no mrp and no free product.
				offer_type[j]= "0";
				j++;
			}

			// The adapter is created only when there are results. Otherwise it stays null, which
			// onDestroy checks before closing the adapter's db.
			adapter = new RetailerProductAdapter(this, product_id,
					product_name, product_sku, product_mrp,
					product_selling_price, free_product, offer_type);
			product_search_list.setAdapter(adapter);

		}

		else {
			tv_empty.setText("No Such Product Available, Search Again!");
		}

		// The cursors can be closed here because every needed value has already been copied into
		// the arrays.
		c1.close();
		c3.close();
		c4.close();

		searchText.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// && binds tighter than ||, so this triggers on Done, on Search, or on an Enter
				// key-down event when an event is supplied.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_SEARCH
						|| event != null
						&& event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					// Consumes the action and restarts the screen with the typed text.
					search(v);
					return true;
				}
				return false;
			}
		});

		// The listener's construction is guarded for SQLException; on failure the field just gets
		// no text listener.
		try {
			searchText
					.addTextChangedListener(new ProductSearchCustomAutoCompleteTextChangedListener(
							this)); // add the custom Text Listener to the
										// autocomplete
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

		// The autocomplete starts with no suggestions.
		MyObject[] ObjectItemData = new MyObject[0];
		myAdapter = new AutocompleteCustomArrayAdapter(this, ObjectItemData);
		searchText.enoughToFilter();
		// Suggestions appear only after three characters are typed.
		searchText.setThreshold(3);
		searchText.setAdapter(myAdapter);
		searchText
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The chosen item's fields are read back from its row views, so the
						// suggestion layout must contain every id used here.
						RelativeLayout rl = (RelativeLayout) view;
						TextView txtName = (TextView) rl
								.findViewById(R.id.txt_product_name);
						TextView txtSku = (TextView) rl.findViewById(R.id.txt_sku);
						TextView txtSellingPrice = (TextView) rl
								.findViewById(R.id.txt_selling_price);
						TextView txtId = (TextView) rl
								.findViewById(R.id.product_search_id);
						TextView txtOfferType = (TextView) rl.findViewById(R.id.product_search_offer_type);
						TextView txtPrice = (TextView) rl
								.findViewById(R.id.txt_price);
						TextView txtFreeProduct = (TextView) rl.findViewById(R.id.txt_free_product);
						
						String pname = txtName.getText().toString();
						String psku = txtSku.getText().toString();
						String pselling_price = txtSellingPrice.getText().toString();
						String pid = txtId.getText().toString();
						String otype = txtOfferType.getText().toString();
						String pprice = txtPrice.getText().toString();
						String pfree = txtFreeProduct.getText().toString();

						// The current cart quantity for this name/sku pair comes back as text and
						// must parse as an integer. Only exactly 20 blocks the add: 19 still adds,
						// and 20 shows the toast.
						String qty = CommonFunction.getQuantity(ProductSearch.this.getApplicationContext(),
								pname, psku);

						int q = Integer.parseInt(qty);

						if (q == 20) {
							Toast.makeText(
									ProductSearch.this.getApplicationContext(),
									"Max. Quantity is 20", Toast.LENGTH_SHORT)
									.show();
						} else {
							CommonFunction.addToCart(ProductSearch.this.getApplicationContext(),
									pid, pname, psku, pselling_price,pprice,pfree,otype);
						}

						// The field is cleared after every pick, whether or not the item was
						// added.
						searchText.setText("");
						searchText.setFocusable(true);

					}

				});

	}

	/**
	 * Relaunches this activity with the current text, carrying the QOL extras along, after
	 * finishing this instance and closing db.
	 */
	public void search(View v) {

		finish();

		if (db.isOpen()) {
			db.close();
		}

		Intent i = new Intent(ProductSearch.this, ProductSearch.class);
		i.putExtra("QOL_ID", qol_id);
		i.putExtra("QOL_NAME", qol_name);
		i.putExtra("ProductSearch", searchText.getText().toString());
		startActivity(i);

	}

	/**
	 * Leaves for Home, closing db first.
	 */
	public void home(View v) {
		finish();

		if (db.isOpen()) {
			db.close();
		}

		Intent i = new Intent(ProductSearch.this, Home.class);

		startActivity(i);
	}

	/**
	 * The as_user query must run, and its cursor be closed, before db is closed. If there is no
	 * registered user, the flow goes to Registration with a return marker.
	 */
	public void user(View v) {
		finish();

		cursor = db.rawQuery("SELECT * FROM as_user", null);

		Intent i;

		// A single row in as_user is enough to open the User screen.
		if (cursor.getCount() > 0) {

			i = new Intent(getApplicationContext(), User.class);
		} else {
			i = new Intent(getApplicationContext(), Registration.class);
			i.putExtra("previous_page", "ProductSearch");
		}
		cursor.close();

		if (db.isOpen()) {
			db.close();
		}

		startActivity(i);

	}

	/**
	 * Leaves for the quick order list, closing db first.
	 */
	public void qol(View v) {
		finish();

		if (db.isOpen()) {
			db.close();
		}
		Intent i = new Intent(ProductSearch.this, QuickOrderList.class);
		startActivity(i);

	}

	/**
	 * Leaves for Store, closing db first.
	 */
	public void store(View v) {
		finish();

		if (db.isOpen()) {
			db.close();
		}

		Intent i = new Intent(ProductSearch.this, Store.class);
		startActivity(i);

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

	/**
	 * Called from PlaceholderFragment.onAttach with the section number; it currently has no
	 * effect.
	 */
	public void onSectionAttached(int number) {
		// Navigation Drawer item
	}

	public void restoreActionBar() {
		// Re-applies the stored title whenever the action bar menu is rebuilt while the drawer is
		// closed.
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

		// Handle action bar item clicks here.
		if (item.getItemId() == R.id.shopping_cart) {

			// The shared db is closed before leaving for the cart.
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
			// The cast means this fragment can only attach to a ProductSearch; any other host
			// throws ClassCastException.
			super.onAttach(activity);
			((ProductSearch) activity).onSectionAttached(getArguments().getInt(
					ARG_SECTION_NUMBER));
		}
	}

	/**
	 * Back always leads to Home rather than the previous screen, and closes db.
	 */
	public void doback() {

		finish();

		if (db.isOpen()) {
			db.close();
		}

		Intent i = new Intent(ProductSearch.this, Home.class);
		startActivity(i);
	}

	@Override
	public void onBackPressed() {
		doback();
	}

	// Will Execute a back Function When Back Button Pressed On Device

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// doback runs here and the key is consumed, so onBackPressed does not fire for the
			// same press.
			doback();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	// Used for google Analytics

	@Override
	public void onStart() {
		super.onStart();
		// Analytics tracking starts here and is paired with activityStop in onStop.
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
		// The adapter's own db handle is closed here because the adapter has no lifecycle of its
		// own.
		if (adapter != null) {
			adapter.db.close();
		}
		// The isOpen guard is needed because a navigation handler may already have closed db
		// before this runs.
		if (db.isOpen()) {
			db.close();
		}
	}

}
