/*
 * Contract constants for the settings provider: its authority, the content URI and MIME types
 * under it, the default sort, and the column names that SettingsContentProvider uses in its
 * schema, projection map and insert defaults.
 */
package com.mellator.projectM.providers;

import android.net.Uri;
import android.provider.BaseColumns;

public final class SettingsContent {

	public static final String AUTHORITY = "com.mellator.settingscontentprovider";

	public static final class Settings implements BaseColumns {

		/**
		 * Base URI for the settings table; appending a row id addresses one row, for example
		 * .../settings/1.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/settings");
		public static final String CONTENT_TYPE = "com.mellator.cursor.dir/com.mellator.settings";
		public static final String CONTENT_ITEM_TYPE = "com.mellator.cursor.item/com.mellator.settings";

		/**
		 * Sorts by row id whenever a query passes no sort order.
		 */
		public static final String DEFAULT_SORT_ORDER = " _id ";

		private Settings() {}

		//MESHX
		public static final String MESHX = "meshx";
		//MESHY
		public static final String MESHY = "meshy";
		public static final String DEFAULT_PLAYLIST = "default_playlist";
		public static final String PRESET_INDEX = "preset_index";
		public static final String TEXTURE_SIZE = "texture_size";
		public static final String SHUFFLE = "shuffle";;
		public static final String FULLSCREEN = "fullscreen";
		public static final String BEAT_SENSIITIVITY = "beat_sensitivity";
		public static final String LOCKED = "locked";
		public static final String MIC_ON = "mic_on";
		public static final String ROLE = "role";
		public static final String PRESET_DURATION = "preset_duration";
		public static final String SMOOTH_PRESET_DURATION = "smooth_preset_duration";

	}

}
