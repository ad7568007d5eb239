/*
 * Callbacks a PrjmRenderer makes after native init and on preset switches.
 */
package com.mellator.projectM;

public interface ProjectMListener {
    void onInitialized(PrjmRenderer renderer);

    void onPresetSwitchEvent(boolean hardCut, int index);
}
