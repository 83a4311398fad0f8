/*
 * Tests the screens for quick order lists, saved shopping lists and past orders: row contents,
 * totals, renaming, deleting and copying rows into today's cart. Data is written through
 * CommonFunction (CreateQOL, addToQOL, addToCart) or inserted directly with addLine, each screen
 * is built with Robolectric, and the next screen is read from the recorded intent and built from
 * it. The query, row and text helpers turn database and adapter rows into plain strings, and
 * todaysCart reads back the cart rows stored under today's name to check copy-to-cart. click idles
 * the main looper after a dialog button, so posted work finishes before the database is read.
 */
package com.bralavik.aggarwalsupermarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * The application context handed to CommonFunction and DatabaseHelper, so the rows land in the
     * database the activities read.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void quickOrderListsShowCountAndTotalCreateDeleteOpenAndLeadToTheOtherLists() {
        // CreateQOL returns the new list's id; it is kept as a String because addToQOL and the
        // intent extras take strings.
        String weekly = Long.toString(CommonFunction.CreateQOL(app, "Weekly"));
        CommonFunction.addToQOL(app, "11", "Basmati Rice", "5 kg", "Rs. 10.50", "0", weekly);
        CommonFunction.addToQOL(app, "12", "Toor Dal", "1 kg", "Rs. 4.00", "0", weekly);

        QuickOrderList lists = Robolectric.buildActivity(QuickOrderList.class).setup().get();
        ListView list = (ListView) lists.findViewById(R.id.quick_order_list);
        // Two rows of one unit each: the item count is 2 and the value is 10.50 + 4.00 = Rs.
        // 14.50.
        assertEquals(Arrays.asList("Weekly", "2", "Rs. 14.50"), row(list, 0,
                R.id.tv_qol_design_qol_name, R.id.tv_qol_design_qol_item, R.id.tv_qol_design_qol_value));

        lists.findViewById(R.id.create_a_list).performClick();
        AlertDialog create = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) create.findViewById(R.id.et_listname)).setText("Party");
        // After OK both names must be stored, in insertion order, and the screen restarts itself.
        click(create, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Weekly", "Party"), query("SELECT qol_name FROM as_quick_order_list ORDER BY _id"));
        assertEquals(QuickOrderList.class.getName(), nextScreen(lists).getComponent().getClassName());

        lists = Robolectric.buildActivity(QuickOrderList.class).setup().get();
        list = (ListView) lists.findViewById(R.id.quick_order_list);
        // Clicking row 0 must pass Weekly's id and name to the details screen as QOL_ID and
        // QOL_NAME.
        list.performItemClick(null, 0, 0);
        Intent open = nextScreen(lists);
        assertEquals(QuickOrderListDetails.class.getName(), open.getComponent().getClassName());
        assertEquals(weekly, open.getStringExtra("QOL_ID"));
        assertEquals("Weekly", open.getStringExtra("QOL_NAME"));

        // Long-press: the list is registered for the context menu, whose Delete item asks first.
        lists = Robolectric.buildActivity(QuickOrderList.class).setup().get();
        list = (ListView) lists.findViewById(R.id.quick_order_list);
        // The activity itself must be the list's context menu listener.
        assertSame(lists, shadowOf(list).getOnCreateContextMenuListener());
        // Menu info for position 0 points at Weekly; the RoboMenuItem subclass returns it because
        // a bare item has none.
        final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, 0, 0);
        lists.onContextItemSelected(new RoboMenuItem(0) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        // Confirming the Delete dialog removes Weekly and leaves only Party.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Party"), query("SELECT qol_name FROM as_quick_order_list"));

        lists = Robolectric.buildActivity(QuickOrderList.class).setup().get();
        // A new screen is built for each button, so nextScreen returns the intent from that button
        // alone.
        lists.findViewById(R.id.btn_order_history).performClick();
        assertEquals(OrderHistory.class.getName(), nextScreen(lists).getComponent().getClassName());
        lists = Robolectric.buildActivity(QuickOrderList.class).setup().get();
        lists.findViewById(R.id.btn_shopping_list).performClick();
        assertEquals(ShoppingList.class.getName(), nextScreen(lists).getComponent().getClassName());
    }

    @Test
    public void oneQuickOrderListShowsRowsRenamesCopiesToTheCartAndDeletesARow() {
        String weekly = Long.toString(CommonFunction.CreateQOL(app, "Weekly"));
        CommonFunction.addToQOL(app, "11", "Basmati Rice", "5 kg", "Rs. 450.00", "0", weekly);
        CommonFunction.addToQOL(app, "12", "Toor Dal", "1 kg", "Rs. 120.00", "0", weekly);
        // Toor Dal is already in today's cart, so the copy below must raise its quantity rather
        // than add a second row.
        CommonFunction.addToCart(app, "12", "Toor Dal", "1 kg", "Rs. 120.00", "Rs. 130.00", "", "0");

        QuickOrderListDetails screen = openQuickOrderList(weekly, "Weekly");
        ListView list = (ListView) screen.findViewById(R.id.qol_details_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(Arrays.asList("Basmati Rice", "5 kg", "1", "Rs. 450.00"),
                row(list, 0, R.id.product_name, R.id.sku, R.id.qty, R.id.price));
        // The total is 450.00 + 120.00 = Rs. 570.00, with each row counted once.
        assertEquals("Rs. 570.00", text(screen, R.id.tv_total_value_amount));

        // Edit, type and save: both the shown title and the stored name must become Monthly.
        screen.findViewById(R.id.iv_edit_qol).performClick();
        ((EditText) screen.findViewById(R.id.et_qol_details_qol_name)).setText("Monthly");
        screen.findViewById(R.id.iv_save_qol).performClick();
        assertEquals("Monthly", text(screen, R.id.tv_qol_details_qol_name));
        assertEquals(Arrays.asList("Monthly"), query("SELECT qol_name FROM as_quick_order_list"));

        screen.findViewById(R.id.btn_qol_detail_add_to_cart).performClick();
        assertEquals(ShoppingCart.class.getName(), nextScreen(screen).getComponent().getClassName());
        // Basmati Rice arrives with quantity 1 and Toor Dal goes from 1 to 2; "Rs. 450.00" is
        // stored as the number 450.0, without the prefix.
        assertEquals(Arrays.asList("11 Basmati Rice 5 kg 1 450.0", "12 Toor Dal 1 kg 2 120.0"), todaysCart());

        // Reopened under the new name; clicking row 0 asks first, and confirming deletes Basmati
        // Rice and restarts the screen.
        screen = openQuickOrderList(weekly, "Monthly");
        ((ListView) screen.findViewById(R.id.qol_details_list)).performItemClick(null, 0, 0);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Toor Dal"),
                query("SELECT product_name FROM as_quick_order_list_details WHERE qol_id = " + weekly));
        assertEquals(QuickOrderListDetails.class.getName(), nextScreen(screen).getComponent().getClassName());
    }

    @Test
    public void quickOrderListTotalsCountEachRowsQuantity() {
        String weekly = Long.toString(CommonFunction.CreateQOL(app, "Weekly"));
        CommonFunction.addToQOL(app, "11", "Basmati Rice", "5 kg", "Rs. 10.50", "0", weekly);
        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        // The directly inserted row has quantity 2 at 4.0, so the total is 10.50 + 2 × 4.00 = Rs.
        // 18.50, while the item count stays 2 because rows are counted, not units.
        addLine(db, "as_quick_order_list_details", "qol_id", Long.parseLong(weekly), "12", "Toor Dal", "1 kg", 2, 4.0, 0.0);
        db.close();

        QuickOrderList lists = Robolectric.buildActivity(QuickOrderList.class).setup().get();
        assertEquals(Arrays.asList("2", "Rs. 18.50"), row((ListView) lists.findViewById(R.id.quick_order_list), 0,
                R.id.tv_qol_design_qol_item, R.id.tv_qol_design_qol_value));
        assertEquals("Rs. 18.50", text(openQuickOrderList(weekly, "Weekly"), R.id.tv_total_value_amount));
    }

    @Test
    public void emptyQuickOrderListHasNoProductToAdd() {
        String empty = Long.toString(CommonFunction.CreateQOL(app, "Empty"));
        QuickOrderListDetails screen = openQuickOrderList(empty, "Empty");
        // A list with no rows shows the no-product view.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.qol_detail_no_product).getVisibility());

        screen.findViewById(R.id.btn_qol_detail_add_to_cart).performClick();
        // Add to cart on an empty list only toasts and leaves today's cart empty.
        assertEquals("No Product Available", ShadowToast.getTextOfLatestToast());
        assertEquals(0, todaysCart().size());
    }

    @Test
    public void savedShoppingListShowsItsRowsAndCopiesThemIntoTodaysCart() {
        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        ContentValues saved = new ContentValues();
        // The saved list's name and date are plain strings here; the screen shows the name as
        // stored.
        saved.put("shopping_list_name", "AS/SL/1/3/2024 10:5");
        saved.put("created_date", "2024-3-1");
        long id = db.insert("as_shopping_list", null, saved);
        // Two lines with product_price 10.5 and 4.0 and quantities 2 and 1 give 21.00 + 4.00 = Rs.
        // 25.00; the price column (12.0) takes no part in the total.
        addLine(db, "as_shopping_list_details", "shopping_list_id", id, "11", "Basmati Rice", "5 kg", 2, 10.5, 12.0);
        addLine(db, "as_shopping_list_details", "shopping_list_id", id, "12", "Toor Dal", "1 kg", 1, 4.0, 0.0);
        db.close();

        ShoppingList lists = Robolectric.buildActivity(ShoppingList.class).setup().get();
        ListView list = (ListView) lists.findViewById(R.id.order_history_list);
        assertEquals(Arrays.asList("AS/SL/1/3/2024 10:5", "2", "Rs. 25.00"), row(list, 0,
                R.id.tv_qol_design_qol_name, R.id.tv_qol_design_qol_item, R.id.tv_qol_design_qol_value));
        // Clicking the first row starts ShoppingListDetails, which is built from the recorded
        // intent.
        list.performItemClick(null, 0, 0);

        ShoppingListDetails details = Robolectric.buildActivity(ShoppingListDetails.class, nextScreen(lists)).setup().get();
        assertDetailsAndCopyToCart(details);
    }

    @Test
    public void pastOrderShowsItsRowsAndIsReorderedIntoTodaysCart() {
        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        ContentValues order = new ContentValues();
        order.put("order_history_name", "AS/SC/OH/1/3/2024 10:5");
        order.put("created_date", "2024-3-1");
        long id = db.insert("as_order_history", null, order);
        addLine(db, "as_order_history_details", "order_history_id", id, "11", "Basmati Rice", "5 kg", 2, 10.5, 12.0);
        addLine(db, "as_order_history_details", "order_history_id", id, "12", "Toor Dal", "1 kg", 1, 4.0, 0.0);
        db.close();

        OrderHistory orders = Robolectric.buildActivity(OrderHistory.class).setup().get();
        ListView list = (ListView) orders.findViewById(R.id.order_history_list);
        assertEquals(Arrays.asList("AS/SC/OH/1/3/2024 10:5", "2", "Rs. 25.00"), row(list, 0,
                R.id.tv_qol_design_qol_name, R.id.tv_qol_design_qol_item, R.id.tv_qol_design_qol_value));
        // The screen's cursor1 must already be closed once the list has been filled.
        assertTrue(orders.cursor1.isClosed());
        list.performItemClick(null, 0, 0);

        OrderHistoryDetails details = Robolectric.buildActivity(OrderHistoryDetails.class, nextScreen(orders)).setup().get();
        assertDetailsAndCopyToCart(details);
    }

    /** ShoppingListDetails and OrderHistoryDetails share the layout and the copy into the cart. */
    private void assertDetailsAndCopyToCart(Activity details) {
        // The detail rows show quantity, product_price as selling price, the price column, and a
        // line total of 2 × 10.50 = Rs. 21.00.
        ListView rows = (ListView) details.findViewById(R.id.qol_details_list);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals(Arrays.asList("Basmati Rice", "2", "Rs. 10.50", "Rs. 12.00", "Rs. 21.00"), row(rows, 0,
                R.id.product_name, R.id.qty, R.id.selling_price, R.id.price, R.id.total_price));
        assertEquals("Rs. 25.00", text(details, R.id.tv_list_total_amount));

        // Copying must open the cart with each row's quantity and product_price, not the price
        // column.
        details.findViewById(R.id.btn_qol_detail_add_to_cart).performClick();
        assertEquals(ShoppingCart.class.getName(), nextScreen(details).getComponent().getClassName());
        assertEquals(Arrays.asList("11 Basmati Rice 5 kg 2 10.5", "12 Toor Dal 1 kg 1 4.0"), todaysCart());
    }

    /**
     * Builds the details screen with the two extras it is opened with from the list screen.
     */
    private QuickOrderListDetails openQuickOrderList(String id, String name) {
        Intent intent = new Intent(app, QuickOrderListDetails.class);
        intent.putExtra("QOL_ID", id);
        intent.putExtra("QOL_NAME", name);
        return Robolectric.buildActivity(QuickOrderListDetails.class, intent).setup().get();
    }

    /**
     * Inserts one line into any of the three detail tables; parent names the column that links the
     * line to its list or order, and free_product, offer_type and created_date are fixed for every
     * line.
     */
    private static void addLine(SQLiteDatabase db, String table, String parent, long parentId, String productId,
            String name, String sku, int quantity, double sellingPrice, double price) {
        ContentValues line = new ContentValues();
        line.put(parent, parentId);
        line.put("product_id", productId);
        line.put("product_name", name);
        line.put("sku", sku);
        line.put("quantity", quantity);
        line.put("product_price", sellingPrice);
        line.put("price", price);
        line.put("free_product", "");
        line.put("offer_type", "0");
        line.put("created_date", "2024-3-1");
        db.insert(table, null, line);
    }

    /**
     * Builds today's cart name with a one-based month and no zero padding, e.g. the 5th of March
     * gives AS/SC/5/3/ followed by the year; rows are sorted by product name, so Basmati Rice
     * comes before Toor Dal.
     */
    private List<String> todaysCart() {
        Calendar cal = Calendar.getInstance();
        String cart = "AS/SC/" + cal.get(Calendar.DATE) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR);
        return query("SELECT product_id || ' ' || product_name || ' ' || sku || ' ' || quantity || ' ' || product_price"
                + " FROM as_shopping_cart WHERE shopping_cart_name = '" + cart + "' ORDER BY product_name");
    }

    /**
     * Returns the first column of each row as a string, in cursor order; each call opens and
     * closes its own connection.
     */
    private List<String> query(String sql) {
        SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);
        List<String> result = new ArrayList<String>();
        while (c.moveToNext()) {
            result.add(c.getString(0));
        }
        c.close();
        db.close();
        return result;
    }

    /**
     * Renders the row with no recycled view and returns the texts in the order of ids.
     */
    private static List<String> row(ListView list, int position, int... ids) {
        View view = list.getAdapter().getView(position, null, list);
        List<String> texts = new ArrayList<String>();
        for (int id : ids) {
            texts.add(((TextView) view.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idles the main looper after the click so the dialog's listener and any posted work finish
     * before the test reads anything.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call takes the recorded intent off the queue, so calling it twice moves on to the next
     * started activity.
     */
    private static Intent nextScreen(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
