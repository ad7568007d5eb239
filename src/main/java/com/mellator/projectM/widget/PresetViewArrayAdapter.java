/*
 * Lists presets and colours the row whose position equals the renderer's selected preset index.
 * That row gets one colour while the renderer reports the preset locked and another otherwise,
 * replacing the highlight or checkered colour it would get. The renderer comes from the
 * constructor and is replaced when onInitialized is called. While it is null, no row counts as
 * selected and nothing is locked.
 */
package com.mellator.projectM.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.mellator.projectM.PrjmRenderer;
import com.mellator.projectM.ProjectMListener;
import com.mellator.projectM.model.Preset;

public class PresetViewArrayAdapter  extends  ContentViewArrayAdapter<Preset> implements ProjectMListener {

    final LayoutInflater inflater;
    private PrjmRenderer renderer;


    public PresetViewArrayAdapter(Context context, int textViewResourceId, PrjmRenderer renderer) {
        super(context, textViewResourceId);
        this.inflater = LayoutInflater.from(getContext());
        this.renderer=renderer;

    }

    @Override
    public synchronized void clear(){
        super.clear();
    }

    @Override
    protected void setContent(int position, View rowView, String backgroundColor) {
        //deal with preset selected
        String colourWithPresetSelected;

        // For example, with selected index 3, only the row at position 3 gets the selection
        // colour, even while pressed; other rows keep the colour passed in.
        if (presetSelected(position)) {
            if (isLocked()) {
                colourWithPresetSelected="#FFFF0000";
            }else{
                //colour the background green if the current item is the selected preset
                colourWithPresetSelected="#FF00FF00";
            }
        } else {
            colourWithPresetSelected= backgroundColor;
        }

        super.setContent(position, rowView, colourWithPresetSelected);
    }

    private synchronized boolean isLocked() {
        return getPrjmRenderer()==null ? false : getPrjmRenderer().isPresetLocked();
    }

    protected synchronized PrjmRenderer getPrjmRenderer() {
        return renderer;
    }

    private synchronized boolean presetSelected(int position) {
        boolean active = false;
        if (getPrjmRenderer() != null) {
            Integer selectedPresetIndex = getPrjmRenderer().getSelectedPresetIndex();
            // A null index selects no row; checking it first keeps the comparison from unboxing
            // null.
            if (selectedPresetIndex != null && selectedPresetIndex == position) {
                active = true;
            }
        }
        return active;
    }

    @Override
    public synchronized void onPresetSwitchEvent(boolean isHardCut, int index) {

    }

    @Override
    public synchronized void onInitialized(PrjmRenderer renderer) {
        this.renderer=renderer;
    }



}
