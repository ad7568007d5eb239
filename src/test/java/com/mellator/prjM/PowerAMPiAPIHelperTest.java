/*
 * Checks that getReadable returns its first argument when it has text, and the given default for
 * null or an empty string.
 */
package com.mellator.prjM;

import static org.junit.Assert.assertEquals;

import com.lanvobex.poweramp.player.PowerAMPiAPIHelper;

import org.junit.Test;

/** The readable string helper. */
public class PowerAMPiAPIHelperTest {

    @Test
    public void givesTheStringOrTheDefaultWhenItIsNullOrEmpty() {
        assertEquals("Song", PowerAMPiAPIHelper.getReadable("Song", "Unknown"));
        assertEquals("Unknown", PowerAMPiAPIHelper.getReadable(null, "Unknown"));
        assertEquals("Unknown", PowerAMPiAPIHelper.getReadable("", "Unknown"));
    }
}
