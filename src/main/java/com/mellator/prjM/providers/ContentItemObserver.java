/*
 * Binds a content observer to one ContentItem and its list position, held together in a Pair. Each
 * system change callback becomes a call to the abstract onChange with that item and position, so
 * subclasses know which entry changed.
 */
package com.mellator.prjM.providers;

import android.database.ContentObserver;
import android.os.Handler;
import android.util.Pair;

import com.mellator.prjM.model.ContentItem;

public abstract class ContentItemObserver<T> extends ContentObserver {
    private Pair<ContentItem<T>, Integer> contentItem;
    
    public ContentItemObserver(Handler handler, Pair<ContentItem<T>, Integer> child) {
        super(handler);
        contentItem = child;
    }

    public ContentItemObserver(Pair<ContentItem<T>, Integer> child) {
        // new Handler() binds to the calling thread's Looper, so this constructor must run on a
        // thread that has one.
        this(new Handler(), child);
    }

    public ContentItem<T> getContentItem() {
        return contentItem.first;
    }

    /* (non-Javadoc)
     * @see android.database.ContentObserver#onChange(boolean)
     */
    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        onChange(getContentItem(), getPosition());
    }
    
    private Integer getPosition() {
        return contentItem.second;
    }

    public abstract void onChange(ContentItem<T> changedChild, Integer position);

}
