/*
 * Shows the rows of one quick order list, picked by the QOL_ID and QOL_NAME intent extras, and
 * lets the user rename the list, add products from autocomplete suggestions or a full search,
 * delete rows, and copy every row into today's shopping cart. onCreate reads the rows from
 * as_quick_order_list_details into parallel arrays, one slot per row, which feed the adapter and
 * the total; the cart and delete handlers later read the same arrays by position. One writable
 * database opened in onCreate is shared by every handler, and each way out of the screen finishes
 * the activity, closes it if open, then starts the next activity. Adding a suggestion or deleting
 * a row reloads the list by restarting this activity with the same extras.
 */
package com.bralavik.aggarwalsupermarket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.Calendar;

public class QuickOrderListDetails extends  ActionBarActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks {

	private NavigationDrawerFragment mNavigationDrawerFragment;
	private CharSequence mTitle;
	protected SQLiteDatabase db;
	/**
	 * cursor holds the list rows while onCreate reads them and is reused by user();
	 * cursor_shopping_cart is reopened and closed once per product in the add to cart loop.
	 */
	protected Cursor cursor,c1,c2,c3,c4,cursor_shopping_cart;
	protected ListView lv_qol_details_list;
	protected QuickOrderListDetailsAdapter adapter;
	/**
	 * Parallel arrays in cursor order: index n in each refers to the same list row, and ListView
	 * positions index them directly. They stay null when the list has no rows. product_price holds
	 * display strings such as "Rs. 45.50", not raw numbers.
	 */
	public String[] product_id,product_name,product_sku,product_qty,product_price,qol_detail_id,product_offer;
	String[] category_id,category_name,offer_type,p_id,p_mrp,p_name,p_sku;
	protected Button add_to_cart,add_more_product;
	/**
	 * Fill index for the loop in onCreate; it starts at 0 and is only advanced there, so the first
	 * row lands in slot 0.
	 */
	protected int i=0;
	/**
	 * selected_qol_detail_id is set when a row is tapped and read by that row's Delete button, so
	 * it always matches the dialog last opened.
	 */
	protected String qol_id,qol_name,selected_qol_detail_id;
	protected TextView tv_qol_details_qol_name,qol_detail_no_product,tv_total_value_amount;
	protected CustomAutoCompleteView searchText;
	protected ImageView iv_edit_qol,iv_save_qol;
	protected EditText et_qol_details_qol_name;
	private Form mForm;
	EasyTracker easyTracker = null;
	
	//Autocomplete list
    CustomAutoCompleteView myAutoComplete;
	 
    // adapter for auto-complete
    ArrayAdapter<MyObject> myAdapter;
	
	/**
	 * Sum of product_price times quantity over every row of this list. The add to cart button
	 * checks it is above zero before copying anything, so a list whose prices are all zero is
	 * treated as empty.
	 */
	protected Double grand_total = 0.00;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// check screen resolution
		if(CommonFunction.screenHeight(QuickOrderListDetails.this) <= 320){
			setContentView(R.layout.qol_details_small);
		}else{
			setContentView(R.layout.qol_details);
		}
		
		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		// Saved so restoreActionBar can put the activity title back after the drawer closes.
		mTitle = getTitle();
		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));
		
		// Google Analytics Tracker
		easyTracker = EasyTracker.getInstance(getApplicationContext());
				
		// Get all Field Id's from XML
		lv_qol_details_list = (ListView)findViewById(R.id.qol_details_list);
		searchText = (CustomAutoCompleteView)findViewById(R.id.searchText);
		add_to_cart = (Button)findViewById(R.id.btn_qol_detail_add_to_cart);
		tv_qol_details_qol_name = (TextView)findViewById(R.id.tv_qol_details_qol_name);
		tv_total_value_amount = (TextView)findViewById(R.id.tv_total_value_amount);
		et_qol_details_qol_name = (EditText)findViewById(R.id.et_qol_details_qol_name);
		iv_edit_qol = (ImageView)findViewById(R.id.iv_edit_qol);
		iv_save_qol = (ImageView)findViewById(R.id.iv_save_qol);
		qol_detail_no_product = (TextView)findViewById(R.id.qol_detail_no_product);
		
		// Get database for sqlite
		db = new DatabaseHelper(this).getWritableDatabase();
		
		// Get QOL ID & Name from Quick Order List
		qol_id = getIntent().getStringExtra("QOL_ID");
		qol_name = getIntent().getStringExtra("QOL_NAME");
		tv_qol_details_qol_name.setText(qol_name);
		
		searchText.setOnEditorActionListener(new EditText.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// && binds tighter than ||, so this accepts the Search action, the Done action, or
				// an Enter key-down event; the null check matters because IME actions can arrive
				// with no KeyEvent.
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

	    // refresh the suggestions as the user types
	    searchText.addTextChangedListener(new QuickOrderListDetailsCustomAutoCompleteTextChangedListener(this));
	     
	    // start the adapter with empty data
	    MyObject[] ObjectItemData = new MyObject[0];
	    myAdapter = new AutocompleteCustomArrayAdapter(this,ObjectItemData);
	 
	    searchText.enoughToFilter();
	    // AutoCompleteTextView starts showing suggestions only once three characters have been
	    // typed.
	    searchText.setThreshold(3);
	    searchText.setAdapter(myAdapter);
	 
	    // if a suggestion is selected, add it to this Quick Order List and reload the screen
	    searchText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
	        	// Values are read back from the TextViews of the tapped suggestion row, not from
	        	// the adapter's item, so the suggestion layout must fill all six ids.
	        	RelativeLayout rl = (RelativeLayout)view;
	        	TextView txtProductName = (TextView)rl.findViewById(R.id.txt_product_name);
	        	TextView txtSku = (TextView)rl.findViewById(R.id.txt_sku);
	        	TextView txtSellingPrice = (TextView)rl.findViewById(R.id.txt_selling_price);
	        	TextView txtProductSearchId = (TextView)rl.findViewById(R.id.product_search_id);
	        	TextView txtOfferType = (TextView)rl.findViewById(R.id.product_search_offer_type);
	        	TextView txtPrice = (TextView) rl.findViewById(R.id.txt_price);
	        	
	        	String pname = txtProductName.getText().toString();
	        	String psku = txtSku.getText().toString();
	        	String psellingprice = txtSellingPrice.getText().toString();
	        	String pid = txtProductSearchId.getText().toString();
	        	String otype = txtOfferType.getText().toString();
	        	String pprice = txtPrice.getText().toString();
	        	
	        	String price = "0";
	        	
	        	// pick the price field that applies to the offer type
	        	if(otype.equals("9")){
	        		price = pprice;
	        	}
	        	else if(otype.equals("6")){
	        		price = psellingprice;
	        	}
	        	else if(otype.equals("1")){
	        		price = pprice;
	        	}
	        	else if(otype.equals("3")){
	        		price = pprice;
	        	}
	        	else if(otype.equals("0")){
	        		price = psellingprice;
	        	}
	        	else if(otype.equals("5")){
	        		price = pprice;
	        	}
	        	else if(otype.equals("8")){
	        		price = psellingprice;
	        	}
	        	else if(otype.equals("2")){
	        		price = psellingprice;
	        	}
	        	else{
	        		price = pprice;
	        	}
	        	
	        	// The chosen price and this list's qol_id go into CommonFunction.addToQOL along
	        	// with the product fields.
	        	CommonFunction.addToQOL(getApplicationContext(), pid, pname, psku, price, otype, qol_id);
	        	
	        	searchText.setText("");
	        	
	        	// finish() does not end this method: the database is closed and the activity is
	        	// started again with the same extras, so the new onCreate re-reads the rows and
	        	// the total.
	        	finish();
				
				// database close here
				if (db.isOpen()) {
					db.close();
				}
	        	
	        	Intent intent = new Intent(getApplicationContext(),QuickOrderListDetails.class);
				intent.putExtra("QOL_ID", qol_id);
				intent.putExtra("QOL_NAME", qol_name);
				startActivity(intent);
	        }
	    });
		
		iv_edit_qol.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// onEdit Quick Order List Name
				et_qol_details_qol_name.setVisibility(View.VISIBLE);
				et_qol_details_qol_name.setText(qol_name);
				et_qol_details_qol_name.setFocusable(true);
				iv_save_qol.setVisibility(View.VISIBLE);
				tv_qol_details_qol_name.setVisibility(View.INVISIBLE);
				iv_edit_qol.setVisibility(View.INVISIBLE);
			}
		});
		
		iv_save_qol.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mForm = new Form(QuickOrderListDetails.this);
				// Both validators are attached to the same field and isValid checks both; the
				// second is built with the text as typed at the moment of the click, together with
				// qol_id.
				mForm.addField(Field.using(et_qol_details_qol_name).validate(NotEmpty.build(QuickOrderListDetails.this,"Quick Order List Name")));
				mForm.addField(Field.using(et_qol_details_qol_name).validate(CheckQOLName.build(QuickOrderListDetails.this,qol_id,et_qol_details_qol_name.getText().toString())));
				if (mForm.isValid()) {
					// Update Quick Order List Name
					ContentValues cv = new ContentValues();
					// The new name is written to the as_quick_order_list row whose _id equals
					// qol_id.
					cv.put("qol_name", et_qol_details_qol_name.getText().toString());
					// qol_name takes the new name too, so the edit button and the reload after
					// adding a suggestion use it.
					db.update("as_quick_order_list", cv, "_id=?", new String[] {qol_id});
					qol_name = et_qol_details_qol_name.getText().toString();
					
					et_qol_details_qol_name.setVisibility(View.INVISIBLE);
					iv_save_qol.setVisibility(View.INVISIBLE);
					tv_qol_details_qol_name.setVisibility(View.VISIBLE);
					tv_qol_details_qol_name.setText(et_qol_details_qol_name.getText().toString());
					iv_edit_qol.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// query on database to retrieve data
		cursor = db.rawQuery("SELECT * FROM as_quick_order_list_details WHERE qol_id = ?", new String[] {qol_id+""});
		
		
		// check cursor
		if(cursor.getCount()>0){
			
			// retrive qol detail Id from sqlite database
			qol_detail_id = new String[cursor.getCount()];
			product_id = new String[cursor.getCount()];
			product_name = new String[cursor.getCount()];
			product_sku = new String[cursor.getCount()];
			product_qty = new String[cursor.getCount()];
			product_price = new String[cursor.getCount()];
			product_offer = new String[cursor.getCount()];
			
			// loop array according to number of cursor data
			while(cursor.moveToNext()){
				// Each pass fills slot i of all seven arrays; they were sized from getCount, so i
				// stays below their length.
				qol_detail_id[i] = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
				product_id[i] = cursor.getString(cursor.getColumnIndexOrThrow("product_id"));
				product_name[i] = cursor.getString(cursor.getColumnIndexOrThrow("product_name"));
				product_sku[i] = cursor.getString(cursor.getColumnIndexOrThrow("sku"));
				product_qty[i] = cursor.getString(cursor.getColumnIndexOrThrow("quantity"));
				// Stored for display with two decimals, e.g. 45.5 becomes "Rs. 45.50"; this string
				// is what the cart insert later passes through ltrim.
				product_price[i] = "Rs. "+String.format("%.2f", cursor.getDouble(cursor.getColumnIndexOrThrow("product_price")));
				product_offer[i] = cursor.getString(cursor.getColumnIndexOrThrow("offer_type"));
				
				// The total adds each row's stored product_price times its quantity.
				grand_total = grand_total+cursor.getInt(cursor.getColumnIndexOrThrow("quantity"))*cursor.getDouble(cursor.getColumnIndexOrThrow("product_price"));
				i++;
			}
			
			// For example, rows of 2 × 45.50 and 1 × 10.00 give grand_total 101.0, shown as "Rs.
			// 101.00".
			tv_total_value_amount.setText("Rs. "+String.format("%.2f",grand_total));
			
			// qol_detail_id is not given to the adapter; it is kept here only so a tapped row can
			// be deleted by its _id.
			adapter = new QuickOrderListDetailsAdapter(QuickOrderListDetails.this, product_id, product_name, product_sku, product_qty, product_price, product_offer);
			lv_qol_details_list.setAdapter(adapter);
			
		}else{
			// With no rows the arrays stay null and grand_total stays 0, so the add to cart guard
			// shows a toast instead of indexing them.
			qol_detail_no_product.setVisibility(View.VISIBLE);
		}
		cursor.close();
		
		add_to_cart.setOnClickListener(new View.OnClickListener() {
    		
			@Override
			public void onClick(View v) {
				// Guards the loop below, which reads product_id.length and so needs the arrays
				// filled in onCreate.
				if(grand_total > 0){
					// check shopping cart
					// get current date time with Calendar()
					Calendar cal = Calendar.getInstance();
					int day = cal.get(Calendar.DAY_OF_MONTH);
					// Calendar.MONTH counts from zero, hence the +1. The values are not
					// zero-padded, so the cart name and created_date hold single-digit days and
					// months as one digit.
					int month = cal.get(Calendar.MONTH)+1;
					int year = cal.get(Calendar.YEAR);
				
					// loop over every product in the list
					for(int i=0;i<product_id.length;i++){
						ContentValues cv=new ContentValues();
					
						// query on database to retrieve data from cart
						String query = "SELECT * FROM as_shopping_cart WHERE shopping_cart_name = ? AND product_name= ? AND sku = ?";
						// A cart row matches on today's cart name, the product name with offer
						// text removed, and the sku; product_id is not compared.
						cursor_shopping_cart = db.rawQuery(query, new String[] {"AS/SC/"+day+"/"+month+"/"+year,
								CommonFunction.removeOfferText(product_name[i]), String.valueOf(product_sku[i])});
					
						// check cursor greater tha 0
						if(cursor_shopping_cart.getCount()>0){
						
							// get id and quantity from cart table
							int shopping_cart_id = 0,quantity = 0;
						
							// If several cart rows match, the loop leaves the id and quantity of
							// the last one, and only that row is updated.
							while(cursor_shopping_cart.moveToNext()){
						    	shopping_cart_id = cursor_shopping_cart.getInt(cursor_shopping_cart.getColumnIndexOrThrow("_id"));
						    	quantity = cursor_shopping_cart.getInt(cursor_shopping_cart.getColumnIndexOrThrow("quantity"));
							
							}
						
						
							// update quantity with previous quantity
							cv.put("quantity", quantity+Integer.parseInt(product_qty[i]));
							// The list quantity is added to the cart quantity, e.g. 2 in the cart
							// plus 3 in the list stores 5. Integer.parseInt throws if product_qty
							// is not a whole number.
							db.update("as_shopping_cart", cv, "_id="+shopping_cart_id, null);
						
						}else{
						
							// A new cart row copies the list row's fields, with the product name
							// stripped of offer text the same way as in the lookup.
							cv.put("shopping_cart_name", "AS/SC/"+day+"/"+month+"/"+year);
							cv.put("product_id", product_id[i]);
							cv.put("product_name", CommonFunction.removeOfferText(product_name[i]));
							cv.put("sku", product_sku[i]);
							cv.put("quantity", product_qty[i]);
							// product_price here is the "Rs. x.xx" display string built in
							// onCreate, passed through CommonFunction.ltrim before it is stored.
							cv.put("product_price", CommonFunction.ltrim(product_price[i]));
							cv.put("offer_type", product_offer[i]);
							cv.put("created_date", year+"-"+month+"-"+day);
							
							// insert data into cart table
							db.insert("as_shopping_cart", null, cv);
						}
						// Closed on every pass so one cursor is open at a time while the loop
						// reopens it.
						cursor_shopping_cart.close();
					}
					// Runs only after every row is copied, then opens the shopping cart screen.
					finish();
					// database close here
					if (db.isOpen()) {
						db.close();
					}
					
					Intent i = new Intent(getApplicationContext(),ShoppingCart.class);
					startActivity(i);
				}else{
					Toast.makeText(QuickOrderListDetails.this, "No Product Available", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	     // OnListItemClick Listener
		lv_qol_details_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				
				// position indexes the parallel arrays because the adapter shows rows in the same
				// order they were read.
				selected_qol_detail_id = qol_detail_id[position];
				final String pro_name = product_name[position];
				
				// Alert dialog Delete
				AlertDialog.Builder builder = new AlertDialog.Builder(QuickOrderListDetails.this);
				builder.setCancelable(true);
				builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int id) {
				    	// Removes the row by its detail _id, then restarts this activity so the
				    	// arrays, total and list are rebuilt without it.
				    	db.delete("as_quick_order_list_details", "_id = "+selected_qol_detail_id, null);
				    	Toast.makeText(QuickOrderListDetails.this, pro_name+" Successfully Deleted from your Quick Order List!", Toast.LENGTH_SHORT).show();
				    	finish();
				    	// database close here
						if (db.isOpen()) {
							db.close();
						}
				    	Intent intent = new Intent(getApplicationContext(),QuickOrderListDetails.class);
				    	intent.putExtra("QOL_ID", qol_id);
				    	// The name is taken from the TextView, which already shows any rename
				    	// saved on this screen.
				    	intent.putExtra("QOL_NAME", tv_qol_details_qol_name.getText().toString());
				    	startActivity(intent);
				    }
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int id) {
				        dialog.cancel();
				    }
				});
	
				builder.setMessage("Do you want to Delete "+pro_name+" from Quick Order List?");
				builder.setTitle("Delete");
				builder.show();	
			}
			
		});
	}

/**
 * Opens ProductSearch with the typed text as the query and the list's id and current name, so the
 * search can add products back to this list.
 */
public void search(View view){
	finish();
	// database close here
	if (db.isOpen()) {
		db.close();
	}
	
	Intent intent = new Intent(this,ProductSearch.class);
	intent.putExtra("QOL_ID", qol_id);
	intent.putExtra("QOL_NAME", tv_qol_details_qol_name.getText().toString());
	intent.putExtra("ProductSearch", searchText.getText().toString());
	startActivity(intent);
}
	
	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// update the main content by replacing fragments
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Sections are numbered from 1, hence position + 1 for the fragment argument.
		fragmentManager
				.beginTransaction()
				.replace(R.id.container,
						PlaceholderFragment.newInstance(position + 1)).commit();
	}

	/**
	 * Called by PlaceholderFragment.onAttach with its section number; the body does nothing with
	 * it.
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
		// While the drawer is open the menu is left to the superclass; otherwise this screen's
		// menu is inflated and the title restored.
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
		// The shopping cart item closes the database and leaves for the cart screen; any other
		// item goes to the superclass.
		if (id == R.id.shopping_cart) {
	    	 // database close here
			if (db.isOpen()) {
				db.close();
			}
			
			finish();
			Intent i = new Intent(getApplicationContext(),ShoppingCart.class);
			startActivity(i);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	public void home(View view){
		// database close here
		if (db.isOpen()) {
			db.close();
		}
		finish();
		Intent intent = new Intent(this,Home.class);
		startActivity(intent);
	}
	
	/**
	 * Opens User when as_user has any row, otherwise Registration tagged with this page as
	 * previous_page. finish() comes first but the method continues, and the query still runs
	 * because the database is closed only afterwards.
	 */
	public void user(View view){
		finish();
		cursor = db.rawQuery("SELECT * FROM as_user", null);
		Intent intent;
		if(cursor.getCount()>0){
			intent = new Intent(getApplicationContext(),User.class);
		}else{
			intent = new Intent(getApplicationContext(),Registration.class);
			intent.putExtra("previous_page", "QuickOrderListDetails");
		}
		cursor.close();
		// database close here
		if (db.isOpen()) {
			db.close();
		}
		startActivity(intent);
		
	}

	public void qol(View view){
		// database close here
		if (db.isOpen()) {
			db.close();
		}
		finish();
		Intent intent = new Intent(this,QuickOrderList.class);
		startActivity(intent);
	}
	
	public void store(View view){
		// database close here
		if (db.isOpen()) {
			db.close();
		}
		finish();
		Intent intent = new Intent(this,Store.class);
		startActivity(intent);
	}
	
	/**
	 * Back always returns to the quick order list screen rather than the previous activity on the
	 * stack.
	 */
	public void doback(){
		finish();
		// database close here
		if (db.isOpen()) {
			db.close();
		}
		Intent intent = new Intent(this,QuickOrderList.class);
		startActivity(intent);
	}
	
	
	@Override
	public void onBackPressed() {
		doback();
	}
	
	// When Key Back Pressed
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
	    // Back key presses are consumed here, so they do not also reach onBackPressed through the
	    // super call.
	    if (keyCode == KeyEvent.KEYCODE_BACK){
	    	doback();
	    	return true;
	    }
	    return super.onKeyDown(keyCode, event);
	  }
	
	@Override
	public void onStart() {
	   super.onStart();
	   // activityStart here and activityStop in onStop let EasyTracker count this screen only
	   // while it is visible.
	   EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
	   super.onStop();
	   EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
	public void onDestroy() {
		// database close here, for ways out that don't close it themselves
		if (db.isOpen()) {
			db.close();
		}
		// isOpen is checked because most ways out have already closed the database before the
		// activity is destroyed.
		super.onDestroy();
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
			// The section number travels in the fragment arguments, which Android keeps when it
			// recreates the fragment.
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
			// The cast requires the host to be QuickOrderListDetails; any other activity would
			// throw ClassCastException here.
			super.onAttach(activity);
			((QuickOrderListDetails) activity).onSectionAttached(getArguments()
					.getInt(ARG_SECTION_NUMBER));
		}
	}
}
