package com.lanvobex.poweramp.player;

public class PowerAMPiAPIHelper {
	
	/**
	 * Helper method that returns string if it's not null or not empty, or given default string if it's null or empty.
	 * 
	 * @param s string to test
	 * @param d default string to return instead if s is null or empty
	 * @return either s, or d
	 */
	public static String getReadable( String s, String d ) {
		// An empty s counts as missing, so "" also yields d; d itself may be null.
		return s != null && s.length() > 0? s: d;
	}
	
}
