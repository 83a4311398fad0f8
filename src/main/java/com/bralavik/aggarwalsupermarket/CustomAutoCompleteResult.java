/*
 * Autocomplete text field whose suggestion items are string-keyed HashMaps; picking one fills the
 * box with that map's "txt_product_name" value instead of the map's toString text, or null if the
 * key is missing.
 */
package com.bralavik.aggarwalsupermarket;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import java.util.HashMap;

public class CustomAutoCompleteResult extends AutoCompleteTextView {

	public CustomAutoCompleteResult(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@SuppressWarnings("unchecked")
	@Override
	protected CharSequence convertSelectionToString(Object selectedItem) {
		/** Each item in the autocompletetextview suggestion list is a hashmap object */
		HashMap<String, String> hm = (HashMap<String, String>) selectedItem;
		return hm.get("txt_product_name");
	}
}
