/*
 * Fills the home grid's tiles from two parallel arrays, one tile per category name, each showing
 * the name and the id at its position. Views are reused through a holder stored in the tag, so
 * findViewById runs only when a tile is first inflated.
 */
package com.bralavik.aggarwalsupermarket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Adapter for the category tiles of the home grid; both arrays are indexed by position and must
 * have at least getCount() entries.
 */
@SuppressLint("InflateParams")
public class CategoryGridAdapter extends BaseAdapter {
	private Context context;
	private final String[] category_name,category_id;
	public LayoutInflater inflater;

	public CategoryGridAdapter(Context c,String[] name,String[] id) {
		context = c;
		category_name = name;
		category_id = id;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The name array sets the tile count; the id array must be at least as long.
		return category_name.length;
	}

	@Override
	public Object getItem(int position) {
		// The caller reads the clicked category from its own id array.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the grid supplies the layout params.
			convertView = inflater.inflate(R.layout.fragment_design, null);
			holder.tv_fd_category_id = (TextView) convertView.findViewById(R.id.tv_fd_category_id);
			holder.tv_fd_category_name = (TextView) convertView.findViewById(R.id.tv_fd_category_name);
			convertView.setTag(holder);
		} else {
			// A recycled tile already carries its holder, set when it was first inflated.
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_fd_category_id.setText(category_id[position]);
		holder.tv_fd_category_name.setText(category_name[position]);

		return convertView;
	}

	public static class ViewHolder{
		TextView tv_fd_category_id,tv_fd_category_name;
	}
}
