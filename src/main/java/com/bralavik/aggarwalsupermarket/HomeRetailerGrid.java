/*
 * Grid adapter for the home screen that binds three parallel string arrays (saving text, regular
 * price and offer price) into a phone or tablet card layout. Child views are cached in a
 * ViewHolder kept as the view tag, and the regular price is drawn struck through.
 */
package com.bralavik.aggarwalsupermarket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class HomeRetailerGrid extends BaseAdapter {
	private Context context;
	private final String[] product_price,product_offer_price,saving;
    public LayoutInflater inflater;
	public HomeRetailerGrid(Context c,String[] save,String[] price,String[] offer_price) {
		  context = c;
		  saving = save;
		  product_price = price;
		  product_offer_price = offer_price;
		  inflater = (LayoutInflater) context
                  .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
 
	@Override
	    public int getCount() {
		// The count follows the price array, so the saving and offer-price arrays need at least as
		// many entries.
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
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any exception while inflating or binding is logged rather than thrown, and convertView
		// is returned as it stands at that point.
		try{
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				
				// The layout is chosen only when a new view is inflated, so recycled views keep
				// their original phone or tablet layout.
				if(CommonFunction.isTablet(context)) {
					convertView = inflater.inflate(R.layout.home_retailer_grid_design_tab, null);
				} else {
					convertView = inflater.inflate(R.layout.home_retailer_grid_design, null);
				}
				
				holder.save_txt = (TextView) convertView.findViewById(R.id.home_grid_save_txt);
				holder.price = (TextView) convertView.findViewById(R.id.home_grid_product_price);
				holder.offer_price = (TextView) convertView.findViewById(R.id.home_grid_product_offer_price);
				convertView.setTag(holder);
			} else {
					holder = (ViewHolder) convertView.getTag();
			}
			
			holder.save_txt.setText(saving[position]);
			holder.price.setText(product_price[position]);
			holder.price.setPaintFlags(holder.price.getPaintFlags() |   Paint.STRIKE_THRU_TEXT_FLAG);
			holder.offer_price.setText(product_offer_price[position]);
		}catch(NullPointerException e){ 
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace(); 
		}
		return convertView;
	}
	
	public static class ViewHolder{
		TextView offer_price,price,save_txt;
	}
}
