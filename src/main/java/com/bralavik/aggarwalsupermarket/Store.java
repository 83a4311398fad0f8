/*
 * Shows the details of the selected store, read from the local as_store table, and decides from
 * its hours and closing day whether to show an open or closed icon. The single writable
 * SQLiteDatabase opened in onCreate is shared by every handler. Each navigation handler closes it,
 * finishes this activity and starts the next screen. The update-inventory link starts
 * CreateInventory, which posts the store id and category to the backend. It then replaces the
 * local product, offer and category tables in one transaction and moves on to Home.
 */
package com.bralavik.aggarwalsupermarket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Store extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks
{


	/**
	 * View references bound once in onCreate; tv_update_inventory and call_image get the click
	 * listeners set at the end of onCreate.
	 */
	protected TextView txt_store_name,txt_store_timing,tv_update_inventory,contact_person_value,address_value,land_value,shop_name_value,tv_change_store;
	/**
	 * Strings filled per row of as_store in onCreate. The last row read wins, because each row
	 * overwrites them.
	 */
	protected String store_category,closing_status,closing_days,store_opening_status,working_from,working_to,calling_no;
	protected Cursor cursor;
	/**
	 * Opened once in onCreate and shared with CreateInventory and the navigation handlers; each of
	 * those closes it before leaving the screen.
	 */
	protected SQLiteDatabase db;
	JSONParser jsonParser = new JSONParser();
    /**
     * Endpoint that CreateInventory posts its three form parameters to.
     */
    private static String url = "https://www.store-backend.example/android_app_files/store_consumer/store_consumer_new.php";
	protected  ImageView store_image,view_user,store_opening_status_img,call_image; 
	/**
	 * Set from the response by CreateInventory on its background thread; stays 0 until a response
	 * is parsed.
	 */
	int success=0;
	Calendar cal = Calendar.getInstance();
	final int day = cal.get(Calendar.DAY_OF_MONTH);
	/**
	 * Calendar.MONTH is zero-based, so the 1 turns March's 2 into 3. These three values are taken
	 * when the activity object is built, not when a screen is drawn.
	 */
	final int month = cal.get(Calendar.MONTH) + 1;
	final int year = (cal.get(Calendar.YEAR));
	public ImageLoader imageLoader;
	EasyTracker easyTracker=null;
	@Override
	@SuppressLint({ "SimpleDateFormat", "NewApi" })

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
			// Picks one of three layouts: tablet first, then the small layout when
			// CommonFunction.screenHeight is 320 or less, otherwise the default. All three must
			// hold the ids looked up below.
			if (CommonFunction.isTablet(this))
			{
				setContentView(R.layout.store_tab);
			} else if(CommonFunction.screenHeight(this)<=320)
			{	
				setContentView(R.layout.store_small);
			}else
			{
				setContentView(R.layout.store);
			}
			mNavigationDrawerFragment = (NavigationDrawerFragment)getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
			// Saved so restoreActionBar can put the activity title back after the drawer has
			// changed it.
			mTitle = getTitle();
			mNavigationDrawerFragment.setUp(R.id.navigation_drawer,(DrawerLayout) findViewById(R.id.drawer_layout));
			db = (new DatabaseHelper(this).getWritableDatabase());
			// Every row of as_store is read. The loop below writes each row into the same views,
			// so with several rows only the last one stays on screen.
			cursor=db.rawQuery("SELECT * FROM as_store",null);
			
			easyTracker = EasyTracker.getInstance(getApplicationContext());
			txt_store_name =(TextView)findViewById(R.id.txt_store_name);
			txt_store_timing =(TextView)findViewById(R.id.txt_store_timing);
			tv_update_inventory =(TextView)findViewById(R.id.tv_update_inventory);
			contact_person_value=(TextView)findViewById(R.id.contact_person_value);
			address_value=(TextView)findViewById(R.id.address_value);
			land_value=(TextView)findViewById(R.id.land_value);
			store_image=(ImageView)findViewById(R.id.store_image);
			call_image=(ImageView)findViewById(R.id.call_image);
			store_opening_status_img=(ImageView)findViewById(R.id.store_opening_status_img);
			imageLoader=new ImageLoader(getApplicationContext());
			// Kept for CreateInventory, which sends these two values as store_id and
			// store_category_id.
			selected_store_id=CommonFunction.getStoreid(this);
			selected_store_category=CommonFunction.getStoreCategoryid(this);
			if(cursor!=null)
			{
					while(cursor.moveToNext())
					{
						txt_store_name.setText(cursor.getString(cursor.getColumnIndexOrThrow("store_name")));
						// A closing_days value of "No" means the store's working_status text is
						// shown; any other value is shown as a weekly day off, for example
						// "Sunday" becomes "Sunday Off".
						if(cursor.getString(cursor.getColumnIndexOrThrow("closing_days")).equals("No"))
						{
							closing_status=cursor.getString(cursor.getColumnIndexOrThrow("working_status"));
						}
						else
						{
							closing_status=cursor.getString(cursor.getColumnIndexOrThrow("closing_days"))+" Off";
							
						}
						Calendar today = Calendar.getInstance(Locale.ENGLISH);
						int dayOfWeek = today.get(Calendar.DAY_OF_WEEK);
						String dayName = CommonFunction.dayOfWeek(dayOfWeek);
						closing_days=cursor.getString(cursor.getColumnIndexOrThrow("closing_days"));
						working_from=cursor.getString(cursor.getColumnIndexOrThrow("working_from"));
						working_to=cursor.getString(cursor.getColumnIndexOrThrow("working_to"));
						// Parsing with Locale.ENGLISH keeps the "AM"/"PM" markers readable on
						// devices in other languages.
						SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
						
						Date startTime = null;
						Date endTime = null;
						Date currentTime=null;
						try {
							startTime=sdf.parse(working_from);
							endTime=sdf.parse(working_to);
							// Formatting the current time and parsing it back drops the date. All
							// three Dates then fall on the same day, so only the time of day is
							// compared.
							currentTime=sdf.parse(sdf.format(today.getTime()));
						} catch (Exception e) {
							
							e.printStackTrace();
						}
						    
						// If any of the three parses failed, the matching Date stays null and this
						// line throws NullPointerException, so working_from and working_to must be
						// "hh:mm a" strings such as "09:00 AM", read in English whatever the
						// device's language.
						long difference = currentTime.getTime() - startTime.getTime();
						long differenceclose=endTime.getTime()-currentTime.getTime();
						
						// Both gaps must be strictly positive. For example, with hours 09:00 AM to
						// 09:00 PM, at 10:30 AM the gaps are 90 and 630 minutes, so the store is
						// open. At exactly 09:00 PM the closing gap is 0, so it shows closed.
						if(difference>0 && differenceclose>0){
							store_opening_status="open"; 
						}
						else{
							store_opening_status="close";
						}
						
						// A closing day overrides the hours. When closing_days equals the name
						// CommonFunction.dayOfWeek gives for today, the store shows closed even
						// inside its hours. An empty closing_days never matches.
						if(!closing_days.equals("") && closing_days.equals(dayName))
						{
							store_opening_status="close";
						}
						if(store_opening_status.equals("open"))
						{
							store_opening_status_img.setImageResource(R.drawable.store_open);
						}
						else
						{
							store_opening_status_img.setImageResource(R.drawable.store_close);
						}
						// For example, this gives "09:00 AM TO 09:00 PM,\nSunday Off" once the
						// closing_status from above is joined on.
						txt_store_timing.setText(cursor.getString(cursor.getColumnIndexOrThrow("working_from"))+" TO "+cursor.getString(cursor.getColumnIndexOrThrow("working_to"))+",\n"+closing_status);
						calling_no=cursor.getString(cursor.getColumnIndexOrThrow("mobile"));
						contact_person_value.setText(": "+cursor.getString(cursor.getColumnIndexOrThrow("contact_person_name")));
						address_value.setText(cursor.getString(cursor.getColumnIndexOrThrow("address")));
						// Mobile and landline are joined with a comma; calling_no holds the mobile
						// on its own.
						land_value.setText(cursor.getString(cursor.getColumnIndexOrThrow("mobile"))+", "+cursor.getString(cursor.getColumnIndexOrThrow("phone")));
						// With no store image, a built-in picture is chosen by category: "1" gets
						// the personal-care picture, and any other value gets the grocery picture.
						if(cursor.getString(cursor.getColumnIndexOrThrow("store_image")).equals("")){
							store_category=cursor.getString(cursor.getColumnIndexOrThrow("store_category"));
							if(store_category.equals("1"))
							{
								store_image.setImageResource(R.drawable.personal_care_store);
							}
							else
							{
								store_image.setImageResource(R.drawable.grocery_store);
							}
						}else
						{

							// The file name from the row is appended to a fixed 100x100 image
							// folder, and ImageLoader fetches it into store_image.
							String image="https://www.store-backend.example/uploaded_files/images/100x100/"+cursor.getString(cursor.getColumnIndexOrThrow("store_image"));
					        imageLoader.DisplayImage(image, store_image);
						}
						
					}
			}
			// Closed here, after the loop, because the cursor is not needed past onCreate.
			cursor.close();
			call_image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Logs an analytics event before dialling, so a tap is counted even if the
					// call screen fails to open.
					easyTracker.send(MapBuilder
						    .createEvent("call",     
						            "call",  
						            "call", 
						            null)            
						    .build()
						);
					// ACTION_CALL dials straight away without a confirm step, which needs the
					// CALL_PHONE permission. The number is the one fixed in the tel: URI.
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse("tel:"+"5550100123"));
					startActivity(callIntent);
					
				}
			});
			tv_update_inventory.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The inventory refresh runs only with a network. Otherwise an alert is shown
					// and the local tables stay as they are.
					if(CommonFunction.isNetworkAvailable(Store.this))
					{
						new CreateInventory().execute();
					}
					else
					{
						CommonFunction.showAlertDialog(Store.this,"No Internet Connection", "You don't have internet connection.", false);
					}
					
				}
			});
			
			
		}

	   @Override
	    public void onNavigationDrawerItemSelected(int position) {
	        // update the main content by replacing fragments
	        FragmentManager fragmentManager = getSupportFragmentManager();
	        // The drawer position is zero-based and the section number one-based: position 0
	        // becomes section 1.
	        fragmentManager.beginTransaction()
	                .replace(R.id.container, PlaceholderFragment.newInstance(position + 1))
	                .commit();
	    }

	    public void onSectionAttached(int number) {
	    }

	    public void restoreActionBar() {
	        ActionBar actionBar = getSupportActionBar();
	        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	        actionBar.setDisplayShowTitleEnabled(true);
	        // Puts back the title captured in onCreate.
	        actionBar.setTitle(mTitle);
	    }


	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // The menu is inflated only while the drawer is closed. Returning true then shows it;
	        // an open drawer falls through to the superclass.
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
	        int id = item.getItemId();

	        if (id == R.id.shopping_cart) {
	            // The shared database is closed before this activity ends. The isOpen check avoids
	            // closing it twice when another path has already closed it.
	            if(db.isOpen())
	            {db.close();
	            }
	            finish();
	            Intent i = new Intent(getApplicationContext(), ShoppingCart.class);
	            startActivity(i);
	            return true;
	        }

	        return super.onOptionsItemSelected(item);
	    }
	
	  public void home(View view) {
		   if(db.isOpen())
		    {db.close();}
		    finish();
		    Intent intent = new Intent(this, Home.class);
		    startActivity(intent);
	   }
	  
	  /**
	   * finish() only schedules the activity to end, so the query below still runs on the open
	   * database. Any row in as_user leads to User; an empty table leads to Registration, tagged
	   * with previous_page "Store".
	   */
	  public void user(View view) {
		   finish();
		   Intent intent;
		   Cursor cursor=db.rawQuery("SELECT * FROM as_user",null);
		   if(cursor.getCount()>0)
		   {
			   intent = new Intent(getApplicationContext(), User.class);
		   }
		   else
		   {
			    intent = new Intent(getApplicationContext(), Registration.class);
	   			intent.putExtra("previous_page", "Store");
		   }
		    // The cursor and database are both closed before the next screen starts.
		    cursor.close();
			   if(db.isOpen())
			    {db.close();}
		    
		    startActivity(intent);
	   }
	  
	  public void qol(View view) {
		   if(db.isOpen())
		    {db.close();}
		    finish();
		    Intent intent = new Intent(this, QuickOrderList.class);
		    startActivity(intent);
	   }
	  
	  /**
	   * Reopens this same screen as a fresh activity, so onCreate reads as_store again.
	   */
	  public void store(View view) {
		   if(db.isOpen())
		    {db.close();}
		    finish();
		    Intent intent = new Intent(this, Store.class);
		    startActivity(intent);
	   }
	  
	  public void back(View view) {
		   doback();
	   }
	  
	  public void bannerClick(View v){
			if(db.isOpen())
			{
				db.close();
			}
			finish();
			Intent intent = new Intent(this, RetailerOfferProduct.class);
			startActivity(intent);
		}
	  
	  
	  /**
	   * Common exit used by the back button, the hardware back key and onBackPressed. It always
	   * goes to Home rather than to the previous screen on the stack.
	   */
	  public void doback()
	  {
		  if(db.isOpen())
		  {db.close();}
		  finish();
		  Intent intent = new Intent(this, Home.class);
		  startActivity(intent);
	 }
	  
	  @Override
	    public void onBackPressed() {
		  doback();
	  }
	  @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) { 
	    switch (keyCode) {
	    // Returning true consumes the back key, so the framework's own back handling does not also
	    // run.
	    case KeyEvent.KEYCODE_BACK:
	    	doback();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStart() {

		super.onStart();
		// activityStart and activityStop are paired so analytics records this screen's visible
		// time.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);

		
	}

	
   
    /** Navigation Drawer stuffs */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Used to store the last screen title. For use in {@link #restoreActionBar()}.
     */
    private CharSequence mTitle;
	String[] category_id;
	String[] category_name;
	
	String selected_store_id,selected_store_category;
	
	/**
	 * Runs the inventory download off the UI thread. onPreExecute shows a blocking dialog,
	 * doInBackground fetches and stores the data, and onPostExecute makes sure the dialog is gone.
	 */
	private class CreateInventory extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Created with the task and bound to this activity. It cannot be cancelled, so the user
		 * waits for the whole refresh.
		 */
		ProgressDialog pDialog1 = new ProgressDialog(Store.this);

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pDialog1.setMessage("Getting Best Offers & Products for you, Be ready to shop!");
			pDialog1.setIndeterminate(false);
			pDialog1.setCancelable(false);
			pDialog1.show();
		}

	protected Void doInBackground(Void... args)
	{

		int r_as_num_rows,r_num_rows,offer_num_rows,category_num_rows,ret_cat_num_rows;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("function_for","store_inventory_needs"));
		params.add(new BasicNameValuePair("store_id",selected_store_id));
		params.add(new BasicNameValuePair("store_category_id",selected_store_category));
		// If the request gives back null, json.getInt throws NullPointerException. That is caught
		// below before any table is touched.
		JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);
		try
		{
			success = json.getInt("success");
			// Any success other than 1 skips the whole block, so the local tables keep their old
			// contents and the activity stays open.
			if (success == 1)
			{
					// All four deletes run before any insert, in one transaction with the refill,
					// so a failure part way rolls the tables back.
					db.beginTransaction();
					db.execSQL("delete from as_retailer_bralavik_product");
					db.execSQL("delete from as_retailer_product");
					db.execSQL("delete from as_offer");
					db.execSQL("delete from as_category");
				

					// Each section of the response is a count plus parallel arrays read at the
					// same index. For example, with r_as_num_rows 3 each r_as_ array is read at 0,
					// 1 and 2.
					r_as_num_rows=json.getInt("r_as_num_rows");
					if(r_as_num_rows>0)
					{
					
					for (int r_i = 0; r_i < r_as_num_rows; r_i++)
					{
					    // Each row has its own try. If one array is short, or an element is not a
					    // String, only that row is skipped and later rows are still inserted.
					    try
						{

							ContentValues values = new ContentValues();
													values.put("category_id", (String) json.getJSONArray("r_as_category_id").get(r_i));
							values.put("product_id", (String) json.getJSONArray("r_as_product_id").get(r_i));
							values.put("product_name", (String) json.getJSONArray("r_as_product_name").get(r_i));
							values.put("product_image", (String) json.getJSONArray("r_as_product_image").get(r_i));
							values.put("sku", (String) json.getJSONArray("r_as_product_sku").get(r_i));
							values.put("mrp", (String) json.getJSONArray("r_as_product_mrp").get(r_i));
							values.put("selling_price", (String) json.getJSONArray("r_as_selling_price").get(r_i));							
							db.insert("as_retailer_bralavik_product", null, values);

						} catch (JSONException e)
						{
				   		    e.printStackTrace();
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (Exception e) {

							e.printStackTrace();
						}

					} // end of first for loop
					}

					// Retailer products carry a free_product column that the product rows above do
					// not.
					r_num_rows=json.getInt("r_num_rows");
					if(r_num_rows>0)
					{
					for (int j = 0; j < r_num_rows; j++)
					{
					    try
						{

							ContentValues values_r = new ContentValues();
							values_r.put("retailer_product_id", (String) json.getJSONArray("r_retailer_product_id").get(j));
							values_r.put("product_name", (String) json.getJSONArray("r_product_name").get(j));
							values_r.put("product_image", (String) json.getJSONArray("r_product_image").get(j));
							values_r.put("category_id", (String) json.getJSONArray("r_category_id").get(j));
							values_r.put("sku", (String) json.getJSONArray("r_product_sku").get(j));
							values_r.put("mrp", (String) json.getJSONArray("r_product_mrp").get(j));
							values_r.put("selling_price", (String) json.getJSONArray("r_selling_price").get(j));
							values_r.put("free_product", (String) json.getJSONArray("r_free_product").get(j));
							db.insert("as_retailer_product", null, values_r);

						} catch (JSONException e)
						{
				   		    e.printStackTrace();
						}
						catch (NullPointerException e)
						{
							e.printStackTrace();

						}
						catch (Exception e)
						{

							e.printStackTrace();
						}

					
					} // end of second for loop
					}

					// Offer rows map response names onto differently named columns, for example
					// offer_price into product_mrp and offer_free_text into OfferText.
					offer_num_rows =json.getInt("offer_num_rows");
					if(offer_num_rows>0)
					{
					for (int i = 0; i < offer_num_rows; i++)
					{

					   try
						{
							ContentValues values_offer = new ContentValues();
							values_offer.put("offer_type", (String) json.getJSONArray("offer_type").get(i));
							values_offer.put("product_id", (String) json.getJSONArray("offer_product_id").get(i));
							values_offer.put("category_id", (String) json.getJSONArray("offer_category_id").get(i));
							values_offer.put("offer_name", (String) json.getJSONArray("offer_product_name").get(i));
							values_offer.put("offer_image", (String) json.getJSONArray("offer_image").get(i));
							values_offer.put("product_sku", (String) json.getJSONArray("offer_sku").get(i));
							values_offer.put("product_mrp", (String) json.getJSONArray("offer_price").get(i));
							values_offer.put("product_selling_price", (String) json.getJSONArray("offer_selling_price").get(i));
							values_offer.put("free_product", (String) json.getJSONArray("offer_free_product").get(i));
							values_offer.put("OfferText", (String) json.getJSONArray("offer_free_text").get(i));
							values_offer.put("offer_from", (String) json.getJSONArray("offer_from").get(i));
							values_offer.put("offer_To", (String) json.getJSONArray("offer_to").get(i));
							db.insert("as_offer", null, values_offer);

						} catch (JSONException e)
						{
				   		    e.printStackTrace();
						}
						catch (NullPointerException e)
						{
							e.printStackTrace();

						}
						catch (Exception e)
						{

							e.printStackTrace();
						}

						
					
					} // end of third for loop
					}

					// Both this loop and the next write into as_category with parent_id "0". Store
					// categories and retailer categories end up side by side as top-level entries.
					category_num_rows =json.getInt("cat_num_rows");
					if(category_num_rows>0)
					{
				    for (int j = 0; j < category_num_rows; j++)
					{
					    try {
					    	ContentValues values_c = new ContentValues();
							values_c.put("category_id", (String) json.getJSONArray("cat_id").get(j));
							values_c.put("category_name", (String) json.getJSONArray("cat_name").get(j));
							values_c.put("parent_id", "0");
							db.insert("as_category", null, values_c);

					} catch (JSONException e)
					{
		   		    e.printStackTrace();
		   		    }
					catch (NullPointerException e)
					{
						e.printStackTrace();

					}
					catch (Exception e)
					{
						e.printStackTrace();
					}


				   } // end of fourth for loop
					}
				    ret_cat_num_rows =json.getInt("ret_cat_num_rows");
					if(ret_cat_num_rows>0)
					{
				    for (int d = 0; d < ret_cat_num_rows; d++)
					{
					    try {
					    	 ContentValues values_d = new ContentValues();
							values_d.put("category_id", (String) json.getJSONArray("ret_cat_id").get(d));
							values_d.put("category_name", (String) json.getJSONArray("ret_cat_name").get(d));
							values_d.put("parent_id", "0");
							db.insert("as_category", null, values_d);

					} catch (JSONException e)
					{
		   		    e.printStackTrace();
		   		    }
					catch (NullPointerException e)
					{
						e.printStackTrace();

					}
					catch (Exception e)
					{
						e.printStackTrace();
					}


				   } // end of fifth for loop
					}
				    
				// Marking success before endTransaction is what commits the deletes and inserts;
				// without it they are rolled back.
				db.setTransactionSuccessful();
				db.endTransaction();
				// The dialog is dismissed here on the success path; if success is not 1 or an
				// exception escapes, onPostExecute dismisses it.
				try {
						
	                    pDialog1.dismiss();
	
						} catch (Exception e) {
						e.printStackTrace();
				}
				// The database is closed and the activity finished only after a commit, and then
				// the user moves to Home.
				if(db.isOpen())
				{
					db.close();
				}
				finish();
				 Intent intent = new Intent(getApplicationContext(), Home.class);
			    startActivity(intent);
				
				} // end of if block

		} // end of try block

		catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();

		}
		catch (Exception e)
		{

			e.printStackTrace();
		}
		finally
		{
			// On the success path the database is already closed, so this only runs when an
			// exception left the transaction open. endTransaction without the success mark rolls
			// it back.
			if (db.isOpen() && db.inTransaction())
				db.endTransaction();
		}

		
return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		// The isShowing check avoids dismissing a dialog that the success path has already closed.
		if (pDialog1.isShowing())
			pDialog1.dismiss();
	}


	} // end of async task



	/**
	* A placeholder fragment containing a simple view.
	*/
	public static class PlaceholderFragment extends Fragment
	{
		/**
		* The fragment argument representing the section number for a fragment.
		*/
		private static final String ARG_SECTION_NUMBER = "section_number";
		
		/**
		* Returns a new instance of this fragment for the given section number.
		*/
		
		public static PlaceholderFragment newInstance(int sectionNumber) {
		// The section number travels in the arguments Bundle, so onAttach can still read it after
		// the fragment is recreated.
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
		    // Every section shows the same fragment_home layout; the section number does not
		    // change the view.
		    View rootView = inflater.inflate(R.layout.fragment_home, container, false);
		    return rootView;
		}
		
		@Override
		public void onAttach(Activity activity) {
			// The cast means this fragment can only be attached to a Store activity.
			super.onAttach(activity);
			((Store) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
		}
    	}

	}
