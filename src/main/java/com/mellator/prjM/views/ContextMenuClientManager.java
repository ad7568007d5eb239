/*
 * Routes context menu events to per-View clients held in a concurrent map. Menu creation goes to
 * the client registered for the View that was pressed, or to a no-op client if there is none. An
 * item selection is offered to each registered client in turn until one reports that it handled
 * it.
 */
package com.mellator.prjM.views;

import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContextMenuClientManager implements ContextMenuClient {

    /**
     * Fallback that adds no items and handles nothing, so an unregistered View gets an empty menu.
     */
    private static final ContextMenuClient NO_OP = new ContextMenuClient() {

        @Override
        public final void onCreateContextMenu(ContextMenu menu, View v,
                                              ContextMenuInfo menuInfo) {
        }

        @Override
        public final boolean onContextItemSelected(MenuItem item) {
            return false;
        }
    };

    private final Map<View, ContextMenuClient> clients = new ConcurrentHashMap<>();

    public void register(View view, ContextMenuClient client) {
        // Registering the same View again replaces its earlier client.
        clients.put(view, client);
    }

    public void unregister(View view) {
        clients.remove(view);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenuInfo menuInfo) {
        getContextMenuClient(v).onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean contextItemHandled = false;
        // ConcurrentHashMap gives no fixed iteration order, so if two clients claim the same item
        // id, which one handles it is not defined.
        for (ContextMenuClient client : clients.values()) {
            contextItemHandled |= client.onContextItemSelected(item);
            if (contextItemHandled) {
                break;
            }
        }
        return contextItemHandled;
    }

    protected ContextMenuClient getContextMenuClient(View v) {
        return clients.containsKey(v) ? clients.get(v) : NO_OP;
    }

}
