/*
 * Static helpers that show or hide the on-screen keyboard for a given text view. Each call does
 * nothing when no input method service is returned.
 */
package com.bralavik.aggarwalsupermarket;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public class FormUtils {
	public static void showKeyboard(Context context, TextView userInput) {
	    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    if(imm != null) {
	        imm.showSoftInput(userInput, 0);
	    }
	}

	public static void hideKeyboard(Context context, TextView userInput) {
	    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    if(imm != null) {
	        // Hiding uses the view's window token, so the view must already be attached to a
	        // window.
	        imm.hideSoftInputFromWindow(userInput.getWindowToken(), 0);
	    }          
	}
}
