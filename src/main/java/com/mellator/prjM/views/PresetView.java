/*
 * Shows one preset as a list row. Its file name is split on hyphens into an author and a title,
 * and a rating image cycles to the next rating when tapped. setContentItem must come first,
 * because the avatar setup and the tap handler read the stored item. A tap on the avatar advances
 * the rating, redraws the icon and saves the new rating through the item's uri. The long-click
 * listener is also kept in a field so it can be read back.
 */
package com.mellator.prjM.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellator.prjM.R;
import com.mellator.prjM.contenthelpers.PresetsContentHelper;
import com.mellator.prjM.model.ContentItem;
import com.mellator.prjM.model.Preset;
import com.mellator.prjM.util.PresetRater;

public class PresetView extends RelativeLayout implements ContentView<Preset> {
    private ContentItem<Preset> contentItem;
    private View.OnLongClickListener onLongClickListener;
    private Context context;

    public PresetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public PresetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PresetView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public ContentItem<Preset> getContentItem() {
        return contentItem;
    }

    @Override
    public void setContentItem(ContentItem<Preset> contentItem) {
        this.contentItem = contentItem;
        // Example: "Some_Author-Blue_Wave-v2" becomes author "Some Author" and title "Blue Wave -
        // v2". Underscores turn into spaces and each token is trimmed.
        final String[] splitName = getContentItem().getContent().getFileNameNoSuffix().split("-");
        setContent(getAvatarView());
        // Both fields are cleared first, so a name without a hyphen leaves the title empty rather
        // than keeping older text.
        getAuthorView().setText("");
        getTitleView().setText("");
        int i = 0;
        for (String tok : splitName) {
            tok = tok.replace('_', ' ').trim();
            if (i == 0) {
                getAuthorView().setText(tok);
            } else if (i == 1) {
                getTitleView().setText(tok);
            } else if (i > 1) {
                getTitleView().setText(getTitleView().getText() + " - " + tok);
            }
            i++;
        }
    }

    /**
     * {@link Preset} thumbnail
     */
    public ImageView getAvatarView() {
        return (ImageView) findViewById(R.id.preset_avatar);
    }

    public TextView getAuthorView() {
        return (TextView) findViewById(R.id.preset_author);
    }

    public TextView getTitleView() {
        return (TextView) findViewById(R.id.preset_title);
    }

    /**
     *
     * @param icon ImageView element
     */
    protected void setContent(ImageView icon) {
        final Preset content = getContentItem().getContent();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        final boolean useShrooms = prefs.getBoolean("use_shrooms",false);
        // A result of -1 means there is no image for this rating. The icon is then emptied with
        // setImageURI(null) but stays visible.
        final int imgRes = PresetRater.getImageResource(content.getRating(), useShrooms);
        try {
            if (imgRes == -1) {
                icon.setVisibility(View.VISIBLE);
                icon.setImageURI(null);
            } else {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(imgRes);
            }
            icon.setScaleType(ImageView.ScaleType.FIT_XY);
            icon.setClickable(true);
            icon.setLongClickable(true);
            // The listener goes on the avatar found by id, which is the same view that
            // setContentItem passes in. Every redraw registers the listener again.
            getAvatarView().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Preset content = getContentItem().getContent();
                    // The rating is advanced, the icon is redrawn, and only then is the new value
                    // written to the database by the item's uri.
                    content.setRating(PresetRater.nextRating(content.getRating()));
                    setContent((ImageView) view);
                    // update database
                    getPresetsContentHelper().updatePresetRating(getContext().getContentResolver(), getContentItem().getUri(), content.getRating());
                }
            });
        } catch (Exception e) {
            // Any failure in setting up the avatar is only logged, so the row still shows its
            // author and title.
            Log.e(getClass().getSimpleName(),"problem with avatar",e);
        }
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        super.setOnLongClickListener(l);
        // Stored so that getOnLongClickListener can return the listener given to the superclass.
        onLongClickListener = l;
    }

    protected PresetsContentHelper getPresetsContentHelper() {
        return new PresetsContentHelper(getContext());
    }

    @Override
    public OnLongClickListener getOnLongClickListener() {
        return onLongClickListener;
    }
}
