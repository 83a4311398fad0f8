/*
 * Binds each product map from the list into a row and wires the row's plus and minus buttons to
 * change its cart quantity. The row shows name, SKU, price, selling price, free-product text and
 * the current quantity, which comes from CommonFunction.getQuantity. Plus adds one unit through
 * CommonFunction.addToCart. Minus removes one unit through CommonFunction.minusToCart, or at the
 * last unit deletes the cart row directly through the adapter's own writable database. The click
 * handlers read every value back from the row's text views, so the bound text is the state they
 * act on.
 */
package com.bralavik.aggarwalsupermarket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class RetailerAdapter extends BaseAdapter {
	// Declare Variables
	private Activity activity;
	/**
	 * Static, so every instance shares one inflater, and each constructor call replaces it with
	 * one from its own activity.
	 */
	private static LayoutInflater inflater = null;
	private ArrayList<HashMap<String, String>> data;
	protected SQLiteDatabase db;
	public RetailerAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Opened once per adapter and used only by the minus handler to delete a cart row; nothing
		// in this class closes it.
		db = new DatabaseHelper(activity.getApplicationContext()).getWritableDatabase();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the map, so callers get an Integer, not product
		// data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		try {
			// A recycled row is rebound in place, and its click listeners are replaced below, so
			// handlers from an earlier binding do not survive.
			if (convertView == null) {
				if(CommonFunction.isTablet(activity)){
					// Inflated with no parent, so the root layout params in the XML are not
					// applied; the tablet and phone layouts must both hold every id looked up
					// below.
					vi = inflater.inflate(R.layout.retailer_product_design_tab,null);
				}else{
					vi = inflater.inflate(R.layout.retailer_product_design,null);
				}
			}
			final TextView tv_product_id = (TextView) vi.findViewById(R.id.retailer_product_id);
			final TextView tv_product_name = (TextView) vi.findViewById(R.id.txt_product_name);
			final TextView tv_product_sku = (TextView) vi.findViewById(R.id.txt_sku);
			final TextView tv_product_price = (TextView) vi.findViewById(R.id.txt_price);
			final TextView tv_product_selling_price = (TextView) vi.findViewById(R.id.txt_selling_price);
			final TextView tv_free_product = (TextView) vi.findViewById(R.id.txt_free_product);
			// Product id and offer type are written into views of the row so the click handlers
			// can read them back from that same row without knowing the position.
			final TextView tv_offer_type = (TextView) vi.findViewById(R.id.retailer_offer_type);
			final View cart_minus = vi.findViewById(R.id.cart_minus);
			final View cart_plus = vi.findViewById(R.id.cart_plus);
			final TextView tv_product_qty = (TextView) vi.findViewById(R.id.cart_qty);

			HashMap<String, String> product = new HashMap<String, String>();

			product = data.get(position);
			tv_product_name.setText(product.get("product_name"));
			tv_product_id.setText(product.get("product_id"));
			tv_product_sku.setText(product.get("product_sku"));
			tv_offer_type.setText(product.get("product_offer_type"));
			// The quantity is looked up by product name and SKU, not by id, on every bind.
			tv_product_qty.setText(CommonFunction.getQuantity(activity,product.get("product_name"),product.get("product_sku")));
			// Types "5", "1", "3" and "9" strike through the price and show it, while "6" and "2"
			// clear the strike flag and hide the price. Types "5" and "1" blank the free-product
			// text; the others show freeProduct. A missing offer type throws here and is caught
			// below, which leaves the row partly bound.
			if(product.get("product_offer_type").equals("5")){
				tv_product_price.setPaintFlags(tv_product_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				tv_product_price.setText(product.get("product_price"));
				tv_free_product.setText("");
			}else if(product.get("product_offer_type").equals("6")){
				tv_product_price.setPaintFlags(tv_product_price.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
				tv_product_price.setText("");
				tv_free_product.setText(product.get("freeProduct"));
			}else if(product.get("product_offer_type").equals("9")){
				tv_product_price.setPaintFlags(tv_product_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				tv_product_price.setText(product.get("product_price"));
				tv_free_product.setText(product.get("freeProduct"));
			}else if(product.get("product_offer_type").equals("3")){
				tv_product_price.setPaintFlags(tv_product_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				tv_product_price.setText(product.get("product_price"));
				tv_free_product.setText(product.get("freeProduct"));
			}else if(product.get("product_offer_type").equals("1")){
				tv_product_price.setPaintFlags(tv_product_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				tv_product_price.setText(product.get("product_price"));
				tv_free_product.setText("");
			}else if(product.get("product_offer_type").equals("2")){
				tv_product_price.setPaintFlags(tv_product_price.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
				tv_product_price.setText("");
				tv_free_product.setText(product.get("freeProduct"));
			}else{
				tv_product_price.setText("");
				tv_free_product.setText("");
			}
			tv_product_selling_price.setText(product.get("product_selling_price"));
			cart_plus.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// Siblings are found through the button's parent, so the plus and minus
					// buttons must be direct children of the same RelativeLayout as the text
					// views.
					RelativeLayout rl=(RelativeLayout)v.getParent();
					TextView qty=(TextView)rl.findViewById(R.id.cart_qty); 
					TextView price=(TextView)rl.findViewById(R.id.txt_price);  
					TextView free_product=(TextView)rl.findViewById(R.id.txt_free_product);  
					TextView selling_price=(TextView)rl.findViewById(R.id.txt_selling_price);  
					TextView product_id=(TextView)rl.findViewById(R.id.retailer_product_id);  
					TextView sku=(TextView)rl.findViewById(R.id.txt_sku); 
					TextView product_name=(TextView)rl.findViewById(R.id.txt_product_name); 
					TextView offer_type=(TextView)rl.findViewById(R.id.retailer_offer_type);  
					
					String q=qty.getText().toString(); 
					String sp=selling_price.getText().toString(); 
					String pi=product_id.getText().toString(); 
					String s=sku.getText().toString(); 
					String pn=product_name.getText().toString(); 
					String ot=offer_type.getText().toString(); 
					String p=price.getText().toString(); 
					String fp=free_product.getText().toString(); 
					// This runs on a later click, outside the getView try block, so a quantity
					// text that is not a number throws from onClick.
					int selected_qty = Integer.parseInt(q);
					selected_qty=selected_qty+1; 
					// Caps the quantity at 20. A row showing "20" becomes 21, the toast shows, and
					// neither the cart nor the text changes. A row showing "3" becomes 4, one unit
					// is added, and the row shows "4".
					if(selected_qty == 21){
						Toast.makeText(activity.getApplicationContext(),"Max. Quantity is 20",Toast.LENGTH_SHORT).show();
					}else{
						// Passes the strings exactly as displayed in the row, so the cart receives
						// the display text of both prices.
						CommonFunction.addToCart(activity,pi,pn,s,sp,p,fp,ot);
						qty.setText(selected_qty+"");
					}
				}
			});
			cart_minus.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					RelativeLayout rl=(RelativeLayout)v.getParent();
					/*** Get Today's Date **/
					Calendar cal = Calendar.getInstance();
					// Calendar months are zero-based, hence the +1; the three parts build today's
					// cart name for the delete below.
					int day = cal.get(Calendar.DAY_OF_MONTH);
					int month = cal.get(Calendar.MONTH) + 1;
					int year = cal.get(Calendar.YEAR);
					/*** End **/
					TextView qty=(TextView)rl.findViewById(R.id.cart_qty);  
					TextView sku=(TextView)rl.findViewById(R.id.txt_sku); 
					TextView product_name=(TextView)rl.findViewById(R.id.txt_product_name); 
					TextView product_id=(TextView)rl.findViewById(R.id.retailer_product_id); 
					
					String q=qty.getText().toString(); 
					String s=sku.getText().toString(); 
					String pi=product_id.getText().toString(); 
					String pn=product_name.getText().toString(); 
					
					int selected_qty = Integer.parseInt(q);
					selected_qty=selected_qty-1; 
					// Going from 1 to 0 deletes the whole row of today's cart that matches product
					// id and SKU. Day and month are not zero-padded, so day 5 of month 3 gives
					// "AS/SC/5/3/" followed by the year.
					if(selected_qty == 0){
						db.delete("as_shopping_cart", "shopping_cart_name = ? AND product_id = ? AND sku = ?",
								new String[]{"AS/SC/" + day + "/" + month + "/" + year, pi, s});
						qty.setText("0");
					}else if(selected_qty < 0){
						qty.setText("0");
					}else{
						// Every other decrement goes through minusToCart, keyed by name and SKU
						// rather than product id.
						CommonFunction.minusToCart(activity,pn,s);
						qty.setText(selected_qty+"");
					}
				}
			});
		}catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returned even when binding threw, so the list still receives a row.
		return vi;
	}
}
