/*
 * Decides on launch whether the local SQLite database already holds offers and, if not, fills it
 * from a single POST reply before opening Home. onCreate opens the writable database and adds the
 * free_product column to as_retailer_product when it is absent. It then either moves straight to
 * Home when as_offer has rows, or starts CreateInventory when the network is up. CreateInventory
 * posts the store id and category id read in onCreate. On success it replaces the contents of four
 * tables inside one transaction, closes the database and opens Home.
 */
package com.bralavik.aggarwalsupermarket;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Start extends Activity {
	
	protected Cursor cursor, cursor3;
	/**
	 * Read once in onCreate from CommonFunction, before the task starts, and sent as store_id and
	 * store_category_id in the request.
	 */
	protected String selected_store_id, selected_store_category;

	/**
	 * Opened in onCreate and then used from the task's background thread; it is closed either on
	 * the shortcut to Home or after a successful refill.
	 */
	protected SQLiteDatabase db;
	Calendar cal = Calendar.getInstance(); 
	final int day = cal.get(Calendar.DAY_OF_MONTH);
	/**
	 * Calendar.MONTH counts from 0, so January gives 0 + 1 = 1.
	 */
	final int month = cal.get(Calendar.MONTH)+1;
	final int year = cal.get(Calendar.YEAR);

	JSONParser jsonParser = new JSONParser();
	/**
	 * Set from the reply's success key; only the value 1 starts the refill, and any other value
	 * leaves the tables as they were.
	 */
	int success = 0;
	private static String url = "https://store-api.example/android_app_files/store_consumer/store_consumer_new.php";  

	EasyTracker easyTracker = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);

		db = new DatabaseHelper(Start.this).getWritableDatabase();
		easyTracker = EasyTracker.getInstance(this);

		selected_store_id = CommonFunction.getStoreid(Start.this);
		selected_store_category = CommonFunction.getStoreCategoryid(Start.this);

		// add data column if not already
		cursor3 = db.rawQuery("SELECT * FROM as_retailer_product",null);
		// A SELECT on an empty table still reports its column names, so this check also works
		// before any rows exist.
		String[] retailer_product_columns = cursor3.getColumnNames();
		 if(Arrays.asList(retailer_product_columns).contains("free_product"))
		    {
			   System.out.println("Column exist");
			              //Column Exist do nothing
		    }  else{
		    	// Rows already in the table hold NULL in the new column; the refill below writes
		    	// it for every row it inserts.
		    	db.execSQL("ALTER TABLE as_retailer_product ADD COLUMN free_product TEXT");
		    	System.out.println("Column not exist");
		    }

		/*
		 * If offers are already stored locally, go straight to Home;
		 * otherwise download the store inventory first
		 */
		cursor = db.rawQuery("SELECT * FROM as_offer", null);
		// Any row at all counts as ready, so the download only runs while as_offer is empty and
		// existing offers are not refreshed here.
		if (cursor.getCount() > 0) {  

			Intent i = new Intent(Start.this, Home.class);
			startActivity(i);
			cursor.close();
			db.close();
			// Finishing removes this screen from the back stack, so pressing back in Home does not
			// return here.
			finish(); 	
		} else {
			if(CommonFunction.isNetworkAvailable(this)){	
				new CreateInventory().execute();
			}else{  
				// Nothing is downloaded and as_offer stays empty, so the next launch tries again.
				CommonFunction.showAlertDialog(Start.this, "No Internet Connection", "You don't have internet connection.", false); 
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, so the tracker sees when this screen becomes visible
		// and when it is hidden.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Background Async Task to Load All data by making HTTP Request
	 * */
	private class CreateInventory extends AsyncTask<Void, Void, Void> {

		/**
		 * onPostExecute uses whether this dialog is still showing to tell a failed download from a
		 * finished one.
		 */
		ProgressDialog pDialog1 = new ProgressDialog(Start.this);

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute(); 

			pDialog1.setMessage("Getting Best Offers & Products for you, Be ready to shop!");
			pDialog1.setIndeterminate(false);
			// Not cancelable, so the shopper cannot dismiss it while the tables are being emptied
			// and refilled.
			pDialog1.setCancelable(false);
			pDialog1.show();
		}

		/**
		 * getting inventory from url
		 * */
		@Override
		protected Void doInBackground(Void... args) {
			// Building Parameters
			List<NameValuePair> params2 = new ArrayList<NameValuePair>();
			params2.add(new BasicNameValuePair("function_for", "store_inventory_needs"));
			params2.add(new BasicNameValuePair("store_id", selected_store_id));
			params2.add(new BasicNameValuePair("store_category_id", selected_store_category));

			// getting JSON string from URL
			JSONObject json2 = jsonParser.makeHttpRequest(url, "POST", params2);

			try {
				// For example, a reply with success 0 skips every step below, and the dialog is
				// left for onPostExecute to close.
				success = json2.getInt("success");
				if (success == 1) {
					// erasing previous data from all tables, in one transaction with the refill
					db.beginTransaction();
					db.execSQL("delete from as_retailer_bralavik_product");
					db.execSQL("delete from as_retailer_product");
					db.execSQL("delete from as_offer");
					db.execSQL("delete from as_category");

					// setting data into local database for this store
					int r_as_num_rows = json2.getInt("r_as_num_rows");
					if(r_as_num_rows > 0) {
						for (int i = 0; i < r_as_num_rows; i++) {
							try{
								ContentValues values = new ContentValues();
								// Each row i takes element i of several parallel arrays. A missing
								// array, a short array or a non-string element throws inside this
								// try, so only that row is skipped and the loop goes on. For
								// example, r_as_num_rows of 3 with only two product ids inserts
								// rows 0 and 1 and skips row 2.
								values.put("category_id", (String) json2.getJSONArray("r_as_category_id").get(i));
								values.put("product_id", (String) json2.getJSONArray("r_as_product_id").get(i));
								values.put("product_name", (String) json2.getJSONArray("r_as_product_name").get(i));
								values.put("product_image", (String) json2.getJSONArray("r_as_product_image").get(i));
								values.put("sku", (String) json2.getJSONArray("r_as_product_sku").get(i));
								values.put("mrp", (String) json2.getJSONArray("r_as_product_mrp").get(i));
								values.put("selling_price", (String) json2.getJSONArray("r_as_selling_price").get(i));
								db.insert("as_retailer_bralavik_product", null, values);
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (NullPointerException e){
								e.printStackTrace();
							}catch (Exception e) {	
								e.printStackTrace();
							}
						}  
					} 

					// A missing count key throws out of the whole outer try. The transaction then
					// ends without setTransactionSuccessful, so the deletes above are undone.
					int r_num_rows = json2.getInt("r_num_rows");
					if(r_num_rows > 0) {
						for (int i = 0; i < r_num_rows; i++) {
							try{
								ContentValues values_r = new ContentValues();
								values_r.put("retailer_product_id", (String) json2.getJSONArray("r_retailer_product_id").get(i));
								values_r.put("product_name", (String) json2.getJSONArray("r_product_name").get(i));
								values_r.put("product_image", (String) json2.getJSONArray("r_product_image").get(i));  
								values_r.put("category_id", (String) json2.getJSONArray("r_category_id").get(i));
								values_r.put("sku", (String) json2.getJSONArray("r_product_sku").get(i));
								values_r.put("mrp", (String) json2.getJSONArray("r_product_mrp").get(i));
								values_r.put("selling_price", (String) json2.getJSONArray("r_selling_price").get(i));
								// This needs the column that onCreate adds when it is absent.
								values_r.put("free_product", (String) json2.getJSONArray("r_free_product").get(i));
								db.insert("as_retailer_product", null, values_r);
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (NullPointerException e){
								e.printStackTrace();
							}catch (Exception e) {	
								e.printStackTrace();
							}
						}  
					} 

					int offer_num_rows = json2.getInt("offer_num_rows");
					if(offer_num_rows > 0) {
						for (int i = 0; i < offer_num_rows; i++) {
							try{
								ContentValues values_offer = new ContentValues();
								values_offer.put("offer_type", (String) json2.getJSONArray("offer_type").get(i));
								values_offer.put("product_id", (String) json2.getJSONArray("offer_product_id").get(i));
								values_offer.put("category_id", (String) json2.getJSONArray("offer_category_id").get(i));
								values_offer.put("offer_name", (String) json2.getJSONArray("offer_product_name").get(i));
								values_offer.put("offer_image", (String) json2.getJSONArray("offer_image").get(i)); 

								values_offer.put("product_sku", (String) json2.getJSONArray("offer_sku").get(i));
								values_offer.put("product_mrp", (String) json2.getJSONArray("offer_price").get(i));

								values_offer.put("product_selling_price", (String) json2.getJSONArray("offer_selling_price").get(i));
								values_offer.put("free_product", (String) json2.getJSONArray("offer_free_product").get(i));  
								values_offer.put("OfferText", (String) json2.getJSONArray("offer_free_text").get(i));
								values_offer.put("offer_from", (String) json2.getJSONArray("offer_from").get(i));
								values_offer.put("offer_To", (String) json2.getJSONArray("offer_to").get(i));
								db.insert("as_offer", null, values_offer);
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (NullPointerException e){
								e.printStackTrace();
							}catch (Exception e) {	
								e.printStackTrace();
							}
						}  
					} 

					// Store categories here and retailer categories below both go into
					// as_category, each as a top-level row with parent_id 0.
					int category_num_rows = json2.getInt("cat_num_rows");
					if(category_num_rows > 0) {
						for (int i = 0; i < category_num_rows; i++) {
							try{
								ContentValues values_c = new ContentValues();
								values_c.put("category_id", (String) json2.getJSONArray("cat_id").get(i));
								values_c.put("category_name", (String) json2.getJSONArray("cat_name").get(i));
								values_c.put("parent_id", "0");
								db.insert("as_category", null, values_c);
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (NullPointerException e){
								e.printStackTrace();
							}catch (Exception e) {	
								e.printStackTrace();
							}
						}  
					}

					int ret_cat_num_rows = json2.getInt("ret_cat_num_rows");
					if(ret_cat_num_rows > 0) {
						for (int i = 0; i < ret_cat_num_rows; i++) {
							try{
								ContentValues values_d = new ContentValues();
								values_d.put("category_id", (String) json2.getJSONArray("ret_cat_id").get(i));
								values_d.put("category_name", (String) json2.getJSONArray("ret_cat_name").get(i));
								values_d.put("parent_id", "0"); 
								db.insert("as_category", null, values_d);
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (NullPointerException e){
								e.printStackTrace();
							}catch (Exception e) {	
								e.printStackTrace();
							}
						}  
					}

					// Only a transaction marked successful keeps its deletes and inserts when it
					// ends; without this call they are rolled back.
					db.setTransactionSuccessful();
					db.endTransaction();

					try { 
						pDialog1.dismiss();
					} catch (Exception e){
						e.printStackTrace();
					};

					// Once this runs, the finally block below finds db closed and skips its
					// rollback check.
					if(db.isOpen()){
						db.close(); 	
					}
					finish();
					Intent intent = new Intent(getApplicationContext(), Home.class);  
					startActivity(intent);
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e){
				// no response came
				e.printStackTrace();
			}catch (Exception e) {	
				e.printStackTrace();
			} finally {
				// a reply that fails part way rolls the tables back to what they held
				if (db.isOpen() && db.inTransaction())
					db.endTransaction();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// still showing: the download failed, so the dialog goes and the shopper is told
			if (pDialog1.isShowing()) {
				pDialog1.dismiss();
				// Reached when success was not 1, the reply was null or unreadable, or a count key
				// was missing, since only the success path dismisses the dialog.
				Toast.makeText(Start.this, "Could not get the store's products, please try again.", Toast.LENGTH_LONG).show();
			}
		}
	} 
}
