package com.mellator.projectM.model;

import android.net.Uri;

public final class ContentItem<T>
{
	private T content;
	private Uri uri;
	private Long id;
	

	public ContentItem(Long id, T content)
	{
		this.id=id;
		this.content=content;
	}
	
	public ContentItem(Long id, T content, Uri uri)
	{
		this.id=id;
		this.content=content;
		this.uri=uri;
	}
	
	public Long getID()
	{
		return id;
	}

	public void setID(Long id)
	{
		this.id = id;
	}

	public T getContent()
	{
		return content;
	}

	public void setContent(T content)
	{

		this.content = content;
	}
	
	@Override
	public boolean equals(Object other)
	{
		boolean isEqual=false;
		if(other instanceof ContentItem<?>)
		{
			ContentItem<?> otherCast=(ContentItem<?>)other;
			// The first two clauses reject one id null and the other not; the third uses == for
			// two null ids and equals otherwise, so 5L and a separate 5L object still match.
			// Content is then compared null-safely.
			isEqual=
			(
				(
					(otherCast.getID()!=null)||(getID()==null)
				)
				&&
				(
					(otherCast.getID()==null)||(getID()!=null)
				)&&
				(
					(otherCast.getID()==getID())
					||
					(otherCast.getID().equals(getID()))
				)&&
				(	
				(otherCast.getContent()==null)
					?(getContent()==null)
					:(otherCast.getContent().equals(getContent()))
				) 	
			);
		}
		return isEqual;
	}
	
	@Override
	public int hashCode()
	{
		// Content is left out of the hash; items that are equal have equal ids and therefore equal
		// hashes.
		return (null==getID())?(0):(getID().hashCode());
	}

	@Override
	public String toString()
	{
		return (null==getContent())?("null content item"):(getContent().toString());
	}

	public final Uri getUri()
	{
		return uri;
	}

	public void setUri(Uri uri)
	{
		this.uri = uri;
	}
}
