/*
 * Holds the visualizer settings as mutable fields whose defaults are set by their initializers.
 * presetURL takes PrjmRenderer.getPresetFolder() each time an instance is created, and role names
 * the stored row these settings belong to. SettingsContentHelper persists only part of these
 * fields, so the rest start again from these defaults whenever settings are read back from the
 * provider.
 */
package com.mellator.projectM.model;

import com.mellator.projectM.PrjmRenderer;

public class Settings
{
	/**
	 * Default mesh of 18 by 12; the helper's initializeSettings raises it to 24 by 18 when more
	 * than one processor is available.
	 */
	int meshX = 18;
	int meshY= 12;
	/**
	 * Not written by buildContentValues, so a reloaded Settings always has 35 here.
	 */
	int fps=35;
	/**
	 * Default 512; initializeSettings sets 1024 when either display dimension exceeds 512.
	 */
	int textureSize=512;
	/**
	 * Window size, font URLs, aspect correction, easterEgg and soft-cut ratings are likewise never
	 * stored by the settings helper.
	 */
	int windowWidth=512;
	int windowHeight=512;
	String presetURL=PrjmRenderer.getPresetFolder();
	String titleFontURL;
	String menuFontURL;
	/**
	 * Stored and reloaded as int columns, the preset_duration and smooth_preset_duration pair.
	 */
	int smoothPresetDuration=6;
	int presetDuration=15;
	/**
	 * Stored as a float column and read back with getFloat.
	 */
	float beatSensitivity=10.0f;
	boolean aspectCorrection;
	float easterEgg=1.0f;
	/**
	 * Shuffle is on by default; booleans are stored by the helper and reloaded as ints equal to 1.
	 */
	boolean shuffleEnabled= true;
	boolean softCutRatingsEnabled=false;
	boolean fullScreenEnabled=false;
	boolean micEnabled=false;
	/**
	 * The only private field; the others are package-private, so classes in this package can read
	 * them directly.
	 */
	private String role;
	/**
	 * Starts at -1 until an index is set or read back from a stored row.
	 */
	int presetIndex=-1;
	boolean locked;
	
	public final int getMeshX()
	{
		return meshX;
	}
	public final void setMeshX(int meshx)
	{
		this.meshX = meshx;
	}
	public final int getMeshY()
	{
		return meshY;
	}
	public final void setMeshY(int meshy)
	{
		this.meshY = meshy;
	}
	public final int getFps()
	{
		return fps;
	}
	public final void setFps(int fps)
	{
		this.fps = fps;
	}
	public final int getTextureSize()
	{
		return textureSize;
	}
	public final void setTextureSize(int textureSize)
	{
		this.textureSize = textureSize;
	}
	public final int getWindowWidth()
	{
		return windowWidth;
	}
	public final void setWindowWidth(int windowWidth)
	{
		this.windowWidth = windowWidth;
	}
	public final int getWindowHeight()
	{
		return windowHeight;
	}
	public final void setWindowHeight(int windowHeight)
	{
		this.windowHeight = windowHeight;
	}
	public final String getPresetURL()
	{
		return presetURL;
	}
	public final void setPresetURL(String presetURL)
	{
		this.presetURL = presetURL;
	}
	public final String getTitleFontURL()
	{
		return titleFontURL;
	}
	public final void setTitleFontURL(String titleFontURL)
	{
		this.titleFontURL = titleFontURL;
	}
	public final String getMenuFontURL()
	{
		return menuFontURL;
	}
	public final void setMenuFontURL(String menuFontURL)
	{
		this.menuFontURL = menuFontURL;
	}
	public final int getSmoothPresetDuration()
	{
		return smoothPresetDuration;
	}
	public final void setSmoothPresetDuration(int smoothPresetDuration)
	{
		this.smoothPresetDuration = smoothPresetDuration;
	}
	public final int getPresetDuration()
	{
		return presetDuration;
	}
	public final void setPresetDuration(int presetDuration)
	{
		this.presetDuration = presetDuration;
	}
	public final float getBeatSensitivity()
	{
		return beatSensitivity;
	}
	public final void setBeatSensitivity(float beatSensitivity)
	{
		this.beatSensitivity = beatSensitivity;
	}
	public final boolean isAspectCorrectionEnabled()
	{
		return aspectCorrection;
	}
	public final void setAspectCorrection(boolean aspectCorrection)
	{
		this.aspectCorrection = aspectCorrection;
	}
	public final float getEasterEgg()
	{
		return easterEgg;
	}
	public final void setEasterEgg(float easterEgg)
	{
		this.easterEgg = easterEgg;
	}
	public final boolean isShuffleEnabled()
	{
		return shuffleEnabled;
	}
	public final void setShuffleEnabled(boolean shuffleEnabled)
	{
		this.shuffleEnabled = shuffleEnabled;
	}
	public final boolean isSoftCutRatingsEnabled()
	{
		return softCutRatingsEnabled;
	}
	public final void setSoftCutRatingsEnabled(boolean softCutRatingsEnabled)
	{
		this.softCutRatingsEnabled = softCutRatingsEnabled;
	}
	public final boolean isFullScreenEnabled()
	{
		return fullScreenEnabled;
	}
	public final void setFullScreenEnabled(boolean fullScreenEnabled)
	{
		this.fullScreenEnabled = fullScreenEnabled;
	}
	public final boolean isMicEnabled()
	{
		return micEnabled;
	}
	public final void setMicEnabled(boolean micEnabled)
	{
		this.micEnabled = micEnabled;
	}
	public final String getRole()
	{
		return role;
	}
	/**
	 * Unlike the other setters this one is not final, so a subclass may override it.
	 */
	public void setRole(String role)
	{
		this.role = role;
	}
	public final int getPresetIndex()
	{
		return presetIndex;
	}
	public final void setPresetIndex(int presetIndex)
	{
		this.presetIndex = presetIndex;
	}
	public final boolean isLocked()
	{
		return locked;
	}
	public final void setLocked(boolean locked)
	{
		this.locked = locked;
	}
}
