/*
 * Shows the store's current offers in a grid built from two local SQLite queries, and sends the
 * user on to other screens. onCreate picks a layout, wires the navigation drawer and opens one
 * database handle. It then reads the date-bounded rows of as_offer and the discounted or free-gift
 * rows of as_retailer_product, and copies them into parallel string arrays that OfferAdapter turns
 * into grid cells. Retailer rows fill the arrays first and offer rows follow, both indexed by the
 * same counter. The click and menu handlers close the shared handle, finish this activity and
 * start the next screen, while onDestroy closes whatever is still open, including the adapter's
 * own handle.
 */
package com.bralavik.aggarwalsupermarket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.Calendar;

@SuppressLint("NewApi")
public class Offer extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {
    OfferAdapter offer_adapter;
    ListView discount_offer_list, combo_offer_list, free_product_offer_list;
    /**
     * Parallel arrays in which index k of each describes the same grid cell; onCreate allocates
     * and fills pid, name, sku, price, saving, offer_price, image and oftype, all with one length.
     */
    String[] pid, name, price, saving, offer_price, image, category_id, category_name, sku, image_name, free_product, oftype;

    int i = 0;
    GridView grid_offer;
    EasyTracker easyTracker = null;
    protected String qol_name = "";
    protected String qol_id = "";

    /**
     * Fragment managing the behaviors, interactions and presentation of the
     * navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Used to store the last screen title. For use in
     * {@link #restoreActionBar()}.
     */
    private CharSequence mTitle;

    SQLiteDatabase db;
    /**
     * cursor and c1 hold the two offer queries during onCreate and are closed there; user() reuses
     * cursor for its as_user lookup.
     */
    protected Cursor cursor, cursor_qol, c1, cursor_shopping_cart;

    /* offer product */
    String product_id;
    String product_sku;
    String product_price;
    String product_qty;
    String product_name;
    String product_offer_type;
    /**
     * Calendar.MONTH counts from zero, so month adds one to give 1 to 12; the three values are
     * fixed when the activity object is constructed.
     */
    Calendar cal = Calendar.getInstance();
    final int day = cal.get(Calendar.DATE);
    final int month = cal.get(Calendar.MONTH) + 1;
    final int year = cal.get(Calendar.YEAR);
    String offer_text;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tablets get offer_tab; on phones a screen height of 320 or less selects the compact
        // offer_small layout, and anything taller gets the regular offer layout.
        if (CommonFunction.isTablet(this)) {
            setContentView(R.layout.offer_tab);
        } else {
            if (CommonFunction.screenHeight(this) <= 320) {
                setContentView(R.layout.offer_small);
            } else {
                setContentView(R.layout.offer);
            }
        }

        // getStringExtra returns null when the launching intent carries no such extra, so these
        // fields can end up null despite their empty-string initial values.
        qol_name = getIntent().getStringExtra("QOL_NAME");
        qol_id = getIntent().getStringExtra("QOL_ID");

        easyTracker = EasyTracker.getInstance(getApplicationContext());

        grid_offer = (GridView) findViewById(R.id.grid_offer);

        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(
                R.id.navigation_drawer);
        mTitle = getTitle();

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

        // This handle is opened once per activity and closed by the navigation handlers before
        // they finish, or else when the activity is destroyed.
        db = new DatabaseHelper(this).getWritableDatabase();
        // getting offer products and retailer selling price prducts.
        cursor = db.rawQuery("SELECT * FROM as_offer WHERE offer_from <= '" + CommonFunction.today()
                + "' AND offer_to >= '" + CommonFunction.today() + "' ORDER BY offer_id DESC", null);
        // A retailer product qualifies when it is sold below its MRP or names a free product, and
        // only if it has an image; the as_offer query above keeps rows whose offer_from to
        // offer_to window contains today, newest offer_id first.
        c1 = db.rawQuery(
                "SELECT * FROM as_retailer_product WHERE (selling_price < mrp OR free_product != '') AND product_image !='' ORDER BY retailer_product_id DESC",
                null);

        // When both queries are empty the arrays stay null, no adapter is set and the grid stays
        // empty; the cursors are still closed after this block.
        if ((cursor.getCount() + c1.getCount()) > 0) {

            pid = new String[cursor.getCount() + c1.getCount()];
            name = new String[cursor.getCount() + c1.getCount()];
            sku = new String[cursor.getCount() + c1.getCount()];
            price = new String[cursor.getCount() + c1.getCount()];
            saving = new String[cursor.getCount() + c1.getCount()];
            offer_price = new String[cursor.getCount() + c1.getCount()];
            image = new String[cursor.getCount() + c1.getCount()];
            oftype = new String[cursor.getCount() + c1.getCount()];

            // This local counter shadows the field i and runs across both loops, so offer rows
            // continue where retailer rows stopped: with 3 retailer rows and 2 offer rows, indexes
            // 0 to 2 and then 3 and 4 are filled in arrays of length 5.
            int i = 0;
            // display selling price products feature
            while (c1.moveToNext()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing,
                // and nothing in onCreate catches it.
                name[i] = c1.getString(c1.getColumnIndexOrThrow("product_name"));
                pid[i] = c1.getString(c1.getColumnIndexOrThrow("retailer_product_id"));
                sku[i] = c1.getString(c1.getColumnIndexOrThrow("sku"));

                image[i] = "https://www.storefront.example/uploaded_files/product/retailer/100x100/"
                        + c1.getString(c1.getColumnIndexOrThrow("product_image"));

                // Retailer rows get one of three codes: 9 when a free product is named and the
                // price is below MRP, 6 when a free product is named without a discount, and 5
                // when there is only a discount. For 9 and 6 the saving slot carries the
                // free-product text, which OfferAdapter also shows as free-product text.
                if (c1.getString(c1.getColumnIndexOrThrow("free_product")) != null) {

                    if (!c1.getString(c1.getColumnIndexOrThrow("free_product")).equals("")) {

                        if (c1.getDouble(c1.getColumnIndexOrThrow("selling_price")) < c1.getDouble(c1
                                .getColumnIndexOrThrow("mrp"))) {
                            oftype[i] = "9";
                            price[i] = "Rs. " + c1.getDouble(c1.getColumnIndexOrThrow("mrp"));
                            offer_price[i] = "Rs. " + c1.getDouble(c1.getColumnIndexOrThrow("selling_price"));
                            saving[i] = c1.getString(c1.getColumnIndexOrThrow("free_product"));
                        } else {
                            // Without a discount there is no MRP to strike through, so price is
                            // left empty and only the selling price is shown.
                            oftype[i] = "6";
                            price[i] = "";
                            offer_price[i] = "Rs. " + c1.getDouble(c1.getColumnIndexOrThrow("selling_price"));
                            saving[i] = c1.getString(c1.getColumnIndexOrThrow("free_product"));
                        }
                    } else {
                        if (c1.getDouble(c1.getColumnIndexOrThrow("selling_price")) < c1.getDouble(c1
                                .getColumnIndexOrThrow("mrp"))) {
                            oftype[i] = "5";
                            price[i] = "Rs. " + c1.getDouble(c1.getColumnIndexOrThrow("mrp"));
                            offer_price[i] = "Rs. " + c1.getDouble(c1.getColumnIndexOrThrow("selling_price"));
                            double save = c1.getDouble(c1.getColumnIndexOrThrow("mrp"))
                                    - c1.getDouble(c1.getColumnIndexOrThrow("selling_price"));
                            // Example: mrp 50.0 and selling_price 42.5 give price Rs. 50.0,
                            // offer_price Rs. 42.5 and saving Save Rs. 7.50; doubles concatenated
                            // directly keep Java's default form, while the saving is fixed to two
                            // decimals.
                            saving[i] = "Save Rs. " + String.format("%.2f", save);
                        }
                    }
                } else {
                    // A null free_product is handled like an empty one, so the row counts only as
                    // a discount.
                    if (c1.getDouble(c1.getColumnIndexOrThrow("selling_price")) < c1.getDouble(c1
                            .getColumnIndexOrThrow("mrp"))) {
                        oftype[i] = "5";
                        price[i] = "Rs. " + c1.getDouble(c1.getColumnIndexOrThrow("mrp"));
                        offer_price[i] = "Rs. " + c1.getDouble(c1.getColumnIndexOrThrow("selling_price"));
                        double save = c1.getDouble(c1.getColumnIndexOrThrow("mrp"))
                                - c1.getDouble(c1.getColumnIndexOrThrow("selling_price"));
                        saving[i] = "Save Rs. " + String.format("%.2f", save);
                    }
                }
                // i advances once per retailer row whichever branch ran, keeping all arrays
                // aligned row by row.
                i++;
            }

            // display offer Feature
            while (cursor.moveToNext()) {
                // Offer rows take their code straight from offer_type and reuse the same arrays;
                // their image URL uses the product path rather than the retailer path used above.
                pid[i] = cursor.getString(cursor.getColumnIndexOrThrow("product_id"));
                name[i] = cursor.getString(cursor.getColumnIndexOrThrow("offer_name"));
                sku[i] = cursor.getString(cursor.getColumnIndexOrThrow("product_sku"));
                price[i] = "Rs. " + cursor.getDouble(cursor.getColumnIndexOrThrow("product_mrp"));
                image[i] = "https://www.storefront.example/uploaded_files/product/100x100/"
                        + cursor.getString(cursor.getColumnIndexOrThrow("offer_image"));
                oftype[i] = cursor.getString(cursor.getColumnIndexOrThrow("offer_type"));

                // Type 1 derives the saving as MRP minus selling price, as above; type 3 shows the
                // row's OfferText as the saving next to the selling price.
                if (oftype[i].equals("1")) {
                    double save = cursor.getDouble(cursor.getColumnIndexOrThrow("product_mrp"))
                            - cursor.getDouble(cursor.getColumnIndexOrThrow("product_selling_price"));
                    saving[i] = "Save Rs. " + String.format("%.2f", save);
                    offer_price[i] = "Rs. " + cursor.getDouble(cursor.getColumnIndexOrThrow("product_selling_price"));
                } else if (oftype[i].equals("3")) {
                    saving[i] = cursor.getString(cursor.getColumnIndexOrThrow("OfferText"));
                    offer_price[i] = "Rs. " + cursor.getDouble(cursor.getColumnIndexOrThrow("product_selling_price"));
                } else {
                    // Every other type has no offer price, and its saving text falls back from
                    // OfferText to free_product to the literal Free Product whenever the previous
                    // one is an empty string.
                    offer_price[i] = "";
                    offer_text = cursor.getString(cursor.getColumnIndexOrThrow("OfferText"));
                    if ("".equals(offer_text)) {
                        offer_text = cursor.getString(cursor.getColumnIndexOrThrow("free_product"));
                        if ("".equals(offer_text)) {
                            offer_text = "Free Product";
                        } else {
                            offer_text = cursor.getString(cursor.getColumnIndexOrThrow("free_product"));
                        }
                    } else {
                        offer_text = cursor.getString(cursor.getColumnIndexOrThrow("OfferText"));
                    }
                    saving[i] = offer_text;
                }
                i++;
            }

            // The adapter constructor opens its own database handle and declares SQLException; if
            // it throws, offer_adapter stays null and the grid is given a null adapter.
            try {
                offer_adapter = new OfferAdapter(this, pid, name, image, price, offer_price, sku, saving, oftype);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            grid_offer.setAdapter(offer_adapter);
        }
        // The adapter receives only the string arrays, so the cursors are no longer needed here.
        cursor.close();
        c1.close();
    }

    /**
     * Drawer positions start at 0 and section numbers at 1, so position 0 becomes section 1 in a
     * fresh PlaceholderFragment placed in R.id.container.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // update the main content by replacing fragments
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.container, PlaceholderFragment.newInstance(position + 1)).commit();
    }

    /**
     * Called from PlaceholderFragment.onAttach with the section number, which this method does
     * nothing with.
     */
    public void onSectionAttached(int number) {
    }

    /**
     * Resets the action bar to standard navigation and the title captured from getTitle in
     * onCreate.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.main, menu);
            restoreActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Returns a new instance of this fragment for the given section number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_home, container, false);
            return rootView;
        }

        /**
         * The cast requires the host activity to be an Offer; attaching this fragment anywhere
         * else raises ClassCastException.
         */
        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            ((Offer) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
        }
    }

    /**
     * Closes the shared handle before leaving; the isOpen check here and in onDestroy keeps a
     * second close from running on an already closed handle.
     */
    public void bannerClick(View v) {
        if (db.isOpen()) {
            db.close();
        }
        finish();
        Intent intent = new Intent(Offer.this, RetailerOfferProduct.class);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i = null;
        int id = item.getItemId();
        // Only the shopping cart item is handled here; any other item goes to the default
        // handling.
        if (id == R.id.shopping_cart) {
            if (db.isOpen()) {
                db.close();
            }
            finish();
            i = new Intent(getApplicationContext(), ShoppingCart.class);
            startActivity(i);

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void home(View view) {
        finish();
        if (db.isOpen()) {
            db.close();
        }
        Intent intent = new Intent(Offer.this, Home.class);
        startActivity(intent);
    }

    /**
     * Picks the next screen by whether as_user has any row: User when it does, otherwise
     * Registration with previous_page set to Offer. The query runs after finish, which only
     * requests destruction, so the handle is still open at this point.
     */
    public void user(View view) {
        Intent intent = null;
        finish();

        cursor = db.rawQuery("SELECT * FROM as_user", null);
        if (cursor.getCount() > 0) {
            intent = new Intent(getApplicationContext(), User.class);
        } else {
            intent = new Intent(getApplicationContext(), Registration.class);
            intent.putExtra("previous_page", "Offer");
        }
        cursor.close();
        if (db.isOpen()) {
            db.close();
        }
        startActivity(intent);
    }

    public void qol(View view) {
        if (db.isOpen()) {
            db.close();
        }
        finish();
        Intent intent = new Intent(Offer.this, QuickOrderList.class);
        startActivity(intent);
    }

    public void store(View view) {
        if (db.isOpen()) {
            db.close();
        }
        finish();
        Intent intent = new Intent(Offer.this, Store.class);
        startActivity(intent);
    }

    /**
     * Shared by onBackPressed and onKeyDown, so back leaves for Home with the handle closed rather
     * than just finishing.
     */
    public void doback() {
        finish();
        if (db.isOpen()) {
            db.close();
        }
        Intent intent = new Intent(Offer.this, Home.class);
        startActivity(intent);

    }

    @Override
    public void onBackPressed() {
        doback();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key calls doback here and is consumed, so onBackPressed does not run it again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doback();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reports this screen's start to Google Analytics through EasyTracker, paired with
     * activityStop in onStop.
     */
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    /**
     * Closes the separate handle the adapter opened in its constructor, then this activity's
     * handle if no navigation handler has closed it yet.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (offer_adapter != null) {
            offer_adapter.db.close();
        }
        if (db.isOpen()) {
            db.close();
        }
    }
}
