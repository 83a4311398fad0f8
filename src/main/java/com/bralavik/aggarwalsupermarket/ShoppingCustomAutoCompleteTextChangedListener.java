/*
 * Searches the local product, retailer product and offer tables as the user types into the
 * ShoppingCart search box, and replaces that box's suggestion adapter with the matches. Each
 * qualifying text change runs three LIKE queries, copies their rows into parallel string arrays in
 * a fixed order and wraps each index into a MyObject. A writable database is opened once in the
 * constructor and reused for every search. The context given to the constructor must be a
 * ShoppingCart, whose myAdapter and searchText fields are replaced after each search.
 */
package com.bralavik.aggarwalsupermarket;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.text.TextWatcher;

public class ShoppingCustomAutoCompleteTextChangedListener implements TextWatcher {
	protected Cursor cursor,c1,c2,c3,c4,cursor2,cursor5;
	protected SQLiteDatabase db;
	MyObject myObject;
	
	/**
	 * Rebuilt on each search; index j in every array and in ObjectItemData refers to the same
	 * suggestion.
	 */
	String[] product_name,product_sku,product_id,product_mrp,product_image;
	String[] product_selling_price,offer_type,free_product;
	Context context;
	MyObject[] ObjectItemData;

	public ShoppingCustomAutoCompleteTextChangedListener(Context context) throws SQLException{
		this.context = context;
		//open or create the database
				DatabaseHelper databaseHelper = new DatabaseHelper(context);
				// Kept open for the listener's lifetime, so every keystroke reuses this one
				// connection.
				db = databaseHelper.getWritableDatabase();
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence userInput, int start, int before, int count) {

		// count > 0 means characters were added, so deletions never search; the length test
		// requires at least three characters, so typing "ric" searches while "ri" does not.
		if((count > 0 && userInput.length() > 2) ){
			// Starts empty so the new adapter receives no suggestions when nothing matches.
			ObjectItemData = new MyObject[0];
			//query the database and fill the result arrays
			try{
				
				// The typed text goes in as a bound LIKE argument wrapped in %, so it matches
				// anywhere in the name; grouping by name and SKU keeps one row per product for
				// this store.
				c1 = db.rawQuery("SELECT * FROM as_retailer_bralavik_product WHERE product_name LIKE ?"
						+ " AND store_id = '"+CommonFunction.getStoreid(context.getApplicationContext())+"' GROUP BY product_name,sku",
						new String[]{"%" + userInput + "%"});
				
				//Get Retailer Product
				c3 = db.rawQuery("SELECT * FROM as_retailer_product WHERE product_name LIKE ?" +" ORDER BY retailer_product_id DESC",
						new String[]{"%" + userInput + "%"});
				
				//Offer
				c4 = db.rawQuery("SELECT * FROM as_offer "
						+ "WHERE  offer_name LIKE ?"
						+ " AND offer_from <= '" + CommonFunction.today() + "' "
						+ "AND offer_to >= '" + CommonFunction.today()	+ "' GROUP BY offer_name,product_sku"
						+ " ORDER BY offer_id DESC", new String[]{"%" + userInput + "%"});
				
				// j is one write index shared by the three loops, so retailer rows fill the first
				// slots, offers the next and store products the last. With 2, 1 and 3 matches the
				// arrays hold 6 entries, with the offer at index 2 and the store products at 3 to
				// 5.
				int j = 0;
				if((c1.getCount() + c3.getCount() + c4.getCount())> 0){
					product_name = new String[c1.getCount() + c3.getCount() + c4.getCount()];
					product_id = new String[c1.getCount() + c3.getCount() + c4.getCount()];
					product_sku = new String[c1.getCount() + c3.getCount() + c4.getCount()];
					product_mrp = new String[c1.getCount() + c3.getCount() + c4.getCount()];
					product_selling_price = new String[c1.getCount() + c3.getCount() + c4.getCount()];
					offer_type = new String[c1.getCount() + c3.getCount() + c4.getCount()];
					free_product = new String[c1.getCount() + c3.getCount() + c4.getCount()];
					ObjectItemData = new MyObject[c1.getCount() + c3.getCount() + c4.getCount()];

					//Retailer Product
					while (c3.moveToNext()) {
						product_name[j] = c3.getString(c3.getColumnIndexOrThrow("product_name"));
						product_id[j] = c3.getString(c3.getColumnIndexOrThrow("retailer_product_id"));
						product_sku[j] = c3.getString(c3.getColumnIndexOrThrow("sku"));
						// The code depends on two tests: a non-null free_product with selling
						// price below MRP gives "9", non-null otherwise gives "6", null with
						// selling below MRP gives "5", and null otherwise gives "8". An MRP string
						// is filled only when the selling price is lower.
						if(c3.getString(c3.getColumnIndexOrThrow("free_product"))!= null)
						{
							if(c3.getDouble(c3.getColumnIndexOrThrow("selling_price")) < c3.getDouble(c3.getColumnIndexOrThrow("mrp")))
							{
								offer_type[j] = "9";
								// Concatenating a double uses its default text form, so 45 becomes
								// "Rs. 45.0" with no two-decimal formatting.
								product_mrp[j] = "Rs. "	+ c3.getDouble(c3.getColumnIndexOrThrow("mrp"));
								product_selling_price[j] = "Rs. " + c3.getDouble(c3.getColumnIndexOrThrow("selling_price"));
								free_product[j] = c3.getString(c3.getColumnIndexOrThrow("free_product"));
							}
							else
							{
								offer_type[j] = "6";
								product_mrp[j] = "";
								product_selling_price[j] = "Rs. "
										+ c3.getDouble(c3.getColumnIndexOrThrow("selling_price"));
								free_product[j] = c3.getString(c3.getColumnIndexOrThrow("free_product"));
							}
						}	
							else if(c3.getDouble(c3.getColumnIndexOrThrow("selling_price")) < c3.getDouble(c3.getColumnIndexOrThrow("mrp")))
							{
								offer_type[j] = "5";
								product_mrp[j] = "Rs. "
										+ c3.getDouble(c3.getColumnIndexOrThrow("mrp"));
								product_selling_price[j] = "Rs. "
										+ c3.getDouble(c3.getColumnIndexOrThrow("selling_price"));
								free_product[j] = "";
							}
							else
							{
								offer_type[j] = "8";
								product_mrp[j] = "";
								product_selling_price[j] = "Rs. "
										+ c3.getDouble(c3.getColumnIndexOrThrow("selling_price"));
								free_product[j] = "";
							}
						
						myObject = new MyObject(product_name[j],product_sku[j], product_id[j],product_mrp[j],product_selling_price[j], offer_type[j],free_product[j]);
						ObjectItemData[j] = myObject;
						j ++;
					}
					
					//Offer String
					while (c4.moveToNext()) {
						 	product_name[j] = c4.getString(c4.getColumnIndexOrThrow("offer_name"));
						    product_id[j] = c4.getString(c4.getColumnIndexOrThrow("product_id"));
						    product_sku[j] = c4.getString(c4.getColumnIndexOrThrow("product_sku"));
						    offer_type[j] = c4.getString(c4.getColumnIndexOrThrow("offer_type"));
						    // The offer row's own offer_type decides the fields: "1" has no free
						    // text, "3" uses OfferText as free text, and both show MRP and selling
						    // price.
						    if(offer_type[j].equals("1"))
						    {
						    	free_product[j]="";
								product_mrp[j] = "Rs. " + c4.getDouble(c4.getColumnIndexOrThrow("product_mrp")); 
								product_selling_price[j] = "Rs. "
										+ c4.getDouble(c4.getColumnIndexOrThrow("product_selling_price"));
						    }
						    else if(offer_type[j].equals("3"))
						    {
						    	free_product[j] = c4.getString(c4
										.getColumnIndexOrThrow("OfferText"));
								product_mrp[j] = "Rs. " + c4.getDouble(c4.getColumnIndexOrThrow("product_mrp"));
								product_selling_price[j] = "Rs. "
										+ c4.getDouble(c4.getColumnIndexOrThrow("product_selling_price"));
						    }
						  else
					    		{
					    		// For any other offer type the free text is OfferText when that is
					    		// not empty, otherwise free_product when that is not empty,
					    		// otherwise "Free Product"; a null OfferText is not equal to ""
					    		// and so is used as it is. The MRP field stays empty, and the
					    		// price shown comes from the product_mrp column.
					    		free_product[j] = "".equals(c4.getString(c4
										.getColumnIndexOrThrow("OfferText"))) ? "".equals(c4
										.getString(c4
												.getColumnIndexOrThrow("free_product"))) ? "Free Product"
										: c4.getString(c4.getColumnIndexOrThrow("free_product"))
										: c4.getString(c4.getColumnIndexOrThrow("OfferText"));
								product_mrp[j] = "";
								product_selling_price[j] = "Rs. " + c4.getDouble(c4.getColumnIndexOrThrow("product_mrp"));
					    		}

						    myObject = new MyObject(product_name[j],product_sku[j], product_id[j],product_mrp[j],product_selling_price[j], offer_type[j],free_product[j]);
				            ObjectItemData[j] = myObject;
				            j ++;
							}


					//Bralavik
						while (c1.moveToNext()) {
							 	// Store product rows carry code "0" and no MRP or free text.
							 	product_name[j] = c1.getString(c1.getColumnIndexOrThrow("product_name"));
							    product_id[j] = c1.getString(c1.getColumnIndexOrThrow("product_id"));
							    product_sku[j] = c1.getString(c1.getColumnIndexOrThrow("sku"));
								product_mrp[j] = "";
								free_product[j]= "";
								product_selling_price[j] = "Rs. " + c1.getDouble(c1.getColumnIndexOrThrow("selling_price"));
								offer_type[j] ="0";
					    		

							    myObject = new MyObject(product_name[j],product_sku[j], product_id[j],product_mrp[j],product_selling_price[j], offer_type[j],free_product[j]);
					            ObjectItemData[j] = myObject;
					            j ++;
								}
				}
				c1.close();
				c3.close();
				c4.close();
				
				//update the adapter
                ShoppingCart mainActivity = (ShoppingCart) context;
                // The old adapter is notified before being swapped for a new one built from
                // ObjectItemData, which searchText then uses.
                mainActivity.myAdapter.notifyDataSetChanged();
                mainActivity.myAdapter = new AutocompleteCustomArrayAdapter(mainActivity,ObjectItemData);
                mainActivity.searchText.setAdapter(mainActivity.myAdapter);
				
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

}
