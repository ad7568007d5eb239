/*
 * Maps Settings objects to and from rows of the settings content provider, choosing rows by their
 * role column. getSettings asks getIterator for rows whose role matches, keeps the first and
 * drains the rest; when none exist it builds defaults from the display size and processor count
 * and inserts them, so later calls find a row. buildContentValues and deserialize use the same
 * column names in opposite directions, so a column added to one must be added to the other.
 * updateSettings also selects by role rather than by id.
 */
package com.mellator.projectM.contenthelpers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.mellator.projectM.model.ContentItem;
import com.mellator.projectM.model.Settings;
import com.mellator.projectM.providers.SettingsContent;
import com.mellator.projectM.providers.SettingsContentProvider;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;

public class SettingsContentHelper extends AbstractContentHelper<Settings>
{
	/**
	 * Role used by the no-argument getSettings; it may be null, in which case only that method
	 * fails.
	 */
	private String role;
	/**
	 * Role values callers can pass; getSettings uses the role to pick which stored row to read.
	 */
	public static final String ACTIVITY_ROLE="ACTIVITY_ROLE";
	public static final String WALLPAPER_ROLE="WALLPAPER_ROLE";

	/**
	 * Copies every item from getIterator into a LinkedHashSet, keeping provider order while
	 * dropping items that ContentItem.equals treats as the same.
	 */
	protected Collection<ContentItem<Settings>> getSettingsCollection(ContentResolver resolver,
			Uri uri, String selection, String[] selectionArgs)
	{
		Iterator<ContentItem<Settings>> iter=getIterator(
				resolver,
				uri,
				selection,
				selectionArgs
		);
		LinkedHashSet<ContentItem<Settings>> out=new LinkedHashSet<ContentItem<Settings>>();
		
		while(iter.hasNext())
		{
			out.add(iter.next());
		}
		return out;
	}
	
	/* (non-Javadoc)
	 * @see com.mellator.projectM.contenthelpers.AbstractContentHelper#getProjection()
	 */
	@Override
	public String[] getProjection()
	{
		// Column names come from the provider's projection map values; order does not matter to
		// deserialize, which looks every column up by name.
		return SettingsContentProvider.PROJECT_MAP.values().toArray(new String[0] );
	}

	public void updateSettings(ContentResolver resolver, Settings newSettings)
	{
		ContentValues cv=buildContentValues(newSettings);
		// The selection is on role, so every row with this role receives the new values and any id
		// is ignored; the affected count is only logged.
		int affectedEntries=resolver.update(SettingsContent.Settings.CONTENT_URI, 
				cv, 
				"role=?", 
				new String[]{newSettings.getRole()}); 
		Log.d(getTag(), affectedEntries+" entries updated.");
		
	}
	public Uri addSettings(ContentResolver resolver, Settings newSettings)
	{
		Log.d(getTag(),"add content request: " +newSettings);
		ContentValues cv=buildContentValues(newSettings);
		Log.d(getTag(),"content values: " +cv);
		// The provider returns the Uri of the inserted row, which is logged and passed back to the
		// caller.
		Uri newWine=resolver.insert(SettingsContent.Settings.CONTENT_URI, cv);
		Log.d(getTag(), newWine.toString());
		return newWine;
	}
	
	@Override
	public ContentValues buildContentValues(Settings settings) 
	{
		// Only these thirteen columns are stored; fps, window size, font URLs, aspect correction,
		// soft-cut ratings and easterEgg are not, so they return to Settings field defaults after
		// a reload. Booleans go in as Boolean values and deserialize reads them back as ints.
		ContentValues out=new ContentValues(); 
		out.put("beat_sensitivity",settings.getBeatSensitivity());
		out.put("default_playlist", settings.getPresetURL());
		out.put("meshx", settings.getMeshX());
		out.put("meshy", settings.getMeshY());
		out.put("fullscreen", settings.isFullScreenEnabled());
		out.put("mic_on", settings.isMicEnabled());
		out.put("preset_duration", settings.getPresetDuration());
		out.put("smooth_preset_duration", settings.getSmoothPresetDuration());
		out.put("texture_size", settings.getTextureSize());
		out.put("shuffle", settings.isShuffleEnabled());
		out.put("role", settings.getRole());
		out.put("preset_index", settings.getPresetIndex());
		out.put("locked", settings.isLocked());
		return out;
	}

	/* (non-Javadoc)
	 * @see com.mellator.projectM.contenthelpers.AbstractContentHelper#getTag()
	 */
	@Override
	protected String getTag()
	{
		// Uses the runtime class name, so a subclass logs under its own name.
		return this.getClass().getSimpleName();
	}

	/* (non-Javadoc)
	 * @see com.mellator.projectM.contenthelpers.AbstractContentHelper#deserialize(android.database.Cursor)
	 */
	@Override
	public ContentItem<Settings> deserialize(Cursor current)
	{
		// Every boolean column is read as an int where only 1 counts as true, so 0 or any other
		// value gives false.
		Settings out=new Settings();
		out.setBeatSensitivity(current.getFloat(current.getColumnIndex("beat_sensitivity")));
		
		out.setFullScreenEnabled(current.getInt(current.getColumnIndex("fullscreen"))==1);
		out.setShuffleEnabled(current.getInt(current.getColumnIndex("shuffle"))==1);
		out.setPresetDuration(current.getInt(current.getColumnIndex("preset_duration")));
		out.setSmoothPresetDuration(current.getInt(current.getColumnIndex("smooth_preset_duration")));
		out.setPresetURL(current.getString(current.getColumnIndex("default_playlist")));
		out.setMicEnabled(current.getInt(current.getColumnIndex("mic_on"))==1);
		out.setMeshX(current.getInt(current.getColumnIndex("meshx")));
		out.setMeshY(current.getInt(current.getColumnIndex("meshy")));
		out.setTextureSize(current.getInt(current.getColumnIndex("texture_size")));
		out.setRole(current.getString(current.getColumnIndex("role")));
		out.setPresetIndex(current.getInt(current.getColumnIndex("preset_index")));
		out.setLocked((current.getInt(current.getColumnIndex("locked"))==1));
		// The _id value serves both as the item id and to build its Uri, for example id 7 gives
		// CONTENT_URI followed by "/7".
		Long id=current.getLong(current.getColumnIndex("_id"));
		
		ContentItem<Settings> toReturn=new ContentItem<Settings>(id,out);
		toReturn.setUri(Uri.parse(SettingsContent.Settings.CONTENT_URI+"/"+id));
		return toReturn;
	}

	public SettingsContentHelper(String role, Context context)
	{
		super(context);
		this.role=role;
	}
	/**
	 * Starts from the Settings field defaults (texture 512, mesh 18 by 12) and adjusts them for
	 * the device without storing anything; getSettings does the insert.
	 */
	protected Settings initializeSettings(String role)
	{
		Settings out=new Settings();
		Display d=((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		// Either dimension above 512 is enough: an 800 by 480 display gets 1024 because 800
		// exceeds 512.
		if((d.getHeight()>512)||(d.getWidth()>512))
		{
			out.setTextureSize(1024);
		}
		//finer mesh on multi-core devices
		if(Runtime.getRuntime().availableProcessors()>1)
		{
			out.setMeshX(24);
			out.setMeshY(18);
		}
		out.setRole(role);
		
		return out;
	}
	
	public Settings getSettings()
	{
		// Fails at once with the name "role" instead of running a query whose selection argument
		// is null.
		if(null==this.role) throw new NullPointerException("role");
		return getSettings(this.role);
	}

	public Settings getSettings(String role)
	{
		Settings out=null;
		ContentResolver resolver=getContext().getContentResolver();
		
		Iterator<ContentItem<Settings>> iter=getIterator(resolver,SettingsContent.Settings.CONTENT_URI,"role=?",new String[]{role});
		if(iter.hasNext()){
			// When several rows share the role, the first one the provider returns wins.
			ContentItem<Settings> item=iter.next();
			
			while(iter.hasNext())
			{
				//drain the remaining entries
				iter.next();
			}
			out=item.getContent();
		}
		else 
		{
			// The defaults are inserted so the next lookup for this role finds a stored row; the
			// returned object is the one that was inserted.
			out=initializeSettings(role);
			addSettings(
					resolver, 
					out
			);
		}

		return out;
	}
	
	@Override
	public Uri getContentURI()
	{
		return SettingsContent.Settings.CONTENT_URI;
	}
}
