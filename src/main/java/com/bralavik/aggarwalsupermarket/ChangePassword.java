/*
 * Shows a change-password screen inside a navigation-drawer activity and stores the new password
 * in the local as_user table. onCreate picks a layout, reads the stored user_id and password, and
 * wires the button and address links. Each button click builds a Form whose validators compare the
 * typed old password with the stored one and the new password with its confirmation. Only when
 * every check passes is the password written, the database closed and the User screen opened. The
 * address links, the cart menu item, the home/user/qol/store handlers and back each close the
 * database if it is open, finish this activity and start another.
 */
package com.bralavik.aggarwalsupermarket;

import android.app.Activity;
import android.content.ContentValues;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

public class ChangePassword extends ActionBarActivity
		implements NavigationDrawerFragment.NavigationDrawerCallbacks {
	
	// Navigation Drawer Locally defined Variable
	private NavigationDrawerFragment mNavigationDrawerFragment;
	private CharSequence mTitle;
	/**
	 * Declared but never filled or read in this class.
	 */
	String[] category_name,  category_id;

	EditText old_password
	,new_password,confirm_password;
	Button change_password;
	ImageView iv_edit_user_address_on_change_password;
	TextView tv_change_delivery_address_on_change_password;
	
	/**
	 * Replaced on every click, so it only ever holds the validators for the latest attempt.
	 */
	private Form mForm;

	// Database Variables
	protected Cursor cursor;
	protected SQLiteDatabase db;
	protected String user_id,password;

	EasyTracker easyTracker = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// Tablets get the _tab layout. Other devices with a CommonFunction.screenHeight of 320 or
		// less get the _small layout. All three layouts need the view ids looked up below, because
		// each lookup is cast and used without a null check.
		if (CommonFunction.isTablet(this)) {
			setContentView(R.layout.change_password_tab);
		
		}else{

			if (CommonFunction.screenHeight(this)<=320) {
				setContentView(R.layout.change_password_small);
			}else{
				setContentView(R.layout.change_password);
			}
			
		}

		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		mTitle = getTitle();

		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));

		old_password = (EditText) findViewById(R.id.edittext_old_password);
		new_password = (EditText) findViewById(R.id.edittext_new_password);
		confirm_password    = (EditText) findViewById(R.id.edittext_confirm_password);
		iv_edit_user_address_on_change_password = (ImageView) findViewById(R.id.iv_edit_user_address_on_change_password);
		tv_change_delivery_address_on_change_password = (TextView) findViewById(R.id.tv_change_delivery_address_on_change_password);
		
		change_password = (Button) findViewById(R.id.btn_change_password);
		
		//Start of GA
		easyTracker = EasyTracker.getInstance(getApplicationContext()); 
		//End of GA
		
		// Open Database
		db = new DatabaseHelper(ChangePassword.this).getWritableDatabase();
		// The loop keeps overwriting user_id and password, so with several rows the last row wins.
		// With no rows both stay null.
		cursor = db.rawQuery("SELECT * FROM as_user", null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				
				user_id = cursor.getString(cursor
						.getColumnIndexOrThrow("user_id"));
				
				password = cursor.getString(cursor
						.getColumnIndexOrThrow("password"));
			}
			cursor.close();
		}
		
		
		// The Form is rebuilt on each click because CheckOldPassword and CheckPassword capture the
		// fields' text as plain strings at build time. A form built once in onCreate would keep
		// comparing the empty values from startup.
		change_password.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mForm = new Form(ChangePassword.this);
				mForm.addField(Field.using(old_password)
						.validate(NotEmpty.build(ChangePassword.this, "Old Password"))
						.validate(
								CheckOldPassword.build(ChangePassword.this,old_password.getText().toString(),password)
										));
				mForm.addField(Field.using(new_password)
						.validate(NotEmpty.build(ChangePassword.this, "New Password")));
				mForm.addField(Field.using(confirm_password)
						.validate(NotEmpty.build(ChangePassword.this, "Confirm Password"))
						.validate(
								CheckPassword.build(ChangePassword.this,new_password.getText().toString(),confirm_password.getText().toString())
										));
				// isValid runs every field's validators, and the update happens only if all of
				// them pass.
				if (mForm.isValid()) {

					// Update as_user Table with new password
					ContentValues values = new ContentValues();

					values.put("password", new_password.getText().toString());

					// The where clause is built by string concatenation with the user_id read in
					// onCreate, so only rows with that user_id are changed.
					db.update("as_user", values, "user_id=" + user_id, null);
					
					// The database is closed here, before leaving the screen, because no later
					// step on this path uses it.
					if (db.isOpen()) {
						db.close();
					}

					Toast.makeText(ChangePassword.this,
							"Password Successfully Changed", Toast.LENGTH_LONG)
							.show();

					// Sends the same previous_page extra as doback, so the User screen sees both
					// exits the same way.
					Intent i = new Intent(getApplicationContext(), User.class);
					i.putExtra("previous_page", "ChangePassword");
					startActivity(i);
					finish();
				}
				
			}
		});
		iv_edit_user_address_on_change_password.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// finish() only marks the activity to end, so the close and startActivity calls
				// after it still run.
				finish();
				
				if (db.isOpen()) {
					db.close();
				}
				Intent i = new Intent(getApplicationContext(), UpdateAddress.class);
				startActivity(i);
			}
		});
		
		tv_change_delivery_address_on_change_password.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
				
				if (db.isOpen()) {
					db.close();
				}
				
				Intent i = new Intent(getApplicationContext(), UpdateAddress.class);
				startActivity(i);
			}
		});
		
	}
	
	/**
	 * Each drawer pick replaces R.id.container with a PlaceholderFragment numbered position + 1,
	 * so item 0 becomes section 1. That number comes back through onSectionAttached, which does
	 * nothing here.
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

	public void onSectionAttached(int number) {

	}

	/**
	 * Called from onCreateOptionsMenu while the drawer is closed, so the action bar shows the
	 * title captured in onCreate.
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

		// Only the cart item is handled here; every other id falls through to the default
		// handling.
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
	 * This handler and the three after it follow the same steps: close the database if open,
	 * finish, and open the target screen.
	 */
	public void home(View v) {
		if (db.isOpen()) {
			db.close();
		}

		finish();

		Intent i = new Intent(ChangePassword.this, Home.class);
		startActivity(i);
	}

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
		Intent i = new Intent(ChangePassword.this, QuickOrderList.class);
		startActivity(i);
	}

	public void store(View v) {
		if (db.isOpen()) {
			db.close();
		}

		finish();

		Intent i = new Intent(ChangePassword.this, Store.class);
		startActivity(i);
	}

	/**
	 * doback is shared by onBackPressed and onKeyDown, so both back paths land on the User screen
	 * with the same previous_page extra.
	 */
	public void doback() {
		finish();
		if (db.isOpen()) {
			db.close();
		}

		Intent i = new Intent(ChangePassword.this, User.class);
		i.putExtra("previous_page", "ChangePassword");
		startActivity(i);
	}

	@Override
	public void onBackPressed() {

		doback();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true marks the Back key as handled here after doback runs; other keys go to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			doback();
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStart()
	{
		// activityStart here and activityStop in onStop bracket the visible period for
		// EasyTracker.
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
			// The section number goes into the arguments Bundle so that onAttach can read it back
			// later.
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
			View rootView = inflater.inflate(R.layout.fragment_home, container,
					false);
			return rootView;
		}

		/**
		 * The cast means this fragment can only attach to a ChangePassword activity; any other
		 * host throws ClassCastException.
		 */
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			((ChangePassword) activity).onSectionAttached(getArguments().getInt(
					ARG_SECTION_NUMBER));
		}
	}

}
