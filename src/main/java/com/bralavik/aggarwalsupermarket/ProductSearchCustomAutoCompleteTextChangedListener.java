/*
 * Builds autocomplete suggestions for the product search box from three local SQLite tables each
 * time the typed text grows. When characters were added and at least three are present, it runs
 * one LIKE query each against retailer products, current offers and store products. It fills
 * parallel string arrays and a MyObject array from those rows in that order, then replaces the
 * adapter on the ProductSearch activity that owns the context. The database is opened once in the
 * constructor and reused for every keystroke, so the context passed in must be a ProductSearch
 * activity.
 */
package com.bralavik.aggarwalsupermarket;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.text.TextWatcher;

public class ProductSearchCustomAutoCompleteTextChangedListener implements TextWatcher{
	/**
	 * Must be a ProductSearch activity, because onTextChanged casts it to reach myAdapter and
	 * searchText.
	 */
	Context context;
	protected SQLiteDatabase db;
	protected Cursor c1;
	protected Cursor c2;
	protected Cursor c3;
	protected Cursor c4;
	protected Cursor cursor2;
	protected Cursor cursor;
	protected Cursor cursor5;  
	/**
	 * Suggestions handed to the new adapter; it is reset to an empty array before each query, so a
	 * search with no matches builds an adapter with no rows instead of reusing the last results.
	 */
	MyObject[] ObjectItemData;
	MyObject myObject;
	/**
	 * Parallel arrays that share one index i across all three cursors, so slot i in each array
	 * describes the same suggestion.
	 */
	String[] product_id;
	String[] product_name;
	String[] product_mrp;
	String[] product_selling_price;
	String[] product_sku;
	String[] offer_type;
	String[] free_product;
	String[] product_image;
	
	/**
	 * Opens the writable database once; every later query in onTextChanged reuses this handle.
	 */
	public ProductSearchCustomAutoCompleteTextChangedListener(Context context) throws SQLException{
		this.context=context;
		DatabaseHelper database =new DatabaseHelper(context);
		db = database.getWritableDatabase();
	}
    
 // this is for the text watcher
	@Override
	public void afterTextChanged(Editable arg0) {
	}
	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {

	}

	@Override
	public void onTextChanged(CharSequence userInput, int start, int before,
			int count) {
		// count is the number of characters just inserted, so deleting only (count 0) never
		// queries. Typing "mil" runs the search (count 1, length 3), while "mi" does not.
		if(count > 0 && userInput.length()>2){
			// With no matching rows this empty array is what the new adapter receives, which
			// clears the dropdown.
			ObjectItemData = new MyObject[0];
		try {
			// this is for suggestions
			String[] likeArgs = new String[]{"%"+userInput+"%"};
			
			// Store products are limited to the current store id and grouped by name and sku, so
			// repeated rows for one product collapse into a single suggestion.
			c1=db.rawQuery("SELECT * FROM as_retailer_bralavik_product WHERE product_name LIKE ? AND store_id = '"+CommonFunction.getStoreid(context.getApplicationContext())+"' GROUP BY product_name,sku", likeArgs);
			c3=db.rawQuery("SELECT * FROM as_retailer_product WHERE product_name LIKE ? ORDER BY retailer_product_id DESC", likeArgs);
			// Only offers whose from/to range includes today are kept, compared as strings against
			// CommonFunction.today(); the newest offer id comes first within the grouping by name
			// and sku.
			c4=db.rawQuery("SELECT * FROM as_offer WHERE  offer_name LIKE ? AND offer_from <= '"+CommonFunction.today()+"' AND offer_to >= '"+CommonFunction.today()+"' GROUP BY offer_name,product_sku ORDER BY offer_id DESC", likeArgs);
			
			
			int i=0;
			// Arrays are sized to the sum of the three row counts and filled in the order c3, c4,
			// c1. For example, counts 2, 1 and 3 give six slots: retailer products at 0–1, the
			// offer at 2, and store products at 3–5.
			if(c1.getCount()+c3.getCount()+c4.getCount()>0){

				product_name = new String[c1.getCount()+c3.getCount()+c4.getCount()];
				product_id = new String[c1.getCount()+c3.getCount()+c4.getCount()];
				product_sku = new String[c1.getCount()+c3.getCount()+c4.getCount()];
				product_mrp = new String[c1.getCount()+c3.getCount()+c4.getCount()];
				product_selling_price = new String[c1.getCount()+c3.getCount()+c4.getCount()];
				offer_type = new String[c1.getCount()+c3.getCount()+c4.getCount()];
				free_product = new String[c1.getCount()+c3.getCount()+c4.getCount()];
				ObjectItemData = new MyObject[c1.getCount()+c3.getCount()+c4.getCount()];
				
				while(c3.moveToNext()){
					// this is for suggestions
				
					product_name[i]  = c3.getString(c3.getColumnIndexOrThrow("product_name"));

					product_id[i] = c3.getString(c3.getColumnIndexOrThrow("retailer_product_id"));
					
					product_sku[i] = c3.getString(c3.getColumnIndexOrThrow("sku"));
					
					// Two tests pick one of four offer_type codes: whether free_product is
					// non-null, and whether the selling price is below mrp. The MRP is shown only
					// when the price is lower. For example, mrp 50 and selling 45 with no free
					// product gives "5", "Rs. 50.0" and "Rs. 45.0".
					if(c3.getString(c3.getColumnIndexOrThrow("free_product")) != null){
						if(c3.getDouble(c3.getColumnIndexOrThrow("selling_price")) < c3.getDouble(c3.getColumnIndexOrThrow("mrp"))){
							offer_type[i] = "9";
							product_mrp[i] = "Rs. "+c3.getDouble(c3.getColumnIndexOrThrow("mrp"));
							product_selling_price[i] = "Rs. "+c3.getDouble(c3.getColumnIndexOrThrow("selling_price"));
							free_product[i] = c3.getString(c3.getColumnIndexOrThrow("free_product"));
						}
						else{
							offer_type[i] =  "6";
							product_mrp[i] =  "";
							product_selling_price[i] = "Rs. "+c3.getDouble(c3.getColumnIndexOrThrow("selling_price"));
							free_product[i] = c3.getString(c3.getColumnIndexOrThrow("free_product"));
						}
					
					}else{
						if(c3.getDouble(c3.getColumnIndexOrThrow("selling_price")) < c3.getDouble(c3.getColumnIndexOrThrow("mrp"))){
							offer_type[i] =  "5";
							product_mrp[i] =  "Rs. "+c3.getDouble(c3.getColumnIndexOrThrow("mrp"));
							product_selling_price[i] = "Rs. "+c3.getDouble(c3.getColumnIndexOrThrow("selling_price"));
							free_product[i] = "";
						}else{
							offer_type[i] =  "8";
							product_mrp[i] =  "";
							product_selling_price[i] = "Rs. "+c3.getDouble(c3.getColumnIndexOrThrow("selling_price"));
							free_product[i] = "";
						}
					}
					myObject = new MyObject(product_name[i], product_sku[i], product_id[i], product_mrp[i], product_selling_price[i], offer_type[i], free_product[i]);
					ObjectItemData[i] = myObject;
					i++;
				}
				while(c4.moveToNext()){
					// this is for suggestions

					product_name[i] = c4.getString(c4.getColumnIndexOrThrow("offer_name"));
					
					product_id[i] = c4.getString(c4.getColumnIndexOrThrow("product_id"));
					
					product_sku[i] = c4.getString(c4.getColumnIndexOrThrow("product_sku"));	
				
					offer_type[i] = c4.getString(c4.getColumnIndexOrThrow("offer_type"));
					
					// An offer of type "1" shows both prices without free text, and type "3" adds
					// OfferText as the free text. Any other type hides the MRP and shows
					// product_mrp as the price; its free text is OfferText if that is not empty,
					// otherwise free_product, otherwise "Free Product".
					if(offer_type[i].equals("1")){
						free_product[i] = "";
						product_mrp[i] = "Rs. "+c4.getDouble(c4.getColumnIndexOrThrow("product_mrp"));
						product_selling_price[i] = "Rs. "+c4.getDouble(c4.getColumnIndexOrThrow("product_selling_price"));
					}else if(offer_type[i].equals("3")){
						free_product[i] = c4.getString(c4.getColumnIndexOrThrow("OfferText"));
						product_mrp[i] = "Rs. "+c4.getDouble(c4.getColumnIndexOrThrow("product_mrp"));
						product_selling_price[i] = "Rs. "+c4.getDouble(c4.getColumnIndexOrThrow("product_selling_price"));
					}else{
						if("".equals(c4.getString(c4.getColumnIndexOrThrow("OfferText")))){
							if("".equals(c4.getString(c4.getColumnIndexOrThrow("free_product")))){
								free_product[i] = "Free Product";
							}else{
								free_product[i] = c4.getString(c4.getColumnIndexOrThrow("free_product"));
							}
						}else{
							free_product[i] = c4.getString(c4.getColumnIndexOrThrow("OfferText"));
						}
						product_mrp[i] = "";
						product_selling_price[i] = "Rs. "+c4.getDouble(c4.getColumnIndexOrThrow("product_mrp"));
					}
					myObject = new MyObject(product_name[i], product_sku[i], product_id[i], product_mrp[i], product_selling_price[i], offer_type[i], free_product[i]);
					ObjectItemData[i] = myObject;
					i++; 					
				}
				
				
				// Store products always use type "0", no MRP and no free text, showing only the
				// selling price.
				while (c1.moveToNext()) {
				
					// this is for suggestions

					product_name[i]  = c1.getString(c1.getColumnIndexOrThrow("product_name"));
					
					product_id[i] = c1.getString(c1.getColumnIndexOrThrow("product_id"));
					
					product_sku[i] = c1.getString(c1.getColumnIndexOrThrow("sku"));	
				
					product_mrp[i] = "";
					
					free_product[i] = "";
					
					product_selling_price[i] = "Rs. "+c1.getDouble(c1.getColumnIndexOrThrow("selling_price"));
					
					offer_type[i] = "0";				
					
					myObject = new MyObject(product_name[i], product_sku[i], product_id[i], product_mrp[i], product_selling_price[i], offer_type[i], free_product[i]);
					ObjectItemData[i] = myObject;
					i++;					
				}
			}
			// Cursors are closed before the swap. The old adapter is notified, then a new one
			// built from ObjectItemData is set on the search field so the dropdown shows this
			// query's suggestions.
			c1.close();
			c3.close();
			c4.close();

			((ProductSearch)context).myAdapter.notifyDataSetChanged();
			

			((ProductSearch)context).myAdapter = new AutocompleteCustomArrayAdapter((ProductSearch)context, ObjectItemData);
			((ProductSearch)context).searchText.setAdapter(((ProductSearch)context).myAdapter);
			
		}
		catch (NullPointerException e) {
			// Failures are printed and swallowed, so a missing column or a bad query never stops
			// typing.
			e.printStackTrace();
 		}
		catch (Exception e) {
			e.printStackTrace();
 		}
		}
	}


}
