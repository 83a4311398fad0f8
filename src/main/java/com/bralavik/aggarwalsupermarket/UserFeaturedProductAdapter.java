/*
 * Supplies a list view with featured products held in five parallel string arrays that share one
 * index per row. The row count comes from the id array's length, so the other arrays must be at
 * least that long, or getView indexes past their end. getView inflates a tablet or phone layout
 * only when no recycled view is given, and caches its child views in a ViewHolder stored as the
 * view's tag. Each call then rebinds the four text fields and passes the row's image string to the
 * shared ImageLoader.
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
import android.widget.TextView;

public class UserFeaturedProductAdapter extends BaseAdapter
{
    public Activity context;
    public String[] product_id;
    public String[] product_name;
    public String[] product_image;
    public String[] product_sku;
    public String[] product_price;

    public LayoutInflater inflater;
    public ImageLoader imageLoader;

    public UserFeaturedProductAdapter(Activity mContext, String[] mProduct_id, String[] mProduct_name, String[] mProduct_image, String[] mProduct_sku, String[] mProduct_price)
    {
        this.context=mContext;
        this.product_id=mProduct_id;
        this.product_name=mProduct_name;
        this.product_sku=mProduct_sku;
        this.product_image=mProduct_image;
        this.product_price=mProduct_price;
        inflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(mContext.getApplicationContext());
    }

    @Override
    public int getCount()
    {
        return  product_id.length;
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the boxed position rather than product data, so callers must read the arrays by
        // that position.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // Recycled views already carry a holder from setTag, so the findViewById lookups run only
        // on first inflation.
        if(convertView==null)
        {
            holder=new ViewHolder();
            // The layout is chosen only for a new view, and a recycled view keeps whichever layout
            // it was built with.
            if(CommonFunction.isTablet(context))
            {
            // Inflating with a null parent drops the root's layout params, which is the lint
            // warning suppressed above.
            convertView=inflater.inflate(R.layout.featured_product_design_tab,null);
            }
            else
            {
                convertView=inflater.inflate(R.layout.featured_product_design,null);
            }

            holder.featured_product_image=(ImageView) convertView.findViewById(R.id.fp_image);
            holder.featured_product_id=(TextView) convertView.findViewById(R.id.featured_product_id);
            holder.featured_product_name=(TextView) convertView.findViewById(R.id.featured_product_name);
            holder.featured_product_sku=(TextView) convertView.findViewById(R.id.featured_product_sku);
            holder.featured_product_price=(TextView) convertView.findViewById(R.id.featured_product_price);
            holder.bagit_featured=(ImageView) convertView.findViewById(R.id.bagit_featured);

            convertView.setTag(holder);
        }
        else {
            holder=(ViewHolder) convertView.getTag();
        }

        // Every field is reset on each call, because a recycled view still shows the previous
        // row's values.
        holder.featured_product_name.setText(product_name[position]);
        holder.featured_product_id.setText(product_id[position]);
        holder.featured_product_sku.setText(product_sku[position]);
        holder.featured_product_price.setText(product_price[position]);

        ImageView image = holder.featured_product_image;
        imageLoader.DisplayImage(product_image[position], image);
        return convertView;
    }


    public static class ViewHolder
    {
        TextView featured_product_name,featured_product_sku,featured_product_price,featured_product_id;
        ImageView featured_product_image,bagit_featured;
    }
}
