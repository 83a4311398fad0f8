/*
 * Binds QuickOrderList's four parallel string arrays to rows of the qol_design layout, one row per
 * quick order list. The row count comes from qol_id, so the other arrays must be at least as long.
 * getView reuses recycled rows through a ViewHolder kept in the view's tag, so the four TextViews
 * are looked up only when a row is first inflated.
 */
package com.bralavik.aggarwalsupermarket;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class QuickOrderListAdapter extends BaseAdapter {

	public Activity context;

	public LayoutInflater inflater;

	
	String[] qol_id;
	String[] qol_name;
	String[] qol_item;
	String[] qol_value;

	public QuickOrderListAdapter(Activity context, String[] qol_id, String[] qol_name, String[] qol_item, String[] qol_value) {
		super();
		this.context = context;
		this.qol_id = qol_id;
		this.qol_name = qol_name;
		this.qol_item = qol_item;
		this.qol_value = qol_value;
		inflater = (LayoutInflater) context

		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public static class ViewHolder {
		TextView tv_qol_id;
		TextView tv_qol_name;		
		TextView tv_qol_item;
		TextView tv_qol_value;
	}

	public int getCount() {
		return qol_id.length;
	}

	/**
	 * Both getItem and getItemId return the position itself; callers map a position to a list
	 * through their own arrays.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		// A null convertView means no recycled row is available, so a new row is inflated and its
		// holder stored as the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.qol_design, null);

			holder.tv_qol_id = (TextView) convertView
					.findViewById(R.id.tv_qol_design_qol_id);
			holder.tv_qol_name = (TextView) convertView
					.findViewById(R.id.tv_qol_design_qol_name);		
			holder.tv_qol_item = (TextView) convertView
					.findViewById(R.id.tv_qol_design_qol_item);
			holder.tv_qol_value = (TextView) convertView
					.findViewById(R.id.tv_qol_design_qol_value);				
			
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}
	
		// The list id is also shown in a TextView of the row.
		holder.tv_qol_id.setText(qol_id[position]);
		holder.tv_qol_name.setText(qol_name[position]);
		holder.tv_qol_item.setText(qol_item[position]);
		holder.tv_qol_value.setText(qol_value[position]);
		
		return convertView;
	}
}
