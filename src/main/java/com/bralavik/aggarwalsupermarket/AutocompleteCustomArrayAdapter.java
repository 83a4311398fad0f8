package com.bralavik.aggarwalsupermarket;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Suggestion list of the search boxes. Each row holds every field of its MyObject, and the item
 * click handlers read them back from the row's text views.
 */
public class AutocompleteCustomArrayAdapter extends ArrayAdapter<MyObject> {
	public LayoutInflater inflater;

	/**
	 * ArrayAdapter treats the given array as a fixed list, so each new search builds a new adapter
	 * instead of changing this one.
	 */
	public AutocompleteCustomArrayAdapter(Context context, MyObject[] data) {
		super(context, R.layout.list_view_row_item, data);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Holds the row's text views so that a recycled row skips the findViewById lookups.
	 */
	public static class ViewHolder {
		TextView txt_product_name, txt_sku, txt_selling_price, txt_price, product_search_id,
				product_search_offer_type, txt_free_product;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The row root is the RelativeLayout the click handlers cast the clicked view to.
		if (convertView == null) {
			holder = new ViewHolder();
			// The parent supplies the layout params, but attachToRoot is false because the list
			// adds the row itself.
			convertView = inflater.inflate(R.layout.list_view_row_item, parent, false);
			holder.txt_product_name = (TextView) convertView.findViewById(R.id.txt_product_name);
			holder.txt_sku = (TextView) convertView.findViewById(R.id.txt_sku);
			holder.txt_selling_price = (TextView) convertView.findViewById(R.id.txt_selling_price);
			holder.txt_price = (TextView) convertView.findViewById(R.id.txt_price);
			holder.product_search_id = (TextView) convertView.findViewById(R.id.product_search_id);
			holder.product_search_offer_type = (TextView) convertView.findViewById(R.id.product_search_offer_type);
			holder.txt_free_product = (TextView) convertView.findViewById(R.id.txt_free_product);
			convertView.setTag(holder);
		} else {
			// A recycled row still carries the holder that was set when it was first inflated.
			holder = (ViewHolder) convertView.getTag();
		}

		MyObject objectItem = getItem(position);

		// The texts are kept exactly as the listeners built them ("Rs. " prices, "" where a field
		// does not apply), since the handlers pass them on to the cart.
		holder.txt_product_name.setText(objectItem.productName);
		holder.txt_sku.setText(objectItem.productSku);
		holder.txt_selling_price.setText(objectItem.productSellingPrice);
		holder.txt_price.setText(objectItem.productPrice);
		// The MRP is only filled when there is a discount, and is then shown struck through.
		holder.txt_price.setPaintFlags(holder.txt_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		holder.product_search_id.setText(objectItem.productId);
		holder.product_search_offer_type.setText(objectItem.productOfferType);
		holder.txt_free_product.setText(objectItem.freeProduct);

		return convertView;
	}
}
