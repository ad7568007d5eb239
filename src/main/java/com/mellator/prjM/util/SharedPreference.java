package com.mellator.prjM.util;

import android.content.SharedPreferences;

/**
 * Wrapper around SharedPreferences; something that is kept observable 
 * in memory that needs to be automatically persisted in Shared Preference storage.
 */
public interface SharedPreference {

	/**
	 * Persist this to SharedPreferences
	 * @param prefs	
	 */
	void toSharedPreference(SharedPreferences prefs);

	/**
	 * Restore values from SharedPreferences
	 * @param prefs
	 */
	void fromSharedPreferences(SharedPreferences prefs);

}
