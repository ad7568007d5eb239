package com.mellator.prjM.views;

import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;

/**
 * 
 * Gets created when a context menu event occurs. See 
 * {@link ContextMenuClientManager#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)}
 */
public interface ContextMenuClient {

	/**
	 * Called when the context menu for the view v is being built.
	 */
	void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo);

	/**
	 * Returns true when this client handled the item.
	 */
	boolean onContextItemSelected(MenuItem item);
}
