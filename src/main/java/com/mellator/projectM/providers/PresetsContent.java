/*
 * Contract constants for the presets provider: the authority, the content URI and MIME types built
 * on it, the default sort, and the column names used by the provider's table and projection map.
 */
package com.mellator.projectM.providers;

import android.net.Uri;
import android.provider.BaseColumns;

public final class PresetsContent {

	public static final String AUTHORITY = "com.mellator.presetscontentprovider";

	public static final class Presets implements BaseColumns {

		private Presets() {}

		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/presets");
		public static final String CONTENT_TYPE = "com.mellator.cursor.dir/com.mellator.presets";
		public static final String CONTENT_ITEM_TYPE = "com.mellator.cursor.item/com.mellator.presets";

		/**
		 * Sorts by the order0 column whenever a query passes no sort order.
		 */
		public static final String DEFAULT_SORT_ORDER = " order0 ";

		public static final String AUTHOR = "author";
		public static final String DESCRIPTION = "description";
		public static final String URL = "url";
		public static final String RATING = "rating";
		public static final String ORDER = "order0";
		public static final String DELETED = "deleted";
		public final static String PLAYLIST = "playlist";


	}

}
