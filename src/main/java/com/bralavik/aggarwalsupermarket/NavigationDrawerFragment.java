package com.bralavik.aggarwalsupermarket;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer. It lists
 * "All Products" and then the store's categories; a pick opens the matching product screen.
 */
public class NavigationDrawerFragment extends Fragment {

	/**
	 * A pointer to the current callbacks instance (the Activity).
	 */
	private NavigationDrawerCallbacks mCallbacks;

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	private View mFragmentContainerView;

	protected SQLiteDatabase db;
	protected Cursor cursor;
	FragmentAdapter adapter;

	public NavigationDrawerFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout's root is the ListView itself.
		mDrawerListView = (ListView) inflater.inflate(
				R.layout.fragment_navigation_drawer, container, false);

		db = new DatabaseHelper(getActivity()).getWritableDatabase();
		// Only top-level categories, as on Home; category_id 0 is left out, and slot 0 of the
		// arrays is taken by "All Products".
		cursor = db.rawQuery("SELECT as_category.category_id, as_category.category_name FROM as_category WHERE parent_id=0 AND category_id !=0", null);
		// One extra slot for "All Products": 4 categories give length 5, with the categories at 1
		// to 4.
		String[] category_id = new String[cursor.getCount() + 1];
		String[] category_name = new String[cursor.getCount() + 1];
		// selectItem never uses this id, because position 0 opens RetailerProduct.
		category_id[0] = "0";
		category_name[0] = "All Products";
		int i = 1;
		while (cursor.moveToNext()) {
			category_id[i] = cursor.getString(cursor.getColumnIndexOrThrow("category_id"));
			category_name[i] = cursor.getString(cursor.getColumnIndexOrThrow("category_name"));
			i++;
		}
		cursor.close();
		// The categories are read once, so the database is not kept open behind the drawer.
		if (db.isOpen()) {
			db.close();
		}

		// Ids come before names here. selectItem reads the ids back through adapter.category_id,
		// so slot n there matches row n.
		adapter = new FragmentAdapter(getActivity(), category_id, category_name);
		mDrawerListView.setAdapter(adapter);
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		return mDrawerListView;
	}

	public boolean isDrawerOpen() {
		// False until setUp has run.
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	/**
	 * Users of this fragment must call this method to set up the navigation drawer interactions.
	 *
	 * @param fragmentId   The android:id of this fragment in its activity's layout.
	 * @param drawerLayout The DrawerLayout containing this fragment's UI.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		// The host calls this after setContentView so that the lookup finds the fragment's view.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
	}

	private void selectItem(int position) {
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
		if (mCallbacks != null) {
			// The host reacts before it is finished below.
			mCallbacks.onNavigationDrawerItemSelected(position);
		}

		Activity activity = getActivity();
		// Like every navigation of the screens, the current screen is finished before the next
		// one starts.
		activity.finish();
		Intent i;
		if (position == 0) {
			// Position 0 lists every product. Other positions pass their category id as the
			// "Category_ID" extra.
			i = new Intent(activity, RetailerProduct.class);
		} else {
			i = new Intent(activity, CategoryProduct.class);
			i.putExtra("Category_ID", adapter.category_id[position]);
		}
		startActivity(i);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must implement the callbacks, or this cast throws at attach.
		mCallbacks = (NavigationDrawerCallbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that a detached fragment never calls back into the old activity.
		mCallbacks = null;
	}

	/**
	 * Callbacks interface that all activities using this fragment must implement.
	 */
	public static interface NavigationDrawerCallbacks {
		/**
		 * Called when an item in the navigation drawer is selected.
		 */
		void onNavigationDrawerItemSelected(int position);
	}
}
