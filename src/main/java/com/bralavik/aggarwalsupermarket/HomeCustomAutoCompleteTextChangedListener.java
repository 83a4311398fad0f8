/*
 * Turns typing in the home search box into autocomplete suggestions drawn from three local SQLite
 * tables. The constructor opens a writable database through DatabaseHelper and keeps it in db.
 * onTextChanged queries retailer products, current offers and store products that match the typed
 * text. It copies every row into parallel string arrays and a MyObject array, then installs a new
 * adapter on the Home screen's search field. The context passed in must be the Home activity,
 * because the results are written into its myAdapter and searchText fields through casts.
 */
package com.bralavik.aggarwalsupermarket;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.text.TextWatcher;

public class HomeCustomAutoCompleteTextChangedListener implements TextWatcher{
	Context context;
    protected Cursor cursor,c1,c3,c4,cursor2;
    protected Cursor c2,cursor5;
    protected SQLiteDatabase db;
    MyObject myObject;
    /**
     * Suggestions from the latest search, rebuilt on each qualifying keystroke and handed to the
     * new adapter.
     */
    MyObject[] ObjectItemData;
    /**
     * Parallel arrays that share the slot index j with ObjectItemData, so slot j of every array
     * describes one suggestion.
     */
    String[] product_name,product_id,product_sku,product_mrp,product_selling_price,offer_type,free_product,product_image;

    public HomeCustomAutoCompleteTextChangedListener(Context context) throws SQLException {
        this.context = context;
        // init the database if it has not
        DatabaseHelper dbCreation = new DatabaseHelper(context);
    	// The open database is kept for the listener's lifetime and reused by every query in
    	// onTextChanged.
    	db = dbCreation.getWritableDatabase();
    }

    @Override
    public void afterTextChanged(Editable s) {
		
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence userInput, int start, int before, int count) {
        // search once more than two characters have been typed
        if (count > 0 && userInput.length()>2) {
        	// Starting from an empty array means the adapter still gets a non-null array when
        	// nothing matches.
        	ObjectItemData = new MyObject[0];
            try{
            	// Store products are limited to the current store and grouped by name and SKU so
            	// each pair appears once; the typed text is bound as a LIKE pattern wrapped in %,
            	// so it matches anywhere in the name.
            	c1 = db.rawQuery ("SELECT * FROM as_retailer_bralavik_product WHERE product_name LIKE ? AND store_id = '"+CommonFunction.getStoreid(context.getApplicationContext())+"' GROUP BY product_name,sku", new String[]{"%" + userInput + "%"});
            	c3 = db.rawQuery ("SELECT * FROM as_retailer_product WHERE product_name LIKE ? ORDER BY retailer_product_id DESC", new String[]{"%" + userInput + "%"});
            	// Only offers whose date range covers today are kept, comparing the stored dates
            	// as strings against CommonFunction.today().
            	c4 = db.rawQuery ("SELECT * FROM as_offer WHERE  offer_name LIKE ? AND offer_from <= '"+CommonFunction.today()+"' AND offer_to >= '"+CommonFunction.today()+"' GROUP BY offer_name,product_sku ORDER BY offer_id DESC", new String[]{"%" + userInput + "%"});
            	
                int j = 0;
                // Arrays are sized to the combined row count of all three cursors, and j runs on
                // across the three loops, so retailer products come first, then offers, then store
                // products; for example 2, 1 and 3 rows give six slots, filled at 0–1, 2 and 3–5.
                if(c1.getCount() + c3.getCount() + c4.getCount() > 0){
                	product_name = new String[c1.getCount() + c3.getCount() + c4.getCount()];
            		product_id =new String[c1.getCount() + c3.getCount() + c4.getCount()];
            		product_sku = new String[c1.getCount() + c3.getCount() + c4.getCount()];
            		product_mrp = new String[c1.getCount() + c3.getCount() + c4.getCount()];
                	product_selling_price = new String[c1.getCount() + c3.getCount() + c4.getCount()];
                	offer_type = new String[c1.getCount() + c3.getCount() + c4.getCount()];
                	free_product = new String[c1.getCount() + c3.getCount() + c4.getCount()];
                	ObjectItemData = new MyObject[c1.getCount() + c3.getCount() + c4.getCount()];
                	while(c3.moveToNext()){
                        product_name[j] = c3.getString(c3.getColumnIndexOrThrow("product_name"));
                        product_id[j] = c3.getString(c3.getColumnIndexOrThrow("retailer_product_id"));
                        product_sku[j] = c3.getString(c3.getColumnIndexOrThrow("sku"));
                        // Two tests pick the code for a retailer product: a non-null free_product
                        // with selling_price below mrp gives "9", free_product without a discount
                        // gives "6", a discount alone gives "5", and neither gives "8"; the mrp
                        // text is blank whenever there is no discount.
                        if(c3.getString(c3.getColumnIndexOrThrow("free_product"))!=null){
                        	if(c3.getDouble(c3.getColumnIndexOrThrow("selling_price"))<c3.getDouble(c3.getColumnIndexOrThrow("mrp"))){
                        		offer_type[j] = "9";
                        		// Prices are formatted from doubles, so an mrp of 50 becomes "Rs.
                        		// 50.0".
                        		product_mrp[j] = "Rs. "+c3.getDouble(c3.getColumnIndexOrThrow("mrp"));
                        		product_selling_price[j] = "Rs. "+c3.getDouble(c3.getColumnIndexOrThrow("selling_price"));
                        		free_product[j] = c3.getString(c3.getColumnIndexOrThrow("free_product"));
                        	}
                        	else{
                        		offer_type[j] = "6";
                        		product_mrp[j] = "";
                        		product_selling_price[j] = "Rs. "+c3.getDouble(c3.getColumnIndexOrThrow("selling_price"));
                        		free_product[j] = c3.getString(c3.getColumnIndexOrThrow("free_product"));
                        	}
                        }
                        else{
                        	if(c3.getDouble(c3.getColumnIndexOrThrow("selling_price"))<c3.getDouble(c3.getColumnIndexOrThrow("mrp"))){
                        		offer_type[j] = "5";
                        		product_mrp[j] = "Rs. "+c3.getDouble(c3.getColumnIndexOrThrow("mrp"));
                        		product_selling_price[j] = "Rs. "+c3.getDouble(c3.getColumnIndexOrThrow("selling_price"));
                        		free_product[j] = "";
                        	}
                        	else{
                        		offer_type[j] = "8";
                        		product_mrp[j] = "";
                        		product_selling_price[j] = "Rs. "+c3.getDouble(c3.getColumnIndexOrThrow("selling_price"));
                        		free_product[j] = "";
                        	}
                        }
  						
                  
                        myObject = new MyObject(product_name[j],product_sku[j],product_id[j],product_mrp[j],product_selling_price[j],offer_type[j],free_product[j]);
                        ObjectItemData[j] = myObject;
                        j++;
                    }
                    while(c4.moveToNext()){
                        product_name[j] = c4.getString(c4.getColumnIndexOrThrow("offer_name"));
                        product_id[j] = c4.getString(c4.getColumnIndexOrThrow("product_id"));
                        product_sku[j] = c4.getString(c4.getColumnIndexOrThrow("product_sku"));
                        // The offer row's own offer_type is copied unchanged and decides how its
                        // prices are shown.
                        offer_type[j] = c4.getString(c4.getColumnIndexOrThrow("offer_type"));
                        if(offer_type[j].equals("1")){
                        	free_product[j] = "";
	                        product_mrp[j] = "Rs. "+c4.getDouble(c4.getColumnIndexOrThrow("product_mrp"));
	                        product_selling_price[j] = "Rs. "+c4.getDouble(c4.getColumnIndexOrThrow("product_selling_price"));
                        }
                        else if(offer_type[j].equals("3")){
                        	// Type "3" shows both prices plus OfferText as the extra line, while
                        	// type "1" shows both prices and no extra line.
                        	free_product[j] = c4.getString(c4.getColumnIndexOrThrow("OfferText"));
                        	product_mrp[j] = "Rs. "+c4.getDouble(c4.getColumnIndexOrThrow("product_mrp"));
	                        product_selling_price[j] = "Rs. "+c4.getDouble(c4.getColumnIndexOrThrow("product_selling_price"));
                        }
                        else{
                        	// Any other type shows OfferText if it is non-empty; otherwise it
                        	// shows the free_product column, or the literal "Free Product" when
                        	// that is empty as well. The single price shown comes from
                        	// product_mrp, and the mrp text is blank.
                        	free_product[j] = "".equals(c4.getString(c4.getColumnIndexOrThrow("OfferText"))) ? ("".equals(c4.getString(c4.getColumnIndexOrThrow("free_product"))) ? "Free Product" : c4.getString(c4.getColumnIndexOrThrow("free_product")) ) : c4.getString(c4.getColumnIndexOrThrow("OfferText"));
                        	product_mrp[j] = "";
	                        product_selling_price[j] = "Rs. "+c4.getDouble(c4.getColumnIndexOrThrow("product_mrp"));
                        }
  						
                  
                        myObject = new MyObject(product_name[j],product_sku[j],product_id[j],product_mrp[j],product_selling_price[j],offer_type[j],free_product[j]);
                        ObjectItemData[j] = myObject;
                        j++;
                    }
                    while(c1.moveToNext()){
                        product_name[j] = c1.getString(c1.getColumnIndexOrThrow("product_name"));
                        product_id[j] = c1.getString(c1.getColumnIndexOrThrow("product_id"));
                        product_sku[j] = c1.getString(c1.getColumnIndexOrThrow("sku"));
                        product_mrp[j] = "";
                        free_product[j] = "";
                        product_selling_price[j] = "Rs. "+c1.getDouble(c1.getColumnIndexOrThrow("selling_price"));
                        // Store products are given code "0" with only a selling price, and their
                        // mrp and free-product text are left blank.
                        offer_type[j] = "0";
  						
                  
                        myObject = new MyObject(product_name[j],product_sku[j],product_id[j],product_mrp[j],product_selling_price[j],offer_type[j],free_product[j]);
                        ObjectItemData[j] = myObject;
                        j++;
                    }
                  
            }
            // The cursors are closed only after every row has been copied, since the adapter reads
            // just the MyObject copies.
            c1.close();
            c3.close();
            c4.close();
            
            ((Home) context).myAdapter.notifyDataSetChanged();
            ((Home) context).myAdapter = new AutocompleteCustomArrayAdapter((Home) context, ObjectItemData);
            ((Home) context).searchText.setAdapter(((Home) context).myAdapter);
            }catch(NullPointerException e){ 
				// Any failure is logged, including a failed query or a context that is not Home,
				// and the method returns without updating the search field.
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace(); 
			}
		 }
     }
}
