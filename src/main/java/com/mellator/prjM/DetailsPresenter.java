/*
 * Shows the current preset on a leanback details row. The text before the first hyphen becomes the
 * title, with a lock glyph added when the preset is locked, and the rest becomes the subtitle.
 */
package com.mellator.prjM;

import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;

import com.mellator.prjM.model.TvPlaybackState;

public class DetailsPresenter extends AbstractDetailsDescriptionPresenter {

    AbstractDetailsDescriptionPresenter.ViewHolder vh;
    @Override
    protected void onBindDescription( AbstractDetailsDescriptionPresenter.ViewHolder vh, Object item) {
        TvPlaybackState state = (TvPlaybackState) item;
        // The view holder is kept so updateItem can refresh the same row later, which relies on a
        // bind having happened first.
        this.vh = vh;
        update(state);
    }

    public void updateItem(TvPlaybackState preset) {
        update(preset);
    }

    private void update(TvPlaybackState preset) {
        if(preset != null && preset.preset != null) {
            if(preset.preset.contains("-")) {
                // The limit of 2 splits only at the first hyphen. For example, "Artist - Name -
                // Mix" gives "Artist " and " Name - Mix", with spaces kept.
                String[] presetInfo = preset.preset.split("-", 2);
                vh.getTitle().setText(presetInfo[0] + (preset.locked ? "\uD83D\uDD12" : "")); // lock unicode char
                vh.getSubtitle().setText(presetInfo[1]);
            }
            else {
                vh.getTitle().setText(preset.preset);
                vh.getSubtitle().setText("Unknown");
            }
        }
    }
}
