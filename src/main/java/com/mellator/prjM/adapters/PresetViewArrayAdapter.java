/*
 * Shows presets in a list and marks the renderer's current preset, whose row is red while the
 * renderer's preset is locked and blue otherwise. The renderer can be supplied at construction or
 * later through onInitialized; until one is set, no row is marked. The remaining listener
 * callbacks do nothing.
 */
package com.mellator.prjM.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.mellator.prjM.PrjmRenderer;
import com.mellator.prjM.ProjectMListener;
import com.mellator.prjM.model.Preset;

public class PresetViewArrayAdapter extends ContentViewArrayAdapter<Preset>
        implements ProjectMListener {

    private PrjmRenderer renderer;
    final LayoutInflater inflater = LayoutInflater.from(getContext());


    public PresetViewArrayAdapter(Context context, int contentViewItemID) {
        this(context, contentViewItemID, null);
    }

    public PresetViewArrayAdapter(Context context, int contentViewItemID,
            PrjmRenderer renderer) {
        super(context, contentViewItemID);
        this.renderer = renderer;
    }

    @Override
    public synchronized void clear() {
        super.clear();
    }

    @Override
    protected void setContent(int position, View ret, String color) {
        // This color replaces whatever the base class passes in for the selected row, so both
        // touch highlight and release leave that row red or blue.
        if (presetSelected(position)) {
            if (isLocked()) {
                color = "#DD0000";
            } else {
                color = "#0000DD";
            }
        }
        super.setContent(position, ret, color);
    }

    private synchronized boolean isLocked() {
        if (getPrjmRenderer() == null) {
            return false;
        }
        return getPrjmRenderer().isPresetLocked();
    }

    protected synchronized PrjmRenderer getPrjmRenderer() {
        return renderer;
    }

    private synchronized boolean presetSelected(int index) {
        if (getPrjmRenderer() == null) {
            return false;
        }
        // A null selected index matches no row.
        Integer i = getPrjmRenderer().getSelectedPresetIndex();
        return (i != null && i == index);
    }

    @Override
    public void updateFps(double realFps) {
        //noop
    }

    @Override
    public synchronized void onInitialized(PrjmRenderer renderer) {
        // Synchronized with the getters, so a row drawn during initialization sees either no
        // renderer or the new one.
        this.renderer = renderer;
    }

    @Override
    public synchronized void onPresetSwitchEvent(boolean hardCut, int index) {
        //noop
    }

    @Override
    public void showUpgradeToast() {

    }

    @Override
    public void audioSourceChanged(boolean useRecorder) {

    }

    @Override
    public void doubleTap() {

    }
}
