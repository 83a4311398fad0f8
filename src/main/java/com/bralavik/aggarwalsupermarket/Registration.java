/*
 * Registration screen for a new shopper: it picks a layout for the device, fills state, city and
 * pincode from the stored store row, and validates every field before sending anything. A valid
 * form with a network connection starts Register_user, which posts the fields plus the store id,
 * IMEI and stored GCM id to the backend. When the server reports success, the user and address are
 * written to the local tables and the screen hands over to the cart or the user page, depending on
 * the previous_page extra. The other handlers close the shared database handle, finish this
 * activity and open another screen. Analytics are reported on submit and around the activity's
 * start and stop.
 */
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
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Registration extends ActionBarActivity implements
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

	/**
	 * Obtained in onCreate and used by submit to record a registration event.
	 */
	EasyTracker easyTracker = null;

	protected SQLiteDatabase db;
	protected Cursor cursor;
	public EditText et_name;
	public EditText et_email;
	private EditText et_password, et_address, et_state,
			et_city, et_pincode, et_mobile;
	private Button btn_submit;
	private ProgressDialog pDialog;

	private Form mForm;
	AsyncTask<Void, Void, Void> mRegisterTask;

	JSONParser jsonParser = new JSONParser();

	private static final String TAG_SUCCESS = "success";
	private static final String TAG_USER_ID = "user_id";
	/**
	 * Endpoint that receives the registration fields as a POST, with function_for set to
	 * user_registration.
	 */
	private static String url = "https://www.shop-backend.example/android_app_files/store_consumer/store_consumer.php";
	String[] category_name, category_id;

	Controller aController;
	/**
	 * Filled by the background task from the as_gcm table and sent with the registration.
	 */
	String regId;
	/**
	 * Read from the launching intent; shopping_cart sends the shopper back to the cart after
	 * registering, any other value to the User screen.
	 */
	protected String previous_page = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tablets get their own layout; phones whose screen height is 320 or less get a compact
		// one, all others the standard one.
		if (CommonFunction.isTablet(this)) {
			setContentView(R.layout.registraion_tab);
		} else {
	        if(CommonFunction.screenHeight(this) <= 320) {
	        	setContentView(R.layout.registraion_small);
		    } else {
		    	setContentView(R.layout.registraion);
		    }
		}
		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		mTitle = getTitle();

		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));

		// This handle is shared by the form setup, the background task and the navigation methods,
		// each of which closes it before leaving the screen.
		DatabaseHelper dbh = new DatabaseHelper(this);
		db = dbh.getWritableDatabase();
		easyTracker = EasyTracker.getInstance(getApplicationContext());
		previous_page = getIntent().getStringExtra("previous_page");
		
		// The order matters: the fields must be looked up before validators and listeners are
		// attached to them.
		initFields();
		initValidationForm();
		initCallbacks();
	}
	
	private void initFields() {
		et_name = (EditText) findViewById(R.id.editText1);
		et_email = (EditText) findViewById(R.id.editText2);
		et_password = (EditText) findViewById(R.id.editText3);
		et_address = (EditText) findViewById(R.id.editText4);
		et_state = (EditText) findViewById(R.id.editText5);
		et_city = (EditText) findViewById(R.id.editText6);
		et_pincode = (EditText) findViewById(R.id.editText7);
		et_mobile = (EditText) findViewById(R.id.editText8);
		btn_submit = (Button) findViewById(R.id.button1);
		
		// State, city and pincode cannot be edited by the shopper; they are filled from the store
		// table below.
		et_state.setEnabled(false);
		et_city.setEnabled(false);
		et_pincode.setEnabled(false);
		
		// Each row overwrites the three fields, so with several stores the last row's values
		// remain, and with none the fields stay empty.
		cursor = db.rawQuery("SELECT * FROM as_store", null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				et_state.setText(cursor.getString(cursor
						.getColumnIndexOrThrow("state_name")));
				et_city.setText(cursor.getString(cursor
						.getColumnIndexOrThrow("city_name")));
				et_pincode.setText(cursor.getString(cursor
						.getColumnIndexOrThrow("pincode")));
			}
		}
	}

	/**
	 * Every field must be non-empty; email must also pass the email check, and pincode and mobile
	 * must be positive integers of at most 6 and 10 characters.
	 */
	private void initValidationForm() {
		mForm = new Form(this);
		mForm.addField(Field.using(et_name).validate(
				NotEmpty.build(this, "Name")));
		mForm.addField(Field.using(et_email)
				.validate(NotEmpty.build(this, "Email"))
				.validate(IsEmail.build(this)));
		mForm.addField(Field.using(et_password).validate(
				NotEmpty.build(this, "Password")));
		mForm.addField(Field.using(et_address).validate(
				NotEmpty.build(this, "Address")));
		mForm.addField(Field.using(et_state).validate(
				NotEmpty.build(this, "State")));
		mForm.addField(Field.using(et_city).validate(
				NotEmpty.build(this, "City")));
		mForm.addField(Field.using(et_pincode)
				.validate(NotEmpty.build(this, "Pincode"))
				.validate(IsPositiveInteger.build(this))
				.validate(MaxLength.build(this, 6, "Pincode")));
		mForm.addField(Field.using(et_mobile)
				.validate(NotEmpty.build(this, "Mobile"))
				.validate(IsPositiveInteger.build(this))
				.validate(MaxLength.build(this, 10, "Mobile")));
	}
	
	private void initCallbacks() {
		// Pressing Done on the mobile field submits the same way as the button; other editor
		// actions return false and keep the default handling.
		et_mobile.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int id, KeyEvent event) {
				if (id == EditorInfo.IME_ACTION_DONE) {
					submit();
					return true;
				}

				return false;
			}
		});

		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		FormUtils.hideKeyboard(this, btn_submit);

		// Nothing is sent unless every field passes; the network check comes only after
		// validation, and without a connection an alert is shown instead of the request.
		if (mForm.isValid()) {

			if (CommonFunction.isNetworkAvailable(this)) {

				easyTracker.send(MapBuilder.createEvent("registration",
						"registration", "registration", null).build());
				// The request runs off the main thread through Register_user, which also handles
				// the result.
				new Register_user().execute();

			} else {

				CommonFunction.showAlertDialog(Registration.this,
						"No Internet Connection",
						"You don't have internet connection.", false);

			}

		}
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// update the main content by replacing fragments
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Drawer positions count from zero, while the section numbers given to the fragment start
		// at one.
		fragmentManager.beginTransaction()
				.replace(R.id.container, PlaceholderFragment.newInstance(position + 1)).commit();
	}

	/**
	 * Called by PlaceholderFragment when it attaches; this screen does nothing with the section
	 * number.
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
		// The menu is inflated and the title restored only while the drawer is closed.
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
		// The cart item closes the database, finishes this screen and opens the shopping cart;
		// other items fall through to the default handling.
		if(id==R.id.shopping_cart){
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
	
	/**
	 * home, user, qol and store each take a View argument, the form of a click handler, and leave
	 * this screen for another activity.
	 */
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
    	// The query runs before the database is closed below; a stored user opens User, otherwise
    	// a fresh Registration marked as coming from Home.
    	cursor=db.rawQuery("SELECT * FROM as_user", null);
		Intent i;
		if(cursor.getCount()>0){
			i = new Intent(getApplicationContext(), User.class);
		}else{
			i = new Intent(getApplicationContext(), Registration.class);
			i.putExtra("previous_page", "Home");
		}
		if(db.isOpen()){
			db.close();
		}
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
     * Back always leads to Home, not to whichever screen opened this one.
     */
    public void doback(){
    	finish();
    	if(db.isOpen()){
			db.close();
		}
    	Intent home = new Intent(this, Home.class);
		startActivity(home);
    }
    
    @Override
    public void onBackPressed() {
    	doback();
    }
    /**
     * The back key is consumed here and routed to doback; other keys keep the default behaviour.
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
	
	/**
	 * Sends the form to the server in the background and, on success, saves the user locally and
	 * leaves the screen.
	 */
	class Register_user extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog can be cancelled by the shopper and is dismissed in onPostExecute.
			pDialog = new ProgressDialog(Registration.this);
			pDialog.setMessage("Creating your profile");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Registering user
		 * */
		@Override
		protected String doInBackground(String... args) {
			// The field values are read when the background work starts, after validation has
			// already passed.
			String name = et_name.getText().toString();
			String email = et_email.getText().toString();
			String password = et_password.getText().toString();
			String address = et_address.getText().toString();
			String state=et_state.getText().toString();
			String city=et_city.getText().toString();
			String pincode = et_pincode.getText().toString();
			String mobile = et_mobile.getText().toString();
			int user_id;
			int user_address_id;
			
			
			 // Only the row with _id 1 is read; if there is none, regId keeps whatever value it
			 // already had.
			 Cursor cur=db.rawQuery("SELECT gcm_id FROM as_gcm WHERE _id = 1", null); 
		     if(cur.getCount()>0){ 
		    	  while (cur.moveToNext()) { 
		    		  regId=cur.getString(cur.getColumnIndexOrThrow("gcm_id")); 
		    	  }
		     }
		     cur.close(); 
		     
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("function_for", "user_registration"));
			params.add(new BasicNameValuePair("name", name));
			params.add(new BasicNameValuePair("email", email));
			params.add(new BasicNameValuePair("password", password));
			params.add(new BasicNameValuePair("address", address));
			params.add(new BasicNameValuePair("state", state));
			params.add(new BasicNameValuePair("city", city));
			params.add(new BasicNameValuePair("pincode", pincode));
			params.add(new BasicNameValuePair("mobile", mobile));
			params.add(new BasicNameValuePair("store_id", CommonFunction.getStoreid(Registration.this)));
			params.add(new BasicNameValuePair("imei", CommonFunction.getIMEINo(Registration.this)));
			params.add(new BasicNameValuePair("gcm_id", regId));
			// The parser's reply is used directly; if it is null, getInt below throws and the
			// NullPointerException branch handles it.
			JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);
			try {
				int success = json.getInt(TAG_SUCCESS);
				// Any success value other than 1 skips the local save and falls through to return
				// the server's message.
				if (success == 1) {
					user_id= json.getInt(TAG_USER_ID);
					user_address_id= json.getInt("user_address_id");
					// Calendar counts months from zero, hence the plus one; the parts are not
					// zero-padded, so month three is written as 3, not 03.
					Calendar cal = Calendar.getInstance();
					int day = cal.get(Calendar.DAY_OF_MONTH);
					int month = cal.get(Calendar.MONTH) + 1;
					int year = cal.get(Calendar.YEAR);
					
					ContentValues values = new ContentValues();
					values.put("user_id", user_id);
					values.put("name", name);
					values.put("email", email);
					values.put("password", password);
					values.put("created_date", year + "-" + month + "-" + day);
					// The user row and its first address row share the user_id from the reply; the
					// address is stored with type 1 and the current store id.
					db.insert("as_user", null, values);
				
					ContentValues val = new ContentValues();
					val.put("user_id", user_id);
					val.put("user_address_id", user_address_id);
					val.put("user_address_type_id", "1");
					val.put("address", address);
					val.put("city",city);
					val.put("state",state);
					val.put("pincode",pincode);
					val.put("mobile",mobile);
					val.put("store_id", CommonFunction.getStoreid(Registration.this));
					val.put("created_date", year + "-" + month + "-" + day);
					db.insert("as_user_address", null, val);
					
					if(db.isOpen()){
						db.close();
					}
					finish();
					Intent i;
					// Where the shopper goes next depends on previous_page, as read in onCreate.
					if(previous_page.equals("shopping_cart")){
						i = new Intent(getApplicationContext(), ShoppingCart.class);
					}else{	
						i = new Intent(getApplicationContext(), User.class);
					}
					startActivity(i);

				}
				// the server's reason when it refused, shown by onPostExecute
				return json.optString("message", null);

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				// no reply came
				e.printStackTrace();
			}

			// Reached after a JSON error or a missing reply; onPostExecute then shows the generic
			// failure text.
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String message) {
			// dismiss the dialog once done
			pDialog.dismiss();
			// still here: nothing was registered, so the shopper is told
			if (!isFinishing())
				Toast.makeText(Registration.this, message != null ? message : "Registration failed, please try again.", Toast.LENGTH_LONG).show();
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
			// The section number is kept in the arguments bundle so it is still there if the
			// fragment is re-created; onAttach reads it back.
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

		@Override
		public void onAttach(Activity activity) {
			// The hosting activity must be Registration, because it is cast to that type to report
			// the section.
			super.onAttach(activity);
			((Registration) activity).onSectionAttached(getArguments().getInt(
					ARG_SECTION_NUMBER));
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Activity start and stop are reported to the tracker in step with the lifecycle, so each
		// visible period of this screen is counted.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
