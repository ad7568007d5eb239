/*
 * A checkbox preference that toggles its own checked state on click and also opens
 * PresetSelectorActivity, but only on the unchecked-to-checked change.
 */
package com.mellator.prjM.util;

import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

import com.mellator.prjM.PresetSelectorActivity;

/**
 * Extend CheckBoxPreference to launch the preset selector dialog after the user
 * checks "Display Single Preset".
 * @see com.mellator.prjM.PresetSelectorActivity
 */
public class SinglePresetModePreference extends CheckBoxPreference
{
    public SinglePresetModePreference( Context context )
    {
        super( context );
    }

    public SinglePresetModePreference( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
    }

    public SinglePresetModePreference( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }

    /**
     * Does not call super.onClick(), so the toggle happens only through the setChecked calls
     * below.
     */
    @Override
    protected void onClick()
    {
        if ( isChecked() )
        {
            setChecked( false );
        }
        else
        {
            setChecked( true );
            Intent intent = new Intent( getContext(), PresetSelectorActivity.class );
            // SINGLE_TOP reuses the selector if it is already at the top of the task instead of
            // stacking a second copy.
            intent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
            getContext().startActivity( intent );
        }
    }
}
