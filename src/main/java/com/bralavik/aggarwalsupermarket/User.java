/*
 * Shows the stored user's name, email, address and mobile, read once in onCreate from two local
 * SQLite tables, and sends the user on to other screens from the change-password button, the cart
 * menu item, the click handlers and back. One writable database handle in db lives as long as the
 * screen. Each handler that leaves the screen closes it if it is still open, finishes this
 * activity and starts the next one. The navigation drawer fragment is set up in onCreate, and
 * onCreateOptionsMenu asks it whether the drawer is open. Analytics tracking is started in onStart
 * and stopped in onStop.
 */
package com.bralavik.aggarwalsupermarket;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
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
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Profile screen of the registered user: name and email from as_user, address and mobile from
 * as_user_address, and the way to ChangePassword.
 */
public class User extends ActionBarActivity
		implements NavigationDrawerFragment.NavigationDrawerCallbacks {

	// Navigation Drawer Locally defined Variable
	private NavigationDrawerFragment mNavigationDrawerFragment;
	/**
	 * Captured from the activity title in onCreate so that restoreActionBar can put it back on the
	 * action bar.
	 */
	private CharSequence mTitle;

	/**
	 * Looked up once in onCreate and filled from the database rows. Any field whose table has no
	 * rows keeps the layout's text.
	 */
	TextView tv_user_name, tv_user_email, tv_user_address, tv_user_mobile;
	Button btn_user_change_password;

	// Database Variables
	protected Cursor cursor;
	/**
	 * Opened in onCreate and left open while the screen is shown. The handlers that leave the
	 * screen close it. The cursor field is reused for both queries.
	 */
	protected SQLiteDatabase db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before the findViewById and findFragmentById calls below, because they search
		// this layout.
		setContentView(R.layout.user);

		// The drawer fragment is declared in the layout, so it is looked up rather than created.
		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		mTitle = getTitle();

		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));

		// The casts must match the widget types in the user layout, or a ClassCastException is
		// thrown.
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_user_email = (TextView) findViewById(R.id.tv_user_email);
		tv_user_address = (TextView) findViewById(R.id.tv_user_address);
		tv_user_mobile = (TextView) findViewById(R.id.tv_user_mobile);
		btn_user_change_password = (Button) findViewById(R.id.btn_user_change_password);

		// Open Database
		db = new DatabaseHelper(User.this).getWritableDatabase();
		// As elsewhere, the last row read wins.
		cursor = db.rawQuery("SELECT * FROM as_user", null);
		// Each row overwrites both views.
		while (cursor.moveToNext()) {
			// getColumnIndexOrThrow throws IllegalArgumentException if the table has no such
			// column, so a schema change fails loudly here.
			tv_user_name.setText(cursor.getString(cursor
					.getColumnIndexOrThrow("name")));
			tv_user_email.setText(cursor.getString(cursor
					.getColumnIndexOrThrow("email")));
		}
		// The first cursor is closed before the field is reassigned; otherwise it would stay open
		// with nothing referring to it.
		cursor.close();

		// The address table is read on its own, not joined to as_user by user_id, so the address
		// and mobile need not come from the same user as the name.
		cursor = db.rawQuery("SELECT * FROM as_user_address", null);
		while (cursor.moveToNext()) {
			tv_user_address.setText(cursor.getString(cursor
					.getColumnIndexOrThrow("address")));
			tv_user_mobile.setText(cursor.getString(cursor
					.getColumnIndexOrThrow("mobile")));
		}
		cursor.close();

		btn_user_change_password.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// finish only marks the activity as finishing, so the rest of this handler still
				// runs.
				finish();

				// Several handlers close the same handle, so each one checks isOpen first.
				if (db.isOpen()) {
					db.close();
				}
				Intent i = new Intent(getApplicationContext(), ChangePassword.class);
				startActivity(i);
			}
		});
	}

	/**
	 * Drawer positions start at 0 and section numbers at 1: position 0 becomes section 1. The
	 * content container is replaced with a placeholder fragment.
	 */
	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// update the main content by replacing fragments
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager
				.beginTransaction()
				.replace(R.id.container,
						PlaceholderFragment.newInstance(position + 1)).commit();
	}

	/**
	 * Called from PlaceholderFragment.onAttach with the section number; the number is not used, so
	 * the title stays as it is.
	 */
	public void onSectionAttached(int number) {

	}

	/**
	 * Shows mTitle on the action bar in standard navigation mode. Called only when the screen's
	 * own menu is inflated.
	 */
	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean retValue;
		// The screen's menu is inflated only while the drawer is closed; while it is open, the
		// superclass builds the menu.
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			getMenuInflater().inflate(R.menu.main, menu);
			restoreActionBar();
			retValue = true;
		} else {
			retValue = super.onCreateOptionsMenu(menu);
		}
		return retValue;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean retValue;
		int id = item.getItemId();

		// The cart item leaves this screen the same way the click handlers do: close the database,
		// finish, start ShoppingCart.
		if (id == R.id.shopping_cart) {

			if (db.isOpen()) {
				db.close();
			}

			finish();
			Intent i = new Intent(getApplicationContext(), ShoppingCart.class);
			startActivity(i);
			retValue = true;
		} else {
			retValue = super.onOptionsItemSelected(item);
		}
		return retValue;
	}

	/**
	 * Has the public void name(View) shape that Android requires of a layout onClick handler; the
	 * View is not used.
	 */
	public void home(View v) {
		if (db.isOpen()) {
			db.close();
		}

		finish();

		Intent i = new Intent(User.this, Home.class);
		startActivity(i);
	}

	/**
	 * Restarts this same screen. The new User instance opens its own database handle and reads the
	 * rows again.
	 */
	public void user(View v) {

		finish();
		Intent i = new Intent(getApplicationContext(), User.class);
		if (db.isOpen()) {
			db.close();
		}
		startActivity(i);

	}

	public void qol(View v) {
		if (db.isOpen()) {
			db.close();
		}
		finish();
		Intent i = new Intent(User.this, QuickOrderList.class);
		startActivity(i);
	}

	public void store(View v) {
		if (db.isOpen()) {
			db.close();
		}

		finish();

		Intent i = new Intent(User.this, Store.class);
		startActivity(i);
	}

	/**
	 * Shared by onBackPressed and onKeyDown. It always opens Home, whatever screen came before
	 * this one.
	 */
	public void doback() {
		finish();
		if (db.isOpen()) {
			db.close();
		}

		Intent i = new Intent(User.this, Home.class);
		startActivity(i);
	}

	@Override
	public void onBackPressed() {

		doback();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key's down event is consumed here and true is returned, so the event is
		// reported as handled. BackTest checks that one key press starts exactly one screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			doback();
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStart()
	{
		// Paired with activityStop in onStop, so the screen is tracked only while it is visible.
		super.onStart();
		// Send a screen view when the Activity is displayed to the user.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Stop the analytics tracking
		EasyTracker.getInstance(this).activityStop(this);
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
			// Uses the no-argument constructor plus an arguments bundle, because the framework
			// recreates fragments through that constructor and restores their arguments.
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Inflates the same fragment_home layout whatever the section number is.
			View rootView = inflater.inflate(R.layout.fragment_home, container,
					false);
			return rootView;
		}

		@Override
		public void onAttach(Activity activity) {
			// Casts the host to User, so attaching this fragment to any other activity throws
			// ClassCastException.
			super.onAttach(activity);
			((User) activity).onSectionAttached(getArguments().getInt(
					ARG_SECTION_NUMBER));
		}
	}

}
