/*
 * Exercises the offer screens against a seeded local database: the Offer grid, the banner button
 * that opens RetailerOfferProduct, and the labels that offer tiles and CategoryProduct rows show
 * for each offer type. Helpers insert rows into as_retailer_product and as_offer through
 * DatabaseHelper and close the handle before any activity is built, so each screen reads rows
 * already written. Cart effects are checked with CommonFunction.getQuantity and with a direct
 * count of as_shopping_cart rows. This ties the grid's plus and minus buttons to the same cart
 * that CommonFunction.addToCart fills.
 */
package com.bralavik.aggarwalsupermarket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OfferTest {

    /**
     * Inserts one retailer product, always in category 5 with sku "1 kg". Prices are stored as
     * text such as "300.00", and free may be empty or null when there is no free product.
     */
    private static void retailer(SQLiteDatabase db, String id, String name, String image, String mrp, String price, String free) {
        ContentValues r = new ContentValues();
        r.put("retailer_product_id", id);
        r.put("product_name", name);
        r.put("product_image", image);
        r.put("category_id", "5");
        r.put("sku", "1 kg");
        r.put("mrp", mrp);
        r.put("selling_price", price);
        r.put("free_product", free);
        db.insert("as_retailer_product", null, r);
    }

    /**
     * Inserts one offer for product 301 in category 5 with sku "1 l", starting 2000-01-01. The to
     * date decides whether the offer is still shown, as the Old Ghee row ending 2001-01-01 is
     * meant to show.
     */
    private static void offer(SQLiteDatabase db, String type, String name, String mrp, String price, String free, String text, String to) {
        ContentValues o = new ContentValues();
        o.put("offer_type", type);
        o.put("product_id", "301");
        o.put("category_id", "5");
        o.put("offer_name", name);
        o.put("offer_image", "offer.png");
        o.put("product_sku", "1 l");
        o.put("product_mrp", mrp);
        o.put("product_selling_price", price);
        o.put("free_product", free);
        o.put("OfferText", text);
        o.put("offer_from", "2000-01-01");
        o.put("offer_To", to);
        db.insert("as_offer", null, o);
    }

    /**
     * Each call opens a new helper and writable handle, which the caller must close.
     */
    private static SQLiteDatabase db() {
        return new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /**
     * Both quick order list extras are empty strings. setup() drives the activity through create,
     * start and resume, so the grid is filled when this returns.
     */
    private static Offer openOffer() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Offer.class);
        intent.putExtra("QOL_ID", "");
        intent.putExtra("QOL_NAME", "");
        return Robolectric.buildActivity(Offer.class, intent).setup().get();
    }

    /**
     * Builds a new tile from the adapter with no recycled view. Clicks on it act on that view and
     * on the database, not on what the grid has on screen.
     */
    private static View tile(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Counts rows by product name alone, so a product taken back to zero must leave no row at all
     * for this to read 0.
     */
    private static int cartRows(String name) {
        SQLiteDatabase db = db();
        Cursor c = db.rawQuery("SELECT * FROM as_shopping_cart WHERE product_name = ?", new String[] {name});
        int n = c.getCount();
        c.close();
        db.close();
        return n;
    }

    @Test
    public void offerGridListsCurrentOffersAndDiscountedProductsWhosePlusAndMinusChangeTheCart() {
        SQLiteDatabase db = db();
        retailer(db, "201", "Alphonso Mango", "mango.png", "300.00", "250.00", "");
        retailer(db, "204", "Cow Milk", "milk.png", "56.00", "56.00", "");
        offer(db, "1", "Sunflower Oil", "180.00", "150.00", "", "", "2099-12-31");
        offer(db, "1", "Old Ghee", "500.00", "450.00", "", "", "2001-01-01");
        db.close();

        GridView grid = (GridView) openOffer().findViewById(R.id.grid_offer);
        // Two tiles: the mango, selling at 250 below its 300 mrp, and the current oil offer. Cow
        // Milk, at 56 with no free product, and Old Ghee, whose offer ended in 2001, are not
        // listed. Retailer products come before offers.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Alphonso Mango", text(tile(grid, 0), R.id.offer_product_name));
        assertEquals("Sunflower Oil", text(tile(grid, 1), R.id.offer_product_name));

        View oil = tile(grid, 1);
        // Two plus clicks from an empty cart give 2 on the tile and in the cart. One minus gives
        // 1, and a second minus gives 0 with no cart row left.
        oil.findViewById(R.id.offer_plus).performClick();
        oil.findViewById(R.id.offer_plus).performClick();
        assertEquals("2", text(oil, R.id.offer_qty));
        assertEquals("2", CommonFunction.getQuantity(RuntimeEnvironment.getApplication(), "Sunflower Oil", "1 l"));
        oil.findViewById(R.id.offer_minus).performClick();
        assertEquals("1", CommonFunction.getQuantity(RuntimeEnvironment.getApplication(), "Sunflower Oil", "1 l"));
        oil.findViewById(R.id.offer_minus).performClick();
        assertEquals("0", text(oil, R.id.offer_qty));
        assertEquals(0, cartRows("Sunflower Oil"));

        // Raises the mango to 20 outside the grid, so a newly built tile must read its quantity
        // from the cart. Plus at 20 must show the toast and leave both the label and the cart at
        // 20.
        for (int i = 0; i < 20; i++) {
            CommonFunction.addToCart(RuntimeEnvironment.getApplication(), "201", "Alphonso Mango", "1 kg", "Rs. 250.0", "Rs. 300.0", "", "5");
        }
        View mango = tile(grid, 0);
        assertEquals("20", text(mango, R.id.offer_qty));
        mango.findViewById(R.id.offer_plus).performClick();
        assertEquals("Max. Quantity is 20", ShadowToast.getTextOfLatestToast());
        assertEquals("20", text(mango, R.id.offer_qty));
        assertEquals("20", CommonFunction.getQuantity(RuntimeEnvironment.getApplication(), "Alphonso Mango", "1 kg"));
    }

    /**
     * Depth-first search for the first Button whose text equals the R.string.banner label. It
     * returns null if there is none, which makes tapBanner throw when it clicks.
     */
    private static Button banner(View view) {
        String label = view.getContext().getString(R.string.banner);
        if (view instanceof Button && label.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = banner(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Asserts the click started RetailerOfferProduct and returns that intent, so the caller can
     * build the next screen from it.
     */
    private static Intent tapBanner(Activity activity) {
        banner(activity.getWindow().getDecorView()).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RetailerOfferProduct.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void bannerOnHomeOfferAndStoreOpensTheListOfOfferProducts() {
        SQLiteDatabase db = db();
        retailer(db, "201", "Alphonso Mango", "mango.png", "300.00", "250.00", "");
        retailer(db, "204", "Cow Milk", "milk.png", "56.00", "56.00", "");
        offer(db, "1", "Sunflower Oil", "180.00", "150.00", "", "", "2099-12-31");
        db.close();

        // The same banner is checked on Home, Offer and Store. Only Store's intent is used to open
        // the list.
        tapBanner(Robolectric.buildActivity(Home.class).setup().get());
        tapBanner(openOffer());
        Intent next = tapBanner(Robolectric.buildActivity(Store.class).setup().get());

        RetailerOfferProduct offers = Robolectric.buildActivity(RetailerOfferProduct.class, next).setup().get();
        ListView list = (ListView) offers.findViewById(R.id.retailer_product_list);
        // The list holds the same two products as the offer grid, the discounted mango and the
        // current oil offer, in the same order.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Alphonso Mango", text(list.getAdapter().getView(0, null, list), R.id.txt_product_name));
        assertEquals("Sunflower Oil", text(list.getAdapter().getView(1, null, list), R.id.txt_product_name));
    }

    /** A product of each retailer offer type (9, 6, 5, 8) and an offer of types 1, 3 and 2, all in category 5. */
    private static void seedEveryOfferType() {
        SQLiteDatabase db = db();
        // The mango and milk rows store null as their free product, unlike the empty string the
        // other tests use. The same tile labels are expected either way.
        retailer(db, "201", "Alphonso Mango", "mango.png", "300.00", "250.00", null);
        retailer(db, "202", "Fresh Paneer", "paneer.png", "90.00", "80.00", "Curd 100 g");
        retailer(db, "204", "Cow Milk", "milk.png", "56.00", "56.00", null);
        retailer(db, "205", "Salted Butter", "butter.png", "52.00", "52.00", "Bread 200 g");
        offer(db, "1", "Sunflower Oil", "180.00", "150.00", "", "", "2099-12-31");
        offer(db, "3", "Chocolate Cookies", "45.00", "40.00", "", "Buy 2 Get 1 Free", "2099-12-31");
        // Two type-2 offers differ only in whether a free product is named. With one named the
        // tile shows its name; without one it shows "Free Product".
        offer(db, "2", "Herbal Shampoo", "150.00", "150.00", "Hair Oil 50 ml", "", "2099-12-31");
        offer(db, "2", "Floor Cleaner", "99.00", "99.00", "", "", "2099-12-31");
        db.close();
    }

    @Test
    public void offerTilesShowTheLabelOfTheirOfferType() {
        seedEveryOfferType();
        GridView grid = (GridView) openOffer().findViewById(R.id.grid_offer);
        // Each entry is name: saving label | mrp, or - when price_view is hidden | selling price.
        // Retailer products come first by descending id, then offers in reverse order of
        // insertion. Savings use two decimals: 300.00 - 250.00 gives "Save Rs. 50.00" and 180 -
        // 150 gives "Save Rs. 30.00". Prices show one decimal, as in Rs. 300.0.
        String[] expected = {
                "Salted Butter: Bread 200 g | - | Rs. 52.0",          // 6: free product, no discount
                "Fresh Paneer: Curd 100 g | Rs. 90.0 | Rs. 80.0",     // 9: free product and discount
                "Alphonso Mango: Save Rs. 50.00 | Rs. 300.0 | Rs. 250.0", // 5: discount
                "Floor Cleaner: Free Product | - | Rs. 99.0",         // other offer, nothing named
                "Herbal Shampoo: Hair Oil 50 ml | - | Rs. 150.0",     // other offer, its free product
                "Chocolate Cookies: Buy 2 Get 1 Free | Rs. 45.0 | Rs. 40.0", // 3: offer text
                "Sunflower Oil: Save Rs. 30.00 | Rs. 180.0 | Rs. 150.0"};   // 1: discount
        assertEquals(expected.length, grid.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            View tile = tile(grid, i);
            // Only a visible price_view counts, so a hidden view that still holds text reads as -.
            String price = tile.findViewById(R.id.price_view).getVisibility() == View.VISIBLE
                    ? text(tile, R.id.offer_price) : "-";
            assertEquals(expected[i], text(tile, R.id.offer_product_name) + ": " + text(tile, R.id.offer_saving)
                    + " | " + price + " | " + text(tile, R.id.offer_selling_price));
        }
    }

    @Test
    public void productRowsShowTheLabelOfTheirOfferType() {
        seedEveryOfferType();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryProduct.class);
        intent.putExtra("Category_ID", "5");
        ListView list = (ListView) Robolectric.buildActivity(CategoryProduct.class, intent).setup().get()
                .findViewById(R.id.product_search_list);
        // Category rows show an empty free-product field for types 5, 1 and 8, and an empty mrp
        // rather than a hidden one when there is no discount. Cow Milk, left out of the offer
        // grid, is listed here.
        String[] expected = {
                "Salted Butter: Bread 200 g |  | Rs. 52.0",       // 6
                "Cow Milk:  |  | Rs. 56.0",                       // 8: no offer
                "Fresh Paneer: Curd 100 g | Rs. 90.0 | Rs. 80.0", // 9
                "Alphonso Mango:  | Rs. 300.0 | Rs. 250.0",       // 5
                "Floor Cleaner: Free Product |  | Rs. 99.0",      // 2, nothing named
                "Herbal Shampoo: Hair Oil 50 ml |  | Rs. 150.0",  // 2
                "Chocolate Cookies: Buy 2 Get 1 Free | Rs. 45.0 | Rs. 40.0", // 3
                "Sunflower Oil:  | Rs. 180.0 | Rs. 150.0"};       // 1
        assertEquals(expected.length, list.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(expected[i], text(row, R.id.txt_product_name) + ": " + text(row, R.id.txt_free_product)
                    + " | " + text(row, R.id.txt_price) + " | " + text(row, R.id.txt_selling_price));
        }
    }

    @Test
    public void bannerWithNoOfferOrDiscountOpensAnEmptyList() {
        // Opened with no extras on an empty database, the list must have zero rows and no error.
        RetailerOfferProduct offers = Robolectric.buildActivity(RetailerOfferProduct.class).setup().get();
        assertEquals(0, ((ListView) offers.findViewById(R.id.retailer_product_list)).getAdapter().getCount());
    }
}
