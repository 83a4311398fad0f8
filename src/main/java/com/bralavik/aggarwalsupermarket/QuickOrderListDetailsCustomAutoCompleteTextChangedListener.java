/*
 * Searches the local database as the shopper types in the QuickOrderListDetails search box, then
 * shows the matches as autocomplete suggestions. Each qualifying keystroke runs three LIKE
 * queries: retailer products, offers valid today, and the current store's products. The rows are
 * flattened, in that order, into parallel string arrays and one MyObject per row. A new
 * AutocompleteCustomArrayAdapter built over those objects is then set on the activity's
 * searchText. The database handle is opened once in the constructor and reused by every search.
 * Only onTextChanged does any work.
 */
package com.bralavik.aggarwalsupermarket;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.text.TextWatcher;

public class QuickOrderListDetailsCustomAutoCompleteTextChangedListener implements
TextWatcher {

	/**
	 * Must be the QuickOrderListDetails activity, because onTextChanged casts it to that type to
	 * reach its adapter and search box.
	 */
	Context context;
	MyObject myObject;
	/**
	 * Rebuilt on every qualifying keystroke and handed to the new adapter, one entry per matched
	 * row.
	 */
	MyObject[] ObjectItemData;
	/**
	 * Parallel arrays sized to the total row count: index i describes the same row in each, and
	 * those values are also copied into ObjectItemData[i].
	 */
	String[] product_id,product_name,product_sku,product_selling_price,product_mrp,offer_type,free_product;
	protected SQLiteDatabase db;
	/**
	 * c1, c3 and c4 hold the store product, retailer product and offer results of one search and
	 * are closed once read.
	 */
	protected Cursor cursor,cursor2,c1,c3,c4,cursor5,c2;
	
    /**
     * Opens a writable database through DatabaseHelper a single time; every later search reuses
     * this handle.
     */
    public QuickOrderListDetailsCustomAutoCompleteTextChangedListener(Context context) throws SQLException
    {
        this.context = context;
        DatabaseHelper dbh=new DatabaseHelper(context);
    	db=dbh.getWritableDatabase();
    }

    @Override
    public void beforeTextChanged(CharSequence userInput, int start, int count, int after){}

    @Override
    public void onTextChanged(CharSequence userInput, int start, int before, int count) {
    	// Searches only when the change added characters and the text is at least three characters
    	// long; deletions, which report a count of zero, leave the current suggestions alone.
    	if(count>0 && userInput.length()>2){
    		// Starts empty so that when no query matches, the adapter still gets a zero-length
    		// array rather than the previous results.
    		ObjectItemData = new MyObject[0];
    		try{
    			// Wraps the input for a substring match, so typing ric matches any name containing
    			// it; the pattern is bound as a query argument.
    			String searchPattern = "%"+userInput+"%";
    			// Store products are limited to the current store id and grouped so each name and
    			// sku pair appears once.
    			c1=db.rawQuery("SELECT * FROM as_retailer_bralavik_product WHERE product_name LIKE ? AND store_id ='"+CommonFunction.getStoreid(context.getApplicationContext())+"' GROUP BY product_name,sku", new String[]{searchPattern});
    			c3=db.rawQuery("SELECT * FROM as_retailer_product WHERE product_name LIKE ? ORDER BY retailer_product_id DESC", new String[]{searchPattern});
    			// Only offers whose from and to values enclose today, compared as text against
    			// CommonFunction.today(), are returned, one per offer name and product sku.
    			c4=db.rawQuery("SELECT * FROM as_offer WHERE  offer_name LIKE ? AND offer_from <= '"+CommonFunction.today()+"' AND offer_to >= '"+CommonFunction.today()+"' GROUP BY offer_name,product_sku ORDER BY offer_id DESC", new String[]{searchPattern});
    		
    		int i=0;
    		 
    		 if(c1.getCount()+c3.getCount()+c4.getCount()>0)
    	     {
	        	 // Every array has the same size, the sum of the three counts; 2 retailer, 1 offer
	        	 // and 3 store rows give 6 slots, filled at indexes 0 to 1, then 2, then 3 to 5 by
	        	 // the loops below.
	        	 product_name=new String[c1.getCount()+c3.getCount()+c4.getCount()];
	        	 product_id=new String[c1.getCount()+c3.getCount()+c4.getCount()];
	        	 product_sku=new String[c1.getCount()+c3.getCount()+c4.getCount()];
	        	 product_mrp=new String[c1.getCount()+c3.getCount()+c4.getCount()];
	        	 product_selling_price=new String[c1.getCount()+c3.getCount()+c4.getCount()];
	        	 offer_type=new String[c1.getCount()+c3.getCount()+c4.getCount()];
	        	 free_product=new String[c1.getCount()+c3.getCount()+c4.getCount()];
	        	 
	        	 ObjectItemData = new MyObject[c1.getCount()+c3.getCount()+c4.getCount()];
	        	 
		    	     while (c3.moveToNext()){
		    	    	 
		    	    	 product_name[i]=c3.getString(c3.getColumnIndexOrThrow("product_name"));
		    	    	 product_id[i]=c3.getString(c3.getColumnIndexOrThrow("retailer_product_id"));
		    	    	 product_sku[i]=c3.getString(c3.getColumnIndexOrThrow("sku"));
		    	    	 // The type code comes from two tests, whether free_product is null and
		    	    	 // whether selling_price is below mrp; for example selling 40 and mrp 50
		    	    	 // with no free item gives 5 with both prices, while 50 and 50 gives 8
		    	    	 // with mrp blank.
		    	    	 if(c3.getString(c3.getColumnIndexOrThrow("free_product"))==null){
		    	    		 if(c3.getDouble(c3.getColumnIndexOrThrow("selling_price"))<c3.getDouble(c3.getColumnIndexOrThrow("mrp"))){
		    	    			 offer_type[i]="5";
		    	    			 product_mrp[i]="Rs. "+c3.getDouble(c3.getColumnIndexOrThrow("mrp"));
		    	    			 product_selling_price[i]="Rs. "+c3.getDouble(c3.getColumnIndexOrThrow("selling_price"));
		    	    			 free_product[i]="";
		    	    		 }
		    	    		 else {
		    	    			 offer_type[i]="8";
		    	    			 product_mrp[i]="";
		    	    			 product_selling_price[i]="Rs. "+c3.getDouble(c3.getColumnIndexOrThrow("selling_price"));
		    	    			 free_product[i]="";
		    	    		 }
		    	    	 }
		    	    	 else{
		    	    		 if(c3.getDouble(c3.getColumnIndexOrThrow("selling_price"))<c3.getDouble(c3.getColumnIndexOrThrow("mrp"))){
		    	    			 offer_type[i]="9";
		    	    			 product_mrp[i]="Rs. "+c3.getDouble(c3.getColumnIndexOrThrow("mrp"));
		    	    			 product_selling_price[i]="Rs. "+c3.getDouble(c3.getColumnIndexOrThrow("selling_price"));
		    	    			 free_product[i]=c3.getString(c3.getColumnIndexOrThrow("free_product"));
		    	    		 }
		    	    		 else {
		    	    			 offer_type[i]="6";
		    	    			 product_mrp[i]="";
		    	    			 product_selling_price[i]="Rs. "+c3.getDouble(c3.getColumnIndexOrThrow("selling_price"));
		    	    			 free_product[i]=c3.getString(c3.getColumnIndexOrThrow("free_product"));
		    	    		 }
		    	    		 
		    	    	 }
		    	    	 myObject = new MyObject(product_name[i],product_sku[i],product_id[i],product_mrp[i],product_selling_price[i],offer_type[i],free_product[i]);
		    	    	 ObjectItemData[i]=myObject;
		    			 i++;
		    	     }
		    	     
		    	     while (c4.moveToNext()){
		    	    	 product_name[i]=c4.getString(c4.getColumnIndexOrThrow("offer_name"));
		    	    	 product_id[i]=c4.getString(c4.getColumnIndexOrThrow("product_id")); 
		    	    	 product_sku[i]=c4.getString(c4.getColumnIndexOrThrow("product_sku"));
		    	    	 offer_type[i]=c4.getString(c4.getColumnIndexOrThrow("offer_type"));
		    	    	 // Offer rows carry their own type: types 1 and 3 show both prices, with 3
		    	    	 // adding OfferText as the free text, and any other type takes the
		    	    	 // free-item branch.
		    	    	 if(offer_type[i].equals("1")) {
		    	    		 free_product[i]="";
		    	    		 product_mrp[i]="Rs. "+c4.getDouble(c4.getColumnIndexOrThrow("product_mrp"));
		    	    		 product_selling_price[i]="Rs. "+c4.getDouble(c4.getColumnIndexOrThrow("product_selling_price"));
		    	    	 }else if (offer_type[i].equals("3")){
		    	    		 free_product[i]=c4.getString(c4.getColumnIndexOrThrow("OfferText"));
		    	    		 product_mrp[i]="Rs. "+c4.getDouble(c4.getColumnIndexOrThrow("product_mrp"));
		    	    		 product_selling_price[i]="Rs. "+c4.getDouble(c4.getColumnIndexOrThrow("product_selling_price"));
		    	    	 }else {
		    	    		 // Uses OfferText when it is not empty, otherwise free_product when
		    	    		 // not empty, otherwise the literal Free Product; a null column is not
		    	    		 // equal to the empty string, so it is passed through as null.
		    	    		 free_product[i]=("".equals(c4.getString(c4.getColumnIndexOrThrow("OfferText"))) ? ("".equals(c4.getString(c4.getColumnIndexOrThrow("free_product"))) ? "Free Product" : c4.getString(c4.getColumnIndexOrThrow("free_product"))) : c4.getString(c4.getColumnIndexOrThrow("OfferText")) );
		    	    		 product_mrp[i]="";
		    	    		 // In this branch the shown price is read from the product_mrp column
		    	    		 // and the mrp slot is left blank.
		    	    		 product_selling_price[i]="Rs. "+c4.getDouble(c4.getColumnIndexOrThrow("product_mrp"));
		    	    	 }
		    	    	 
		    	    	 myObject = new MyObject(product_name[i],product_sku[i],product_id[i],product_mrp[i],product_selling_price[i],offer_type[i],free_product[i]);
		    	    	 ObjectItemData[i]=myObject;
		    			 i++;
		    	     }
		    	     
	    	     while (c1.moveToNext()){
	    	    	 product_name[i]=c1.getString(c1.getColumnIndexOrThrow("product_name"));
	    	    	 product_id[i]=c1.getString(c1.getColumnIndexOrThrow("product_id")); 
	    	    	 product_sku[i]=c1.getString(c1.getColumnIndexOrThrow("sku"));
	    	    	 		    	    	
	    	    	 product_mrp[i]="";
	    	    	 free_product[i]="";
	    	    	 product_selling_price[i]="Rs. "+c1.getDouble(c1.getColumnIndexOrThrow("selling_price"));
	    	    	 // Store products always get type 0, with no mrp and no free item, only the
	    	    	 // selling price.
	    	    	 offer_type[i]="0";
	    	    	 
	    	    	 myObject = new MyObject(product_name[i],product_sku[i],product_id[i],product_mrp[i],product_selling_price[i],offer_type[i],free_product[i]);
	    	    	 ObjectItemData[i]=myObject;
	    			 i++;
	    	     }
    		}
    		// Reached only when all three queries succeed; an exception before this point skips
    		// the closes and the adapter update.
    		c1.close();
    		c3.close();
    		c4.close();
	    	     
    		// The old adapter is notified and then replaced by a new one over ObjectItemData,
    		// which is attached to the search box.
    		QuickOrderListDetails mainActivity = ((QuickOrderListDetails) context);
    		mainActivity.myAdapter.notifyDataSetChanged();
	        // Set the data in our custom adapter class
    		mainActivity.myAdapter = new AutocompleteCustomArrayAdapter(mainActivity, ObjectItemData);
	        
	        // update the AutoCompleteTextView
	        mainActivity.searchText.setAdapter(mainActivity.myAdapter);
	    } catch (NullPointerException e) {
	    	// Any failure in the queries, the reads or the cast is only logged, leaving the
	    	// previous adapter in place.
	    	e.printStackTrace();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}
