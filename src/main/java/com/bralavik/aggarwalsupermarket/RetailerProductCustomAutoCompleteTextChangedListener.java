/*
 * Runs a product search as the user types, once the text is longer than two characters and a
 * change added characters. Three LIKE queries over retailer products, offers that are current
 * today, and store products for the current store fill parallel arrays and a MyObject array sized
 * to the combined row count. The rows are filled in that order, with a single index running across
 * all three, and each row gets a price text and an offer type code. The result is put into a new
 * AutocompleteCustomArrayAdapter set on the host RetailerProduct activity's search field.
 */
package com.bralavik.aggarwalsupermarket;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.text.TextWatcher;

public class RetailerProductCustomAutoCompleteTextChangedListener implements TextWatcher {

	Context context;
	String[] product_name,product_id,product_sku,product_image;
	MyObject myObject;
	protected Cursor cursor2,cursor,cursor5,retailerCursor,offerCursor,bralavikCursor,spareCursor2;
	protected SQLiteDatabase db;
	MyObject[] ObjectItemData;	
	String[] offer_type;
	String[] product_mrp;
	String[] product_selling_price;
	String[] free_product;

	/**
	 * Opens a writable database at construction time, which every later search reuses.
	 */
	public RetailerProductCustomAutoCompleteTextChangedListener(Context context) throws SQLException {
		this.context = context;
		db = new DatabaseHelper(context)
		.getWritableDatabase();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
	}

	@Override
	public void onTextChanged(CharSequence userInput, int start, int before,int count) {

		// search only once more than two characters are typed
		if (count > 0 && userInput.length() > 2) {
			// Reset before querying, so a search with no matches installs an adapter with an empty
			// array.
			ObjectItemData = new MyObject[0];
			try {
				// The typed text is bound as a parameter, with % added on both sides, so it
				// matches anywhere in the name.
				String likeInput = "%" + userInput + "%";
				String today = CommonFunction.today();
				bralavikCursor = db
						.rawQuery(
								"SELECT * FROM as_retailer_bralavik_product"
										+ " WHERE product_name"
										+ " LIKE ? AND "
										+ "store_id = ?"
										+ " GROUP BY product_name,sku",
								new String[]{likeInput, String.valueOf(CommonFunction.getStoreid(context.getApplicationContext()))});
				retailerCursor = db
						.rawQuery(
								"SELECT * FROM as_retailer_product"
										+ " WHERE product_name"
										+ " LIKE ? " +
										"ORDER BY retailer_product_id DESC", new String[]{likeInput});
				// today is bound to both bounds, so only offers whose range includes today are
				// returned, with both ends inclusive.
				offerCursor = db
						.rawQuery(
								"SELECT * FROM as_offer"
										+ " WHERE  offer_name"
										+ " LIKE ?"
										+ " AND offer_from <= ?"
										+ " AND offer_to >= ?"
										+ " GROUP BY offer_name,product_sku"
										+ " ORDER BY offer_id DESC", new String[]{likeInput, today, today});
				int i=0;
				// All arrays share one length, the sum of the three counts. The three loops
				// together write exactly that many rows, so i ends at the array length.
				if((bralavikCursor.getCount()+retailerCursor.getCount()+offerCursor.getCount())>0){
					product_name = new String[bralavikCursor.getCount()+retailerCursor.getCount()+offerCursor.getCount()];
					product_id = new String[bralavikCursor.getCount()+retailerCursor.getCount()+offerCursor.getCount()];
					product_sku = new String[bralavikCursor.getCount()+retailerCursor.getCount()+offerCursor.getCount()];
					product_mrp = new String[bralavikCursor.getCount()+retailerCursor.getCount()+offerCursor.getCount()];
					product_selling_price = new String[bralavikCursor.getCount()+retailerCursor.getCount()+offerCursor.getCount()];
					offer_type = new String[bralavikCursor.getCount()+retailerCursor.getCount()+offerCursor.getCount()];
					free_product = new String[bralavikCursor.getCount()+retailerCursor.getCount()+offerCursor.getCount()];					
					ObjectItemData = new MyObject[bralavikCursor.getCount()+retailerCursor.getCount()+offerCursor.getCount()];	
					while (retailerCursor.moveToNext()) {
						product_name[i] = retailerCursor.getString(retailerCursor.getColumnIndexOrThrow("product_name"));
						product_id[i] = retailerCursor.getString(retailerCursor.getColumnIndexOrThrow("retailer_product_id"));
						product_sku[i] = retailerCursor.getString(retailerCursor.getColumnIndexOrThrow("sku"));
						// A non-null free_product column picks 9 or 6, a null one picks 5 or 8,
						// and in each pair the first code applies when selling_price is below mrp.
						// For example, mrp 50, selling price 45 and no free product give "5", "Rs.
						// 50.0" and "Rs. 45.0", since a double is formatted with ".0".
						if(retailerCursor.getString(retailerCursor.getColumnIndexOrThrow("free_product"))!=null){
							if(retailerCursor.getDouble(retailerCursor.getColumnIndexOrThrow("selling_price")) < retailerCursor.getDouble(retailerCursor.getColumnIndexOrThrow("mrp"))){
								offer_type[i] = "9";//both price and freeproduct
								product_mrp[i] = "Rs. "+ retailerCursor.getDouble(retailerCursor.getColumnIndexOrThrow("mrp"));
								product_selling_price[i] = "Rs. "+ retailerCursor.getDouble(retailerCursor.getColumnIndexOrThrow("selling_price"));
								free_product[i] = retailerCursor.getString(retailerCursor.getColumnIndexOrThrow("free_product"));
							}
							else{
								offer_type[i] = "6";//free product
								product_mrp[i] = "";
								product_selling_price[i] = "Rs. "+ retailerCursor.getDouble(retailerCursor.getColumnIndexOrThrow("selling_price"));
								free_product[i] = retailerCursor.getString(retailerCursor.getColumnIndexOrThrow("free_product"));
							}
						}else{
							if(retailerCursor.getDouble(retailerCursor.getColumnIndexOrThrow("selling_price")) < retailerCursor.getDouble(retailerCursor.getColumnIndexOrThrow("mrp"))){
								offer_type[i] = "5";//without freeproduct
								product_mrp[i] = "Rs. "+retailerCursor.getDouble(retailerCursor.getColumnIndexOrThrow("mrp"));
								product_selling_price[i] = "Rs. "+retailerCursor.getDouble(retailerCursor.getColumnIndexOrThrow("selling_price"));
								free_product[i] = "";
							}else{
								offer_type[i] = "8";//Retailer without offer
								product_mrp[i] = "";
								product_selling_price[i] = "Rs. "+retailerCursor.getDouble(retailerCursor.getColumnIndexOrThrow("selling_price"));
								free_product[i] = "";
							}
						}						
						myObject = new MyObject(product_name[i], product_sku[i], product_id[i], product_mrp[i], product_selling_price[i], offer_type[i], free_product[i]);   
						ObjectItemData[i] = myObject;  
						i++;
					}
					while (offerCursor.moveToNext()) {
						product_name[i] = offerCursor.getString(offerCursor.getColumnIndexOrThrow("offer_name"));
						product_id[i] = offerCursor.getString(offerCursor.getColumnIndexOrThrow("product_id"));
						product_sku[i] = offerCursor.getString(offerCursor.getColumnIndexOrThrow("product_sku"));
						// The offer type comes straight from the row, and a null value makes
						// equals throw. The NullPointerException is caught below, so no adapter is
						// installed for that search.
						offer_type[i] = offerCursor.getString(offerCursor.getColumnIndexOrThrow("offer_type"));
						if(offer_type[i].equals("1")){//Price Offer
							free_product[i] = "";
							product_mrp[i] = "Rs. "+ offerCursor.getDouble(offerCursor.getColumnIndexOrThrow("product_mrp"));
							product_selling_price[i] = "Rs. "+ offerCursor.getDouble(offerCursor.getColumnIndexOrThrow("product_selling_price"));
						}else if(offer_type[i].equals("3")){//Price and Free product
							free_product[i] = offerCursor.getString(offerCursor.getColumnIndexOrThrow("OfferText"));
							product_mrp[i] = "Rs. "+ offerCursor.getDouble(offerCursor.getColumnIndexOrThrow("product_mrp"));
							product_selling_price[i] = "Rs. "+ offerCursor.getDouble(offerCursor.getColumnIndexOrThrow("product_selling_price"));
						}else{//Free Product.
							// Uses OfferText when it is not the empty string, then the
							// free_product column, and otherwise the fixed label "Free Product".
							// In this branch the price shown as the selling price is read from the
							// product_mrp column.
							if(!"".equals(offerCursor.getString(offerCursor.getColumnIndexOrThrow("OfferText")))){
								free_product[i] = offerCursor.getString(offerCursor.getColumnIndexOrThrow("OfferText"));
							}else if(!"".equals(offerCursor.getString(offerCursor.getColumnIndexOrThrow("free_product")))){
								free_product[i] = offerCursor.getString(offerCursor.getColumnIndexOrThrow("free_product"));
							}else{
								free_product[i] = "Free Product";
							}
							product_mrp[i] = "";
							product_selling_price[i] = "Rs. "+ offerCursor.getDouble(offerCursor.getColumnIndexOrThrow("product_mrp"));
						}						
						myObject = new MyObject(product_name[i], product_sku[i], product_id[i], product_mrp[i], product_selling_price[i], offer_type[i], free_product[i]);   
						ObjectItemData[i] = myObject;
						i++;
					}
					while (bralavikCursor.moveToNext()) {
						product_name[i] = bralavikCursor.getString(bralavikCursor.getColumnIndexOrThrow("product_name"));
						product_id[i] = bralavikCursor.getString(bralavikCursor.getColumnIndexOrThrow("product_id"));
						product_sku[i] = bralavikCursor.getString(bralavikCursor.getColumnIndexOrThrow("sku"));
						product_mrp[i] = "";
						free_product[i] = "";
						product_selling_price[i] = "Rs. "+bralavikCursor.getDouble(bralavikCursor.getColumnIndexOrThrow("selling_price"));
						// Store products get code 0 and only a selling price, with empty MRP and
						// free-product text.
						offer_type[i] = "0";
						myObject = new MyObject(product_name[i], product_sku[i], product_id[i], product_mrp[i], product_selling_price[i], offer_type[i], free_product[i]);   
						ObjectItemData[i] = myObject; 
						i++;
					}
				}
				bralavikCursor.close();
				retailerCursor.close();
				offerCursor.close();
				// The context must be the RetailerProduct activity, or the cast throws
				// ClassCastException, which the general catch handles.
				RetailerProduct mainActivity = ((RetailerProduct) context);
				mainActivity.myAdapter.notifyDataSetChanged();
				// The old adapter is notified and then replaced by a new one built from this
				// search's results, instead of being updated in place.
				mainActivity.myAdapter = new AutocompleteCustomArrayAdapter(mainActivity, ObjectItemData);
				mainActivity.searchText.setAdapter(mainActivity.myAdapter);
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
