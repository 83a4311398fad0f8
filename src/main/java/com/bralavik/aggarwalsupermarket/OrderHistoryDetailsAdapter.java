/*
 * Feeds a list with one row per ordered product, taken from ten parallel string arrays indexed by
 * row position. getCount uses the length of product_name, so every other array must be at least
 * that long. getView inflates order_history_design only when it gets no recycled view, and caches
 * that row's TextViews in a ViewHolder stored as the view's tag. It then refills those TextViews
 * from the arrays on every call. The price is shown struck through, unless its text is exactly
 * "Rs. 0.00", in which case it is blanked.
 */
package com.bralavik.aggarwalsupermarket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class OrderHistoryDetailsAdapter extends BaseAdapter {
	
	public Activity context;
	public String[] product_id;
	public String[] product_name;
	public String[] product_sku;
	public String[] product_qty;
	public String[] product_selling_price;
	public String[] free_product;
	public String[] product_price;
	public String[] total_price;
	public String[] product_offer;
	public LayoutInflater inflater;
	
	/**
	 * Callers must pass the arrays in this parameter order, which differs from the field order:
	 * price comes before free_product, and product_offer comes before total_price.
	 */
	public OrderHistoryDetailsAdapter(Activity context,String[] product_id,String[] product_name,String[] product_sku,String[] product_qty,String[] product_selling_price,String[] product_price,String[] free_product,String[] product_offer,String[] total_price)
	{
		this.context=context;
		this.product_id=product_id;
		this.product_name=product_name;
		this.product_sku=product_sku;
		this.product_qty=product_qty;
		this.product_selling_price=product_selling_price;
		this.free_product=free_product;
		this.product_price=product_price;
		this.total_price=total_price;
		this.product_offer=product_offer;
		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The row count comes from product_name alone, so an array shorter than product_name
		// throws ArrayIndexOutOfBoundsException in getView.
		return product_name.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the row's data, so callers get an index rather than
		// product fields.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Caches the looked-up TextViews so a recycled row skips the findViewById calls.
	 */
	public static class ViewHolder{
		TextView tv_product_Id,tv_product_name,tv_product_sku,tv_free_product,tv_product_selling_price,tv_product_qty,tv_price,tv_total_price,tv_qty,tv_product_offer;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Without a recycled view, the layout is inflated and its TextViews are cached. Otherwise
		// the cached holder is reused, which only works because every view this adapter returns
		// carries a ViewHolder tag.
		if(convertView==null)
		{		
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.order_history_design, null);
			holder.tv_product_Id=(TextView)convertView.findViewById(R.id.product_id);
			holder.tv_product_name=(TextView)convertView.findViewById(R.id.product_name);		
			holder.tv_product_sku=(TextView)convertView.findViewById(R.id.sku);	
			holder.tv_product_selling_price=(TextView)convertView.findViewById(R.id.selling_price);		
			holder.tv_total_price=(TextView)convertView.findViewById(R.id.total_price);
			holder.tv_qty=(TextView)convertView.findViewById(R.id.qty);
			holder.tv_free_product=(TextView)convertView.findViewById(R.id.free_product);
			holder.tv_price=(TextView)convertView.findViewById(R.id.price);
			holder.tv_product_offer=(TextView)convertView.findViewById(R.id.offer_type);
			
			convertView.setTag(holder);
		}
		else
		{
			holder=(ViewHolder) convertView.getTag();
		}
		holder.tv_product_Id.setText(product_id[position]);
		holder.tv_product_name.setText(product_name[position]);
		holder.tv_product_sku.setText(product_sku[position]);
		holder.tv_product_selling_price.setText(product_selling_price[position]);
		holder.tv_product_offer.setText(product_offer[position]);
		
		// The strike flag is cleared explicitly because a recycled row may still carry it from an
		// earlier discounted item. Only the exact text "Rs. 0.00" blanks the price; "Rs. 0.0"
		// would be shown struck through.
		if(product_price[position].equals("Rs. 0.00"))
		{
			holder.tv_price.setPaintFlags( holder.tv_price.getPaintFlags()&(~Paint.STRIKE_THRU_TEXT_FLAG));
			holder.tv_price.setText("");
		}
		else
		{
			holder.tv_price.setPaintFlags( holder.tv_price.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG );
			holder.tv_price.setText(product_price[position]);
		}
		holder.tv_free_product.setText(free_product[position]);
		holder.tv_total_price.setText(total_price[position]);
		holder.tv_qty.setText(product_qty[position]);
		
		return convertView;

	}

}
