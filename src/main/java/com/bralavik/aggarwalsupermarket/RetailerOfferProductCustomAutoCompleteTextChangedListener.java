/*
 * Watches a search field and, once at least three characters have been typed, looks up names
 * containing the typed text in three local SQLite tables: retailer products, offers valid today,
 * and products of the current store. Matching rows go into one MyObject array in a fixed order:
 * retailer products, then offers, then store products. Each row gets prices as "Rs. " strings and
 * an offer type code. The array then feeds a new adapter on the RetailerOfferProduct context,
 * which refreshes the dropdown. The database opened in the constructor is reused on every
 * keystroke.
 */
package com.bralavik.aggarwalsupermarket;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.text.TextWatcher;

public class RetailerOfferProductCustomAutoCompleteTextChangedListener implements TextWatcher {

    Context context;
    /**
     * Suggestion rows from the latest search, rebuilt on every keystroke that qualifies.
     */
    MyObject[] ObjectItemData;
    MyObject myObject;
    /**
     * Parallel per-row arrays that share the running index ij with ObjectItemData, so slot n in
     * each array describes the same suggestion.
     */
    String[] product_name,product_id,product_sku,product_mrp,product_selling_price,offer_type,free_product,product_image;

    /**
     * The three query cursors used by onTextChanged are reassigned on each search and closed once
     * the rows are copied out.
     */
    protected Cursor cursor,cursor2,bralavikProductCursor,spareCursor,retailerProductCursor,offerCursor,cursor5;
    protected SQLiteDatabase db;

    /**
     * Opens the database once for the life of the listener; an SQLException from opening it
     * reaches the caller.
     */
    public RetailerOfferProductCustomAutoCompleteTextChangedListener(Context context) throws SQLException {
        this.context = context;
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        db          = dbHelper.getWritableDatabase();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence userInput, int start, int before, int count) {
        // count > 0 means characters were inserted, so deletions never start a search, and the
        // length test needs three or more characters. Typing "mil" searches; deleting back to "mi"
        // does not and leaves the old suggestions.
        if(count > 0 && userInput.length() > 2) {
            int ij=0;
            // Reset to empty so that a search with no matches installs an empty adapter instead of
            // keeping stale rows.
            ObjectItemData=new MyObject[]{};

            try {
                // Wrapping in % makes LIKE match anywhere in the name, so "rice" matches "Basmati
                // Rice". The text is bound as a parameter, so quotes are harmless, but a typed %
                // or _ still acts as a wildcard.
                String likePattern = "%" + userInput + "%";
                // Compared in the offer query against offer_from and offer_to with inclusive
                // bounds on both ends.
                String today = CommonFunction.today();

                // Limited to the current store, and GROUP BY merges rows that share both name and
                // SKU into one suggestion.
                String mySql = "SELECT *" +
                        " FROM as_retailer_bralavik_product WHERE product_name LIKE ?" +
                        " AND store_id = ?" +
                        " GROUP BY product_name,sku";
                bralavikProductCursor = db.rawQuery(mySql, new String[]{likePattern,
                        String.valueOf(CommonFunction.getStoreid(context.getApplicationContext()))});

                mySql = "SELECT *" +
                        " FROM as_retailer_product" +
                        " WHERE product_name LIKE ?" +
                        " ORDER BY retailer_product_id DESC";
                // Not filtered by store; newest entries come first by descending id.
                retailerProductCursor = db.rawQuery(mySql, new String[]{likePattern});

                mySql = "SELECT *" +
                        " FROM as_offer" +
                        " WHERE  offer_name LIKE ?" +
                        " AND offer_from <= ?" +
                        " AND offer_to >= ?" +
                        " GROUP BY offer_name,product_sku ORDER BY offer_id DESC";
                // One row per offer name and SKU among offers whose date range includes today,
                // newest offer id first.
                offerCursor = db.rawQuery(mySql, new String[]{likePattern, today, today});

                // The arrays are sized to the combined row count because ij keeps counting across
                // all three loops, so every row needs its own slot.
                if (bralavikProductCursor.getCount()+retailerProductCursor.getCount()+offerCursor.getCount()>0) {
                    product_name        = new String[bralavikProductCursor.getCount()+retailerProductCursor.getCount()+offerCursor.getCount()];
                    product_id          = new String[bralavikProductCursor.getCount()+retailerProductCursor.getCount()+offerCursor.getCount()];
                    product_sku         = new String[bralavikProductCursor.getCount()+retailerProductCursor.getCount()+offerCursor.getCount()];
                    product_mrp         = new String[bralavikProductCursor.getCount()+retailerProductCursor.getCount()+offerCursor.getCount()];
                    product_selling_price = new String[bralavikProductCursor.getCount()+retailerProductCursor.getCount()+offerCursor.getCount()];
                    offer_type = new String[bralavikProductCursor.getCount()+retailerProductCursor.getCount()+offerCursor.getCount()];
                    free_product = new String[bralavikProductCursor.getCount()+retailerProductCursor.getCount()+offerCursor.getCount()];
                    ObjectItemData = new MyObject[bralavikProductCursor.getCount()+retailerProductCursor.getCount()+offerCursor.getCount()];

                    // Retailer products: offer type depends on a free product and a discount below MRP
                    while (retailerProductCursor.moveToNext()) {
                        product_name[ij] = retailerProductCursor.getString(retailerProductCursor.getColumnIndexOrThrow("product_name"));
                        product_id[ij] = retailerProductCursor.getString(retailerProductCursor.getColumnIndexOrThrow("retailer_product_id"));
                        product_sku[ij] = retailerProductCursor.getString(retailerProductCursor.getColumnIndexOrThrow("sku"));
                        // Four codes come from two checks: free product with MRP above selling
                        // price gives "9", free product alone gives "6", discount alone gives "5",
                        // neither gives "8". For example, mrp 50 and selling 45 with null
                        // free_product gives "5", "Rs. 50.0" and "Rs. 45.0".
                        if(retailerProductCursor.getString(retailerProductCursor.getColumnIndexOrThrow("free_product")) != null) {
                            if(retailerProductCursor.getDouble(retailerProductCursor.getColumnIndexOrThrow("mrp")) >
                                    retailerProductCursor.getDouble(retailerProductCursor.getColumnIndexOrThrow("selling_price"))) {
                                offer_type[ij] = "9";
                                product_mrp[ij] = "Rs. " + retailerProductCursor.getDouble(retailerProductCursor.getColumnIndexOrThrow("mrp"));
                                product_selling_price[ij] = "Rs. " + retailerProductCursor.getDouble(retailerProductCursor.getColumnIndexOrThrow("selling_price"));
                                free_product[ij] =  retailerProductCursor.getString(retailerProductCursor.getColumnIndexOrThrow("free_product"));
                            } else {
                                offer_type[ij] = "6";
                                // MRP is left blank when it is not above the selling price, so
                                // only the selling price is carried.
                                product_mrp[ij] = "";
                                product_selling_price[ij] = "Rs. " + retailerProductCursor.getDouble(retailerProductCursor.getColumnIndexOrThrow("selling_price"));
                                free_product[ij] =  retailerProductCursor.getString(retailerProductCursor.getColumnIndexOrThrow("free_product"));
                            }
                        } else {
                            if(retailerProductCursor.getDouble(retailerProductCursor.getColumnIndexOrThrow("mrp")) >
                                    retailerProductCursor.getDouble(retailerProductCursor.getColumnIndexOrThrow("selling_price"))) {
                                offer_type[ij] = "5";
                                product_mrp[ij] = "Rs. " + retailerProductCursor.getDouble(retailerProductCursor.getColumnIndexOrThrow("mrp"));
                                product_selling_price[ij] = "Rs. " + retailerProductCursor.getDouble(retailerProductCursor.getColumnIndexOrThrow("selling_price"));
                                free_product[ij] =  "";
                            } else {
                                offer_type[ij] = "8";
                                product_mrp[ij] = "";
                                product_selling_price[ij] = "Rs. " + retailerProductCursor.getDouble(retailerProductCursor.getColumnIndexOrThrow("selling_price"));
                                free_product[ij] =  "";
                            }
                        }
                        // The constructor takes SKU before id, which differs from the order the
                        // fields are read above.
                        myObject = new MyObject(product_name[ij],product_sku[ij],product_id[ij],
                                product_mrp[ij], product_selling_price[ij],offer_type[ij],free_product[ij]);
                        ObjectItemData[ij] = myObject;
                        ij++;
                    }

                    // Offer rows take their type code straight from the table. Type "1" is a plain
                    // price offer, and type "3" shows OfferText in the free product slot.
                    while (offerCursor.moveToNext()) {
                        product_name[ij] = offerCursor.getString(offerCursor.getColumnIndexOrThrow("offer_name"));
                        product_id[ij] = offerCursor.getString(offerCursor.getColumnIndexOrThrow("product_id"));
                        product_sku[ij] = offerCursor.getString(offerCursor.getColumnIndexOrThrow("product_sku"));
                        offer_type[ij] = offerCursor.getString(offerCursor.getColumnIndexOrThrow("offer_type"));
                        // A null offer_type makes equals throw, and the catch below then ends the
                        // search without updating the adapter.
                        if (offer_type[ij].equals("1")) {
                            free_product[ij] = "";
                            product_mrp[ij] = "Rs. " + offerCursor.getDouble(offerCursor.getColumnIndexOrThrow("product_mrp"));
                            product_selling_price[ij] = "Rs. " + offerCursor.getDouble(offerCursor.getColumnIndexOrThrow("product_selling_price"));
                        } else if (offer_type[ij].equals("3")) {
                            free_product[ij] = offerCursor.getString(offerCursor.getColumnIndexOrThrow("OfferText"));
                            product_mrp[ij] = "Rs. " + offerCursor.getDouble(offerCursor.getColumnIndexOrThrow("product_mrp"));
                            product_selling_price[ij] = "Rs. " + offerCursor.getDouble(offerCursor.getColumnIndexOrThrow("product_selling_price"));
                        } else {
                            // Falls back from OfferText to free_product to the literal "Free
                            // Product". OfferText "" with free_product "Soap" gives "Soap"; both
                            // "" gives "Free Product". A null OfferText is not "", so it passes
                            // through as null.
                            free_product[ij] = "".equals(offerCursor.getString(offerCursor.getColumnIndexOrThrow("OfferText"))) ? ("".equals(offerCursor.getString(offerCursor.getColumnIndexOrThrow("free_product"))) ? "Free Product":offerCursor.getString(offerCursor.getColumnIndexOrThrow("free_product"))) : offerCursor.getString(offerCursor.getColumnIndexOrThrow("OfferText"));
                            product_mrp[ij] = "";
                            // For these offers the MRP column fills the selling price slot and the
                            // MRP slot stays empty.
                            product_selling_price[ij] = "Rs. " + offerCursor.getDouble(offerCursor.getColumnIndexOrThrow("product_mrp"));
                        }
                        myObject = new MyObject(product_name[ij],product_sku[ij],product_id[ij],
                                product_mrp[ij], product_selling_price[ij],offer_type[ij],free_product[ij]);
                        ObjectItemData[ij] = myObject;
                        ij++;
                    }

                    // Store products come last with type "0", no MRP and no free product.
                    while (bralavikProductCursor.moveToNext()) {
                        product_name[ij] = bralavikProductCursor.getString(bralavikProductCursor.getColumnIndexOrThrow("product_name"));
                        product_id[ij] = bralavikProductCursor.getString(bralavikProductCursor.getColumnIndexOrThrow("product_id"));
                        product_sku[ij] = bralavikProductCursor.getString(bralavikProductCursor.getColumnIndexOrThrow("sku"));
                        product_mrp[ij] = "";
                        free_product[ij] =  "";
                        product_selling_price[ij] = "Rs. " + bralavikProductCursor.getDouble(bralavikProductCursor.getColumnIndexOrThrow("selling_price"));
                        offer_type[ij] = "0";
                        myObject = new MyObject(product_name[ij],product_sku[ij],product_id[ij],
                                product_mrp[ij], product_selling_price[ij],offer_type[ij],free_product[ij]);
                        ObjectItemData[ij] = myObject;
                        ij++;
                    }
                }
                bralavikProductCursor.close();
                retailerProductCursor.close();
                offerCursor.close();

                ((RetailerOfferProduct) context).myAdapter.notifyDataSetChanged();
                ((RetailerOfferProduct) context).myAdapter = new AutocompleteCustomArrayAdapter((RetailerOfferProduct) context, ObjectItemData);
                ((RetailerOfferProduct) context).searchText.setAdapter(((RetailerOfferProduct) context).myAdapter);
            } catch (NullPointerException e){
                 // Any failure, including a context that is not a RetailerOfferProduct, is only
                 // printed, and the dropdown keeps its previous adapter.
                 e.printStackTrace();
            } catch (Exception e) {
                 e.printStackTrace();
            }
        }
    }


    /**
     * Left empty because all searching happens in onTextChanged.
     */
    @Override
    public void afterTextChanged(Editable s) {

    }

}
