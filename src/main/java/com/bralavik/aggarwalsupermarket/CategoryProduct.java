/*
 * Shows the products of one category, whose id arrives in the launching intent as "Category_ID",
 * in a list built from three local SQLite queries: retailer products, offers valid today and the
 * bralavik catalogue. Rows from all three are copied into parallel string arrays (name, id, SKU,
 * MRP, selling price, free-product text, offer-type code) that RetailerProductAdapter draws from
 * index by index. A search field suggests products and adds a picked one to the cart; submitting
 * it opens ProductSearch. The navigation methods finish this screen, close the shared database and
 * start another one, and onDestroy closes whatever database handles remain open.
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
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Hosts the navigation drawer and receives its item selections through NavigationDrawerCallbacks.
 */
@SuppressLint("NewApi")
public class CategoryProduct extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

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
	protected String category_id = "";
	/**
	 * search() forwards qol_id and qol_name as the QOL_ID and QOL_NAME extras.
	 */
	protected String qol_id = "";
	protected String qol_name;
	
	ListView product_search_list;
	
	/**
	 * Used only by user(), to check whether the as_user table has any row.
	 */
	protected Cursor cursor;
	protected Cursor cursor1;
	protected SQLiteDatabase db;
	RetailerProductAdapter adapter;
	protected CustomAutoCompleteView searchText;
	/**
	 * c1, c3 and c4 hold the three onCreate queries and are closed once their rows have been
	 * copied into the arrays.
	 */
	protected Cursor c0;
	protected Cursor c1;
	protected Cursor c2;
	protected Cursor c3;
	protected Cursor c4;
	protected TextView tv_empty;
	String[] product_name;
	String[] product_id;
	String[] product_image;
	String[] product_sku;
	String[] product_mrp;
	String[] product_selling_price;
	String[] offer_type;
	String[] free_product;
	String[] category_name;
	String[] cat_id;
	ArrayAdapter<MyObject> myAdapter; 
	CustomAutoCompleteView myAutoComplete; 
	EasyTracker easyTracker = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Screens 320 or less high, as measured by CommonFunction.screenHeight, get the compact
		// layout.
		if(CommonFunction.screenHeight(this) <=320)
			setContentView(R.layout.product_search_small);
		else
			setContentView(R.layout.product_search);
		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		mTitle = getTitle();
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));
		// This writable handle stays open while the screen is shown; navigation methods and
		// onDestroy close it.
		db = (new DatabaseHelper(this)).getWritableDatabase();
		easyTracker = EasyTracker.getInstance(getApplicationContext());
		// If the extra is absent this is null, and String.valueOf then turns it into the text
		// "null", which the queries below compare against category_id.
		category_id = getIntent().getStringExtra("Category_ID");
		product_search_list = (ListView)findViewById(R.id.product_search_list);
		tv_empty = (TextView)findViewById(R.id.search_product_empty);
		
		searchText = (CustomAutoCompleteView) findViewById(R.id.searchText);
		try {
			// If building the listener throws SQLException, the stack trace is printed and the
			// field gets no text-change listener.
			searchText.addTextChangedListener(new CategoryCustomAutoCompleteTextChangedListener(this));
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

	    MyObject[] ObjectItemData = new MyObject[0];
	    myAdapter = new AutocompleteCustomArrayAdapter(this,ObjectItemData);
	    searchText.enoughToFilter();
	    // Suggestions appear only once at least three characters are typed.
	    searchText.setThreshold(3);
	    searchText.setAdapter(myAdapter);
	    searchText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The picked product is read back from the suggestion row's own TextViews, so
				// every suggestion row must be a RelativeLayout holding all seven of these ids.
				RelativeLayout rl = (RelativeLayout) view;
				TextView nameView = (TextView) rl.findViewById(R.id.txt_product_name);
				TextView skuView = (TextView) rl.findViewById(R.id.txt_sku);
				TextView sellingPriceView = (TextView) rl.findViewById(R.id.txt_selling_price);
				TextView idView = (TextView) rl.findViewById(R.id.product_search_id);
				TextView offerTypeView = (TextView) rl.findViewById(R.id.product_search_offer_type);
				TextView priceView = (TextView) rl.findViewById(R.id.txt_price);
				TextView freeProductView = (TextView) rl.findViewById(R.id.txt_free_product);
				
				String pname = nameView.getText().toString();
				String psku = skuView.getText().toString();
				String pselling_price = sellingPriceView.getText().toString();
				String pid = idView.getText().toString();
				String otype  = offerTypeView.getText().toString();
				String pprice = priceView.getText().toString();
				String pfree = freeProductView.getText().toString();
				// The current cart quantity comes back as text; a non-numeric value makes parseInt
				// throw NumberFormatException.
				String qty = CommonFunction.getQuantity(getApplicationContext(),pname,psku);
				int q = Integer.parseInt(qty);
				// The cap is an equality test: a quantity of exactly 20 only shows the toast,
				// while any other value, including one above 20, goes to addToCart.
				if(q == 20){
					Toast.makeText(getApplicationContext(),"Max. Quantity is 20", Toast.LENGTH_SHORT).show();
				}
				else
				{
					CommonFunction.addToCart(getApplicationContext(),pid,pname,psku,pselling_price,pprice, pfree,otype);
					
				}
				// Clearing the field leaves it ready for the next search.
				searchText.setText("");
				searchText.setFocusable(true);
			}
		});

		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			    // For IME actions the event can be null, so it is null-checked before its key code
			    // is read; the search key, the done key and a hardware Enter press each start a
			    // search.
			    if ((actionId == EditorInfo.IME_ACTION_SEARCH)||(actionId == EditorInfo.IME_ACTION_DONE) || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			    	search(v);
			        return true;
				}
				return false;
			}
		});		
		
		// GROUP BY collapses duplicate catalogue rows to one per product name and SKU pair.
		c1 = db.rawQuery("SELECT * FROM as_retailer_bralavik_product WHERE category_id = ? GROUP BY product_name,sku",
				new String[] { String.valueOf(category_id) });
		// Retailer products are listed newest first by id.
		c3 = db.rawQuery("SELECT * FROM as_retailer_product WHERE category_id = ? ORDER BY retailer_product_id DESC",
				new String[] { String.valueOf(category_id) });	
		// The dates are compared as text against CommonFunction.today(), so an offer is shown from
		// offer_from through offer_to inclusive; GROUP BY keeps one row per offer name and SKU.
		c4 = db.rawQuery("SELECT * FROM as_offer WHERE category_id = ? AND offer_from <= '"+ CommonFunction.today() +"' AND offer_to >= '"+ CommonFunction.today() + "' GROUP BY offer_name,product_sku ORDER BY offer_id DESC",new String[] { String.valueOf(category_id) });
				
		// j is the shared write index across the three loops, so the fill order is retailer
		// products, then current offers, then bralavik products. Each loop starts where the
		// previous one stopped, and the final j equals the summed count.
		int j = 0;
		// The arrays are sized to the total row count of all three cursors, e.g. 4 + 2 + 10 gives
		// 16 slots. When the total is zero they stay null and the adapter receives null arrays,
		// which it lists as empty.
		if ((c1.getCount() + c3.getCount() + c4.getCount()) > 0) {
			product_name = new String[c1.getCount() + c3.getCount() + c4.getCount()];
			product_id = new String[c1.getCount() + c3.getCount() + c4.getCount()];
			product_sku = new String[c1.getCount() + c3.getCount() + c4.getCount()];
			product_mrp = new String[c1.getCount() + c3.getCount() + c4.getCount()];
			product_selling_price = new String[c1.getCount() + c3.getCount() + c4.getCount()];
			offer_type = new String[c1.getCount() + c3.getCount() + c4.getCount()];
			free_product = new String[c1.getCount() + c3.getCount() + c4.getCount()];
			
		} 
		while(c3.moveToNext())
		{
			product_name[j] = c3.getString(c3.getColumnIndexOrThrow("product_name"));
			product_id[j] = c3.getString(c3.getColumnIndexOrThrow("retailer_product_id"));
			product_sku[j] = c3.getString(c3.getColumnIndexOrThrow("sku"));
			// The offer code comes from two tests. A row with a free product gets "9" if selling
			// price is below MRP, else "6". A row without one gets "5" or "8" by the same price
			// test. For example, selling 45 and MRP 50 with no free product gives "5", "Rs. 50.0"
			// and "Rs. 45.0", since the doubles are printed with a decimal point.
			if (c3.getString(c3.getColumnIndexOrThrow("free_product")) != null) {
				if (c3.getDouble(c3.getColumnIndexOrThrow("selling_price")) < c3
						.getDouble(c3.getColumnIndexOrThrow("mrp"))) {
					offer_type[j] = "9";
					product_mrp[j] = "Rs. "
							+ c3.getDouble(c3.getColumnIndexOrThrow("mrp"));
					product_selling_price[j] = "Rs. "
							+ c3.getDouble(c3
									.getColumnIndexOrThrow("selling_price"));
					free_product[j] = c3.getString(c3
							.getColumnIndexOrThrow("free_product"));

				} else {
					offer_type[j] = "6";
					product_mrp[j] = "";
					product_selling_price[j] = "Rs. "
							+ c3.getDouble(c3
									.getColumnIndexOrThrow("selling_price"));
					free_product[j] = c3.getString(c3
							.getColumnIndexOrThrow("free_product"));
				}
			}

			else if (c3.getDouble(c3.getColumnIndexOrThrow("selling_price")) < c3
					.getDouble(c3.getColumnIndexOrThrow("mrp"))) {
				offer_type[j] = "5";
				product_mrp[j] = "Rs. "
						+ c3.getDouble(c3.getColumnIndexOrThrow("mrp"));
				product_selling_price[j] = "Rs. "
						+ c3.getDouble(c3.getColumnIndexOrThrow("selling_price"));
				free_product[j] = "";
			} else {
				offer_type[j] = "8";
				product_mrp[j] = "";
				product_selling_price[j] = "Rs. "
						+ c3.getDouble(c3.getColumnIndexOrThrow("selling_price"));
				free_product[j] = "";
			}
			j++;	
		}
		
		while(c4.moveToNext())
		{
			product_name[j] = c4.getString(c4.getColumnIndexOrThrow("offer_name"));
			product_id[j] = c4.getString(c4.getColumnIndexOrThrow("product_id"));
			product_sku[j] = c4.getString(c4.getColumnIndexOrThrow("product_sku"));	
			// The offer type is taken from the table as stored and must be non-null, because
			// equals is called on it next.
			offer_type[j] = c4.getString(c4.getColumnIndexOrThrow("offer_type"));
			if(offer_type[j].equals("1")){
				free_product[j] = "";
				product_mrp[j] = "Rs. " + c4.getDouble(c4.getColumnIndexOrThrow("product_mrp"));
				product_selling_price[j] = "Rs. " + c4.getDouble(c4.getColumnIndexOrThrow("product_selling_price"));
			} else if(offer_type[j].equals("3")){
				free_product[j] = c4.getString(c4.getColumnIndexOrThrow("OfferText"));
				product_mrp[j] = "Rs. " + c4.getDouble(c4.getColumnIndexOrThrow("product_mrp"));
				product_selling_price[j] = "Rs. " + c4.getDouble(c4.getColumnIndexOrThrow("product_selling_price"));
			}
			else
			{
				// The display text is OfferText unless that is empty, then free_product unless
				// that is empty, then the literal "Free Product". For example, OfferText "" and
				// free_product "" give "Free Product". A null OfferText is not equal to "", so it
				// is stored as null.
				free_product[j] = "".equals(c4.getString(c4.getColumnIndexOrThrow("OfferText"))) ? ("".equals(c4.getString(c4.getColumnIndexOrThrow("free_product"))) ? "Free Product" : c4.getString(c4.getColumnIndexOrThrow("free_product"))) : c4.getString(c4.getColumnIndexOrThrow("OfferText"));
				product_mrp[j] = "";
				// For these offer types no MRP is shown, and the MRP column is displayed as the
				// selling price.
				product_selling_price[j] = "Rs. " + c4.getDouble(c4.getColumnIndexOrThrow("product_mrp"));
			}
			j++;	
		}

		while(c1.moveToNext())
		{
			product_name[j] = c1.getString(c1.getColumnIndexOrThrow("product_name"));
			product_id[j] = c1.getString(c1.getColumnIndexOrThrow("product_id"));
			product_sku[j] = c1.getString(c1.getColumnIndexOrThrow("sku"));
			product_mrp[j] = "";
			free_product[j] = "";
			product_selling_price[j] = "Rs. " + c1.getDouble(c1.getColumnIndexOrThrow("selling_price"));
			// Bralavik catalogue rows are always tagged "0", with only a selling price shown.
			offer_type[j] = "0";
			j++;	
		}
		// The cursors can be closed here because the adapter receives only the copied arrays.
		c1.close();
		c3.close();
		c4.close();
		adapter = new RetailerProductAdapter(CategoryProduct.this, product_id, product_name, product_sku,product_mrp, product_selling_price, free_product, offer_type);
		product_search_list.setAdapter(adapter);
	}
	
	/**
	 * The database is closed before ProductSearch starts, and the typed text is passed along as
	 * the search term.
	 */
	public void search(View v){
		finish();
		if(db.isOpen())
			db.close();
		Intent i = new Intent(this,ProductSearch.class);
		i.putExtra("QOL_ID", qol_id);
		i.putExtra("QOL_NAME", qol_name);
		i.putExtra("ProductSearch", searchText.getText().toString());
		startActivity(i);
	}
	
	public void home(View v){
		finish();
			if(db.isOpen())
				db.close();
			Intent i = new Intent(this,Home.class);
			startActivity(i);
	}
	
	/**
	 * Any row in as_user sends the user to the User screen; an empty table sends them to
	 * Registration, tagged with this screen as previous_page. The cursor is closed before the
	 * database.
	 */
	public void user(View v){
		finish();
		cursor = db.rawQuery("SELECT * FROM as_user", null);
		Intent i;
		if (cursor.getCount() > 0) {
			i = new Intent(getApplicationContext(), User.class);
		}else{
			i = new Intent(getApplicationContext(), Registration.class);
			i.putExtra("previous_page","CategoryProduct");
		}
		cursor.close();
		if(db.isOpen())
			db.close();
		startActivity(i);
	}
	
	public void qol(View v){
		finish();
		if(db.isOpen())
			db.close();
		Intent i = new Intent(this,QuickOrderList.class);
		startActivity(i);
	}
	
	public void store(View v){
		finish();
		if(db.isOpen())
			db.close();
		Intent i = new Intent(this,Store.class);
		startActivity(i);
	}
	
	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// update the main content by replacing fragments
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Section numbers are passed as position + 1, so the first drawer item becomes section 1.
		fragmentManager
				.beginTransaction()
				.replace(R.id.container,
						PlaceholderFragment.newInstance(position + 1)).commit();
	}

	public void onSectionAttached(int number) {
	}

	/**
	 * Called from onCreateOptionsMenu to reapply the title saved in onCreate.
	 */
	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle); // Header Text value
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// While the drawer is open the menu is not inflated here and super decides what the action
		// bar shows.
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
		// Only the cart item is handled here; the database is closed before ShoppingCart starts
		// and every other item goes to super.
		if (item.getItemId() == R.id.shopping_cart) {
			if(db.isOpen())
				db.close();
			finish();
			Intent i = new Intent(getApplicationContext(), ShoppingCart.class);
			startActivity(i);
		
			return true;
		}
		return super.onOptionsItemSelected(item);

	}

	/**
	 * Back always leads to Home, whatever screen came before this one.
	 */
	public void doback() {
		finish();
		if(db.isOpen())
			db.close();
		Intent i = new Intent(this,Home.class);
		startActivity(i);
	}
	@Override
	public void onBackPressed() {
		doback();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back is handled here and the key is consumed, so super never turns it into a second
		// doback through onBackPressed.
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
			PlaceholderFragment fragment = new PlaceholderFragment();
			// The section number travels in the arguments bundle, so it is kept if the fragment is
			// recreated.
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
			// The host is cast to CategoryProduct, so attaching this fragment to any other
			// activity throws ClassCastException.
			super.onAttach(activity);
			((CategoryProduct) activity).onSectionAttached(getArguments()
					.getInt(ARG_SECTION_NUMBER));
		}
		
	}
	@Override
    public void onStart() {
        super.onStart();
        // Analytics activity tracking is paired here, started in onStart and stopped in onStop.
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
        // The adapter's own database handle is closed here; this activity's db is closed only if a
        // navigation method has not already closed it.
        adapter.db.close();
        if(db.isOpen())
            db.close();
    }

}
