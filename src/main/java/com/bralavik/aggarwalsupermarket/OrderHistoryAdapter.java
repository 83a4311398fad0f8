/*
 * Turns four parallel string arrays (order id, name, item count and amount) into list rows. The
 * row count is the length of the id array, so the other three must be at least as long. Each row
 * is inflated once from the qol_design layout, with its four TextViews cached in a ViewHolder
 * stored as the view's tag, and recycled views just get new text.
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

public class OrderHistoryAdapter extends BaseAdapter {

	/**
	 * The activity supplies both the inflater service and the list context.
	 */
	public Activity context;
	public LayoutInflater inflater;

	String[] order_history_id;
	String[] order_history_item;
	String[] order_history_value;
	String[] order_history_name;

	public OrderHistoryAdapter(Activity context, String[] id, String[] name,
			String[] item, String[] value) {
		super();
		this.context = context;
		order_history_id = id;
		order_history_item = item;
		order_history_value = value;
		order_history_name = name;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Only the id array sets the count; a shorter name, item or value array would fail in
		// getView.
		return order_history_id.length;
	}

	@Override
	public Object getItem(int position) {
		// No backing object is returned: both this and getItemId return the position itself.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		// A new row is inflated only when there is no recycled view to reuse.
		if (convertView == null) {
			
			holder = new ViewHolder();
			
			convertView = inflater.inflate(R.layout.qol_design, null);
			
			holder.tv_order_history_id = (TextView) convertView.findViewById(R.id.tv_qol_design_qol_id);
			holder.tv_order_history_name = (TextView) convertView.findViewById(R.id.tv_qol_design_qol_name);
			holder.tv_order_history_item = (TextView) convertView.findViewById(R.id.tv_qol_design_qol_item);
			holder.tv_order_history_value = (TextView) convertView.findViewById(R.id.tv_qol_design_qol_value);
			
			// The holder rides on the view as its tag, so a recycled view skips the findViewById
			// lookups.
			convertView.setTag(holder);
			
		} else {
			
			holder = (ViewHolder) convertView.getTag();
		}
		
		// All four fields are rewritten every time, so a recycled row never shows text left from
		// another position.
		holder.tv_order_history_id.setText(order_history_id[position]);
		holder.tv_order_history_name.setText(order_history_name[position]);
		holder.tv_order_history_item.setText(order_history_item[position]);
		holder.tv_order_history_value.setText(order_history_value[position]);
		
		return convertView;
	}

	/**
	 * Caches the four TextViews of one row.
	 */
	public static class ViewHolder {
		TextView tv_order_history_id;
		TextView tv_order_history_name;
		TextView tv_order_history_item;
		TextView tv_order_history_value;	
	}
}
