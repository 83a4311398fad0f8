/*
 * Adapter that shows featured products from parallel arrays of ids, names, image references, SKUs
 * and prices, where index i of each array describes one product. getCount uses the id array, so
 * the other arrays must be at least as long. getView inflates the tablet or phone row layout once
 * per recycled view, keeps its child views in a ViewHolder stored as the view's tag, fills the
 * texts and hands the image to ImageLoader. The bag button adds that row's product to today's cart
 * through CommonFunction.addToCart.
 */
package com.bralavik.aggarwalsupermarket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

@SuppressLint("InflateParams")
public class FeaturedProductAdapter extends BaseAdapter{
	public Activity context;
	public LayoutInflater inflater;
	public String[] product_id;
	public String[] product_name;
	public String[] product_image;
	public String[] product_sku;
	public String[] product_price;
	public ImageLoader imageLoader;
	public FeaturedProductAdapter(Activity context, String[] id,String[] product_name_list, String[] product_image_list, String[] sku_list, String[] price_list) {
		super();
		this.context = context;
		product_id = id;
		product_name = product_name_list;
		product_sku = sku_list;
		product_image = product_image_list;
		product_price = price_list;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(context.getApplicationContext());
	}
	@Override
	public int getCount() {
		return product_id.length;
	}
	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than any product data.
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Holds a row's child views, so a recycled row skips the findViewById lookups.
	 */
	public static class ViewHolder {
		ImageView featured_product_image;
		TextView featured_product_id;
		TextView featured_product_name;
		TextView featured_product_sku;
		TextView featured_product_price;
		ImageView bagit_featured;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The layout is chosen only when a row is first inflated, from
			// CommonFunction.isTablet.
			if(CommonFunction.isTablet(context)){
				convertView = inflater.inflate(R.layout.featured_product_detail_design_tab, null);
			}else{
				convertView = inflater.inflate(R.layout.featured_product_detail_design, null);
			}
			holder.featured_product_image = (ImageView) convertView.findViewById(R.id.featured_product_image);
			holder.featured_product_id = (TextView) convertView.findViewById(R.id.featured_product_id);
			holder.featured_product_name = (TextView) convertView.findViewById(R.id.featured_product_name);
			holder.featured_product_sku = (TextView) convertView.findViewById(R.id.featured_product_sku);
			holder.featured_product_price = (TextView) convertView.findViewById(R.id.featured_product_price);
			holder.bagit_featured = (ImageView) convertView.findViewById(R.id.bagit_featured);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.featured_product_name.setText(product_name[position]);
		holder.featured_product_id.setText(product_id[position]);
		holder.featured_product_sku.setText(product_sku[position]);
		holder.featured_product_price.setText(product_price[position]);
		ImageView image = holder.featured_product_image;
		imageLoader.DisplayImage(product_image[position], image);
		// A new listener replaces the old one on every bind, so a recycled row never adds the
		// product it showed before.
		holder.bagit_featured.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the product back from the row's text views through the button's parent,
				// which must be the RelativeLayout holding them; those texts were set for the
				// current position just above.
				RelativeLayout rl = (RelativeLayout) v.getParent();
				TextView product_Name_View = (TextView) rl.findViewById (R.id.featured_product_name);
				TextView sku_view = (TextView) rl.findViewById (R.id.featured_product_sku);
				TextView price_View = (TextView) rl.findViewById(R.id.featured_product_price);
				TextView id_View = (TextView) rl.findViewById(R.id.featured_product_id);
				String oname = product_Name_View.getText().toString();
				String osku = sku_view.getText().toString();
				String oprice = price_View.getText().toString();
				String oid = id_View.getText().toString();
				// The shown price goes in as selling_price, while price and free_product are empty
				// and offer is "0"; addToCart strips "Rs. " from the price and offer text from the
				// name.
				CommonFunction.addToCart(context, oid , oname, osku, oprice,"","","0");	
			}
		});
		return convertView;
	}
}
