/*
 * Turns the parallel arrays built by Offer into grid cells and lets the user change each product's
 * cart quantity from the cell. getView inflates a cell once, keeps its views in a ViewHolder tag,
 * and fills them per position, choosing prices, strike-through and free-product text from the
 * offer type code. Each cell also stores its id, sku, name, type and prices in text views. The
 * plus and minus listeners read those values back from the clicked cell to call the CommonFunction
 * cart helpers, or to delete from as_shopping_cart through the adapter's own database handle,
 * which Offer.onDestroy closes.
 */
package com.bralavik.aggarwalsupermarket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class OfferAdapter extends BaseAdapter {

    public Activity context;
    public LayoutInflater inflater;
    /**
     * All eight arrays must share one length: getCount uses product_id and getView indexes the
     * others with the same position.
     */
    public String product_id[], product_name[], product_image[], product_price[], product_offer_price[], product_sku[],
            product_saving[], product_offer_type[];
    public ImageLoader imageLoader;
    /**
     * Writable handle opened in the constructor and used only by the minus listener; the hosting
     * Offer activity closes it in onDestroy.
     */
    protected SQLiteDatabase db;

    /**
     * The arrays are stored as given, not copied, so later changes the caller makes to their
     * elements show up when cells are next bound.
     */
    public OfferAdapter(Activity context, String[] product_id, String[] product_name, String[] image, String[] price,
            String[] offer_price, String[] sku, String[] saving, String[] offer_type) throws SQLException {

        super();
        this.context = context;
        this.product_id = product_id;
        this.product_name = product_name;
        this.product_image = image;
        this.product_sku = sku;
        this.product_saving = saving;
        this.product_offer_type = offer_type;
        this.product_price = price;
        this.product_offer_price = offer_price;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        db = new DatabaseHelper(context.getApplicationContext()).getWritableDatabase();
        imageLoader = new ImageLoader(this.context.getApplicationContext());
    }

    /**
     * Counts cells by product_id, so a null array would throw here; Offer creates this adapter
     * only after building the arrays.
     */
    public int getCount() {
        return product_id.length;
    }

    /**
     * Returns the position itself rather than product data; callers wanting the product must index
     * the arrays.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches one cell's views so recycled cells skip findViewById; several of them only carry
     * values such as id, type and sku for the click listeners to read back.
     */
    public static class ViewHolder {
        ImageView productImage, bagit_offer;
        TextView productName, productId, offer_product_sku, offer_product_selling_price, offer_product_price, price,
                selling_price, sku, saving, offer_type, offer_free_product, tv_product_qty;
        View cart_plus, cart_minus, price_view;

    }

    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        try {
            ViewHolder holder;

            // A null convertView means there is no cell to recycle, so the tablet or phone cell
            // layout is inflated and its views looked up once; otherwise the holder stored in the
            // tag is reused.
            if (rowView == null) {

                holder = new ViewHolder();
                if (CommonFunction.isTablet(context)) {
                    rowView = inflater.inflate(R.layout.offer_design_tab, null);
                } else {
                    rowView = inflater.inflate(R.layout.offer_design, null);
                }

                holder.price_view = rowView.findViewById(R.id.price_view);
                holder.productImage = (ImageView) rowView.findViewById(R.id.offer_product_image);
                holder.productName = (TextView) rowView.findViewById(R.id.offer_product_name);
                holder.productId = (TextView) rowView.findViewById(R.id.offer_product_id);
                holder.sku = (TextView) rowView.findViewById(R.id.offer_sku);
                holder.saving = (TextView) rowView.findViewById(R.id.offer_saving);
                holder.price = (TextView) rowView.findViewById(R.id.offer_price);
                holder.selling_price = (TextView) rowView.findViewById(R.id.offer_selling_price);
                holder.offer_type = (TextView) rowView.findViewById(R.id.offer_type);

                holder.cart_minus = rowView.findViewById(R.id.offer_minus);
                holder.cart_plus = rowView.findViewById(R.id.offer_plus);
                holder.tv_product_qty = (TextView) rowView.findViewById(R.id.offer_qty);
                holder.offer_product_sku = (TextView) rowView.findViewById(R.id.offer_product_sku);
                holder.offer_free_product = (TextView) rowView.findViewById(R.id.offer_free_product);
                holder.offer_product_price = (TextView) rowView.findViewById(R.id.offer_product_price);
                holder.offer_product_selling_price = (TextView) rowView.findViewById(R.id.offer_product_selling_price);

                rowView.setTag(holder);

            } else {
                holder = (ViewHolder) rowView.getTag();
            }

            ImageView image = holder.productImage;

            // Every recycled cell is rewritten with this position's values, including the fields
            // the listeners read, so a click acts on the product the cell now shows.
            holder.productName.setText(product_name[position]);
            holder.productId.setText(product_id[position]);
            holder.offer_type.setText(product_offer_type[position]);
            holder.sku.setText(product_sku[position]);
            holder.offer_product_sku.setText(product_sku[position]);
            // The quantity comes from CommonFunction.getQuantity by product name and sku, and it
            // must be numeric text because both listeners parse it with Integer.parseInt.
            holder.tv_product_qty.setText(CommonFunction.getQuantity(context, product_name[position],
                    product_sku[position]));

            // Each branch sets every price-related view because a recycled cell keeps the texts,
            // strike flag and visibility of its previous product. Types 9, 5, 1 and 3 strike
            // through the MRP and show the price row; 9 and 3 also repeat the saving as
            // free-product text, while 5 and 1 clear it.
            if (product_offer_type[position].equals("9")) {

                holder.price.setPaintFlags(holder.price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.price.setText(product_price[position]);
                holder.offer_product_price.setText(product_price[position]);
                holder.selling_price.setText(product_offer_price[position]);
                holder.offer_product_selling_price.setText(product_offer_price[position]);
                holder.price_view.setVisibility(View.VISIBLE);
                holder.saving.setText(product_saving[position]);
                holder.offer_free_product.setText(product_saving[position]);
            } else if (product_offer_type[position].equals("6")) {
                // Type 6 clears only the strike flag bit with AND NOT and blanks the MRP;
                // INVISIBLE hides the price row while keeping its space in the layout.
                holder.price.setPaintFlags(holder.price.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                holder.price.setText("");
                holder.offer_product_price.setText("");
                holder.saving.setText(product_saving[position]);
                holder.offer_free_product.setText(product_saving[position]);
                holder.selling_price.setText(product_offer_price[position]);
                System.out.println(product_offer_price[position]);
                holder.offer_product_selling_price.setText(product_offer_price[position]);
                holder.price_view.setVisibility(View.INVISIBLE);
            } else if (product_offer_type[position].equals("5")) {
                holder.price.setPaintFlags(holder.price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.price.setText(product_price[position]);
                holder.offer_product_price.setText(product_price[position]);
                holder.selling_price.setText(product_offer_price[position]);
                holder.offer_product_selling_price.setText(product_offer_price[position]);
                holder.saving.setText(product_saving[position]);
                holder.offer_free_product.setText("");
                holder.price_view.setVisibility(View.VISIBLE);
            } else if (product_offer_type[position].equals("1")) {
                holder.price.setPaintFlags(holder.price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.price.setText(product_price[position]);
                holder.offer_product_price.setText(product_price[position]);
                holder.selling_price.setText(product_offer_price[position]);
                holder.offer_product_selling_price.setText(product_offer_price[position]);
                holder.saving.setText(product_saving[position]);
                holder.offer_free_product.setText("");
                holder.price_view.setVisibility(View.VISIBLE);
            } else if (product_offer_type[position].equals("3")) {
                holder.price.setPaintFlags(holder.price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.price.setText(product_price[position]);
                holder.offer_product_price.setText(product_price[position]);
                holder.selling_price.setText(product_offer_price[position]);
                holder.offer_product_selling_price.setText(product_offer_price[position]);
                holder.saving.setText(product_saving[position]);
                holder.offer_free_product.setText(product_saving[position]);
                holder.price_view.setVisibility(View.VISIBLE);
            } else {
                // Other codes come only from as_offer rows, for which Offer left offer_price
                // empty, so the MRP string is shown unstruck as the selling price and the price
                // row is hidden.
                holder.price.setPaintFlags(holder.price.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                holder.price.setText("");
                holder.offer_product_price.setText("");
                holder.saving.setText(product_saving[position]);
                holder.offer_free_product.setText(product_saving[position]);
                holder.selling_price.setText(product_price[position]);
                holder.offer_product_selling_price.setText(product_price[position]);
                holder.price_view.setVisibility(View.INVISIBLE);
            }

            // An empty image string falls back to the bundled retailer_product drawable; otherwise
            // ImageLoader loads the URL into the cell's image view.
            if (!product_image[position].equals("")) {
                imageLoader.DisplayImage(product_image[position], image);
            } else {
                holder.productImage.setImageResource(R.drawable.retailer_product);
            }

            // New listeners replace the old ones on each bind; they capture no position and read
            // everything from the clicked cell.
            holder.cart_plus.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {

                    try {
                        // The button's parent must be a RelativeLayout containing the looked-up
                        // views; otherwise the cast or a null lookup throws, and the exception is
                        // only printed.
                        RelativeLayout rl = (RelativeLayout) v.getParent();

                        TextView p_qty = (TextView) rl.findViewById(R.id.offer_qty);
                        TextView p_price = (TextView) rl.findViewById(R.id.offer_product_price);
                        TextView p_free_product = (TextView) rl.findViewById(R.id.offer_free_product);
                        TextView p_sell_price = (TextView) rl.findViewById(R.id.offer_product_selling_price);
                        TextView p_id = (TextView) rl.findViewById(R.id.offer_product_id);
                        TextView p_sku = (TextView) rl.findViewById(R.id.offer_product_sku);
                        TextView p_name = (TextView) rl.findViewById(R.id.offer_product_name);
                        TextView p_offer_type = (TextView) rl.findViewById(R.id.offer_type);

                        // Prices, free-product text and type reach addToCart as the display
                        // strings the cell shows, for example Rs. 42.5 rather than a number.
                        String q = p_qty.getText().toString();
                        String pi = p_id.getText().toString();
                        String ot = p_offer_type.getText().toString();
                        String sp = p_sell_price.getText().toString();
                        String s = p_sku.getText().toString();
                        String pn = p_name.getText().toString();
                        String p = p_price.getText().toString();
                        String fp = p_free_product.getText().toString();

                        // A non-numeric quantity makes parseInt throw NumberFormatException, which
                        // the catch below only prints.
                        int selected_qty = Integer.parseInt(q);
                        selected_qty++;

                        // The cap is 20: from a shown 20 the increment reaches 21, a toast appears
                        // and neither the cart nor the count changes. Below the cap the cart is
                        // updated first, and the count changes only if addToCart returns without
                        // throwing.
                        if (selected_qty == 21) {
                            Toast.makeText(context.getApplicationContext(), "Max. Quantity is 20", Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            CommonFunction.addToCart(context, pi, pn, s, sp, p, fp, ot);
                            p_qty.setText(selected_qty + "");
                        }

                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            holder.cart_minus.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    try {
                        RelativeLayout rl = (RelativeLayout) v.getParent();

                        // These parts rebuild today's cart name with day and month written without
                        // leading zeros, so the delete below matches only the cart named for
                        // today.
                        Calendar cal = Calendar.getInstance();
                        int day = cal.get(Calendar.DATE);
                        int month = cal.get(Calendar.MONTH) + 1;
                        int year = cal.get(Calendar.YEAR);

                        TextView p_qty = (TextView) rl.findViewById(R.id.offer_qty);
                        TextView p_sku = (TextView) rl.findViewById(R.id.offer_product_sku);
                        TextView p_name = (TextView) rl.findViewById(R.id.offer_product_name);
                        TextView p_id = (TextView) rl.findViewById(R.id.offer_product_id);

                        String q = p_qty.getText().toString();
                        String pn = p_name.getText().toString();
                        String s = p_sku.getText().toString();
                        String pi = p_id.getText().toString();

                        int selected_qty = Integer.parseInt(q);
                        selected_qty--;

                        // Reaching 0 deletes the product's row from today's cart by product id and
                        // sku instead of calling minusToCart; decrementing from a shown 0 only
                        // resets the text to 0 and touches no data.
                        if (selected_qty == 0) {
                            db.delete("as_shopping_cart", "shopping_cart_name = ? AND product_id = ? AND sku = ?",
                                    new String[] { "AS/SC/" + day + "/" + month + "/" + year, pi, s });
                            p_qty.setText("0");
                        } else if (selected_qty < 0) {
                            p_qty.setText("0");
                        } else {
                            // Any other result lowers the cart quantity by one through
                            // minusToCart, which is given the name and sku, not the product id.
                            CommonFunction.minusToCart(context, pn, s);
                            p_qty.setText(selected_qty + "");
                        }

                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

        } catch (NullPointerException e) {
            // A failure while binding is printed and the cell is returned as far as it was filled;
            // if inflation itself failed, rowView can still be the null convertView.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rowView;
    }
}
