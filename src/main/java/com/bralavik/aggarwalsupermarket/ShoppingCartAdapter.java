/*
 * Shows each shopping-cart line in a list row built from parallel string arrays, and lets the plus
 * and minus buttons change that line's quantity. A click reads the product values back from the
 * row's own text views and records the change through CommonFunction. It then rewrites the row's
 * quantity and line total and adjusts the grand total held by the hosting ShoppingCart activity.
 * Reducing a line to zero instead deletes its database row for today's cart and restarts
 * ShoppingCart so the list is rebuilt. The hosting activity must be a ShoppingCart, since both
 * click handlers cast the context to it.
 */
package com.bralavik.aggarwalsupermarket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Locale;

/** 
 * For Shopping Cart
 */
public class ShoppingCartAdapter extends BaseAdapter {

	// Declare Variables
	public Activity context;
	/**
	 * Parallel arrays: index i of every array describes the same cart line, and each must hold at
	 * least as many entries as product_name, which sets the row count.
	 */
	public String[] product_id;
	public String[] product_name,product_sku,product_qty,product_selling_price;
	public String[] free_product,product_total_price,product_price;
	/**
	 * Opened only when a minus click drops a quantity to zero, and closed in that same handler.
	 */
	protected SQLiteDatabase db;
	
	public LayoutInflater inflater;

	public ShoppingCartAdapter(Activity context, String[] product_id,
			String[] product_name,String[] sku,String[] qty, String[] selling_price,String[] price,String[] free_product,String[] total_price) {
		this.context = context;
		this.product_id = product_id;
		this.product_name = product_name;
		this.product_sku = sku;
		this.product_qty = qty;
		this.product_selling_price = selling_price;
		this.product_price = price;
		this.free_product = free_product;
		this.product_total_price = total_price;
		
		inflater = (LayoutInflater) context
 				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		
	}

	@Override
	public int getCount() {
		// product_name alone decides how many rows exist, so a shorter companion array throws in
		// getView for the missing positions, where the exception is caught and printed.
		return product_name.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than cart data, so callers that need values read the
		// arrays directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

		@Override
		@SuppressLint("InflateParams") 
		public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder;

			// Recycled rows carry their ViewHolder in the tag, so findViewById runs only when a
			// row is first inflated, and the tablet check picks the layout only at that moment.
			if (convertView == null) {

				holder = new ViewHolder();
				if(CommonFunction.isTablet(context))
				{
				convertView = inflater.inflate(R.layout.cart_design_tab, null);
				}
				else
				{
					convertView = inflater.inflate(R.layout.cart_design, null);
				}
				holder.cart_minus = convertView.findViewById(R.id.cart_minus);
				holder.cart_plus = convertView.findViewById(R.id.cart_plus);
				holder.tv_product_Id = (TextView) convertView.findViewById(R.id.cart_product_id);
				holder.tv_product_name = (TextView) convertView.findViewById(R.id.cart_product_name);
				holder.tv_product_sku = (TextView) convertView.findViewById(R.id.cart_sku);
				holder.tv_product_qty = (TextView) convertView.findViewById(R.id.cart_qty);
				holder.tv_product_price = (TextView) convertView.findViewById(R.id.cart_price);
				holder.tv_selling_price = (TextView) convertView.findViewById(R.id.cart_selling_price);
				holder.tv_product_total_price = (TextView) convertView.findViewById(R.id.cart_total_price);
				holder.cart_free_product = (TextView) convertView.findViewById(R.id.cart_free_product);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_product_Id.setText(product_id[position]);
			holder.tv_product_name.setText(product_name[position]);
			holder.tv_product_sku.setText(product_sku[position]);
			holder.tv_product_qty.setText(product_qty[position]);
			// A price of exactly "Rs. 0.0" means there is no separate original price to show, so
			// the field is cleared; otherwise the price is shown struck through beside the selling
			// price. The flag is cleared as well as set because a recycled row may still carry the
			// strike from an earlier position.
			if (product_price[position].equals("Rs. 0.0")) {
				holder.tv_product_price.setPaintFlags(holder.tv_product_price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
				holder.tv_product_price.setText("");
				}else{
				holder.tv_product_price.setPaintFlags(holder.tv_product_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				holder.tv_product_price.setText(product_price[position]);
			}
			holder.cart_free_product.setText(free_product[position]);
			holder.tv_selling_price.setText(product_selling_price[position]);
			holder.tv_product_total_price.setText(product_total_price[position]);
			
			
			
			// Listeners are attached again on every bind, so a recycled row's buttons act on the
			// values currently shown in that row.
			holder.cart_plus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button's direct parent must be the RelativeLayout holding the row's text
					// views, because every lookup below searches within it, including
					// cart_offer_type, which the holder does not keep.
					final RelativeLayout rl = (RelativeLayout)v.getParent();
					ShoppingCart sc  = (ShoppingCart)context;
					// rl now corresponds to the RelativeLayout.
					TextView qty = (TextView)rl.findViewById(R.id.cart_qty);
					TextView price = (TextView)rl.findViewById(R.id.cart_price);
					TextView free_product = (TextView)rl.findViewById(R.id.cart_free_product);
					TextView selling_price = (TextView)rl.findViewById(R.id.cart_selling_price);
					TextView product_id = (TextView)rl.findViewById(R.id.cart_product_id);
					TextView total_price = (TextView)rl.findViewById(R.id.cart_total_price);
					TextView sku = (TextView)rl.findViewById(R.id.cart_sku);
					TextView product_name = (TextView)rl.findViewById(R.id.cart_product_name);
					TextView offer_type = (TextView)rl.findViewById(R.id.cart_offer_type);
					
					String q = qty.getText().toString();
					String sp = selling_price.getText().toString();
					String pi = product_id.getText().toString();
					String s = sku.getText().toString();
					String pn = product_name.getText().toString();
					String ot = offer_type.getText().toString();
					String p = price.getText().toString();
					String fp = free_product.getText().toString();
					
					
					//update grand total,total,qty
					int selected_qty = Integer.parseInt(q);
					selected_qty = selected_qty + 1;
					// The selling price text passes through CommonFunction.ltrim before parsing,
					// and the line total is recomputed from the new quantity: with quantity 3 and
					// price 25.5, a plus click gives 4 and "Rs. 102.00".
					double selected_selling_price = Double.parseDouble((CommonFunction.ltrim(sp)));
					double selected_total_price = selected_qty * selected_selling_price;
					
					
					// Quantity is capped at 20: from 20 the next click only shows a toast, and
					// neither the cart nor any label changes.
					if(selected_qty == 21){
						Toast.makeText(context.getApplicationContext(), "Max. Quantity is 20",Toast.LENGTH_SHORT).show();
						
					}else 
					 {				 
						CommonFunction.addToCart(context,pi, pn, s, sp, p, fp, ot);
						
						//update quantity of selected product
						qty.setText(""+selected_qty);
						//update total price of selected product
						total_price.setText("Rs. "+String.format(Locale.ENGLISH, "%.2f", selected_total_price ));
						
						//update grand total	
						Double grand_total = Double.parseDouble(CommonFunction.ltrim(sc.tv_grand_total.getText().toString())) ;
						// The grand total label moves by exactly one unit price rather than being
						// summed again from every row; in the example above it rises by 25.5.
						Double total = grand_total + selected_selling_price;	
				  
						sc.tv_grand_total.setText("Rs. "+String.format(Locale.ENGLISH, "%.2f", total));
					
					}
					
				}
			});	
			
			holder.cart_minus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final RelativeLayout rl = (RelativeLayout)v.getParent();
					ShoppingCart sc  = (ShoppingCart)context;
					
					/* time = Current time */
                    Calendar cal = Calendar.getInstance();
                    int day = cal.get(Calendar.DATE);
                    // Calendar.MONTH counts from zero, hence the +1; day and month go unpadded
                    // into the cart name below.
                    int month = cal.get(Calendar.MONTH) + 1;
                    int year = cal.get(Calendar.YEAR);
					
					// rl now corresponds to the RelativeLayout.
					TextView qty = (TextView)rl.findViewById(R.id.cart_qty);
					TextView selling_price = (TextView)rl.findViewById(R.id.cart_selling_price);
					TextView total_price = (TextView)rl.findViewById(R.id.cart_total_price);
					TextView sku = (TextView)rl.findViewById(R.id.cart_sku);
					TextView product_name = (TextView)rl.findViewById(R.id.cart_product_name);
					
					String q = qty.getText().toString();
					String sp = selling_price.getText().toString();
					String s = sku.getText().toString();
					String pn = product_name.getText().toString();
					
					
					//update grand total,total,qty
					int selected_qty = Integer.parseInt(q);
					selected_qty = selected_qty - 1;
					double selected_selling_price = Double.parseDouble((CommonFunction.ltrim(sp)));
					double selected_total_price = selected_qty * selected_selling_price;
					
					// Falling to zero removes the line instead of storing a zero quantity: the row
					// matching today's cart name, product name and SKU is deleted.
					if(selected_qty == 0){
						
						// The database is opened only here, where a row is deleted, and closed below.
						DatabaseHelper dbhelp = new DatabaseHelper(context.getApplicationContext());
						db = dbhelp.getWritableDatabase();
						db.delete("as_shopping_cart","shopping_cart_name = ? AND product_name = ? AND sku = ?",
								new String[]{"AS/SC/"+day+"/"+month+"/"+year, pn, s});
						// The activity is finished and a new ShoppingCart is started, so the list
						// is rebuilt from the database without the deleted line.
						context.finish();
						
						if (db!=null && db.isOpen()){
							db.close(); 
						}
						
						Intent intent = new Intent(context.getApplicationContext(), ShoppingCart.class);
						context.startActivity(intent);
						
					}else
					{		
						// Above zero, the decrement is recorded by name and SKU, and the row and
						// grand total fall by one unit price, mirroring the plus handler.
						CommonFunction.minusToCart(context, pn, s);

						//update quantity of selected product
						qty.setText(""+selected_qty);
						//update total price of selected product
						total_price.setText("Rs. "+String.format(Locale.ENGLISH, "%.2f", selected_total_price ));
						
						//update grand total	
						Double grand_total = Double.parseDouble(CommonFunction.ltrim(sc.tv_grand_total.getText().toString())) ;
						Double total = grand_total - selected_selling_price;	
				  
						sc.tv_grand_total.setText("Rs. "+String.format(Locale.ENGLISH, "%.2f", total));
					}	

				}
			});	
		} catch (
				NullPointerException e) {
			// Any failure while binding is only printed, and the view is still returned to the
			// list.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}

	/**
	 * Caches a row's views in the row's tag so that rebinding avoids repeated lookups.
	 */
	public static class ViewHolder { 
		TextView tv_product_Id;
		TextView tv_product_name;
		TextView tv_product_sku;
		TextView tv_product_qty;
		TextView tv_product_price;
		TextView tv_selling_price;
		TextView tv_product_total_price;
		TextView cart_free_product;
		View cart_minus;
		View cart_plus;
	}
}
