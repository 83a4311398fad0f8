/*
 * Tests the search boxes: suggestions drawn from the three product tables, picking a suggestion
 * into the cart or into a quick order list, the ProductSearch results screen, and whether each
 * suggestion listener closes its three cursors. seedProducts puts one mango in each of
 * as_retailer_product, as_offer and as_retailer_bralavik_product, so "man" should suggest three
 * names in that table order. Listeners are often built directly and fed one onTextChanged call, so
 * their cursor fields can be inspected afterwards.
 */
package com.bralavik.aggarwalsupermarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** One product matching "mango" in each of the three product tables, and one that doesn't. */
    private void seedProducts() {
        // The same ContentValues is reused for the second row, so Cow Milk keeps the mango's
        // image, category, prices and free product and changes only id, name and sku.
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues r = new ContentValues();
        r.put("retailer_product_id", "201");
        r.put("product_name", "Alphonso Mango");
        r.put("product_image", "mango.png");
        r.put("category_id", "5");
        r.put("sku", "1 kg");
        r.put("mrp", "300.00");
        r.put("selling_price", "250.00");
        r.put("free_product", "");
        db.insert("as_retailer_product", null, r);
        r.put("retailer_product_id", "204");
        r.put("product_name", "Cow Milk");
        r.put("sku", "1 l");
        db.insert("as_retailer_product", null, r);
        ContentValues o = new ContentValues();
        // A current offer, ending 2099-12-31, in category 1 rather than the retailer products'
        // category 5.
        o.put("offer_type", "1");
        o.put("product_id", "301");
        o.put("category_id", "1");
        o.put("offer_name", "Mango Juice");
        o.put("offer_image", "juice.png");
        o.put("product_sku", "1 l");
        o.put("product_mrp", "120.00");
        o.put("product_selling_price", "99.00");
        o.put("free_product", "");
        o.put("OfferText", "");
        o.put("offer_from", "2000-01-01");
        o.put("offer_To", "2099-12-31");
        db.insert("as_offer", null, o);
        ContentValues b = new ContentValues();
        b.put("category_id", "1");
        b.put("product_id", "101");
        b.put("product_name", "Mango Pickle");
        b.put("product_image", "");
        b.put("sku", "500 g");
        b.put("mrp", "95.00");
        b.put("selling_price", "95.00");
        db.insert("as_retailer_bralavik_product", null, b);
        db.close();
    }

    /**
     * Reads productName from each MyObject suggestion so a whole list can be compared as one
     * string.
     */
    private static String[] names(ListAdapter adapter) {
        String[] names = new String[adapter.getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((MyObject) adapter.getItem(i)).productName;
        }
        return names;
    }

    /**
     * Taps the suggestion at the position in the box's drop-down, as the user picks it. Robolectric
     * reports every window as gone, so the box never opens its drop-down by itself: open it here.
     */
    private static void pick(CustomAutoCompleteView box, int position) {
        // The drop-down is taken from the latest ListPopupWindow the shadow saw, so a pick must
        // follow the text change that built the suggestions.
        box.showDropDown();
        ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        View row = list.getAdapter().getView(position, null, list);
        // Fires the box's item listener with the built row as the picked one. Idling then runs any
        // work that the listener posted.
        list.performItemClick(row, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int cartQuantity(String name) {
        // Always looks up sku "1 kg", so only products sold as 1 kg can be read this way.
        return Integer.parseInt(CommonFunction.getQuantity(RuntimeEnvironment.getApplication(), name, "1 kg"));
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void typingInHomeSearchBoxSuggestsMatchesAndPickingAddsToTodaysCartUpTo20() {
        seedProducts();
        Home home = Robolectric.buildActivity(Home.class).setup().get();

        // setText fires the box's text watcher. Idling lets the filtered suggestions reach the
        // adapter before it is read.
        home.searchText.setText("man");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Alphonso Mango, Mango Juice, Mango Pickle]",
                Arrays.toString(names(home.searchText.getAdapter())));

        // Picking the first suggestion must add one mango to the cart and clear the box.
        pick(home.searchText, 0);
        assertEquals(1, cartQuantity("Alphonso Mango"));
        assertEquals("", home.searchText.getText().toString());

        // Nineteen more adds bring the mango to 20, so the next pick hits the cap: a toast and no
        // change to the quantity.
        for (int i = 1; i < 20; i++) {
            CommonFunction.addToCart(home, "201", "Alphonso Mango", "1 kg", "Rs. 250.0", "Rs. 300.0", "", "9");
        }
        home.searchText.setText("mango");
        shadowOf(Looper.getMainLooper()).idle();
        pick(home.searchText, 0);
        assertEquals("Max. Quantity is 20", ShadowToast.getTextOfLatestToast());
        assertEquals(20, cartQuantity("Alphonso Mango"));
    }

    @Test
    public void eachSearchInTheHomeBoxClosesItsCursors() {
        seedProducts();
        HomeCustomAutoCompleteTextChangedListener watcher =
                new HomeCustomAutoCompleteTextChangedListener(Robolectric.buildActivity(Home.class).setup().get());
        // The arguments mimic typing three characters into an empty box: start 0, before 0, count
        // 3.
        watcher.onTextChanged("man", 0, 0, 3);
        assertTrue(watcher.c1.isClosed() && watcher.c3.isClosed() && watcher.c4.isClosed());
    }

    @Test
    public void pickingASuggestionOnAQuickOrderListAddsItToTheList() {
        seedProducts();
        // CreateQOL returns the new list's id as a number. It is passed as text in QOL_ID.
        String qolId = Long.toString(CommonFunction.CreateQOL(RuntimeEnvironment.getApplication(), "Weekly"));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), QuickOrderListDetails.class);
        open.putExtra("QOL_ID", qolId);
        open.putExtra("QOL_NAME", "Weekly");
        QuickOrderListDetails details = Robolectric.buildActivity(QuickOrderListDetails.class, open).setup().get();

        details.searchText.setText("juice");
        shadowOf(Looper.getMainLooper()).idle();
        // Each keystroke's three queries are closed once the suggestions are built.
        QuickOrderListDetailsCustomAutoCompleteTextChangedListener typed = new QuickOrderListDetailsCustomAutoCompleteTextChangedListener(details);
        typed.onTextChanged("juice", 0, 0, 5);
        assertTrue(typed.c1.isClosed() && typed.c3.isClosed() && typed.c4.isClosed());
        // Picking here must write a detail row for the list priced at the offer's mrp, 120.00
        // rather than 99.00. It must leave the cart empty and restart QuickOrderListDetails for
        // the same list.
        pick(details.searchText, 0);

        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor rows = db.rawQuery("SELECT product_name, sku, product_price FROM as_quick_order_list_details WHERE qol_id = ?", new String[] {qolId});
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("Mango Juice", rows.getString(0));
        assertEquals(120.0, rows.getDouble(2), 0.001);
        rows.close();
        Cursor cart = db.rawQuery("SELECT * FROM as_shopping_cart", null);
        assertEquals(0, cart.getCount());
        cart.close();
        db.close();
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(QuickOrderListDetails.class.getName(), next.getComponent().getClassName());
        assertEquals(qolId, next.getStringExtra("QOL_ID"));
    }

    @Test
    public void searchOpensProductSearchListingMatchesWhosePlusAndMinusChangeTheCart() {
        seedProducts();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.searchText.setText("mango");
        // The search action on the box must start ProductSearch. That screen is then built from
        // the started intent.
        home.searchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ProductSearch.class.getName(), next.getComponent().getClassName());

        ProductSearch search = Robolectric.buildActivity(ProductSearch.class, next).setup().get();
        ListView list = (ListView) search.findViewById(R.id.product_search_list);
        // Same three matches in the same table order as the suggestions; Cow Milk is not listed.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Alphonso Mango", text(row(list, 0), R.id.txt_product_name));
        assertEquals("Mango Juice", text(row(list, 1), R.id.txt_product_name));
        assertEquals("Mango Pickle", text(row(list, 2), R.id.txt_product_name));

        View mango = row(list, 0);
        // Plus and minus on a result row change the cart in steps of one. At 0 the product's cart
        // row is gone altogether.
        mango.findViewById(R.id.cart_plus).performClick();
        mango.findViewById(R.id.cart_plus).performClick();
        assertEquals("2", text(mango, R.id.cart_qty));
        assertEquals(2, cartQuantity("Alphonso Mango"));
        mango.findViewById(R.id.cart_minus).performClick();
        assertEquals("1", text(mango, R.id.cart_qty));
        assertEquals(1, cartQuantity("Alphonso Mango"));
        mango.findViewById(R.id.cart_minus).performClick();
        assertEquals("0", text(mango, R.id.cart_qty));
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor cart = db.rawQuery("SELECT * FROM as_shopping_cart", null);
        assertEquals(0, cart.getCount());
        cart.close();
        db.close();

        // A query with no match still opens ProductSearch, whose empty view shows the retry
        // message.
        search.searchText.setText("kiwi");
        search.searchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ProductSearch none = Robolectric.buildActivity(ProductSearch.class, shadowOf(search).getNextStartedActivity()).setup().get();
        assertEquals("No Such Product Available, Search Again!",
                ((TextView) none.findViewById(R.id.search_product_empty)).getText().toString());
    }

    @Test
    public void suggestionsOnProductSearchRetailerOfferAndCategoryScreensCloseTheirCursors() {
        seedProducts();
        // ProductSearch takes its starting query from the ProductSearch extra.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ProductSearch.class).putExtra("ProductSearch", "mango");
        ProductSearch search = Robolectric.buildActivity(ProductSearch.class, open).setup().get();
        ProductSearchCustomAutoCompleteTextChangedListener onSearch = new ProductSearchCustomAutoCompleteTextChangedListener(search);
        onSearch.onTextChanged("man", 0, 0, 3);
        assertEquals("[Alphonso Mango, Mango Juice, Mango Pickle]", Arrays.toString(names(search.searchText.getAdapter())));
        assertTrue(onSearch.c1.isClosed() && onSearch.c3.isClosed() && onSearch.c4.isClosed());

        // RetailerProduct and RetailerOfferProduct are opened with no extras. Their listeners name
        // the cursor fields differently, but all three must be closed after one call.
        RetailerProduct retailer = Robolectric.buildActivity(RetailerProduct.class).setup().get();
        RetailerProductCustomAutoCompleteTextChangedListener onRetailer = new RetailerProductCustomAutoCompleteTextChangedListener(retailer);
        onRetailer.onTextChanged("man", 0, 0, 3);
        assertEquals(3, retailer.searchText.getAdapter().getCount());
        assertTrue(onRetailer.bralavikCursor.isClosed() && onRetailer.retailerCursor.isClosed() && onRetailer.offerCursor.isClosed());

        RetailerOfferProduct offers = Robolectric.buildActivity(RetailerOfferProduct.class).setup().get();
        RetailerOfferProductCustomAutoCompleteTextChangedListener onOffers = new RetailerOfferProductCustomAutoCompleteTextChangedListener(offers);
        onOffers.onTextChanged("man", 0, 0, 3);
        assertEquals(3, offers.searchText.getAdapter().getCount());
        assertTrue(onOffers.bralavikProductCursor.isClosed() && onOffers.retailerProductCursor.isClosed() && onOffers.offerCursor.isClosed());

        // Although scoped to category 5, the category screen's box must still suggest all three
        // matches, including the two in category 1.
        Intent category = new Intent(RuntimeEnvironment.getApplication(), CategoryProduct.class).putExtra("Category_ID", "5");
        CategoryProduct products = Robolectric.buildActivity(CategoryProduct.class, category).setup().get();
        CategoryCustomAutoCompleteTextChangedListener onCategory = new CategoryCustomAutoCompleteTextChangedListener(products);
        onCategory.onTextChanged("man", 0, 0, 3);
        assertEquals(3, products.searchText.getAdapter().getCount());
        assertTrue(onCategory.bralavikCursor.isClosed() && onCategory.retailerCursor.isClosed() && onCategory.offerCursor.isClosed());
    }
}
