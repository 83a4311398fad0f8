/*
 * Gathers static helpers that the screens call for network and screen checks, alert dialogs,
 * trimming "Rs. ", comma and "Offer- " text from shown prices and names, and reading or writing
 * the local SQLite tables for the day's shopping cart, quick order lists and store settings. Cart
 * rows are keyed by a cart name built from the current day, month and year, plus the product name
 * with offer text removed and the SKU, so addToCart, minusToCart, getQuantity and total_items all
 * work on today's cart only. Each database method opens a fresh DatabaseHelper, keeps the handle
 * in the shared static db field and closes it before returning normally. The GPS helpers each read
 * a new GPSTracker position and reverse-geocode it to at most one address.
 */
package com.bralavik.aggarwalsupermarket;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers for network checks, dialogs, price-text trimming, the local cart and quick order
 * lists, store settings and GPS lookups. Each database helper opens its own writable database and
 * closes it before returning.
 */
public class CommonFunction {
	/**
	 * Shared by every database helper below; each call overwrites it with a newly opened database,
	 * so it holds only the handle of the most recent call.
	 */
	static SQLiteDatabase db;
	protected Cursor cursor_qol;
	protected static String res = "";
	/**
	 * Set by addToCart and minusToCart to their lookup cursor and closed by them before they
	 * return; getQuantity declares a local cursor of the same name and leaves this field alone.
	 */
	protected static Cursor cursor_shopping_cart;
	
	/* Check Internet Access */
	public static boolean isNetworkAvailable(Context con) {
		// Becomes true as soon as any network the manager lists is in the CONNECTED state; a
		// missing connectivity service or a null list leaves it false.
		boolean access = false;
		ConnectivityManager connectivity = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						access = true;
						break;
					}
				}
			}
		}
		return access;
	}
	/* Check Internet Access End */
	
	/* Display Alert Dialog Box With Alert Box Title and Alert Box Message */
	public static void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		// A null status shows no icon; true picks the success drawable and false the fail
		// drawable.
		if (status != null)
			alertDialog.setIcon((status) ? R.drawable.success : R.drawable.fail);
		// The listener does nothing, so pressing OK only dismisses the dialog.
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}
	/* Display Alert Dialog Box With Alert Box Title and Alert Box Message End */

	/*Left Trim */
	public static String ltrim(String str) {
		// Keeps the text after "Rs. ", so "Rs. 120.00" splits into "" and "120.00" and returns
		// "120.00"; text without that prefix comes back unchanged.
		if(str.contains("Rs. ")){
			str = str.split("Rs. ")[1];
		}
		return str;
	}
	/*Left Trim End*/
	
	/*Right Trim */
	public static String rtrim(String str) { 
		// Keeps only the text before the first comma, so "120, incl. tax" becomes "120"; text with
		// no comma comes back unchanged.
		if(str.contains(",")){
			str = str.split(",")[0];
		}
		return str; 
	}
	/*Right Trim End*/
	
	/*Remove Offer Text */
	public static String removeOfferText(String str) {
		// Returns the piece after the first "Offer- ", so "Offer- Rice 5kg" becomes "Rice 5kg";
		// the cart and quick order list store and match names in this stripped form.
		if(str.contains("Offer- ")){
			str = str.split("Offer- ")[1];
		}
		return str; 
	}
	/*Remove Offer Text End*/
	
	/* Add To Cart */
	public static void addToCart(Context con,String product_id, String product_name, String sku, String selling_price,String price, String free_product, String offer) {
		db = (new  DatabaseHelper(con)).getWritableDatabase();
		Calendar cal = Calendar.getInstance();
		int day = cal.get(Calendar.DATE);
		// Calendar.MONTH counts from 0 for January, so 1 is added to get the usual month number.
		int month = cal.get(Calendar.MONTH) + 1;
		int year = cal.get(Calendar.YEAR);
       
		ContentValues values = new ContentValues();
		// Today's cart name, without zero padding: day 5 of month 3 gives "AS/SC/5/3/" followed by
		// the year. It goes into both the update and the insert, and minusToCart, getQuantity and
		// total_items rebuild the same string, which must match exactly.
		values.put("shopping_cart_name","AS/SC/" + day + "/" + month + "/" + year);
		// Finds today's row for this product by stripped name and SKU; price is not part of the
		// match, so the same name and SKU at another price reuse the existing row.
		cursor_shopping_cart = db.rawQuery("SELECT * FROM as_shopping_cart WHERE shopping_cart_name = ? AND product_name= ? AND sku = ?", new String[] {"AS/SC/" + day + "/" + month + "/" + year, removeOfferText(product_name), sku});
		if(cursor_shopping_cart.getCount()>0 )
		{
			int shopping_cart_id = 0;
			int qty = 0;
			// If several rows match, the loop ends holding the id and quantity of the last one,
			// and only that row is raised.
			while (cursor_shopping_cart.moveToNext()) {
				shopping_cart_id = cursor_shopping_cart.getInt(cursor_shopping_cart.getColumnIndexOrThrow("_id"));
				qty = cursor_shopping_cart.getInt(cursor_shopping_cart.getColumnIndexOrThrow("quantity"));
			}
			// An existing row only has its quantity raised, e.g. 2 becomes 3; the prices and offer
			// fields stored at the first add stay as they were.
			values.put("quantity",qty+1);
			db.update("as_shopping_cart", values, "_id="+ shopping_cart_id, null);
		}
		else
		{
			// A new row starts at quantity 1, with both prices passed through ltrim and a
			// created_date in unpadded year-month-day form, e.g. year-3-5.
			values.put("product_id", product_id);
			values.put("product_name", removeOfferText(product_name));
			values.put("sku", sku);
			values.put("quantity","1");
			values.put("product_price", ltrim(selling_price));
			values.put("offer_type", offer);
			values.put("price", ltrim(price));
			values.put("free_product",free_product);
			values.put("created_date", year+"-"+month+"-"+day);
			db.insert("as_shopping_cart",null,values);
			// The toast shows the name as passed in, offer text included; raising an existing row
			// shows no toast.
			Toast.makeText(con.getApplicationContext(),product_name + " successfully added to shopping Cart.", Toast.LENGTH_SHORT).show();
		}
		cursor_shopping_cart.close();
		if (db.isOpen()) {
			db.close();
		}
	}
	/* Add To Cart End */
	
	/* Minus To Cart */
	public static void minusToCart(Context con, String product_name, String sku) {
		db = (new  DatabaseHelper(con)).getWritableDatabase();
		Calendar cal = Calendar.getInstance();
		int day = cal.get(Calendar.DATE);
		int month = cal.get(Calendar.MONTH) + 1;
		int year = cal.get(Calendar.YEAR);
       
		ContentValues values = new ContentValues();
		values.put("shopping_cart_name","AS/SC/" + day + "/" + month + "/" + year);
		// Uses the same lookup as addToCart but only ever updates, so with no matching row nothing
		// is written.
		cursor_shopping_cart = db.rawQuery("SELECT * FROM as_shopping_cart WHERE shopping_cart_name = ? AND product_name= ? AND sku = ?", new String[] {"AS/SC/" + day + "/" + month + "/" + year, removeOfferText(product_name), sku});
		if(cursor_shopping_cart.getCount()>0 )
		{
			int shopping_cart_id = 0;
			int qty = 0;
			while (cursor_shopping_cart.moveToNext()) {
				shopping_cart_id = cursor_shopping_cart.getInt(cursor_shopping_cart.getColumnIndexOrThrow("_id"));
				qty = cursor_shopping_cart.getInt(cursor_shopping_cart.getColumnIndexOrThrow("quantity"));
			}
			// Writes the stored quantity minus one, e.g. 1 becomes 0; the row stays in the table,
			// so total_items still counts it.
			values.put("quantity",qty-1);
			db.update("as_shopping_cart", values, "_id="+ shopping_cart_id, null);
		}
		cursor_shopping_cart.close();
		if (db.isOpen()) {
			db.close();
		}
	}
	/* Minus To Cart End */
	
	/* Add To Aaram Quick Order List */
	public static void addToQOL(Context con,String product_id, String product_name, String sku, String price, String offer, String qol_id) {
		db = (new  DatabaseHelper(con)).getWritableDatabase();
		Calendar cal = Calendar.getInstance();
		int day = cal.get(Calendar.DATE);
		int month = cal.get(Calendar.MONTH) + 1;
		int year = cal.get(Calendar.YEAR);
       
		ContentValues values = new ContentValues();	
		// A product already on that list, matched by list id, stripped name and SKU, gets a toast
		// and nothing is written, so this method adds a product to a list at most once.
		Cursor qol_details = db.rawQuery("SELECT * FROM as_quick_order_list_details WHERE qol_id = ? AND product_name= ? AND sku = ?", new String[] {""+qol_id, removeOfferText(product_name), sku});
		if(qol_details.getCount()>0 ) {
			Toast.makeText(con.getApplicationContext(),removeOfferText(product_name) + " already exist to this Quick Order List.", Toast.LENGTH_SHORT).show();
		} else {
			values.put("qol_id",qol_id);
			values.put("product_id", product_id);
			values.put("product_name", removeOfferText(product_name));
			values.put("sku", sku);
			values.put("quantity","1");
			// Quantity starts at 1 and the price is stored with "Rs. " removed by ltrim.
			values.put("product_price", ltrim(price));
			values.put("offer_type", offer);
			values.put("created_date", year+"-"+month+"-"+day);
			db.insert("as_quick_order_list_details",null,values);
			Toast.makeText(con.getApplicationContext(),product_name + " successfully added to quick order list.", Toast.LENGTH_SHORT).show(); 		}
		qol_details.close();
		if (db.isOpen()) {
			db.close();
		}
	}
	/* Add To Aaram Quick Order List */
	
	/* Get Quantity */
	public static String getQuantity(Context con, String product_name, String product_sku) {
		// Stays "0" when today's cart has no row for this name and SKU; otherwise it takes the
		// quantity text of the last matching row.
		String qty = "0";
		db = (new  DatabaseHelper(con)).getWritableDatabase();
		Calendar cal = Calendar.getInstance();
		int day = cal.get(Calendar.DATE);
		int month = cal.get(Calendar.MONTH) + 1;
		int year = cal.get(Calendar.YEAR);
		String shopping_cart_name =  "AS/SC/" + day + "/" + month + "/" + year;
       
		// This local cursor hides the static field of the same name.
		Cursor cursor_shopping_cart = db.rawQuery("SELECT * FROM as_shopping_cart WHERE shopping_cart_name = ? AND product_name= ? AND sku = ?", new String[] {""+shopping_cart_name, removeOfferText(product_name), product_sku});
		if(cursor_shopping_cart.getCount()>0 ) {
			while (cursor_shopping_cart.moveToNext()) {
				qty = cursor_shopping_cart.getString(cursor_shopping_cart.getColumnIndexOrThrow("quantity"));
			}	
		}
		cursor_shopping_cart.close();
		if (db.isOpen()) {
			db.close();
		}
		return qty;
	}
	/* Get Quantity */
	
	/* Create Aaram Quick Order List */
	public static long CreateQOL(Context con,String list_name) {
		long insert_id = 0;
		db = (new  DatabaseHelper(con)).getWritableDatabase();
		Calendar cal = Calendar.getInstance();
		int day = cal.get(Calendar.DATE);
		int month = cal.get(Calendar.MONTH) + 1;
		int year = cal.get(Calendar.YEAR);
       
		ContentValues values = new ContentValues();	
		values.put("qol_name",list_name);
		values.put("created_date", year+"-"+month+"-"+day);
		// SQLiteDatabase.insert gives the new row id, or -1 if the insert fails; addToQOL takes
		// such an id as qol_id.
		insert_id = db.insert("as_quick_order_list",null,values);
		if (db.isOpen()) {
			db.close();
		}
		return insert_id;
	}
	/* Create Aaram Quick Order List */
	
	/*Get Store id */
	public static String getStoreid(Context con)
	{
		db = (new  DatabaseHelper(con)).getWritableDatabase();
		String store_id = "";
  		// Reads store_id from every row of as_store and keeps the last row's value; an empty table
  		// returns the empty string. The getters for name and category below work the same way.
  		Cursor cursor = db.rawQuery("SELECT store_id FROM as_store",null);
  		if(cursor.getCount()>0 )
  		{
  			while (cursor.moveToNext()) {
  				store_id = cursor.getString(cursor.getColumnIndexOrThrow("store_id"));
  			}
  		}
  		cursor.close();
  		if (db.isOpen()) {
  			db.close();
  		}
		return store_id;
	}
	/*Get Store id End*/
	
	/*Get Store Name */
	public static String getStoreName(Context con)
	{
		db = (new  DatabaseHelper(con)).getWritableDatabase();
		String store_name = "";
  		Cursor cursor = db.rawQuery("SELECT store_name FROM as_store",null);
  		if(cursor.getCount()>0 )
  		{
  			while (cursor.moveToNext()) {
  				store_name = cursor.getString(cursor.getColumnIndexOrThrow("store_name"));
  			}
  		}
  		cursor.close();
  		if (db.isOpen()) {
  			db.close();
  		}
		return store_name;
	}
	/*Get Store name End*/
	
	/*Get Store Category */
	public static String getStoreCategoryid(Context con)
	{
		db = (new  DatabaseHelper(con)).getWritableDatabase();
		String store_category = "";
  		Cursor cursor = db.rawQuery("SELECT store_category FROM as_store",null);
  		if(cursor.getCount()>0 )
  		{
  			while (cursor.moveToNext()) {
  				store_category = cursor.getString(cursor.getColumnIndexOrThrow("store_category"));
  			}
  		}
  		cursor.close();
  		if (db.isOpen()) {
  			db.close();
  		}
		return store_category;
	}
	/*Get Store Category End*/
	
	/*Get Store Minimum Order */
	public static Double getStoreMinimumOrder(Context con)
	{
		db = (new  DatabaseHelper(con)).getWritableDatabase();
		// Unlike the string getters, an empty as_store table returns null here rather than a
		// number.
		Double minimum_order = null;
  		Cursor cursor = db.rawQuery("SELECT minimum_order FROM as_store",null);
  		if(cursor.getCount()>0 )
  		{
  			while (cursor.moveToNext()) {
  				minimum_order = cursor.getDouble(cursor.getColumnIndexOrThrow("minimum_order"));
  			}
  		}
  		cursor.close();
  		if (db.isOpen()) {
  			db.close();
  		}
		return minimum_order;
	}
	/*Get Store Minimum Order End*/
	
	/*Check Device Screen Size */
	public static boolean isTablet(Context context) {
	    // Masks out the size bits of screenLayout and compares them with SCREENLAYOUT_SIZE_LARGE,
	    // so large and extra-large screens count as tablets while small and normal ones do not.
	    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	/*Check Device Screen Size End*/
	
	
	// The method will return height of the device
		public static int screenHeight(Context context) {
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);

			@SuppressWarnings("deprecation")
			Display display = wm.getDefaultDisplay();
			// getHeight and getWidth on Display are deprecated, hence the suppression; they give
			// the display size in pixels.
			return display.getHeight();
		}

	    // The method will return width of the device
		public static int screenWidth(Context context) {
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);

			@SuppressWarnings("deprecation")
			Display display = wm.getDefaultDisplay();
			return display.getWidth();
		}
	 
		public static String today(){
			String result = "";
			Calendar cal = Calendar.getInstance();
			int day = cal.get(Calendar.DATE);
			int month = cal.get(Calendar.MONTH) + 1;
			int year = cal.get(Calendar.YEAR);
			// Unlike the cart's created_date, month and day are padded to two digits here: month
			// 3, day 5 gives year-03-05.
			String m = Integer.toString(month);
			if(m.length()==1){
				m = "0" + m;
			}
			String d = Integer.toString(day);
			if(d.length()==1){
				d = "0" + d;
			}
			result = year+"-"+m+"-"+d;
			return result;
		}
		
		/* total Items In Shopping list */
		public static String total_items(Context con){
			db = (new  DatabaseHelper(con)).getWritableDatabase();
			Calendar cal = Calendar.getInstance();
			int day = cal.get(Calendar.DATE);
			int month = cal.get(Calendar.MONTH) + 1;
			int year = cal.get(Calendar.YEAR);
			String shopping_cart_name =  "AS/SC/" + day + "/" + month + "/" + year;
			// Counts the rows in today's cart, one per product name and SKU, not the sum of their
			// quantities: two rows with quantities 3 and 1 give "2".
			Cursor cursor = db.rawQuery("SELECT * FROM as_shopping_cart WHERE shopping_cart_name = ?", new String[] {""+shopping_cart_name});
			String total = Integer.toString(cursor.getCount());
			cursor.close();
			db.close();
			return total;
		}
		/* total Items In Shopping list End*/
		
		/* Get Country Name By GPS */
		public static String CountryName(Context con){	
			String country_name = null;
			// Builds a new GPSTracker on each call and reverse-geocodes its latitude and longitude
			// to at most one address in the default locale.
			GPSTracker gps = new GPSTracker(con);
			double latitude = gps.getLatitude();
			double longitude = gps.getLongitude();
			Geocoder geocoder = new Geocoder(con, Locale.getDefault());
			List<Address> addresses = null;
			try{
				// getFromLocation may return an empty list, which leaves the name null, as an
				// IOException does.
				addresses = geocoder.getFromLocation(latitude, longitude, 1);
				if(!addresses.isEmpty())
					country_name = addresses.get(0).getCountryName();
			}catch(IOException e){
					e.printStackTrace();
			}
			return country_name;
		}
		/* Get Country Name By GPS End*/
		
		/* Get City Name By GPS */
		public static String CityName(Context con){	
			// Same lookup as CountryName, returning the address's locality, or null when the
			// lookup fails, finds nothing or the address has no locality.
			String city_name = null;
			GPSTracker gps = new GPSTracker(con);
			double latitude = gps.getLatitude();
			double longitude = gps.getLongitude();
			Geocoder geocoder = new Geocoder(con, Locale.getDefault());
			List<Address> addresses = null;
			try{
				addresses = geocoder.getFromLocation(latitude, longitude, 1);
				if(!addresses.isEmpty())
					city_name = addresses.get(0).getLocality();
			}catch(IOException e){
					e.printStackTrace();
			}
			return city_name;
		}
		/* Get City Name By GPS End*/
		
		/* Get Sub Locality Name By GPS */
		public static String SubLocality(Context con){	
			// Same lookup, returning the sub-locality, which is null for an address that carries
			// none.
			String sub_locality = null;
			GPSTracker gps = new GPSTracker(con);
			double latitude = gps.getLatitude();
			double longitude = gps.getLongitude();
			Geocoder geocoder = new Geocoder(con, Locale.getDefault());
			List<Address> addresses = null;
			try{
				addresses = geocoder.getFromLocation(latitude, longitude, 1);
				if(!addresses.isEmpty())
					sub_locality = addresses.get(0).getSubLocality();
			}catch(IOException e){
					e.printStackTrace();
			}
			return sub_locality;
		}
		/* Get Sub Locality Name By GPS End*/
		
		/* Get Address Line 1 By GPS */
		public static String addressLine1(Context con){	
			String address_line_1 = null;
			GPSTracker gps = new GPSTracker(con);
			double latitude = gps.getLatitude();
			double longitude = gps.getLongitude();
			Geocoder geocoder = new Geocoder(con, Locale.getDefault());
			List<Address> addresses = null;
			try{
				// getAddressLine counts from 0, so this returns the line at index 1, or null if
				// the address has no such line.
				addresses = geocoder.getFromLocation(latitude, longitude, 1);
				if(!addresses.isEmpty())
					address_line_1 = addresses.get(0).getAddressLine(1);
			}catch(IOException e){
					e.printStackTrace();
			}
			return address_line_1;
		}
		/* Get Address Line 1 By GPS End*/
		
		/* Get Address Line 2 By GPS */
		public static String addressLine2(Context con){	
			String address_line_2 = null;
			GPSTracker gps = new GPSTracker(con);
			double latitude = gps.getLatitude();
			double longitude = gps.getLongitude();
			Geocoder geocoder = new Geocoder(con, Locale.getDefault());
			List<Address> addresses = null;
			try{
				// Reads the line at index 2 of the same single address, under the same rules as
				// addressLine1.
				addresses = geocoder.getFromLocation(latitude, longitude, 1);
				if(!addresses.isEmpty())
					address_line_2 = addresses.get(0).getAddressLine(2);
			}catch(IOException e){
					e.printStackTrace();
			}
			return address_line_2;
		}
		/* Get Address Line 2 By GPS End*/
		
		/*Get Day Of Week*/
		public static String dayOfWeek(int day_no)
		{
			String day = "";
			// Maps a Calendar day-of-week value, 1 for SUNDAY through 7 for SATURDAY, to its
			// English name; any other number gives the empty string.
			switch (day_no) {
        		case Calendar.SUNDAY:day = "Sunday";break;
				case Calendar.MONDAY:day = "Monday";break;
				case Calendar.TUESDAY:day = "Tuesday";break;
				case Calendar.WEDNESDAY:day = "Wednesday";break;
				case Calendar.THURSDAY:day = "Thursday";break;
				case Calendar.FRIDAY:day = "Friday";break;
				case Calendar.SATURDAY:day = "Saturday";break;
        		default: day = "";break;
        	}
			return day;
		}
		/*Get Day OF Week End*/
		
		
		public String showTime(int hour, int min) {
		        // Returns only the AM or PM suffix for a 24-hour value: 0 to 11 give AM, 12 and
		        // above give PM, e.g. 13 gives PM. The 12-hour value it works out stays local, min
		        // is never read, and unlike the other helpers this one needs an instance.
		        String format = "";
		        if (hour == 0) {
		            hour += 12;
		            format = "AM";
		        } else if (hour == 12) {
		            format = "PM";
		        } else if (hour > 12) {
		            hour -= 12;
		            format = "PM";
		        } else {
		            format = "AM";
		        }

		        return format;

		 }
		
		//Get IMEI Number of Device
		public static String getIMEINo(Context con)
		{
			TelephonyManager tel = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId gives null on a device without one; it needs the phone state permission.
			return tel.getDeviceId();
		}
		//Get IMEI Number of Device
}
/* Main class end */
