/*
 * List adapter that shows one row per category, with its id and name, from two parallel string
 * arrays. The row count comes from the id array. getView inflates a row layout only when no view
 * is available to reuse, and stores its two text views in a holder on the view's tag, so later
 * rows skip the lookups.
 */
package com.bralavik.aggarwalsupermarket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

@SuppressLint("InflateParams")
public class FragmentAdapter extends BaseAdapter{
	public String[] category_id;
	public String[] category_name;
    public LayoutInflater inflater;
    
    public FragmentAdapter(FragmentActivity activity, String[] category_id, String[] category_name) {
    	this.category_id = category_id;
    	this.category_name = category_name;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // category_name must be at least as long as category_id, or getView will index past its
        // end.
        return category_id.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the position itself, not the category data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    public static class ViewHolder {
        TextView tv_fd_category_id;
        TextView tv_fd_category_name;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
    	// A recycled view already carries its holder in the tag, so only new views are inflated.
    	if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.fragment_design, null);
            holder.tv_fd_category_id = (TextView) convertView.findViewById(R.id.tv_fd_category_id);
            holder.tv_fd_category_name = (TextView) convertView.findViewById(R.id.tv_fd_category_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
    		
    	holder.tv_fd_category_id.setText(category_id[position]);
    	holder.tv_fd_category_name.setText(category_name[position]);
    	
          
        return convertView;
    }
}
