package com.mellator.prjM.views;

import com.mellator.prjM.model.ContentItem;

/**
 * A content view which is built using a ContentItemModel
 * 
 * @param <T> the content type, e.g. Preset, Audio, etc.
 */
public interface ContentView<T> {

	/**
	 * Returns the item this view is built from.
	 */
	ContentItem<T> getContentItem();

	void setContentItem(ContentItem<T> item);
	
}
