/*
 * Robolectric tests of the shopping cart. Items are added through CommonFunction.addToCart and the
 * ShoppingCart screen is opened. Its list rows are built through the list's adapter, and local
 * tables are checked with single-value SQL counts. The tests cover opening the cart from Home's
 * menu, per-row and grand totals as plus and minus change quantities, saving the cart as a
 * shopping list, the 20-item cap, removing a row at zero, the daily cart key, the checkout rules
 * and a locale that uses a decimal comma.
 */
package com.bralavik.aggarwalsupermarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CartTest {

    /**
     * Calls addToCart times times. Adding the same product again raises its quantity: two adds
     * show "2".
     */
    private static void add(String id, String name, String price, int times) {
        for (int i = 0; i < times; i++) {
            // Prices are passed with the "Rs. " prefix, the same form the cart shows its totals
            // in.
            CommonFunction.addToCart(RuntimeEnvironment.getApplication(), id, name, "1 kg", "Rs. " + price, "Rs. " + price, "", "8");
        }
    }

    private static ShoppingCart openCart() {
        return Robolectric.buildActivity(ShoppingCart.class).setup().get();
    }

    private static ListView list(ShoppingCart cart) {
        return (ListView) cart.findViewById(R.id.cart_items_list);
    }

    /**
     * A null convertView makes the adapter build a new row view. Its buttons still update that
     * row's texts and the screen's grand total.
     */
    private static View row(ShoppingCart cart, int position) {
        return list(cart).getAdapter().getView(position, null, list(cart));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Returns column 0 of the first row, so sql must select one value. Each ? is bound from args
     * in order.
     */
    private static int count(String sql, String... args) {
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor c = db.rawQuery(sql, args);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        db.close();
        return n;
    }

    @Test
    public void cartItemOpensTodaysRowsWithTotalsThatPlusAndMinusUpdateAndSaveStoresAShoppingList() {
        // Expected totals: mango 2 × 250 = 500, oil 1 × 150 = 150, grand total 650.
        add("201", "Alphonso Mango", "250.0", 2);
        add("301", "Sunflower Oil", "150.0", 1);
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.shopping_cart));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ShoppingCart.class.getName(), next.getComponent().getClassName());

        ShoppingCart cart = Robolectric.buildActivity(ShoppingCart.class, next).setup().get();
        assertEquals(2, list(cart).getAdapter().getCount());
        View mango = row(cart, 0);
        View oil = row(cart, 1);
        assertEquals("Alphonso Mango", text(mango, R.id.cart_product_name));
        assertEquals("2", text(mango, R.id.cart_qty));
        assertEquals("Rs. 500.00", text(mango, R.id.cart_total_price));
        assertEquals("Rs. 150.00", text(oil, R.id.cart_total_price));
        assertEquals("Rs. 650.00", cart.tv_grand_total.getText().toString());

        // Oil goes to 2: 2 × 150 = 300, and the grand total becomes 500 + 300 = 800.
        oil.findViewById(R.id.cart_plus).performClick();
        assertEquals("2", text(oil, R.id.cart_qty));
        assertEquals("Rs. 300.00", text(oil, R.id.cart_total_price));
        assertEquals("Rs. 800.00", cart.tv_grand_total.getText().toString());
        // Mango goes to 1: 1 × 250 = 250, and the grand total becomes 250 + 300 = 550.
        mango.findViewById(R.id.cart_minus).performClick();
        assertEquals("1", text(mango, R.id.cart_qty));
        assertEquals("Rs. 250.00", text(mango, R.id.cart_total_price));
        assertEquals("Rs. 550.00", cart.tv_grand_total.getText().toString());
        // Plus and minus change the stored quantities as well as the screen.
        assertEquals("1", CommonFunction.getQuantity(RuntimeEnvironment.getApplication(), "Alphonso Mango", "1 kg"));
        assertEquals("2", CommonFunction.getQuantity(RuntimeEnvironment.getApplication(), "Sunflower Oil", "1 kg"));

        // Saving creates one shopping list, with one detail row per product at its current
        // quantity.
        cart.findViewById(R.id.tv_save).performClick();
        assertEquals("Cart Data save in the the Shopping List", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("SELECT COUNT(*) FROM as_shopping_list"));
        assertEquals(1, count("SELECT COUNT(*) FROM as_shopping_list_details WHERE product_name = ? AND quantity = 1", "Alphonso Mango"));
        assertEquals(1, count("SELECT COUNT(*) FROM as_shopping_list_details WHERE product_name = ? AND quantity = 2", "Sunflower Oil"));
    }

    @Test
    public void cartIsTodaysKeyCappedAt20AndMinusToZeroRemovesTheRow() {
        // today's key, day and month unpadded; a row under another day's key is not in the cart
        add("201", "Alphonso Mango", "250.0", 20);
        add("301", "Sunflower Oil", "150.0", 1);
        Calendar now = Calendar.getInstance();
        // Calendar months start at 0, so 1 is added; day and month are not zero-padded.
        String today = "AS/SC/" + now.get(Calendar.DATE) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.YEAR);
        // Both products were stored under today's key.
        assertEquals(2, count("SELECT COUNT(*) FROM as_shopping_cart WHERE shopping_cart_name = ?", today));
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues old = new ContentValues();
        // A cart row under an older day's key; the cart must not show it.
        old.put("shopping_cart_name", "AS/SC/1/1/2000");
        old.put("product_id", "204");
        old.put("product_name", "Cow Milk");
        old.put("sku", "1 l");
        old.put("quantity", "1");
        old.put("product_price", "56.0");
        db.insert("as_shopping_cart", null, old);
        db.close();
        ShoppingCart cart = openCart();
        assertEquals(2, list(cart).getAdapter().getCount());
        // 20 × 250 = 5000 plus 150 gives 5150; the older row is not counted.
        assertEquals("Rs. 5150.00", cart.tv_grand_total.getText().toString());

        // the cap: + at 20 is refused, nothing changes
        View mango = row(cart, 0);
        // Mango is already at the cap of 20, so plus only shows a toast.
        mango.findViewById(R.id.cart_plus).performClick();
        assertEquals("Max. Quantity is 20", ShadowToast.getTextOfLatestToast());
        assertEquals("20", text(mango, R.id.cart_qty));
        assertEquals("20", CommonFunction.getQuantity(RuntimeEnvironment.getApplication(), "Alphonso Mango", "1 kg"));
        assertEquals("Rs. 5150.00", cart.tv_grand_total.getText().toString());

        // minus from 1 deletes the row and reopens the cart
        row(cart, 1).findViewById(R.id.cart_minus).performClick();
        // Minus on the oil row at quantity 1 deletes the stored row rather than leaving a quantity
        // of 0.
        assertEquals(0, count("SELECT COUNT(*) FROM as_shopping_cart WHERE product_name = ?", "Sunflower Oil"));
        // The cart then starts a fresh ShoppingCart, and that screen lists only the mango.
        Intent next = shadowOf(cart).getNextStartedActivity();
        assertEquals(ShoppingCart.class.getName(), next.getComponent().getClassName());
        assertEquals(1, list(Robolectric.buildActivity(ShoppingCart.class, next).setup().get()).getAdapter().getCount());
    }

    @Test
    public void checkoutSendsTheUnregisteredToRegistrationRefusesUnder200AndOpensFinalCheckout() {
        add("301", "Sunflower Oil", "150.0", 1);

        ShoppingCart cart = openCart();
        // With no as_user row, checkout opens Registration and names the cart as the page to
        // return to.
        cart.tv_checkout.performClick();
        Intent next = shadowOf(cart).getNextStartedActivity();
        assertEquals(Registration.class.getName(), next.getComponent().getClassName());
        assertEquals("shopping_cart", next.getStringExtra("previous_page"));

        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues user = new ContentValues();
        user.put("user_id", "7");
        user.put("name", "Asha");
        user.put("email", "asha@example.com");
        user.put("password", "secret");
        // A user row plus an address row make the device count as registered.
        db.insert("as_user", null, user);
        ContentValues address = new ContentValues();
        address.put("user_id", "7");
        address.put("user_address_id", "9");
        address.put("address", "12 Market Road");
        address.put("pincode", "302001");
        address.put("mobile", "9876543210");
        db.insert("as_user_address", null, address);
        db.close();

        cart = openCart();
        cart.tv_checkout.performClick();
        // The total of 150 is under the minimum of 200, so checkout stops at a toast.
        assertEquals("Store minimum order Amount is 200", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cart).getNextStartedActivity());

        // Adding 50 brings the total to exactly 200, and checkout goes ahead, so a total equal to
        // the minimum is accepted.
        add("202", "Fresh Paneer", "50.0", 1);
        cart = openCart();
        ((EditText) cart.findViewById(R.id.other_products)).setText("Two loaves of bread");
        cart.tv_checkout.performClick();
        next = shadowOf(cart).getNextStartedActivity();
        assertEquals(FinalCheckout.class.getName(), next.getComponent().getClassName());
        assertEquals("Two loaves of bread", next.getStringExtra("special_request"));

        // the bar is the store's own minimum order, not a fixed 200
        db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues store = new ContentValues();
        store.put("minimum_order", 500);
        // Updates every as_store row, so the same 200 total now falls short of 500.
        db.update("as_store", store, null, null);
        db.close();
        cart = openCart();
        cart.tv_checkout.performClick();
        assertEquals("Store minimum order Amount is 500", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cart).getNextStartedActivity());
    }

    @Test
    public void plusAndMinusWorkWhereTheDecimalSeparatorIsAComma() {
        // The default locale is saved here and restored in finally, so later tests keep it.
        Locale device = Locale.getDefault();
        // The German locale writes decimals with a comma; the totals must still read "Rs. 300.00"
        // and "Rs. 150.00" after plus and minus.
        Locale.setDefault(Locale.GERMANY);
        try {
            add("301", "Sunflower Oil", "150.0", 1);
            ShoppingCart cart = openCart();
            View oil = row(cart, 0);
            oil.findViewById(R.id.cart_plus).performClick();
            assertEquals("Rs. 300.00", cart.tv_grand_total.getText().toString());
            oil.findViewById(R.id.cart_minus).performClick();
            assertEquals("Rs. 150.00", cart.tv_grand_total.getText().toString());
        } finally {
            Locale.setDefault(device);
        }
    }
}
