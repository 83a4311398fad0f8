package com.bralavik.aggarwalsupermarket;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * Search box whose suggestions are built by the *CustomAutoCompleteTextChangedListener classes and
 * shown as they are handed over.
 */
public class CustomAutoCompleteView extends AutoCompleteTextView {

	/**
	 * Layout inflation uses this two-argument constructor.
	 */
	public CustomAutoCompleteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		// The adapter's own prefix filter is skipped: the listeners have already matched the text
		// anywhere in the name. The list shows when the listener's notifyDataSetChanged reaches
		// the view, which then counts the adapter set after it.
	}
}
