/*
 * Supplies one list row per quick order list item, reading position n from each of the parallel
 * arrays the activity passes in. getCount follows product_name, so every other displayed array
 * must be at least that long. Rows are recycled through a ViewHolder kept in each view's tag, so
 * findViewById runs only when a row view is first inflated.
 */
package com.bralavik.aggarwalsupermarket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class QuickOrderListDetailsAdapter extends BaseAdapter {
	
	//Define Variables
	public Activity context;
	public String[] product_id;
	public String[] product_name;
	public String[] product_sku;
	public String[] product_qty;
	public String[] product_price;
	public String[] product_offer;
	
	// Holder for the views of one row
	public static class ViewHolder{
		TextView tv_product_Id;
		TextView tv_product_name;
		TextView tv_product_sku;
		TextView tv_product_price;
		TextView tv_product_qty;
	}

	// Inflater for using in inflate view using layout
	public LayoutInflater inflater;
	/**
	 * The arrays are stored by reference, so the adapter shows the same array objects the activity
	 * filled.
	 */
	public QuickOrderListDetailsAdapter(Activity context,String[] product_Id,String[] productName,String[] sku,String[] qty,String[] price,String[] offer) {
		this.context=context;
		product_id=product_Id;
		product_name=productName;
		product_sku=sku;
		product_qty=qty;
		product_price=price;
		product_offer=offer;
		inflater = ( LayoutInflater )context.
		getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * product_name sets the row count; a shorter product_id, product_sku, product_qty or
	 * product_price array would throw at getView.
	 */
	public int getCount() {
		return product_name.length;
	}

	/**
	 * Returns the position itself, not the row data; the activity reads its own arrays by position
	 * instead.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// A null convertView means no row can be reused, so a new one is inflated and its holder
		// stored in the tag for later reuse.
		if (convertView==null) {
			holder = new ViewHolder();
			// Inflate xml to inflater view
			convertView = inflater.inflate(R.layout.qol_details_design, null);
			// Holding data according to item view
			holder.tv_product_Id = (TextView)convertView.findViewById(R.id.product_id);
			holder.tv_product_name = (TextView)convertView.findViewById(R.id.product_name);
			holder.tv_product_sku = (TextView)convertView.findViewById(R.id.sku);
			holder.tv_product_price = (TextView)convertView.findViewById(R.id.price);
			holder.tv_product_qty = (TextView)convertView.findViewById(R.id.qty);
			convertView.setTag(holder);
		}
		else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		// Retriving data according to position
		holder.tv_product_Id.setText(product_id[position]);
		holder.tv_product_name.setText(product_name[position]);
		holder.tv_product_sku.setText(product_sku[position]);
		holder.tv_product_qty.setText(product_qty[position]);
		holder.tv_product_price.setText(product_price[position]);
		
		return convertView;
	}
}
