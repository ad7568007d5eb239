/*
 * Callbacks through which the renderer reports taps, audio source, frame rate, initialization and
 * preset switches.
 */
package com.mellator.prjM;

public interface ProjectMListener {
    void doubleTap();
    void audioSourceChanged(boolean isMic);
    void updateFps(double fps);
	void showUpgradeToast();
    void onInitialized(PrjmRenderer projectM);
    void onPresetSwitchEvent(boolean hardCut, int index);
}
