/*
 * Holds a preset's author, location url, description, rating, playlist name, sort order and
 * deleted flag. Identity follows the location: equals compares urls when both are set and file
 * names otherwise, and hashCode hashes the url.
 */
package com.mellator.projectM.model;

import android.util.Log;

import java.io.File;

public class Preset
{
	private String author;
	private String url;
	private String description;
	private int rating;
	private String playlist;
	private double order;
	public static final String DEFAULT_PLAYLIST="default";
	public static final int DEFAULT_ORDER=0;

	public String getAuthor()
	{
		return author;
	}
	
	public void setAuthor(String nextAuthor)
	{
		author=nextAuthor;
	}
	public static final int DEFAULT_RATING=3;

	/**
	 * Cuts at the last dot only: "song.milk" gives "song", "a.b.milk" gives "a.b", a name without
	 * a dot is returned unchanged, and a null url gives null. Any exception is logged and yields
	 * null.
	 */
	public String getFileNameNoSuffix()
	{
		String toReturn=null;
		try
		{
			toReturn=getFileName();
			if(toReturn==null)
			{
				toReturn=null;
			}
			else
			{
				int pos=toReturn.lastIndexOf(".");
				if(pos>=0)toReturn=toReturn.substring(0, pos);
			}
		}
		catch(Exception e)
		{
			Log.e(getClass().getSimpleName(), "file name suffix issue", e);
			toReturn=null;
		}
		
		return toReturn;
	}
	public String getFileName()
	{
		String out=null;
		
		if(url==null)out=null;
		else
		{
			// split treats File.separator as a regex and drops trailing empty strings, so
			// "presets/foo.milk" gives "foo.milk", while a url made only of separators, such as
			// "/", yields an empty array and thus "".
			String[] index=url.split(File.separator);
			if(index.length==0){
				out="";
			}
			else{
				out=index[index.length-1];
			}
		}
		return out;
	}


	public Preset()
	{
		
	}
	public Preset(String nextAuthor, String nextURL, String nextDescription, int nextRating, String playlist)
	{
		author=nextAuthor;
		url=nextURL;
		description=nextDescription;
		rating=nextRating;
		this.playlist=playlist;
	}
	
	
	
	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getDescription()
	{
		// A null description is reported as an empty string.
		return description==null?"":description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public int getRating()
	{
		return rating;
	}

	public void setRating(int rating)
	{
		this.rating = rating;
	}

	public String getPlaylist()
	{
		return playlist;
	}

	public void setPlaylist(String playlist)
	{
		this.playlist = playlist;
	}

	public double getOrder(){
		return order;
	}
	
	public void setOrder(double value){
		order=value;
	}
	
	private boolean deleted;

	public final boolean isDeleted()
	{
		return deleted;
	}

	public final void setDeleted(boolean deleted)
	{
		this.deleted = deleted;
	}
	@Override
	public final boolean equals(Object obj)
	{
		boolean out=false;
		if(obj instanceof Preset)
		{
			Preset pObj=(Preset)obj;
			// Two presets with null urls both have null file names and are equal; a preset without
			// a url never equals one with a url, because the other's file name is not null.
			out=getUrl()==null||pObj.getUrl()==null?
					(getFileName()==null?pObj.getFileName()==null:getFileName().equals(pObj.getFileName())):
					getUrl().equals(pObj.getUrl());
		}
		
		return out;
	}
	@Override
	public int hashCode()
	{
		// Hashes the url alone, 0 when it is null, which agrees with equals in both branches.
		return (getUrl()==null)?(0):(getUrl().hashCode());
	}
}
