/*
 * Cycles a preset rating to its next value and maps a rating to a drawable from one of two image
 * sets. Ratings 1 through 6 pick the image whose index is one lower, and values outside that range
 * clamp to the first or last image.
 */
package com.mellator.prjM.util;

import com.mellator.prjM.R;

public class PresetRater {

    public static final int BLANK = -1;
    private static final int NUM_RATINGS = 6;

    public static int nextRating(int startingRating) {

        // Java's % keeps the dividend's sign, so ratings cycle 1→2…6→1, while BLANK (-1) gives (-1
        // % 6) + 1 = 0, and 0 then gives 1.
        return (startingRating % NUM_RATINGS) + 1;

    }

    /**
     * useShrooms picks the alternate (shroom) image set over the standard one.
     */
    public static int getImageResource(int rating, boolean useShrooms) {
        if (useShrooms) return getAlternateImageResource(rating);
        else return getStandardImageResource(rating);
    }

    public static int getAlternateImageResource(int rating) {

        switch (rating) {

            case 1:
                return R.drawable.shroom0;
            case 2:
                return R.drawable.shroom1;
            case 3:
                return R.drawable.shroom2;
            case 4:
                return R.drawable.shroom3;
            case 5:
                return R.drawable.shroom4;
            case 6:
                return R.drawable.shroom5;
            // Out-of-range ratings clamp: 0 and BLANK get the first image, while 7 and above get
            // the last.
            default: {
                if (rating <= 0) {
                    return R.drawable.shroom0;
                } else return R.drawable.shroom5;
            }
        }

    }

    public static int getStandardImageResource(int rating) {

        switch (rating) {

            case 1:
                return R.drawable.rating0;
            case 2:
                return R.drawable.rating1;
            case 3:
                return R.drawable.rating2;
            case 4:
                return R.drawable.rating3;
            case 5:
                return R.drawable.rating4;
            case 6:
                return R.drawable.rating5;
            // Same clamping as the shroom set: below 1 gives rating0 and above 6 gives rating5.
            default: {
                if (rating <= 0) {
                    return R.drawable.rating0;
                } else return R.drawable.rating5;
            }
        }

    }

}
