/*
 * Holds ContentItem values of a generic payload type as a list adapter. Its constructors pass
 * their arguments straight to ArrayAdapter. It adds a log tag and two empty hooks that subclasses
 * override to react when a row is clicked or long-clicked.
 */
package com.mellator.projectM.widget;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.mellator.projectM.model.ContentItem;

import java.util.List;

public class AnyViewArrayAdapter<T> extends ArrayAdapter<ContentItem<T>> {


    public AnyViewArrayAdapter(Context context, int textViewResourceId, ContentItem<T>[] objects) {
        super(context, textViewResourceId, objects);
    }

    public AnyViewArrayAdapter(Context context, int resource, int textViewResourceId, ContentItem<T>[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public AnyViewArrayAdapter(Context context, int resource, int textViewResourceId, List<ContentItem<T>> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public AnyViewArrayAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public AnyViewArrayAdapter(Context context, int textViewResourceId, List<ContentItem<T>> objects) {
        super(context, textViewResourceId, objects);
    }

    public AnyViewArrayAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    /**
     * The log tag is the runtime class's simple name, so each subclass logs under its own name.
     */
    protected String  getTag() {
        return getClass().getSimpleName();
    }

    /**
     * Empty by default; the item and its adapter position are passed together, so an override need
     * not look the item up again.
     */
    protected synchronized void onLongClick(ContentItem<T> itemClicked, Integer positionOfLongClick) {
       //override me
    }

    protected synchronized void onClick(ContentItem<T> itemClicked, Integer positionOfClick) {
        //override me
    }


}
