/*
 * Wraps a value of any type with a nullable Long id and an optional Uri. Equality uses the id and
 * the content, while the hash uses the id alone. This lets items key hash-based collections and be
 * paired with a list position by ContentItemObserver.
 */
package com.mellator.prjM.model;

import android.net.Uri;

public final class ContentItem<T> {
    private Long id;
    private T content;
    private Uri uri;

    public ContentItem(Long id, T content) {
        this.id = id;
        this.content = content;
    }

    public ContentItem(Long id, T content, Uri uri) {
        this.id = id;
        this.content = content;
        this.uri = uri;
    }

    public Long getID() {
        return id;
    }

    public void setID(Long id) {
        this.id = id;
    }

    public T getContent() {
        return content;
    }

    public void setContent(T content) {
        this.content = content;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ContentItem<?>))
            return false;
        ContentItem<?> thatItem = (ContentItem<?>) o;
        
        // Ids match when both are null or both are equal. These two checks reject a null on one
        // side only, and the reference test below lets two null ids pass before equals is ever
        // called.
        if(thatItem.getID() == null && this.getID() != null) return false;
        if(thatItem.getID() != null && this.getID() == null) return false;
        if(thatItem.getID() != this.getID() &&
                !thatItem.getID().equals(this.getID())) return false;
        
        if(thatItem.getContent() == null)
            return this.getContent() == null;
        return thatItem.getContent().equals(this.getContent());
    }

    @Override
    public int hashCode() {
        // Hashing only the id keeps equal items on equal hashes, because equal items always share
        // an id; the uri takes part in neither.
        return this.getID() == null ? 0 : this.getID().hashCode();
    }

    @Override
    public String toString() {
        return this.getContent() == null 
                ? "null content item" 
                : this.getContent().toString();
    }

    /** 
     * @return the optional URI of this {@code ContentItem}, may be null.
     */
    public final Uri getUri() {
        return uri;
    }

    /** 
     * Sets the optional URI of this {@code ContentItem}.
     */
    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
