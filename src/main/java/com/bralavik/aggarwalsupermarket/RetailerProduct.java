/*
 * Shows the retailer product catalogue as a paged list, lets the user add items to the cart from a
 * search-as-you-type box, and routes to other screens. onCreate opens the database, reads the
 * first 500 rows of as_retailer_product into menuItems as string maps, and hands them to a
 * RetailerAdapter; the Load More footer runs loadMoreListView, which advances the offset start,
 * appends the next 500 rows to the same menuItems and rebuilds the adapter. The screen-switching
 * handlers each finish this activity and close db before starting the next screen, and onDestroy
 * closes both db and the adapter's db, so db must not be used after any of them.
 */
package com.bralavik.aggarwalsupermarket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;

public class RetailerProduct extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks{
	
	private NavigationDrawerFragment mNavigationDrawerFragment;
	private CharSequence mTitle;
	
	/*Variables*/
	ListView retailer_product_list;
	RetailerAdapter adapter;
	protected SQLiteDatabase db;
	protected Cursor cursor,cursor1;
	protected String category_id="",qol_id="";
	protected String qol_name;
	protected Cursor productCursor,spareCursor0,spareCursor1,spareCursor2,spareCursor4;
	protected TextView tv_empty;
	EasyTracker easyTracker = null;
	String[] category_name,cat_id;
	protected CustomAutoCompleteView searchText;
	/**
	 * Row data shared by onCreate and loadMoreListView. Each map holds product_name, product_id,
	 * product_sku, product_offer_type, product_price, product_selling_price and freeProduct as
	 * strings. Later pages are appended, so earlier rows keep their positions.
	 */
	ArrayList<HashMap<String, String>> menuItems;
 	/*For Autocomplete*/
	CustomAutoCompleteView myAutoComplete;
 	/**
 	 * Adapter for the autocomplete dropdown, created in onCreate from an empty MyObject array.
 	 */
 	ArrayAdapter<MyObject> myAdapter;
    @Override
    @SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
		// Screens whose height CommonFunction.screenHeight reports as 320 or less get the small
		// layout. Both layouts must contain every view ID looked up below, or findViewById returns
		// null and the later calls on those views fail.
		int sH=CommonFunction.screenHeight(this);
		if(sH<=320){
			setContentView(R.layout.retailer_product_small);
		}else{
			setContentView(R.layout.retailer_product);
		}
		mNavigationDrawerFragment = (NavigationDrawerFragment)
		getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		mTitle = getTitle();

		// Set up the drawer.
		mNavigationDrawerFragment.setUp(
				R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));
		// Single handle used by the queries in onCreate, user and loadMoreListView. It is opened
		// writable here and closed by the navigation handlers and by onDestroy.
		db = new DatabaseHelper(this).getWritableDatabase();
		searchText = (CustomAutoCompleteView) findViewById(R.id.searchText);
		retailer_product_list = (ListView) findViewById(R.id.retailer_product_list);
		tv_empty = (TextView)findViewById(R.id.search_product_empty);
		/*---EasyTracker---*/
		 easyTracker = EasyTracker.getInstance(getApplicationContext());
		
			menuItems = new ArrayList<HashMap<String, String>>();
			// start is still 0 here, so LIMIT 0,500 reads the newest 500 products, highest
			// retailer_product_id first. SQLite reads LIMIT a,b as offset a and count b.
			productCursor = db.rawQuery("SELECT * FROM as_retailer_product ORDER BY retailer_product_id DESC LIMIT "+start+",500",null);
			try{
				if (productCursor.getCount() > 0) {
				while(productCursor.moveToNext()){
					
					HashMap<String, String> map = new HashMap<String, String>();
					map.put ("product_name", productCursor.getString(productCursor.getColumnIndexOrThrow("product_name")));
					map.put ("product_id", productCursor.getString(productCursor.getColumnIndexOrThrow("retailer_product_id")));
					map.put ("product_sku", productCursor.getString(productCursor.getColumnIndexOrThrow("sku")));
					// Picks the offer type from two tests: whether free_product is non-null, and
					// whether selling_price is below mrp. The mrp goes into product_price only
					// when the selling price is lower; otherwise product_price is empty and only
					// the selling price is shown.
					if(productCursor.getString(productCursor.getColumnIndexOrThrow("free_product")) != null){
						if(productCursor.getDouble(productCursor.getColumnIndexOrThrow("selling_price")) < productCursor.getDouble(productCursor.getColumnIndexOrThrow("mrp"))){ // 9 for Free Offer with price < MRP
							map.put ("product_offer_type", "9");
							map.put ("product_price", "Rs. "+productCursor.getDouble(productCursor.getColumnIndexOrThrow("mrp")));
							map.put ("product_selling_price", "Rs. "+productCursor.getDouble(productCursor.getColumnIndexOrThrow("selling_price")));
							map.put ("freeProduct", productCursor.getString(productCursor.getColumnIndexOrThrow("free_product")));
						}else{ // 6 for Free Offer with MRP
							map.put ("product_offer_type", "6");
							map.put ("product_price", "");
							map.put ("product_selling_price", "Rs. "+productCursor.getDouble(productCursor.getColumnIndexOrThrow("selling_price")));
							map.put ("freeProduct", productCursor.getString(productCursor.getColumnIndexOrThrow("free_product")));
						}
					}else{
						// For example, a null free_product with selling_price 45 and mrp 50 gives
						// type 5, product_price "Rs. 50.0" and product_selling_price "Rs. 45.0",
						// because concatenating a double keeps the .0.
						if(productCursor.getDouble(productCursor.getColumnIndexOrThrow("selling_price")) < productCursor.getDouble(productCursor.getColumnIndexOrThrow("mrp"))){// 5 for only Offer
							map.put ("product_offer_type", "5");
							map.put ("product_price", "Rs. "+productCursor.getDouble(productCursor.getColumnIndexOrThrow("mrp")));
							map.put ("product_selling_price", "Rs. "+productCursor.getDouble(productCursor.getColumnIndexOrThrow("selling_price")));
							map.put ("freeProduct", "");
						}else{ // 8 for only MRP
							map.put ("product_offer_type", "8");
							map.put ("product_price", "");
							map.put ("product_selling_price", "Rs. "+productCursor.getDouble(productCursor.getColumnIndexOrThrow("selling_price")));
							map.put ("freeProduct", "");
						}
						
					}
					menuItems.add(map);
				}
			}}catch(NullPointerException e){
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
			
			Button btnLoadMore = new Button(this);
			btnLoadMore.setText("Load More");


			//  Adds Load More button to Listview Footer
			if(productCursor.getCount()==500){
				retailer_product_list.addFooterView(btnLoadMore);
			}
			// Closed only after getCount has been read for the footer test, because the rows
			// already live in menuItems.
			productCursor.close();
			// RetailerAdapter gets the same menuItems list that loadMoreListView later appends to.
			adapter = new RetailerAdapter(this,menuItems);
		retailer_product_list.setAdapter(adapter);
		btnLoadMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				 // Each click starts a new task instance, because an AsyncTask instance can be
				 // executed only once.
				 new loadMoreListView().execute();
			}
		});

		try{
	    	// Registers the listener with this activity as its context. A SQLException thrown here
	    	// is only logged, and onCreate carries on.
	    	searchText.addTextChangedListener(new RetailerProductCustomAutoCompleteTextChangedListener(this));
	    }catch(SQLException e){
	    	e.printStackTrace();
	    }
	    MyObject[] ObjectItemData = new MyObject[0];
		// This array adapter will be added to the autocomplete
		myAdapter = new AutocompleteCustomArrayAdapter(this,ObjectItemData);
		searchText.enoughToFilter();
		// Suggestions start filtering only after three characters have been typed.
		searchText.setThreshold(3);
		searchText.setAdapter(myAdapter); 
		
		searchText.setOnItemClickListener(new AdapterView.OnItemClickListener(){

	    	@Override
	    	public void onItemClick(AdapterView<?> parent, View view,
	    			int position, long id) {
		    	
	    		// The clicked dropdown row must be a RelativeLayout holding all seven TextViews
	    		// below. The product is rebuilt from their displayed text, not from the adapter's
	    		// item.
	    		RelativeLayout rl = (RelativeLayout)view;
	    		
				TextView txtProductName = (TextView)rl.findViewById(R.id.txt_product_name); 
				TextView txtSku = (TextView)rl.findViewById(R.id.txt_sku);
				TextView txtSellingPrice = (TextView)rl.findViewById(R.id.txt_selling_price);
				TextView productSearchId = (TextView)rl.findViewById(R.id.product_search_id);
				TextView productSearchOfferType = (TextView)rl.findViewById(R.id.product_search_offer_type);
				TextView txtPrice = (TextView)rl.findViewById(R.id.txt_price);
				TextView txtFreeProduct = (TextView)rl.findViewById(R.id.txt_free_product);
				
								
				String pname = txtProductName.getText().toString();
				String psku = txtSku.getText().toString();
				String pselling_price = txtSellingPrice.getText().toString();
				String pid = productSearchId.getText().toString();
				String otype = productSearchOfferType.getText().toString();
				String pprice = txtPrice.getText().toString();
				String pfree = txtFreeProduct.getText().toString();
				
				String qty = CommonFunction.getQuantity(getApplicationContext(), pname, psku);
				// The cart quantity must parse as an integer, or parseInt throws. Adding is
				// refused only when it equals exactly 20; at 19 the item is still added.
				int q = Integer.parseInt(qty);
				if(q == 20) {
					Toast.makeText(getApplicationContext(), "Max. Quantity is 20",Toast.LENGTH_SHORT).show();
				}else {
					CommonFunction.addToCart(getApplicationContext(), pid, pname, psku, pselling_price, pprice, pfree, otype);
				
				}	
				// The box is cleared whether or not the item was added, ready for the next search.
				searchText.setText("");
				searchText.setFocusable(true);
				
				
			}

			
	    });
	    
	    searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            // && binds tighter than ||, so the key-event test applies only when the action is
	            // neither search nor done. event can be null for IME actions, which is why it is
	            // null-checked before getAction is called.
	            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
	                    actionId == EditorInfo.IME_ACTION_DONE ||
	                    event != null &&
	                    event.getAction() == KeyEvent.ACTION_DOWN &&
	                            event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
	            	search(v);
	               return true;
	            }
	            return false;
	        }
	    });
	}
		
		/**
		 * Hands the typed text to ProductSearch as the "ProductSearch" extra, together with qol_id
		 * and qol_name as they stand in this activity.
		 */
		public void search(View v){
			finish();
			if(db.isOpen())
				db.close();	
			Intent intent = new Intent(this,ProductSearch.class);
	    	intent.putExtra("QOL_ID",qol_id);
	    	intent.putExtra("QOL_NAME",qol_name);
	    	intent.putExtra("ProductSearch", searchText.getText().toString());
	    	
	    	startActivity(intent);
		 }
	 public void home(View v){
			finish();
			if(db.isOpen())
				db.close();	
			Intent intent = new Intent(this,Home.class);
			startActivity(intent);
		}
		public void user(View v){
			finish();
			// Any row in as_user means registered. This query runs, and its cursor is closed,
			// before db is closed below.
			cursor = db.rawQuery("SELECT * FROM as_user", null);
        	Intent intent;
			if (cursor.getCount()>0) {
				intent = new Intent(getApplicationContext(), User.class);
			}else {
				intent = new Intent(getApplicationContext(), Registration.class);
				// Tells Registration which screen it was opened from.
				intent.putExtra("previous_page", "RetailerProduct");
			}
			cursor.close();
			if(db.isOpen())
				db.close();
			startActivity(intent);
		}
		public void qol(View v){
			finish();
			if(db.isOpen())
				db.close();
			Intent intent = new Intent(this,QuickOrderList.class);
			startActivity(intent);				
	    }
		public void store(View v){
			finish();
			if(db.isOpen())
				db.close();
			Intent intent = new Intent(this,Store.class);
			startActivity(intent);				
	    }
		
		//Side Bar Menu
		@Override
		    public void onNavigationDrawerItemSelected(int position) {
		        // update the main content by replacing fragments
		        FragmentManager fragmentManager = getSupportFragmentManager();
		        // Drawer position p shows a PlaceholderFragment numbered p + 1 in R.id.container,
		        // so the first item gives section 1.
		        fragmentManager.beginTransaction()
		        .replace(R.id.container, PlaceholderFragment.newInstance(position + 1))
		        .commit();
		    }
		
		    /**
		     * Called by PlaceholderFragment.onAttach with the section number. Its body is empty,
		     * so the number has no effect here.
		     */
		    public void onSectionAttached(int number) {
		        
		    }

		    /**
		     * Uses the title captured in onCreate. It is called from onCreateOptionsMenu only
		     * while the drawer is closed.
		     */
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
		         * Returns a new instance of this fragment for the given section
		         * number.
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
		            View rootView = inflater.inflate(R.layout.fragment_home, container, false);
		            
		            return rootView;
		        }
		        
		        @Override
		        public void onAttach(Activity activity) {
		            // The cast requires the hosting activity to be RetailerProduct, and
		            // getArguments must hold the number set by newInstance.
		            super.onAttach(activity);
		            ((RetailerProduct) activity).onSectionAttached(
		                    getArguments().getInt(ARG_SECTION_NUMBER));
		        }
		    }

		    
		    public boolean onOptionsItemSelected(MenuItem item) {
		        // Handle action bar item clicks here.
		        int id = item.getItemId();
		        // Like the other navigation handlers, the cart icon closes db and finishes this
		        // activity before opening ShoppingCart.
		        if (id == R.id.shopping_cart) {
		        	if(db.isOpen())
						db.close();
		        	finish();
		        	Intent intent = new Intent(getApplicationContext(), ShoppingCart.class);
					startActivity(intent);
		          return true;
		        }
		        return super.onOptionsItemSelected(item);
		    }
		    /*-- Back button action --*/
		    public void doback() {
		    // Both onBackPressed and the hardware back key end here, so back goes to Home rather
		    // than to whichever screen came before.
		    finish();
		    if(db.isOpen())
				db.close();
		    Intent intent = new Intent(this,Home.class);
		    startActivity(intent);
		    }
		    /*-- Back button action --*/
		    public void onBackPressed(){
		    	doback();
		    }

		    //hardware back Key code
		    public boolean onKeyDown(int keyCode, KeyEvent event) {
		    if(keyCode == KeyEvent.KEYCODE_BACK) {
		    	doback();
		    	return true;
		    }
		    // The back key runs doback and is consumed; other keys go to the superclass.
		    return super.onKeyDown(keyCode, event);
		    }
		    
		    /*---EasyTracker---*/
			
			public void onStart() {
			    super.onStart();
			    // Pairs with activityStop in onStop, so analytics records each period in which
			    // this screen is visible.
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
			  // The adapter's own db is closed first, then this activity's db if a navigation
			  // handler has not already closed it.
			  adapter.db.close();
			  if(db.isOpen())
				db.close();
			}
			
			/*=========================================================================Load More Listview=========================================================*/
		  		
			
			@SuppressLint({ "InflateParams", "NewApi" })
			int  start=0;
			/**
			 * Fetches the next 500 products while a progress dialog is shown. start holds the
			 * offset of the last page read and grows by 500 on each run.
			 */
			private class loadMoreListView extends AsyncTask<Void, Void, Void>
			{
				@Override
				protected void onPreExecute()
				{
					//displays the progress dialog until background task is completed
					pDialog = new ProgressDialog(RetailerProduct.this);
					pDialog.setMessage("Please wait..");
					pDialog.setIndeterminate(true);
					pDialog.setCancelable(false);
					pDialog.show();
				}

				
				protected Void doInBackground(Void... unused)
				{
					// The query, the list update and the adapter swap are posted to the UI thread
					// because they change views such as retailer_product_list.
					runOnUiThread(new Runnable(){ 
						public void run(){
							// Advancing the offset before the query means the first press reads
							// rows 500 to 999, the second 1000 to 1499, and so on.
							start = start+500;
							
							System.out.println("SELECT * FROM as_retailer_product ORDER BY retailer_product_id DESC LIMIT "+start+",500");
							productCursor = db.rawQuery("SELECT * FROM as_retailer_product ORDER BY retailer_product_id DESC LIMIT "+start+",500",null);
							try{
							if (productCursor.getCount() > 0) {
							while(productCursor.moveToNext()){
								
								HashMap<String, String> map = new HashMap<String, String>();
								map.put ("product_name", productCursor.getString(productCursor.getColumnIndexOrThrow("product_name")));
								map.put ("product_id", productCursor.getString(productCursor.getColumnIndexOrThrow("retailer_product_id")));
								map.put ("product_sku", productCursor.getString(productCursor.getColumnIndexOrThrow("sku")));
								if(productCursor.getString(productCursor.getColumnIndexOrThrow("free_product")) != null){
									if(productCursor.getDouble(productCursor.getColumnIndexOrThrow("selling_price")) < productCursor.getDouble(productCursor.getColumnIndexOrThrow("mrp"))){ // 9 for Free Offer with price < MRP
										map.put ("product_offer_type", "9");
										map.put ("product_price", "Rs. "+productCursor.getDouble(productCursor.getColumnIndexOrThrow("mrp")));
										map.put ("product_selling_price", "Rs. "+productCursor.getDouble(productCursor.getColumnIndexOrThrow("selling_price")));
										map.put ("freeProduct", productCursor.getString(productCursor.getColumnIndexOrThrow("free_product")));
									}else{ // 6 for Free Offer with MRP
										map.put ("product_offer_type", "6");
										map.put ("product_price", "");
										map.put ("product_selling_price", "Rs. "+productCursor.getDouble(productCursor.getColumnIndexOrThrow("selling_price")));
										map.put ("freeProduct", productCursor.getString(productCursor.getColumnIndexOrThrow("free_product")));
									}
								}else{
									if(productCursor.getDouble(productCursor.getColumnIndexOrThrow("selling_price")) < productCursor.getDouble(productCursor.getColumnIndexOrThrow("mrp"))){// 5 for only Offer
										map.put ("product_offer_type", "5");
										map.put ("product_price", "Rs. "+productCursor.getDouble(productCursor.getColumnIndexOrThrow("mrp")));
										map.put ("product_selling_price", "Rs. "+productCursor.getDouble(productCursor.getColumnIndexOrThrow("selling_price")));
										map.put ("freeProduct", "");
									}else{ // 8 for only MRP
										map.put ("product_offer_type", "8");
										map.put ("product_price", "");
										map.put ("product_selling_price", "Rs. "+productCursor.getDouble(productCursor.getColumnIndexOrThrow("selling_price")));
										map.put ("freeProduct", "");
									}
									
								}
								menuItems.add(map);
							}
						}}catch(NullPointerException e){
							e.printStackTrace();
						}catch(Exception e){
							e.printStackTrace();
						}
										
							productCursor.close();
							
								// The first visible position is saved before the swap so the list
								// can return near the same spot. The old adapter's db is closed
								// before that adapter is replaced.
								int currentPosition = retailer_product_list.getFirstVisiblePosition();
								adapter.db.close();
								adapter = new RetailerAdapter(RetailerProduct.this,menuItems);
								retailer_product_list.setAdapter(adapter);
								// Scrolls to one past the saved position, so a first visible row
								// of 120 puts row 121 at the top.
								retailer_product_list.setSelectionFromTop(currentPosition+1, 0);
						}});
					
					return null;
				}

				
				protected void onPostExecute(Void unused)
				{
					// Removes the dialog that onPreExecute showed.
					pDialog.dismiss();
				}
			}
			/**
			 * Created in onPreExecute and dismissed in onPostExecute of the same task.
			 */
			ProgressDialog pDialog;
}
