/*
 * Extends an ArrayAdapter of ContentItem with click and long-click listener collections, which
 * subclasses fire from their row views. Listeners are added and removed through the register
 * methods. onClick and onLongClick pass the item and its position to every registered listener.
 */
package com.mellator.prjM.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.mellator.prjM.model.ContentItem;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class AnyViewArrayAdapter<T> extends ArrayAdapter<ContentItem<T>> {

    /**
     * Each listener is stored as both key and value, so the map works as a concurrent set:
     * registering the same listener twice keeps a single entry, and the order in which listeners
     * are called is not defined.
     */
    final ConcurrentMap<OnClickListener<T>, OnClickListener<T>> onClickListeners =
            new ConcurrentHashMap<OnClickListener<T>, OnClickListener<T>>();
    final ConcurrentMap<OnLongClickListener<T>, OnLongClickListener<T>>
            onLongClickListeners =
            new ConcurrentHashMap<OnLongClickListener<T>, OnLongClickListener<T>>();

    public AnyViewArrayAdapter(Context context, int resource,
            ContentItem<T>[] objects) {
        super(context, resource, objects);
    }

    public AnyViewArrayAdapter(Context context, int resource,
            int textViewResourceId,
            ContentItem<T>[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public AnyViewArrayAdapter(Context context, int resource,
            int textViewResourceId,
            List<ContentItem<T>> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public AnyViewArrayAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public AnyViewArrayAdapter(Context context, int resource,
            List<ContentItem<T>> objects) {
        super(context, resource, objects);
    }

    public AnyViewArrayAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    protected String getTag() {
        return this.getClass().getSimpleName();
    }

    /**
     * Synchronized, so dispatches do not interleave with each other or with the synchronized clear
     * and add in subclasses; because the map is concurrent, a listener can unregister itself
     * during the loop without causing a ConcurrentModificationException.
     */
    protected synchronized void onClick(ContentItem<T> item, Integer position) {
        for (final OnClickListener<T> listener : onClickListeners.values()) {
            listener.onClick(item, position);
        }
    }

    protected synchronized void onLongClick(ContentItem<T> item, Integer position) {
        for (final OnLongClickListener<T> listener : onLongClickListeners.values()) {
            listener.onLongClick(item, position);
        }
    }

    public static interface OnLongClickListener<T> {
        public void onLongClick(ContentItem<T> item, Integer position);
    }

    public void registerOnLongClickListener(OnLongClickListener<T> listener) {
        onLongClickListeners.put(listener, listener);
    }

    /**
     * Removing a listener that was never registered does nothing.
     */
    public void unregisterOnLongClickListener(OnLongClickListener<T> listener) {
        onLongClickListeners.remove(listener);
    }

    public static interface OnClickListener<T> {
        public void onClick(ContentItem<T> item, Integer position);
    }

    public void registerOnClickListener(OnClickListener<T> listener) {
        onClickListeners.put(listener, listener);
    }

    public void unregisterOnClickListener(OnClickListener<T> listener) {
        onClickListeners.remove(listener);
    }

}
