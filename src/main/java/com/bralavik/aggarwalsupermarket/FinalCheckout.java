/*
 * Shows a delivery date and time picker for today's shopping cart and sends the order to a server.
 * onCreate reads the user, the address and today's cart rows from the local database into parallel
 * arrays and a running total. It then wires the checkout button. Clicking it checks the chosen
 * date and time, writes local order history rows, joins the cart columns into comma strings, and
 * starts the checkout task. That task posts everything to the server and, using the history id it
 * was given, either clears the cart or removes that history again. The task closes the database
 * and moves to the next screen.
 */
package com.bralavik.aggarwalsupermarket;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class FinalCheckout  extends Activity{
	
	protected Button checkout_delivery;
	
	protected DatePicker date_delivery;
	protected TimePicker time_delivery;
	
	protected SQLiteDatabase db;
	protected Cursor cursor;
	protected Cursor cursor1;
	protected Cursor cursor2;
	protected ProgressDialog pDialog;
	
	/**
	 * Endpoint that the checkout task posts the order to.
	 */
	private static final String url = "https://www.store-app.example/android_app_files/store_consumer/store_consumer_new.php";
	
	JSONParser jsonParser = new JSONParser();
	
	/**
	 * Zero-padded parts of the chosen delivery date and time, set by the click handler and read by
	 * the checkout task as "yyyy-MM-dd" and "HH:mm".
	 */
	protected String dday;
	protected String dmonth;
	protected String dyear;
	protected String dhour;
	protected String dminute;
	protected String ddate;
	protected String dtime;
	
	/**
	 * Both flags must be true before an order is written; the date check sets the first and the
	 * time check sets the second.
	 */
	protected boolean valid1;
	protected boolean valid2 = false;
	
	
	/**
	 * Each of these strings gets one comma-terminated entry per cart row in the click handler, in
	 * cart order; two products named a and b give "a,b,".
	 */
	protected String qol_name = "";
	protected String qol_id = "";
	protected String product_ids = "";
	protected String product_skus = "";
	protected String product_qtys=" ";
	protected String product_selling_prices = "";
	protected String product_prices = "";
	protected String free_products = "";
	protected String product_offer_types = "";
	protected String product_names = "";
	protected String special_request;
	
	
	protected String user_id= "";
	protected String user_address_id= "";
	String shopping_cart_name;
	
	/**
	 * Parallel arrays indexed by cart row, filled in onCreate and read again when the order is
	 * built.
	 */
	protected String[] shopping_cart_id;
	String[] product_id;
	String[] product_name;
	String[] sku;
	String[] qty;
	String[] selling_price;
	String[] total_price;
	String[] offer_type;
	String[] product_price;
	String[] free_product;
	EasyTracker easyTracker = null;
	
	
	/**
	 * Write index into the parallel arrays while the cart cursor is read.
	 */
	protected int i=0;
	
	/**
	 * Sum of quantity times the "product_price" column over all cart rows, sent as the order
	 * total.
	 */
	float grand_total=0;
	
	/**
	 * cal uses the device zone; cal1 uses GMT+5:30 and is moved 30 minutes ahead in onCreate to
	 * give the earliest delivery time.
	 */
	Calendar cal = Calendar.getInstance();
	Calendar cal1 = Calendar.getInstance(TimeZone.getTimeZone("GMT+5:30"));
	
	/**
	 * Read once when the activity object is built; they name both the cart that is loaded and the
	 * order history row.
	 */
	final int day = cal.get(Calendar.DAY_OF_MONTH);
	final int month = cal.get(Calendar.MONTH) + 1;
	final int year = cal.get(Calendar.YEAR);
	final int hour = cal.get(Calendar.HOUR_OF_DAY);
	final int minute = cal.get(Calendar.MINUTE);
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Screens 320 high or less get the compact layout.
		if(CommonFunction.screenHeight(FinalCheckout.this) <=320){
			setContentView(R.layout.final_checkout_small);
		}
		else{
			setContentView(R.layout.final_checkout);
		}
		
		easyTracker = EasyTracker.getInstance(getApplicationContext());
		
		Intent in = getIntent();
		special_request = in.getStringExtra("special_request");
		
		date_delivery = (DatePicker)findViewById(R.id.date_delivery);
		time_delivery = (TimePicker)findViewById(R.id.time_delivery);
		time_delivery.setIs24HourView(true);
		// earliest delivery is 30 minutes from now
		cal1.add(Calendar.MINUTE, 30);
		
		time_delivery.setCurrentHour(cal1.get(Calendar.HOUR_OF_DAY));
		time_delivery.setCurrentMinute(cal1.get(Calendar.MINUTE));
		
		
		// The minimum is one second in the past so today stays selectable; the maximum adds
		// 432,000,000 ms, which is five days.
		date_delivery.setMinDate(System.currentTimeMillis() - 1000);
		date_delivery.setMaxDate(System.currentTimeMillis() + (1000*60*60*24*5));// up to five days ahead
		
		DatabaseHelper databaseHelper = new DatabaseHelper(FinalCheckout.this);
		db = databaseHelper.getWritableDatabase();
		
		checkout_delivery = (Button)findViewById(R.id.checkout_delivery);
		
		// The loop keeps the last row's value; an empty table leaves user_id as "".
		cursor1 = db.rawQuery("SELECT * FROM as_user", null);
		if(cursor1 != null){
			while(cursor1.moveToNext()){
				user_id = cursor1.getString(cursor1.getColumnIndexOrThrow("user_id"));
			}
		}
		cursor1.close();
		
		cursor2 = db.rawQuery("SELECT * FROM as_user_address", null);
		if(cursor2 != null){
			while(cursor2.moveToNext()){
				user_address_id = cursor2.getString(cursor2.getColumnIndexOrThrow("user_address_id"));
			}
		}
		cursor2.close();
		
		// Month is 1-based and nothing is zero-padded, so day 5 of month 3 looks up "AS/SC/5/3/"
		// followed by the year.
		shopping_cart_name = "AS/SC/"+day+"/"+month+"/"+year;
		cursor = db.rawQuery("SELECT * FROM as_shopping_cart WHERE shopping_cart_name = ?",new String[] { shopping_cart_name+"" });
		
		// The arrays are sized to the row count, so an empty cart gives empty arrays and a total
		// of 0.
		product_id = new String[cursor.getCount()];
		product_name = new String[cursor.getCount()];
		sku = new String[cursor.getCount()];
		qty = new String[cursor.getCount()];
		selling_price = new String[cursor.getCount()];
		total_price = new String[cursor.getCount()];
		shopping_cart_id = new String[cursor.getCount()];
		offer_type = new String[cursor.getCount()];
		product_price = new String[cursor.getCount()];
		free_product = new String[cursor.getCount()];
		
		if(cursor.getCount() > 0){
			while (cursor.moveToNext()) {
				shopping_cart_id[i] = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
				product_id[i] = cursor.getString(cursor.getColumnIndexOrThrow("product_id"));
				product_name[i] = cursor.getString(cursor.getColumnIndexOrThrow("product_name"));
				// The "price" column goes to product_price, while the "product_price" column goes
				// to selling_price and drives the totals.
				product_price[i] = Double.toString(cursor.getDouble(cursor.getColumnIndexOrThrow("price")));
				free_product[i] = cursor.getString(cursor.getColumnIndexOrThrow("free_product"));
				sku[i] = cursor.getString(cursor.getColumnIndexOrThrow("sku"));
				qty[i] = cursor.getString(cursor.getColumnIndexOrThrow("quantity"));
				selling_price[i] = Double.toString(cursor.getDouble(cursor.getColumnIndexOrThrow("product_price")));
				offer_type[i] = cursor.getString(cursor.getColumnIndexOrThrow("offer_type"));
				// Quantity 3 at product_price 20.5 gives 61.5, stored as "61.5" and added to
				// grand_total.
				Double total = cursor.getInt(cursor.getColumnIndexOrThrow("quantity")) * cursor.getDouble(cursor.getColumnIndexOrThrow("product_price"));
				total_price[i] = Double.toString(total);
				grand_total = (float) (grand_total + total);
				i++;
			}
		}
		
		cursor.close();
		
		checkout_delivery.setOnClickListener(new View.OnClickListener() {
			 
            @Override
            public void onClick(View v) {
            	// DatePicker months are zero-based, hence the +1.
            	dday = Integer.toString(date_delivery.getDayOfMonth());
				 dmonth = Integer.toString(date_delivery.getMonth() + 1);
				 dyear = Integer.toString(date_delivery.getYear());
				 
				 // Single digits are padded, so day 7 becomes "07" and the string matches the
				 // yyyy-MM-dd pattern used below.
				 if(dday.length() == 1){
					 dday = "0"+dday;
				 }
				 
				 if(dmonth.length() == 1){
					 dmonth = "0"+dmonth;
				 }
				
				 ddate = dyear+"-"+dmonth+"-"+dday;
				
				 dhour = Integer.toString(time_delivery.getCurrentHour());
				 dminute = Integer.toString(time_delivery.getCurrentMinute());
				 
				 if(dhour.length() == 1){
					 dhour = "0"+dhour;
				 }
				 if(dminute.length() == 1){
					 dminute = "0"+dminute;
				 }
				 
				 dtime = dhour+":"+dminute;
				 
				 SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy-MM-dd");
	             SimpleDateFormat sdf_time = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	             
	             // selected date must not be in the past and time must be at least the earliest allowed
	             try {
	                      // Formatting and then parsing drops the clock time, so only the calendar
	                      // day of today is compared.
	                      Date current_date = sdf_date.parse(sdf_date.format(cal.getTime()));
	                      Date delivery_date_selected = sdf_date.parse(ddate);
	                      // The time is checked together with the selected date, to the minute, so a
	                      // later date with an earlier clock time passes this check.
	                      Date current_time = sdf_time.parse(sdf_time.format(cal1.getTime()));
	                      Date delivery_time_selected = sdf_time.parse(ddate+" "+dtime);
	 
	                      // A result of zero or less means the chosen day is today or later.
	                      if (current_date.compareTo(delivery_date_selected) <= 0){
	                    	  valid1 = true;
	                      }
	                      else{
	                    	  Toast.makeText(getApplicationContext(),"I can’t deliver your order in past, give a future delivery time.",Toast.LENGTH_SHORT).show();
	                      }
	                      // The earliest allowed time is cal1, which already includes the
	                      // 30-minute lead.
	                      if (current_time.compareTo(delivery_time_selected) <= 0){
	                    	  valid2 = true;
	                      }
	                      else{
	                    	  Toast.makeText(getApplicationContext(),"I am at it, Give me 30 mins to process this order.",Toast.LENGTH_SHORT).show();
	                      }
	                 } catch (ParseException e) {
	                      e.printStackTrace();
	             }
	 
	             if(valid1 == true && valid2 == true){
	            	 if(CommonFunction.isNetworkAvailable(getApplicationContext())){
	            		 
	            		 // Nothing is written and no request is made unless both checks passed and
	            		 // a network is available.
	            		 ContentValues val = new ContentValues();
	 					// Local history is written before the network call; the checkout task
	 					// removes it again when the order is not placed.
	 					val.put("order_history_name", "AS/SC/OH/"+day+"/"+month+"/"+year+" "+hour+":"+minute);
	 					val.put("created_date", year + "-" + month + "-" + day);
	 					
	 					// The new row id links the detail rows to this order and is handed to the
	 					// task as a string.
	 					long insert_id = db.insert("as_order_history", null, val);
	 					
	 					for(int i=0;i < product_id.length; i++){
	 						
	 						ContentValues val_1 = new ContentValues();
	 						val_1.put("order_history_id", insert_id);
	 						val_1.put("product_id", product_id[i]);
	 						val_1.put("product_name", product_name[i]);
	 						val_1.put("sku", sku[i]);
	 						val_1.put("quantity", qty[i]);
	 						val_1.put("price", product_price[i]);
	 						val_1.put("free_product", free_product[i]);
	 						val_1.put("product_price", selling_price[i]);
	 						val_1.put("offer_type", offer_type[i]);
	 						val_1.put("created_date", year + "-" + month + "-" + day);
	 						
	 						// These strings keep growing across clicks on the same activity
	 						// because they are not reset here.
	 						product_names = product_names + product_name[i] + ',';
	 						product_ids = product_ids + product_id[i] + ',';
	 						product_skus = product_skus + sku[i] + ',';
	 						product_qtys = product_qtys + qty[i] + ',';
	 						product_selling_prices = product_selling_prices + selling_price[i] + ',';
	 						product_prices = product_prices + product_price[i] + ',';
	 						free_products = free_products + free_product[i] + ',';
	 						product_offer_types = product_offer_types + offer_type[i] + ',';
	 						
	 						db.insert("as_order_history_details", null, val_1);
	 					}
	 					
	 					
	            		 
	 		        // Sends an analytics event before the server has answered.
	 		        easyTracker.send(MapBuilder .createEvent("order_complete",   
	 		                "order_complete", "order_complete", null).build());
	 					 
	            		// The history id is passed so the task can delete this order's rows if the
	            		// server does not confirm it.
	            		new checkout().execute(String.valueOf(insert_id));
	            	 }
	            	 else{
	            		 CommonFunction.showAlertDialog(getApplicationContext(), "No Internet Connection",
							"You don't have internet connection.", false);
	            	 }
	             }
            }
		});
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
	
	/**
	 * Each navigation handler closes the shared database before leaving, because this activity
	 * opened it in onCreate.
	 */
	public void home(View v){
		if(db.isOpen()){
			db.close();
		}
		finish();
		Intent in = new Intent(FinalCheckout.this, Home.class);
		startActivity(in);
	}
	
	/**
	 * The screen chosen depends on whether any row exists in as_user: with a user it opens the
	 * user screen, without one it opens registration and tells it which page this was.
	 */
	public void user(View v){
		finish();
		
		cursor = db.rawQuery("SELECT * FROM as_user", null);
		Intent in = null;
		if(cursor.getCount() > 0){
			in = new Intent(getApplicationContext(), User.class);
		}
		else{
			in = new Intent(getApplicationContext(), Registration.class);
			in.putExtra("previous_page", "FinalCheckout");
		}
		cursor.close();
		if(db.isOpen()){
			db.close();
		}
		startActivity(in);
		
		
	}
	
	public void qol(View v){
		if(db.isOpen()){
			db.close();
		}
		finish();
		Intent in = new Intent(FinalCheckout.this, QuickOrderList.class);
		startActivity(in);
	}
	
	public void store(View v){
		if(db.isOpen()){
			db.close();
		}
		finish();
		Intent in = new Intent(FinalCheckout.this, Store.class);
		startActivity(in);
	}
	
	public void back(View v){
		doback();
	}
	
	/**
	 * Shared by the back button, the hardware back key, onBackPressed and the task's failure path;
	 * it returns to the shopping cart.
	 */
	public void doback(){
		if(db.isOpen()){
			db.close();
		}
		finish();
		Intent in = new Intent(FinalCheckout.this, ShoppingCart.class);
		startActivity(in);
	}
	
	@Override
	public void onBackPressed(){
		doback();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Back is handled here and the key is consumed, so onBackPressed does not run doback again.
		 if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			 doback();
			 return true;
		 }
		 return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * This task posts the order and, when the server returns success == 1, clears the local cart
	 * rows and returns "success"; otherwise it deletes the order's history rows and returns null.
	 */
	class checkout extends AsyncTask<String, String, String> {
		 		
		 /**
		  * The dialog cannot be cancelled, so it stays until onPostExecute dismisses it.
		  */
		 @Override
		 protected void onPreExecute() {
		  super.onPreExecute();
		  pDialog = new ProgressDialog(FinalCheckout.this);
	      pDialog.setMessage("I got your order, time for me to get busy and you to relax");
	      pDialog.setIndeterminate(false);
	      pDialog.setCancelable(false);
	      pDialog.show();
		 }
		 
		 @Override
		 protected String doInBackground(String... args) {
		  // All values come from fields set in onCreate and the click handler, which run before
		  // this task is started.
		  List<NameValuePair> params = new ArrayList<NameValuePair>();
		  params.add(new BasicNameValuePair("function_for", "checkout_with_date_time_sample_new"));
		  // Two decimals with an English locale keep "." as the separator, so 61.5 is sent as
		  // "61.50".
		  params.add(new BasicNameValuePair("total_amount", String.format(Locale.ENGLISH, "%.2f", grand_total)));
		  params.add(new BasicNameValuePair("product_names", product_names));
		  params.add(new BasicNameValuePair("product_ids", product_ids));
		  params.add(new BasicNameValuePair("product_skus", product_skus));
		  params.add(new BasicNameValuePair("product_qtys", product_qtys));
		  params.add(new BasicNameValuePair("product_selling_prices", product_selling_prices));
		  params.add(new BasicNameValuePair("product_prices", product_prices));
		  params.add(new BasicNameValuePair("free_products", free_products));
		  params.add(new BasicNameValuePair("product_offer_types", product_offer_types));
		  params.add(new BasicNameValuePair("special_request", special_request));
		  params.add(new BasicNameValuePair("store_id", CommonFunction.getStoreid(getApplicationContext())));
		  params.add(new BasicNameValuePair("user_id", user_id));
		  params.add(new BasicNameValuePair("user_address_id", user_address_id));
		  params.add(new BasicNameValuePair("delivery_time", dtime));
		  params.add(new BasicNameValuePair("delivery_date", ddate));
		  
		  JSONObject json_store = jsonParser.makeHttpRequest(url, "POST",params);
		   
		  try {
			  // A null reply from the parser throws here; it is caught below as a failure.
			  int success = json_store.getInt("success");
		
			  if (success == 1) {
				  // Only the rows read in onCreate are deleted, by their _id values.
				  for(int i=0;i<shopping_cart_id.length;i++){
					  db.delete("as_shopping_cart", "_id = "+shopping_cart_id[i], null);
				  }
				  return "success";
			  }
			  else{
				  // Any success value other than 1 falls through to the clean-up below.
				  System.out.println("Error Occured");
			  }
		  } catch (JSONException e) {
		   	  e.printStackTrace();
		  } catch (NullPointerException e) {
		   	  e.printStackTrace();
		  }
		  // not placed: the history written for it goes again
		  db.delete("as_order_history_details", "order_history_id = ?", new String[] {args[0]});
		  db.delete("as_order_history", "_id = ?", new String[] {args[0]});
		  return null;
		 }
		 
		 @Override
		 protected void onPostExecute(String result) {
		  // The database is closed here after the background work, so no later screen action can
		  // use it.
		  pDialog.dismiss();
		  if(db.isOpen()){
			  db.close();
		  }
		  // Without the server's success the cart is kept and the user is sent back to it.
		  if(result == null){
			  Toast.makeText(FinalCheckout.this,"Your order could not be placed, please try again.", Toast.LENGTH_LONG).show();
			  doback();
			  return;
		  }
		  // On success the user goes to the home screen and this activity finishes.
		  Toast.makeText(FinalCheckout.this,"Your order has been placed successfully and will be processed shortly.", Toast.LENGTH_LONG).show();
		  finish();
		  Intent in = new Intent(FinalCheckout.this, Home.class);
		  startActivity(in);
		 }
	}
}
