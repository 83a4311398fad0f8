/*
 * Shows each product row of a list built from parallel string arrays, one array per column, and
 * lets the user change how many of that product are in the cart. getCount takes the row count from
 * the id array, and getView fills a recycled or newly inflated row through a ViewHolder, choosing
 * how the MRP and free-product text appear from the row's offer type code. The plus and minus
 * buttons read their values back from the row's own TextViews, not from the arrays, and then
 * update the cart through CommonFunction or delete the cart row directly in the database the
 * constructor opens.
 */
package com.bralavik.aggarwalsupermarket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class RetailerProductAdapter extends BaseAdapter {
    public Activity context;
    public String[] product_id;
    public String[] product_name;
    public String[] product_sku;
    public String[] product_selling_price;
    public String[] product_price;
    public String[] product_offer_type;
    public String[] freeProduct;
    protected SQLiteDatabase db;
    public LayoutInflater inflater;

    /**
     * Parameters come in the order mrp, selling_price but are stored in product_price and
     * product_selling_price respectively. All arrays are indexed by list position and must be at
     * least as long as id. The writable database opened here is used only by the minus button's
     * delete.
     */
    public RetailerProductAdapter(Activity context, String[] id, String[] name,
                                  String[] sku, String[] mrp, String[] selling_price, String[] free_product, String[] offer_type) {
        this.context = context;
        this.product_id = id;
        this.product_name = name;
        this.product_sku = sku;
        this.product_selling_price = selling_price;
        this.product_price = mrp;
        this.product_offer_type = offer_type;
        this.freeProduct = free_product;
        db = new DatabaseHelper(context.getApplicationContext()).getWritableDatabase();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The row count comes from product_id alone, and a null product_id (no rows found) counts
        // as none; a shorter array in another field throws ArrayIndexOutOfBoundsException when
        // that row is drawn.
        return product_id == null ? 0 : product_id.length;
    }

    /**
     * Returns the position itself, not the row's data, so callers get an Integer rather than a
     * product.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
     * tv_product_price, tv_free_product, iv_retailer_bag_it and pro_search_rl are never set in
     * getView.
     */
    public static class ViewHolder {
        TextView tv_product_id, tv_product_name, tv_product_sku, tv_product_price,
                tv_product_qty, tv_product_selling_price, tv_offer_type, tv_free_product;
        View cart_plus, cart_minus;
        ImageView iv_retailer_bag_it;
        RelativeLayout pro_search_rl;

    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            // Tablets get a different layout, but both must contain every id looked up below, or
            // the later setText calls throw NullPointerException.
            if (CommonFunction.isTablet(context))
                convertView = inflater.inflate(R.layout.retailer_product_design_tab, null);
            else
                convertView = inflater.inflate(R.layout.retailer_product_design, null);
            holder.tv_product_id = (TextView) convertView.findViewById(R.id.retailer_product_id);
            holder.tv_product_name = (TextView) convertView.findViewById(R.id.txt_product_name);
            holder.tv_product_sku = (TextView) convertView.findViewById(R.id.txt_sku);
            holder.tv_product_price = (TextView) convertView.findViewById(R.id.txt_price);
            holder.tv_product_selling_price = (TextView) convertView.findViewById(R.id.txt_selling_price);
            holder.tv_free_product = (TextView) convertView.findViewById(R.id.txt_free_product);
            holder.tv_offer_type = (TextView) convertView.findViewById(R.id.retailer_offer_type);
            holder.cart_minus = convertView.findViewById(R.id.cart_minus);
            holder.cart_plus = convertView.findViewById(R.id.cart_plus);
            holder.tv_product_qty = (TextView) convertView.findViewById(R.id.cart_qty);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is set on every call, even on a recycled row, so no text from the row's
        // previous position stays visible.
        holder.tv_product_name.setText(product_name[position]);
        holder.tv_product_id.setText(product_id[position]);
        holder.tv_product_sku.setText(product_sku[position]);
        holder.tv_offer_type.setText(product_offer_type[position]);
        // The quantity shown comes from CommonFunction.getQuantity for this name and SKU, and the
        // plus and minus handlers later parse it as an integer.
        holder.tv_product_qty.setText(CommonFunction.getQuantity(context, product_name[position], product_sku[position]));
        // Codes 5 and 1 strike through the MRP and clear the free-product text. Codes 6 and 2
        // clear the strike flag and the price and show the free product. Codes 9 and 3 show both,
        // with the MRP struck through. Any other code, or a null one, which throws here, falls to
        // the last branch.
        if (product_offer_type[position].equals("5")) {
            holder.tv_product_price.setPaintFlags(holder.tv_product_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.tv_product_price.setText(product_price[position]);
            holder.tv_free_product.setText("");
        } else if (product_offer_type[position].equals("6")) {
            holder.tv_product_price.setPaintFlags(holder.tv_product_price.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            holder.tv_product_price.setText("");
            holder.tv_free_product.setText(freeProduct[position]);
        } else if (product_offer_type[position].equals("9")) {
            holder.tv_product_price.setPaintFlags(holder.tv_product_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.tv_product_price.setText(product_price[position]);
            holder.tv_free_product.setText(freeProduct[position]);
        } else if (product_offer_type[position].equals("3")) {
            holder.tv_product_price.setPaintFlags(holder.tv_product_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.tv_product_price.setText(product_price[position]);
            holder.tv_free_product.setText(freeProduct[position]);
        } else if (product_offer_type[position].equals("1")) {
            holder.tv_product_price.setPaintFlags(holder.tv_product_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.tv_product_price.setText(product_price[position]);
            holder.tv_free_product.setText("");
        } else if (product_offer_type[position].equals("2")) {
            holder.tv_product_price.setPaintFlags(holder.tv_product_price.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            holder.tv_product_price.setText("");
            holder.tv_free_product.setText(freeProduct[position]);
        } else {
            holder.tv_product_price.setText("");
            holder.tv_free_product.setText("");
        }
        holder.tv_product_selling_price.setText(product_selling_price[position]);

        // A new listener is attached on each bind, so it holds nothing about the position. It
        // finds its sibling views through the button's parent, which must be a RelativeLayout
        // holding all these ids, or the cast or the lookups fail.
        holder.cart_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RelativeLayout rl = (RelativeLayout) view.getParent();
                TextView qty = (TextView) rl.findViewById(R.id.cart_qty);
                TextView price = (TextView) rl.findViewById(R.id.txt_price);
                TextView free_product = (TextView) rl.findViewById(R.id.txt_free_product);
                TextView selling_price = (TextView) rl.findViewById(R.id.txt_selling_price);
                TextView product_id = (TextView) rl.findViewById(R.id.retailer_product_id);
                TextView sku = (TextView) rl.findViewById(R.id.txt_sku);
                TextView product_name = (TextView) rl.findViewById(R.id.txt_product_name);
                TextView offer_type = (TextView) rl.findViewById(R.id.retailer_offer_type);
                String q = qty.getText().toString();
                String sp = selling_price.getText().toString();
                String pi = product_id.getText().toString();
                String s = sku.getText().toString();
                String pn = product_name.getText().toString();
                String ot = offer_type.getText().toString();
                // The values passed to the cart are what the row currently displays, so for codes
                // 6 and 2 the price is the empty string.
                String p = price.getText().toString();
                String fp = free_product.getText().toString();
                int selected_qty = Integer.parseInt(q) + 1;
                // Caps the quantity at 20. At 20 a tap gives 21, which only shows the toast, so
                // neither the cart nor the label changes.
                if (selected_qty == 21) {
                    Toast.makeText(context.getApplicationContext(),
                            "Max. Quantity is 20", Toast.LENGTH_SHORT).show();
                } else {
                    CommonFunction.addToCart(context, pi, pn, s, sp, p, fp, ot);
                    qty.setText(selected_qty + "");
                }
            }
        });
        holder.cart_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RelativeLayout rl = (RelativeLayout) view.getParent();
                // The cart name is rebuilt from today's date as AS/SC/day/month/year. The month is
                // shifted by one because Calendar.MONTH counts from zero, and the numbers are not
                // zero-padded, so day 5 of month 3 gives "5/3", not "05/03".
                final Calendar cal = Calendar.getInstance();
                int day = cal.get(Calendar.DATE);
                int month = cal.get(Calendar.MONTH) + 1;
                int year = cal.get(Calendar.YEAR);
                TextView qty = (TextView) rl.findViewById(R.id.cart_qty);
                TextView sku = (TextView) rl.findViewById(R.id.txt_sku);
                TextView product_name = (TextView) rl.findViewById(R.id.txt_product_name);
                TextView product_id = (TextView) rl.findViewById(R.id.retailer_product_id);
                String q = qty.getText().toString();
                String s = sku.getText().toString();
                String pi = product_id.getText().toString();
                String pn = product_name.getText().toString();
                int selected_qty = Integer.parseInt(q) - 1;
                // Going from 1 to 0 deletes this product's row from today's cart by cart name, id
                // and SKU. A tap at 0 gives -1, which only keeps the label at 0. Any other value
                // decrements the cart through minusToCart, which is keyed by name and SKU.
                if (selected_qty == 0) {
                    db.delete(
                            "as_shopping_cart",
                            "shopping_cart_name = ? AND product_id = ? AND sku = ?",
                            new String[]{"AS/SC/" + day + "/" + month + "/" + year, pi, s});
                    qty.setText("0");
                } else if (selected_qty < 0) {
                    qty.setText("0");
                } else {
                    CommonFunction.minusToCart(context, pn, s);
                    qty.setText(selected_qty + "");
                }
            }
        });
        return convertView;
    }

}
