package com.bralavik.aggarwalsupermarket;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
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
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the delivery address and mobile of the registered user, sends them to the store server
 * and, once it accepts them, keeps them in as_user_address.
 */
public class UpdateAddress extends ActionBarActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks {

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

	protected SQLiteDatabase db;
	protected Cursor cursor;
	private EditText et_address, et_mobile;
	private Button btn_submit;
	private ProgressDialog pDialog;

	private Form mForm;

	JSONParser jsonParser = new JSONParser();

	private static final String TAG_SUCCESS = "success";
	/**
	 * The server picks the action from the function_for parameter.
	 */
	private static String url = "https://www.shop-backend.example/android_app_files/store_consumer/store_consumer.php";

	/**
	 * These stay empty until initFields finds rows, and are sent as they stand.
	 */
	protected String user_id = "", user_address_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_address);
		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		mTitle = getTitle();

		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));

		// The database stays open while the screen is shown; each navigation closes it before
		// leaving.
		DatabaseHelper dbh = new DatabaseHelper(this);
		db = dbh.getWritableDatabase();

		// The fields come first, since the form binds to the edit texts and the button callback
		// needs the form.
		initFields();
		initValidationForm();
		initCallbacks();
	}

	private void initFields() {
		et_address = (EditText) findViewById(R.id.et_update_address);
		et_mobile = (EditText) findViewById(R.id.et_update_mobile);
		btn_submit = (Button) findViewById(R.id.btn_update_address);

		// As elsewhere, the last row read wins.
		cursor = db.rawQuery("SELECT * FROM as_user", null);
		while (cursor.moveToNext()) {
			user_id = cursor.getString(cursor.getColumnIndexOrThrow("user_id"));
		}
		cursor.close();

		// Here too the last row wins. It fills the edit texts, and its id picks the row updated
		// later.
		cursor = db.rawQuery("SELECT * FROM as_user_address", null);
		while (cursor.moveToNext()) {
			user_address_id = cursor.getString(cursor
					.getColumnIndexOrThrow("user_address_id"));
			et_address.setText(cursor.getString(cursor
					.getColumnIndexOrThrow("address")));
			et_mobile.setText(cursor.getString(cursor
					.getColumnIndexOrThrow("mobile")));
		}
		cursor.close();
	}

	private void initValidationForm() {
		// The same rules as the address and mobile fields of Registration.
		mForm = new Form(this);
		mForm.addField(Field.using(et_address).validate(
				NotEmpty.build(this, "Address")));
		// NotEmpty comes first, so an empty mobile shows its own message rather than the digits
		// message.
		mForm.addField(Field.using(et_mobile)
				.validate(NotEmpty.build(this, "Mobile"))
				.validate(IsPositiveInteger.build(this))
				.validate(MaxLength.build(this, 10, "Mobile")));
	}

	private void initCallbacks() {
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		// The keyboard is hidden first so that any error shown is not covered.
		FormUtils.hideKeyboard(this, btn_submit);

		// Nothing is sent unless every field passes.
		if (mForm.isValid()) {

			if (CommonFunction.isNetworkAvailable(this)) {

				new Update_address().execute();

			} else {

				CommonFunction.showAlertDialog(UpdateAddress.this,
						"No Internet Connection",
						"You don't have internet connection.", false);

			}

		}
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// update the main content by replacing fragments
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.container, PlaceholderFragment.newInstance(position + 1)).commit();
	}

	/**
	 * PlaceholderFragment calls this on attach. This screen needs nothing from it.
	 */
	public void onSectionAttached(int number) {

	}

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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(id==R.id.shopping_cart){
	    	// This screen opened the database, so it closes it before leaving.
	    	if(db.isOpen()){
				db.close();
			}
			finish();
	    	Intent i = new Intent(getApplicationContext(), ShoppingCart.class);
			startActivity(i);
	    	return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void home(View v){
		if(db.isOpen()){
			db.close();
		}
		finish();
    	 Intent i = new Intent(this, Home.class);
    	 startActivity(i);
    }

    public void user(View v){
    	finish();
		if(db.isOpen()){
			db.close();
		}
		Intent i = new Intent(getApplicationContext(), User.class);
		startActivity(i);
    }

    public void qol(View v){
    	if(db.isOpen()){
			db.close();
		}
		finish();
    	 Intent i = new Intent(this, QuickOrderList.class);
    	 startActivity(i);
    }
    public void store(View v){
    	if(db.isOpen()){
			db.close();
		}
		finish();
    	 Intent i = new Intent(this, Store.class);
    	 startActivity(i);
    }

    /**
     * Back always goes to the User screen, not to the previous entry on the stack.
     */
    public void doback(){
    	finish();
    	if(db.isOpen()){
			db.close();
		}
    	Intent i = new Intent(this, User.class);
		startActivity(i);
    }

    @Override
    public void onBackPressed() {
    	doback();
    }
    /**
     * Returning true consumes the key, so back is handled here through doback.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			doback();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class Update_address extends AsyncTask<String, String, String> {

		/**
		 * Set on the background thread and read in onPostExecute, which AsyncTask runs afterwards.
		 */
		boolean updated = false;

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(UpdateAddress.this);
			pDialog.setMessage("Updating your address");
			pDialog.setIndeterminate(false);
			// Dismissing the dialog does not stop the request.
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Sending the new address and mobile
		 * */
		@Override
		protected String doInBackground(String... args) {
			// The same values are sent and then saved, so the local row matches what the server
			// accepted.
			String address = et_address.getText().toString();
			String mobile = et_mobile.getText().toString();

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("function_for", "update_user_address"));
			params.add(new BasicNameValuePair("user_id", user_id));
			params.add(new BasicNameValuePair("user_address_id", user_address_id));
			params.add(new BasicNameValuePair("address", address));
			params.add(new BasicNameValuePair("mobile", mobile));
			JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);
			try {
				// Any value other than 1 leaves the local row unchanged.
				int success = json.getInt(TAG_SUCCESS);
				if (success == 1) {
					ContentValues val = new ContentValues();
					val.put("address", address);
					val.put("mobile", mobile);
					// Only the row whose id was read in initFields changes.
					db.update("as_user_address", val, "user_address_id = ?",
							new String[] { user_address_id });
					updated = true;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				// No usable reply came from the server; the address stays as it was.
				e.printStackTrace();
			}

			// The result is unused; onPostExecute reads updated instead.
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog and, once the address
		 * is saved, go back to the profile.
		 * **/
		@Override
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once done
			pDialog.dismiss();

			// On failure the screen stays open with the entered values so the user can retry.
			if (updated) {
				Toast.makeText(UpdateAddress.this,
						"Address Successfully Updated", Toast.LENGTH_LONG)
						.show();
				// doback finishes the screen and closes the database.
				doback();
			}
		}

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
			// The section number goes in the arguments, which the system keeps when it re-creates
			// the fragment.
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		/**
		 * The system needs a public empty constructor to re-create the fragment.
		 */
		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_home, container,
					false);
			return rootView;
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			((UpdateAddress) activity).onSectionAttached(getArguments().getInt(
					ARG_SECTION_NUMBER));
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics start and stop are paired with onStart and onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
