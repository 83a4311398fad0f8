/*
 * Grid adapter that shows one home-screen product card for each index of five parallel string
 * arrays: name, saving text, image path, regular price and offer price. getView inflates a phone
 * or tablet layout and caches its child views in a ViewHolder stored as the view tag. It then
 * fills those views from the arrays at the requested position and strikes through the regular
 * price. Images load through ImageLoader, and a bundled placeholder is shown when the path is
 * empty.
 */
package com.bralavik.aggarwalsupermarket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

@SuppressLint("InflateParams")
public class HomeGrid extends BaseAdapter {
	private Context context;
	private final String[] product_name,product_price,product_offer_price,product_image,saving;
    public LayoutInflater inflater;
    public ImageLoader imageLoader;
	public HomeGrid(Context c,String[] name,String[] save,String[] image,String[] price,String[] offer_price) {
		  context = c;
		  product_name = name;
		  saving = save;
		  product_image = image;
		  product_price = price;
		  product_offer_price = offer_price;
		  inflater = (LayoutInflater) context
                  .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  imageLoader = new ImageLoader(context.getApplicationContext());
	}
	@Override
	    public int getCount() {
		// The count comes from the price array alone, so every other array must be at least as
		// long or getView will index past its end.
		return product_price.length;
	}

	@Override
	public Object getItem(int position) {
		    return null;
	}

	@Override
	public long getItemId(int position) {
		    return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A view is inflated only when the grid offers none to recycle, and the tablet check
		// happens here, so a recycled view keeps the layout it was first inflated with.
		if (convertView == null) {
			holder = new ViewHolder();
			
			if(CommonFunction.isTablet(context)) {
				convertView = inflater.inflate(R.layout.home_grid_design_tab, null);
			} else {
				convertView = inflater.inflate(R.layout.home_grid_design, null);
			}
			
			holder.product_name = (TextView) convertView.findViewById(R.id.home_grid_product_name);
			holder.image = (ImageView) convertView.findViewById(R.id.home_grid_product_image);
			holder.save_txt = (TextView) convertView.findViewById(R.id.home_grid_save_txt);
			holder.price = (TextView) convertView.findViewById(R.id.home_grid_product_price);
			holder.offer_price = (TextView) convertView.findViewById(R.id.home_grid_product_offer_price);
			convertView.setTag(holder);
			} else {
			holder = (ViewHolder) convertView.getTag();
			}
		
		ImageView image_name = holder.image;
	    
		holder.product_name.setText(product_name[position]);
		holder.save_txt.setText(saving[position]);
		holder.price.setText(product_price[position]);
		// The strike flag is OR-ed into the existing flags, so rebinding a recycled view leaves it
		// set and leaves the other paint flags untouched.
		holder.price.setPaintFlags(holder.price.getPaintFlags() |   Paint.STRIKE_THRU_TEXT_FLAG);
		holder.offer_price.setText(product_offer_price[position]);
		
		// An empty path selects the placeholder, a larger one on tablets; the entry must not be
		// null, since equals is called on it.
		if (!product_image[position].equals("")) {
			imageLoader.DisplayImage(product_image[position], image_name);
		} else {
			
			if(CommonFunction.isTablet(context)) {
				holder.image.setImageResource(R.drawable.retailer_product_home_big);
			} else {
				holder.image.setImageResource(R.drawable.retailer_product_home);
			}
		}
		
		return convertView;
	}
	public static class ViewHolder{
		TextView product_name,save_txt,offer_price,price;
		ImageView image;
	}
}
