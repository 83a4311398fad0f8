/*
 * Shows today's shopping cart, read from the local SQLite database, and routes the user to search,
 * checkout, registration or other screens. onCreate opens one writable database held in the db
 * field, reads the stored user and address ids, and loads the as_shopping_cart rows whose name
 * matches today's date into parallel string arrays. It sums the grand total and binds the arrays
 * to a ShoppingCartAdapter. Listeners added in onCreate handle search submission, autocomplete
 * picks that add to the cart, checkout and saving the cart as a shopping list. Navigation methods
 * close the shared db, finish this activity and start the next one, and onDestroy closes the db if
 * it is still open.
 */
package com.bralavik.aggarwalsupermarket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;

public class ShoppingCart extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

	/**
	 * Located in onCreate; onCreateOptionsMenu asks it whether the drawer is open before touching
	 * the action bar.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;
	private CharSequence mTitle;

	protected EditText other_products;

    JSONParser jsonParser 						   = new JSONParser();
	
	/**
	 * Sum of quantity times product_price over today's cart rows; the click handlers later
	 * overwrite it by parsing tv_grand_total's text.
	 */
	float grand_total 							   = 0;
	float saving 								   = 0;
	
	/**
	 * Write index into the parallel arrays while the cart cursor is read; it starts at 0 and rises
	 * by one per row.
	 */
	protected int i 							   = 0;
	
	EasyTracker easyTracker 					   = null;
	/**
	 * qol_name and qol_id are only forwarded as extras by search(); nothing shown assigns them, so
	 * they go out as empty strings.
	 */
	protected String qol_name 					   = "";
	protected String qol_id 				  	   = "";
	
	TextView tv_grand_total,tv_checkout,tv_total_saving,tv_add_more_products,tv_save;
    ListView list;
    protected Cursor cursor,c1,c2,c3,c4,cursor1,cursor2;
	protected SQLiteDatabase db;
	protected ShoppingCartAdapter adapter;
	protected CustomAutoCompleteView searchText;
	ArrayAdapter<MyObject> myAdapter;
	static final String TAG_SUCCESS 	   = "success";
	static final String TAG_ORDER_ID 	   = "order_id";
	
	/**
	 * For the arrays sized in onCreate, the same index refers to the same cart row. For example,
	 * qty[k] and selling_price[k] both describe product_id[k].
	 */
	String[] product_id,sku,qty,selling_price,price,free_product,total_price,shopping_cart_id,p_sku,p_mrp,product_mrp,product_sku,category_name,category_id,product_name,offer_type,o_type,p_id,p_name;
	String shopping_cart_name;
	protected String selected_item,selected_product_id;
	protected String user_id   = "";
	
	protected String product_ids 		    	= "";
	protected String product_skus 		    	= "";
	protected String product_qtys			 	= " ";
	protected String product_prices 	   	 	= "";
	protected String product_offer_types 	 	= "";
	protected String product_names 		    	= "";
	protected String user_address_id 		    = "";
	protected String url						= ""; 
	/**
	 * Read once in onCreate and unboxed by the checkout handler.
	 */
	Double store_minimum_order  	     = null;
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Tablets get cart_tab. Phones with screenHeight at most 320 get cart_small, and taller
		// phones get cart. For example, a phone height of 480 selects cart.
		if(CommonFunction.isTablet(this)){
			setContentView(R.layout.cart_tab);
		}else{
			if(CommonFunction.screenHeight(this) <= 320){
				setContentView(R.layout.cart_small);
			}else{
				setContentView(R.layout.cart);
			}	
		}
		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();
        
        // Set up the drawer.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer,(DrawerLayout) findViewById(R.id.drawer_layout));
        easyTracker = EasyTracker.getInstance(getApplicationContext());

        // Kept open for the activity's life and shared by every handler; each navigation path
        // closes it before leaving.
        db         = (new DatabaseHelper(this)).getWritableDatabase();

		store_minimum_order	     = CommonFunction.getStoreMinimumOrder(getApplicationContext());

        // The loop keeps only the last row's user_id. If the table is empty, user_id stays "" and
        // checkout treats the user as unregistered.
        cursor1    = db.rawQuery("SELECT * FROM as_user",null);
        if(cursor1 != null){
			while(cursor1.moveToNext()){
				user_id = cursor1.getString(cursor1.getColumnIndexOrThrow("user_id"));
			}
		}
		cursor1.close();
		
		cursor2    = db.rawQuery("SELECT * FROM as_user_address",null);
        if(cursor2 != null){
			while(cursor2.moveToNext()){
				user_address_id = cursor2.getString(cursor2.getColumnIndexOrThrow("user_address_id"));
			}
		}
		cursor2.close();
        
		  	// The date and time parts are captured once, here. The save handler reuses them, so a
		  	// saved list's name and date reflect when the screen opened, not when the button was
		  	// pressed.
		  	Calendar cal        = Calendar.getInstance();
	    	int day  = cal.get(Calendar.DAY_OF_MONTH);
	    	int month  = cal.get(Calendar.MONTH) + 1;
	    	int year  = cal.get(Calendar.YEAR);
	    	int hour  = cal.get(Calendar.HOUR_OF_DAY);
	    	int minute  = cal.get(Calendar.MINUTE);
        
        searchText       = (CustomAutoCompleteView) findViewById(R.id.searchText);
        tv_grand_total   = (TextView) findViewById(R.id.grand_total);
        list             = (ListView) findViewById(R.id.cart_items_list);
        tv_checkout      = (TextView) findViewById(R.id.textview_checkout);
        tv_save          = (TextView) findViewById(R.id.tv_save);
        other_products   = (EditText) findViewById(R.id.other_products);
        
        // Calendar months are zero-based, hence the +1 above. Day 5 with Calendar month 2 gives
        // "AS/SC/5/3/" followed by the year, with no zero padding. This name selects today's cart
        // rows.
        shopping_cart_name  =  "AS/SC/"+day+"/"+month+"/"+year+"";
        
        cursor = db.rawQuery("SELECT * FROM as_shopping_cart WHERE shopping_cart_name = ?", new String[] {""+shopping_cart_name});
        
        // Each array is sized to the row count, so an empty cart yields zero-length arrays and an
        // empty list.
        product_id                 = new String[cursor.getCount()];
        product_name               = new String[cursor.getCount()];
        sku      	               = new String[cursor.getCount()];
        qty                        = new String[cursor.getCount()];
        price                      = new String[cursor.getCount()];
        free_product               = new String[cursor.getCount()];
        selling_price              = new String[cursor.getCount()];
        total_price                = new String[cursor.getCount()];
        shopping_cart_id           = new String[cursor.getCount()];
        offer_type                 = new String[cursor.getCount()];
       
        if(cursor.getCount() > 0){   
			while(cursor.moveToNext()){
				shopping_cart_id[i] = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
				product_id[i]       = cursor.getString(cursor.getColumnIndexOrThrow("product_id"));
				// Prices are kept as display strings with a "Rs. " prefix; the save handler passes
				// them through CommonFunction.ltrim before storing them.
				price[i]            = "Rs. "+cursor.getDouble(cursor.getColumnIndexOrThrow("price"));
				free_product[i]     = cursor.getString(cursor.getColumnIndexOrThrow("free_product"));
				product_name[i]     = cursor.getString(cursor.getColumnIndexOrThrow("product_name"));
				sku[i]        	    = cursor.getString(cursor.getColumnIndexOrThrow("sku"));
				qty[i]              = cursor.getString(cursor.getColumnIndexOrThrow("quantity"));
				selling_price[i]    = "Rs. "+cursor.getDouble(cursor.getColumnIndexOrThrow("product_price"));
				offer_type[i]       = cursor.getString(cursor.getColumnIndexOrThrow("offer_type"));
				Double total        = 0.0;
				
				// Line total is integer quantity times product_price. For example, 3 × 45.5 =
				// 136.5, shown as "Rs. 136.50". Locale.ENGLISH keeps a dot as the decimal
				// separator.
				total               = cursor.getInt(cursor.getColumnIndexOrThrow("quantity")) * cursor.getDouble(cursor.getColumnIndexOrThrow("product_price")); 
				total_price[i]      = "Rs. "+String.format(Locale.ENGLISH, "%.2f", total);
				 
				// Each double line total is added into the float field.
				grand_total += total;
				
				i+=1;
			}
        }
			
        cursor.close();
        
        // The checkout and save handlers read this text back through CommonFunction.ltrim and
        // Float.parseFloat, so its format and locale have to stay parseable.
        tv_grand_total.setText("Rs. "+String.format(Locale.ENGLISH, "%.2f", grand_total));
        
		adapter = new ShoppingCartAdapter(this, product_id,product_name, sku, qty, selling_price, price, free_product,total_price);
  		list.setAdapter(adapter);
  		
  		
    	// Search or Done IME actions, or a hardware Enter key-down, submit the query. For IME
    	// actions the event can be null, which the null check allows.
    	searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            boolean handled = false;
	            if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_ACTION_DONE) || ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
	                search(v);
	                handled = true;
	            }
	                return handled;
	            }
	        });
    	
    	try {
			// If building the suggestion listener throws SQLException, the trace is printed and
			// the screen continues without it.
			searchText.addTextChangedListener(new ShoppingCustomAutoCompleteTextChangedListener(this));
		} catch (SQLException e1) {
			e1.printStackTrace();
		}  
            
        // The suggestion adapter starts empty. With a threshold of 3, filtering begins once three
        // characters are typed.
        MyObject[] ObjectItemData = new MyObject[0];
        myAdapter = new AutocompleteCustomArrayAdapter(this, ObjectItemData);
        searchText.enoughToFilter();
		searchText.setThreshold(3);
        searchText.setAdapter(myAdapter);

		searchText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
				
				// The product's fields are taken from the TextViews of the tapped suggestion row,
				// not from a data object.
				RelativeLayout rl          		  = (RelativeLayout)view;
                TextView txt_product_name         = (TextView) rl.findViewById(R.id.txt_product_name);
                TextView txt_sku       	          = (TextView) rl.findViewById(R.id.txt_sku);
				TextView txt_selling_price        = (TextView) rl.findViewById(R.id.txt_selling_price);
				TextView product_search_id        = (TextView) rl.findViewById(R.id.product_search_id);
				TextView product_search_offer_type = (TextView) rl.findViewById(R.id.product_search_offer_type);
				TextView txt_price                = (TextView) rl.findViewById(R.id.txt_price);
				TextView txt_free_product         = (TextView) rl.findViewById(R.id.txt_free_product);
				
				String pname 	                  = txt_product_name.getText().toString();
				String psku 	                  = txt_sku.getText().toString();
				String pselling_price             = txt_selling_price.getText().toString();
				String pid     	                  = product_search_id.getText().toString();
				String otype      	              = product_search_offer_type.getText().toString();
				String pprice                     = txt_price.getText().toString();
				String pfree                      = txt_free_product.getText().toString();
				
				// Looks up how many of this product, by name and sku, are already in the cart.
				// Integer.parseInt throws if the result is not numeric.
				String qty 	                      = CommonFunction.getQuantity(getApplicationContext(), pname, psku);
				int q = Integer.parseInt(qty);
				
				// Only a quantity of exactly 20 blocks the add; the toast states this as the
				// maximum.
				if(q == 20){
					Toast.makeText(getApplicationContext(), "Max. Quantity is 20", Toast.LENGTH_SHORT).show();
					searchText.setText("");
					searchText.setFocusable(true);
				}else{
					CommonFunction.addToCart(getApplicationContext(), pid, pname, psku, pselling_price, pprice, pfree,otype);
					
					searchText.setText("");
					
					// After adding, the activity finishes and restarts itself so onCreate re-reads
					// the cart and recomputes the totals and list.
					finish();
					
					if(db.isOpen()){
						db.close();
					}
					
					Intent intent = new Intent(getApplicationContext(),ShoppingCart.class);
					startActivity(intent);
				}	
			}
		});  
		
		// checkout 
		tv_checkout.setOnClickListener(new View.OnClickListener () { 
			@Override
			public void onClick(View view){ 
				if(!user_id.equals("")){
					// The total is re-read from the displayed text rather than kept from onCreate.
					grand_total = Float.parseFloat(CommonFunction.ltrim(tv_grand_total.getText().toString())); 
					
					// The threshold is the store's minimum order, loaded from as_store in onCreate.
					if(grand_total >= store_minimum_order.floatValue()){
						// Checkout proceeds only while db is open; if it is already closed, the
						// click does nothing.
						if(db.isOpen()){
							db.close();
							finish();
									
							Intent intent = new Intent(ShoppingCart.this,FinalCheckout.class);
							// Whatever the user typed in other_products goes to FinalCheckout as
							// the special_request extra.
							intent.putExtra("special_request", other_products.getText().toString());
							startActivity(intent);
						}
					}else{
						// "0.##" drops trailing zeros, so 200.0 shows as "200" and 149.5 as
						// "149.5".
						Toast.makeText(ShoppingCart.this, "Store minimum order Amount is "+new DecimalFormat("0.##").format(store_minimum_order), Toast.LENGTH_SHORT).show();
					}
				}else{
					// With no stored user, the db is closed and the user is sent to Registration,
					// which is told the request came from the shopping cart.
					if(db.isOpen()){
						db.close();
					}
					Toast.makeText(ShoppingCart.this, "Pleae Register your self for Home Delivery", Toast.LENGTH_SHORT).show();
					finish();
					 					
					Intent intent = new Intent(ShoppingCart.this,Registration.class);
					intent.putExtra("previous_page", "shopping_cart");
					startActivity(intent);
				}					
			}
		});
		
		//Quick Order List 
		tv_save.setOnClickListener(new View.OnClickListener () { 
			@Override
			public void onClick(View view){
				
				grand_total = Float.parseFloat(CommonFunction.ltrim(tv_grand_total.getText().toString()));
				
				// A zero total is treated as an empty cart, and nothing is written.
				if(grand_total > 0){
					 	ContentValues val = new ContentValues();
		                // Hour and minute are not padded, so hour 9 and minute 5 produce "9:5".
		                val.put("shopping_list_name", "AS/SL/"+day+"/"+month+"/"+year+" "+hour+":"+minute);
		                val.put("created_date", ""+year+"-"+month+"-"+day);
		               
		                // SQLiteDatabase.insert returns the new row id, or -1 on failure. Each
		                // detail row below stores this value as shopping_list_id.
		                long insert_id=db.insert("as_shopping_list",null,val); 

		                // This local i shadows the field i. The loop covers the rows loaded in
		                // onCreate.
		                for(int i=0;i<product_id.length;i++){
	                    	ContentValues val_1 = new ContentValues();
	                    	val_1.put("shopping_list_id",insert_id);
	                        val_1.put("product_id",product_id[i]); 
	                        val_1.put("product_name",product_name[i]);   
		               		val_1.put("sku",sku[i]); 
		               		// Quantity is looked up again through CommonFunction.getQuantity by
		               		// name and sku instead of being taken from qty[i].
		               		val_1.put("quantity",CommonFunction.getQuantity(ShoppingCart.this, product_name[i], sku[i]));
		               		val_1.put("free_product",free_product[i]);
		               		val_1.put("price", CommonFunction.ltrim(price[i])); 
		               		val_1.put("product_price", CommonFunction.ltrim(selling_price[i])); 
		               		val_1.put("offer_type", offer_type[i]); 
		               		val_1.put("created_date", ""+year+"-"+month+"-"+day); 
	                    	db.insert("as_shopping_list_details",null,val_1);
	                    }
		                
		                
		                Toast.makeText(ShoppingCart.this, "Cart Data save in the the Shopping List", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(ShoppingCart.this, "Shopping Cart Empty!", Toast.LENGTH_SHORT).show();
				}				
			}	
		});
		
	}
	
	/**
	 * Finishes, closes the db, then opens ProductSearch with the typed query and the qol extras.
	 */
	public void search(View view){
    	finish();
    	if(db.isOpen()){
    		db.close();
    	}
    	Intent intent = new Intent(this,ProductSearch.class);
    	intent.putExtra("ProductSearch", searchText.getText().toString());
    	intent.putExtra("QOL_NAME", qol_name);
        intent.putExtra("QOL_ID", qol_id);
        
    	startActivity(intent);
    }

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// update the main content by replacing fragments
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Section numbers are 1-based, so drawer position 0 becomes section 1.
		fragmentManager.beginTransaction().replace(R.id.container,PlaceholderFragment.newInstance(position + 1)).commit();
	}

	/**
	 * Called from PlaceholderFragment.onAttach with the section number; the body is empty, so
	 * attaching has no effect here.
	 */
	public void onSectionAttached(int number) {
	}

	/**
	 * Uses standard navigation and the title captured in onCreate.
	 */
	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is inflated and the action bar reset only while the drawer is closed.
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
		// Handle item selection
		switch (item.getItemId()) {
		// Reopening the cart closes the db and restarts this activity so the data reloads.
		case R.id.shopping_cart:
			if(db.isOpen()){
				db.close();
			}
			finish();
			Intent i = new Intent(getApplicationContext(),ShoppingCart.class);
			startActivity(i);
			return true;
		
		default:
			return super.onOptionsItemSelected(item);
		}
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
			// The section number travels in the arguments bundle, which survives fragment
			// re-creation, and onAttach reads it back.
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_home,container, false);
			
			return rootView;
		}

		@Override
		public void onAttach(Activity activity) {
			// The following line casts the host to ShoppingCart, so this fragment can only be
			// attached to this activity.
			super.onAttach(activity);
			((ShoppingCart) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
		}
	}
	
	/**
	 * Closes the db, finishes and opens Home.
	 */
	public void home(View view){
		if(db.isOpen()){
			db.close();
		}
		finish();
		
		Intent intent = new Intent(this,Home.class);
		startActivity(intent);
	}
	
	public void user(View view){
		finish();
		
		// finish() only schedules teardown, so the db is still usable here. If any as_user row
		// exists, the target is User; otherwise it is Registration with previous_page "Home".
		cursor               = db.rawQuery("SELECT * FROM as_user",null);
		Intent intent        = null;
		
		if(cursor.getCount() > 0){
			intent = new Intent(getApplicationContext(),User.class);
		}else{
			intent = new Intent(getApplicationContext(),Registration.class);
			intent.putExtra("previous_page", "Home");
		}
		cursor.close();
		
		// The db is closed after the cursor is done with it and before the next screen starts.
		if(db.isOpen()){
			db.close();
		}
		startActivity(intent);
	}
	
	/**
	 * Closes the db, finishes and opens QuickOrderList.
	 */
	public void qol(View view){
		
		if(db.isOpen()){
			db.close();
		}
		finish();
		
		Intent intent = new Intent(this,QuickOrderList.class);
		startActivity(intent);
	}
	
	/**
	 * Closes the db, finishes and opens Store.
	 */
	public void store(View view){
		if(db.isOpen()){
			db.close();
		}
		finish();
		Intent intent        = new Intent(this,Store.class);
		startActivity(intent);
	}
	
	public void back(View view){
		doback();
	}
	
	/**
	 * Shared by the back view handler, onBackPressed and onKeyDown, so every back action leads to
	 * Home with the db closed.
	 */
	public void doback(){
		if(db.isOpen()){
			db.close();
		}
		finish();
		
		Intent intent = new Intent(this,Home.class);
		startActivity(intent);
	}
	
	@Override
	public void onBackPressed(){
		doback();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back key triggers doback here and is consumed, so the super call does not deliver
		// onBackPressed as well and Home is started once.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			doback();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onStart() {
			// Starts an activity session for Google Analytics; onStop ends it, so the two calls
			// stay paired.
			super.onStart();
		    //Google analytics 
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
		// The isOpen guard skips closing when a navigation handler has already closed the db.
		if(db.isOpen()){
			db.close();
		}
	}

}
