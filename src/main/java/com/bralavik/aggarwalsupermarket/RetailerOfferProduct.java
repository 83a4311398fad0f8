/*
 * Shows the products currently on offer, gathered from two local tables, and lets the user add
 * items to the cart from an autocomplete search box. onCreate first reads retailer products that
 * are cheaper than MRP or carry a free product. It then reads offers whose date window includes
 * today, flattens both into parallel string arrays with one index per product, and hands those to
 * the list adapter. One writable database stays open for the activity's life. Each navigation
 * method finishes the activity, closes that database and starts the next screen, and onDestroy
 * closes it along with the adapter's database.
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

public class RetailerOfferProduct extends ActionBarActivity implements
NavigationDrawerFragment.NavigationDrawerCallbacks {
	// Declare Variables
	ListView retailer_product_list;
	/**
	 * Adapter behind the search box; it starts with an empty array.
	 */
	ArrayAdapter<MyObject> myAdapter;
	RetailerProductAdapter adapter;
	CustomAutoCompleteView myAutoComplete;

	/*** Product Variables ***/
	protected String category_id = "";
	/**
	 * Starts empty and is forwarded as the QOL_ID extra when a search is opened.
	 */
	protected String qol_id = "";
	protected String qol_name;
	protected CustomAutoCompleteView searchText;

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

	protected SQLiteDatabase db;
	/**
	 * c1 holds active offers and c3 holds retailer products; both are closed once the arrays are
	 * built, and cursor is used only by user().
	 */
	protected Cursor cursor,cursor1,c0,c1,c2,c3,c4;
	protected TextView tv_empty;
	/**
	 * Parallel arrays with one product per index: retailer products come first and offers after.
	 */
	String[] p_name;
	String[] p_id;
	String[] p_sku;
	String[] p_mrp;
	String[] p_selling_price;
	String[] p_free;
	String[] category_name;
	String[] cat_id;
	String[] o_type;
	EasyTracker easyTracker = null;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A screen height of 320 or less selects the compact layout; both layouts must contain
		// every id looked up below.
		if(CommonFunction.screenHeight(RetailerOfferProduct.this) <= 320){
			setContentView(R.layout.retailer_product_small);
		}else{
			setContentView(R.layout.retailer_product);
		}
		// The drawer fragment must exist in the chosen layout, because setUp is called on it
		// immediately.
		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		mTitle = getTitle();
		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));
		// Held until a navigation method or onDestroy closes it; callers check isOpen so a second
		// close is skipped.
		db = new DatabaseHelper(this).getWritableDatabase();
		searchText = (CustomAutoCompleteView) findViewById(R.id.searchText);
		retailer_product_list = (ListView) findViewById(R.id.retailer_product_list);
		tv_empty = (TextView) findViewById(R.id.search_product_empty);

		easyTracker = EasyTracker.getInstance(getApplicationContext());
		/*** Get Offer Product List ***/
		c1 = db.rawQuery("SELECT * FROM as_offer WHERE offer_from <= '"+CommonFunction.today()+"'"+" AND offer_to >= '"+CommonFunction.today()+"'"+" GROUP BY offer_name,product_sku ORDER BY offer_id DESC", null);
		// In SQL a NULL free_product makes free_product != '' NULL, so such a row is kept only
		// when selling_price < mrp.
		c3 = db.rawQuery("SELECT * FROM as_retailer_product WHERE selling_price < mrp OR free_product != '' ORDER BY retailer_product_id DESC", null);
		try {
			int k=0;
			// All arrays get one slot per row of both cursors; with no rows they stay null and the
			// adapter is built with null arrays, which it lists as empty.
			if(c1.getCount()+c3.getCount() > 0){
				p_name=new String[c1.getCount()+c3.getCount()];
				p_id=new String[c1.getCount()+c3.getCount()];
				p_sku=new String[c1.getCount()+c3.getCount()];
				p_mrp=new String[c1.getCount()+c3.getCount()];
				o_type=new String[c1.getCount()+c3.getCount()];
				p_selling_price=new String[c1.getCount()+c3.getCount()];
				p_free=new String[c1.getCount()+c3.getCount()];
				// Retailer products fill indexes 0 to c3.getCount()−1, and k then carries on into
				// the offer rows.
				while (c3.moveToNext()) {
					p_name[k] = c3.getString(
							c3.getColumnIndexOrThrow("product_name"));
					p_id[k] = c3.getString(
							c3.getColumnIndexOrThrow("retailer_product_id"));
					p_sku[k] = c3.getString(
							c3.getColumnIndexOrThrow("sku"));
					// Here the offer type is derived from the row. A free product with a lower
					// price gives "9", a free product alone gives "6", and a lower price alone
					// gives "5". A row whose free_product is an empty string rather than NULL also
					// enters this branch, and if it is cheaper it gets "9" with empty free text.
					if(c3.getString(c3.getColumnIndexOrThrow("free_product")) != null){
						if(c3.getDouble(c3.getColumnIndexOrThrow("selling_price")) < c3.getDouble(c3.getColumnIndexOrThrow("mrp"))){
							o_type[k] = "9";
							// Doubles concatenate in Java's default form, so an MRP of 45 shows as
							// "Rs. 45.0".
							p_mrp[k] = "Rs. "+c3.getDouble(c3.getColumnIndexOrThrow("mrp"));
							p_selling_price[k] = "Rs. "+c3.getDouble(c3.getColumnIndexOrThrow("selling_price"));
							p_free[k] = c3.getString(c3.getColumnIndexOrThrow("free_product"));
						}else{
							o_type[k] = "6";
							p_mrp[k] = "";
							p_selling_price[k] = "Rs. "+c3.getDouble(c3.getColumnIndexOrThrow("selling_price"));
							p_free[k] = c3.getString(c3.getColumnIndexOrThrow("free_product"));
						}
					}else{
						if(c3.getDouble(c3.getColumnIndexOrThrow("selling_price")) < c3.getDouble(c3.getColumnIndexOrThrow("mrp"))){
							o_type[k] = "5";
							p_mrp[k] = "Rs. "+c3.getDouble(c3.getColumnIndexOrThrow("mrp"));
							p_selling_price[k] = "Rs. "+c3.getDouble(c3.getColumnIndexOrThrow("selling_price"));
							p_free[k] = "";
						}
					}
					k++;
				}
				// Offer rows take their name from offer_name and their id from product_id.
				while (c1.moveToNext()) {
					p_name[k] = c1.getString(
							c1.getColumnIndexOrThrow("offer_name"));
					p_id[k] = c1.getString(
							c1.getColumnIndexOrThrow("product_id"));
					p_sku[k] = c1.getString(
							c1.getColumnIndexOrThrow("product_sku"));
					// For offers the type is read from the table rather than derived. Types "1"
					// and "3" show both MRP and selling price, and "3" also shows OfferText as the
					// free text.
					o_type[k] = c1.getString(
							c1.getColumnIndexOrThrow("offer_type"));
					if(o_type[k].equals("1")){
						p_mrp[k] = "Rs. "+c1.getDouble(c1.getColumnIndexOrThrow("product_mrp"));
						p_selling_price[k] = "Rs. "+c1.getDouble(c1.getColumnIndexOrThrow("product_selling_price"));
						p_free[k] = "";
					}else if(o_type[k].equals("3")){
						p_mrp[k] = "Rs. "+c1.getDouble(c1.getColumnIndexOrThrow("product_mrp"));
						p_selling_price[k] = "Rs. "+c1.getDouble(c1.getColumnIndexOrThrow("product_selling_price"));
						p_free[k] = c1.getString(c1.getColumnIndexOrThrow("OfferText"));
					}else {
						// The free text falls back in order: OfferText if it is not empty, else
						// free_product if it is not empty, else the literal "Free Product". A NULL
						// OfferText is not equal to "", so the NULL itself is stored.
						p_free[k] = "".equals(c1.getString(c1.getColumnIndexOrThrow("OfferText"))) ?("".equals(c1.getString(c1.getColumnIndexOrThrow("free_product")))?"Free Product":c1.getString(c1.getColumnIndexOrThrow("free_product"))):c1.getString(c1.getColumnIndexOrThrow("OfferText"));
						p_mrp[k] = "";
						// In this branch the selling-price slot takes product_mrp and the MRP slot
						// is left empty.
						p_selling_price[k] = "Rs. "+c1.getDouble(c1.getColumnIndexOrThrow("product_mrp"));
					}

					k++;
				}
			}
		}catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Closed after the try, so both cursors are released even when filling the arrays throws;
		// a throw leaves the later indexes null.
		c1.close();
		c3.close();
		adapter=new RetailerProductAdapter(this, p_id, p_name, p_sku, p_mrp, p_selling_price, p_free, o_type);
		retailer_product_list.setAdapter(adapter);
		
		/*** Get Product Search AutoComplete TextView ***/
		try {
			searchText.addTextChangedListener(new RetailerOfferProductCustomAutoCompleteTextChangedListener(this));
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		MyObject[] ObjectItemData = new MyObject[0];
		myAdapter = new AutocompleteCustomArrayAdapter(this, ObjectItemData);
		searchText.enoughToFilter();
		// Suggestions appear only once at least three characters are typed.
		searchText.setThreshold(3);
		searchText.setAdapter(myAdapter);
		searchText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked suggestion is cast to RelativeLayout, so the suggestion layout's
				// root must be one and must hold every id below.
				RelativeLayout rl=(RelativeLayout)view;
				final TextView product_name=(TextView)rl.findViewById(R.id.txt_product_name);  
				final TextView sku=(TextView)rl.findViewById(R.id.txt_sku); 
				final TextView selling_price=(TextView)rl.findViewById(R.id.txt_selling_price);  
				final TextView product_id=(TextView)rl.findViewById(R.id.product_search_id);
				final TextView offer_type=(TextView)rl.findViewById(R.id.product_search_offer_type); 
				final TextView price=(TextView)rl.findViewById(R.id.txt_price);
				final TextView free_product=(TextView)rl.findViewById(R.id.txt_free_product);
				String pname=product_name.getText().toString(); 
				String psku=sku.getText().toString(); 
				String pselling_price=selling_price.getText().toString(); 
				String pid=product_id.getText().toString(); 
				String otype=offer_type.getText().toString(); 
				String pprice=price.getText().toString(); 
				String pfree=free_product.getText().toString(); 
				// The current quantity comes from the cart by name and SKU. At exactly 20 the
				// toast shows and nothing is added; otherwise one unit is added. The search box is
				// cleared in both cases.
				String qty=CommonFunction.getQuantity(getApplicationContext(),pname,psku);
				int q = Integer.parseInt(qty);
				if(q == 20){
					Toast.makeText(getApplicationContext(),"Max. Quantity is 20",Toast.LENGTH_SHORT).show();
				}else{
					CommonFunction.addToCart(getApplicationContext(),pid,pname,psku,pselling_price,pprice,pfree,otype);
				}
				searchText.setText("");
				searchText.setFocusable(true);
			}
		});
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
			KeyEvent event) {
				boolean handled = false;
				// && binds tighter than ||, so the key-event checks apply only to the Enter case;
				// a search or done action triggers search even with a null event.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_ACTION_DONE
						|| event != null
						&& event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					search(v);
					handled = true;
				}
				return handled;
			}
		});
	}
	/*** Page Navigation Start ***/
	/*** Open Product Search ***/
	public void search(View v) {
		// The method keeps running after finish, so the database is still closed and ProductSearch
		// is started with the typed text under "ProductSearch".
		finish();
		if(db.isOpen()){db.close();};
		Intent intent = new Intent(this, ProductSearch.class);
		intent.putExtra("QOL_ID", qol_id);
		intent.putExtra("QOL_NAME", qol_name);
		intent.putExtra("ProductSearch", searchText.getText().toString());
		startActivity(intent);
	}
	/*** Open Product Search ***/

	/*** Open Home ***/
	public void home(View v) {
		finish();
		if(db.isOpen()){db.close();};
		Intent intent = new Intent(this, Home.class);
		startActivity(intent);
	}
	/*** Open User ***/
	public void user(View v) {
		finish();
		// The as_user query must run before the database is closed below. Any row sends the user
		// to User and no rows send them to Registration, which is told this screen was the
		// previous page.
		cursor = db.rawQuery("SELECT * FROM as_user", null);
		Intent intent;
		if (cursor.getCount() > 0) {
			intent = new Intent(getApplicationContext(),User.class);
		} else {
			intent = new Intent(getApplicationContext(),Registration.class);
			intent.putExtra("previous_page", "RetailerOfferProduct");
		}
		cursor.close();
		if(db.isOpen()){db.close();};
		startActivity(intent);
	}
	/*** Open User ***/
	/*** Open QOL ***/
	public void qol(View v) {
		finish();
		if(db.isOpen()){db.close();};
		Intent intent = new Intent(this, QuickOrderList.class);
		startActivity(intent);
	}
	/*** Open QOL ***/
	/*** Open Store ***/
	public void store(View v) {
		finish();
		if(db.isOpen()){db.close();};
		Intent intent = new Intent(this, Store.class);
		startActivity(intent);
	}
	/*** Open Store ***/
	/*** Page Navigation End ***/

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// update the main content by replacing fragments
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Each drawer selection replaces the container with a new PlaceholderFragment numbered
		// position + 1.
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
		// The main menu and this screen's title are applied only while the drawer is closed.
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
		// The shopping-cart item closes the database and finishes this screen before opening the
		// cart; other items fall through to super.
		if (id == R.id.shopping_cart) {
			if(db.isOpen()){db.close();};
			finish();
			Intent i = new Intent(getApplicationContext(), ShoppingCart.class);
			startActivity(i);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/*** Go back to Home ***/
	public void doback(){
		finish();
		if(db.isOpen()){db.close();};
		Intent intent = new Intent(this, Home.class);
		startActivity(intent);
	}
	@Override
	public void onBackPressed() {
		doback();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reaches doback here and is consumed, so super does not reach it again through
		// onBackPressed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doback();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public static class PlaceholderFragment extends Fragment {
		/**
		 * The fragment argument representing the section number for a fragment.
		 */
		private static final String ARG_SECTION_NUMBER = "section_number";

		/**
		 * Returns a new instance of this fragment for the given section number.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber) {
			// The section number travels in the fragment's arguments, so it survives recreation,
			// and onAttach reads it back.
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
			// The cast requires the host activity to be RetailerOfferProduct.
			super.onAttach(activity);
			((RetailerOfferProduct) activity).onSectionAttached(getArguments().getInt(
					ARG_SECTION_NUMBER));
		}
	}

	@Override
	public void onStart() {
	    super.onStart();
	    // Start and stop are reported to Google Analytics through EasyTracker, paired across
	    // onStart and onStop.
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
	    // The adapter's database is closed without an isOpen check; this activity's own database
	    // is checked because a navigation method may already have closed it.
	    adapter.db.close();
	    if(db.isOpen()){db.close();};
	}
}
