/*
 * Adapts a content observer to one item: it keeps a content item paired with its list position. On
 * each change notification it hands both to the subclass's two-argument onChange.
 */
package com.mellator.projectM.providers;

import android.database.ContentObserver;
import android.os.Handler;
import android.util.Pair;

import com.mellator.projectM.model.ContentItem;

public abstract class ContentItemObserver<T> extends ContentObserver {

    private Pair<ContentItem<T>, Integer> contentItem;

    public ContentItemObserver(Handler handler, Pair<ContentItem<T>, Integer> selectedItem) {
        super(handler);
        contentItem = selectedItem;
    }

    public ContentItemObserver(Pair<ContentItem<T>, Integer> selectedItem) {
        // A Handler created with no arguments binds to the calling thread's Looper, so this
        // constructor needs a thread that has one.
        this(new Handler(), selectedItem);
    }

    public ContentItem<T> getContentItem() {
        return contentItem.first;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        onChange(getContentItem(), getPosition());
    }

    private Integer getPosition() {
        return contentItem.second;
    }

    abstract
    public void onChange(ContentItem<T> item, Integer position);
}
