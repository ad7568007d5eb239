/*
 * Runs the long-press context menu of the preset list, with cut, paste, remove and a soft switch
 * to a preset. Clicks and long clicks on adapter rows record that row's item and position in the
 * shared selectedItem pair, which menu building and every action read later. Cut keeps the item in
 * a clipboard field and then removes it, and paste puts that item back into the database, the
 * native renderer and the adapter at the selected position. Removal only flags the preset as
 * deleted and saves it, and a one-shot content observer then drops it from the renderer and the
 * adapter.
 */
package com.mellator.prjM.views;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.mellator.prjM.MainActivity;
import com.mellator.prjM.PrjmRenderer;
import com.mellator.prjM.R;
import com.mellator.prjM.adapters.AnyViewArrayAdapter;
import com.mellator.prjM.contenthelpers.PresetsContentHelper;
import com.mellator.prjM.model.ContentItem;
import com.mellator.prjM.model.Preset;
import com.mellator.prjM.providers.ContentItemObserver;
import com.mellator.prjM.providers.PresetsContent;

public class PresetContextMenuClient implements ContextMenuClient {
    private final MainActivity activity;
    private final AnyViewArrayAdapter<Preset> arrayAdapter;
    /**
     * Holds the last cut item. Paste never clears it, so pasting again reinserts the same item,
     * and it stays null until the first cut.
     */
    private volatile ContentItem<Preset> clipboardItem;
    /**
     * Item and adapter position of the last clicked or long-clicked row. It is null until one of
     * the listeners set up in init fires.
     */
    private Pair<ContentItem<Preset>, Integer> selectedItem;

    public PresetContextMenuClient(MainActivity activity, AnyViewArrayAdapter<Preset> arrayAdapter) {
        this.activity = activity;
        this.arrayAdapter = arrayAdapter;
        // Registers the row listeners and the context menu on the activity's preset_list view, so
        // that view must already be in the activity's layout when this object is built.
        init();
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        getMenuInflater().inflate(R.menu.preset_context_menu, menu);
        menu.setHeaderIcon(R.drawable.icon);

        // Without a recorded row only a warning is logged, and the menu still opens without a
        // preset name in its header.
        if (selectedItem != null && selectedItem.first != null) {
            menu.setHeaderTitle(selectedItem().first.getContent().getFileNameNoSuffix());
        } else {
            Log.w(getTag(),"selected item is null but should not be");
        }

        final MenuItem pasteMenuItem = menu.findItem(R.id.context_paste_preset);
        // Paste stays disabled while nothing has been cut. Otherwise its title names the preset
        // that would be pasted.
        if (getClipboardItem() == null) {
            pasteMenuItem.setTitle("Paste");
            pasteMenuItem.setEnabled(false);
        } else {
            pasteMenuItem.setEnabled(true);
            pasteMenuItem.setTitle("Paste " + getClipboardItem().getContent().getFileNameNoSuffix());
        }
    }

    private String getTag() {
        return getClass().getSimpleName();
    }

    public Pair<ContentItem<Preset>, Integer> selectedItem() {
        return selectedItem;
    }

    private MenuInflater getMenuInflater() {
        return getActivity().getMenuInflater();
    }

    public boolean onContextItemSelected(MenuItem item) {
        final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (menuInfo != null) {
            Log.v(getTag(),menuInfo.toString());
        }
        // Every action below works on the row recorded by the last click or long click, not on the
        // menuInfo logged above.
        final Pair<ContentItem<Preset>, Integer> selectedItem = selectedItem();
        switch (item.getItemId()) {
            case R.id.context_cut_preset:
                // The clipboard is filled before removal, so the item survives its deletion flag.
                // Paste clears that flag again.
                setClipboardItem(selectedItem.first);
                // let's treat cut as a remove also
                removePreset(selectedItem);
                return true;

            case R.id.context_paste_preset:
                if (getClipboardItem() == null) return false;

                // The cut preset comes back, in the playlist of the long-pressed row.
                getClipboardItem().getContent().setDeleted(false);
                getClipboardItem().getContent().setPlaylist(selectedItem.first.getContent().getPlaylist());
                // soft-insert into database
                getPresetsContentHelper().insertPresetAt(getContentResolver(), getPrevPreset(), getNextPreset(), getClipboardItem().getContent());
                // insert at specified position
                final Preset content = getClipboardItem().getContent();
                // The renderer and the adapter get the same index, which keeps the native playlist
                // and the list in the same order. The renderer receives the default rating, not
                // the preset's own.
                getPrjmRenderer().insertPresetURL(selectedItem.second, content.getUrl(), content.getFileNameNoSuffix(), Preset.DEFAULT_RATING);
                // insert into model
                getArrayAdapter().insert(getClipboardItem(), selectedItem().second);

                return true;
            case R.id.context_remove_preset:
                removePreset(selectedItem);

                return true;

            // The renderer call is posted through runOnUiThread, which runs it at once when
            // already on the UI thread.
            case R.id.context_soft_cut_to_preset:
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        getPrjmRenderer().selectPreset(selectedItem.second, false);
                    }
                });
                return true;

            default:
                // If we did not handle it, return false to let parent handle it.
                return false;
        }
    }

    private void setClipboardItem(ContentItem<Preset> item) {
        clipboardItem = item;
    }

    private ContentItem<Preset> getClipboardItem() {
        return clipboardItem;
    }

    /**
     * Removal is indirect. The preset is flagged as deleted and saved, and only the content change
     * this observer sees removes it from the renderer and the adapter. The save notifies the
     * presets uri, where the observer listens once.
     */
    public void removePreset(Pair<ContentItem<Preset>, Integer> selectedItem) {
        // observe potential deletion
        getContentResolver().registerContentObserver(PresetsContent.Presets.CONTENT_URI, false, new ContentItemObserver<Preset>(selectedItem) {
            @Override
            public void onChange(ContentItem<Preset> model, Integer index) {
                // Unregistering first makes the observer one-shot, so later changes to presets
                // remove nothing more.
                getContentResolver().unregisterContentObserver(this);
                getPrjmRenderer().removePreset(index);
                getArrayAdapter().remove(model);
            }
        });

        // The observer is registered before this save, so the change notification cannot come
        // before anyone is listening.
        selectedItem.first.getContent().setDeleted(true);
        getPresetsContentHelper().updatePreset(getContentResolver(), selectedItem.first.getContent());
    }

    protected ContentResolver getContentResolver() {
        return getContext().getContentResolver();
    }

    public Context getContext() {
        return getActivity();
    }

    /**
     * A new helper is built on every call, and no helper state is kept between actions.
     */
    protected PresetsContentHelper getPresetsContentHelper() {
        return new PresetsContentHelper(getContext());
    }

    private ContentItem<Preset> getNextPreset() {
        // Example: with 5 items and position 3, the next neighbour is item 3. With position 5 it
        // is null.
        final int pos = selectedItem.second;
        // The paste goes before the long-pressed item, which becomes its upper neighbour; past the
        // last position there is none.
        if (pos >= getArrayAdapter().getCount()) { // past the last position?
            return null;
        }

        return getArrayAdapter().getItem(pos);
    }

    private ContentItem<Preset> getPrevPreset() {
        // Example: position 3 gives item 2 and position 0 gives null, so a paste at 3 lands
        // between items 2 and 3.
        final int pos = selectedItem.second;
        if (pos <= 0) { // first position?
            return null;
        }

        return getArrayAdapter().getItem(pos - 1);
    }

    private PrjmRenderer getPrjmRenderer() {
        return activity.getPrjmRenderer();
    }

    /**
     * updates the last selected item on a new click
     */
    public final void updateSelectedItem(ContentItem<Preset> item, Integer pos) {
        // The pair is recorded even when the position is invalid, so the context menu still acts
        // on this row.
        selectedItem = new Pair<ContentItem<Preset>, Integer>(item, pos);
        // A null or -1 position, or one at or past the native playlist size, means the list and
        // the renderer disagree. Example: with size 10, position 10 only logs this warning and
        // selects nothing.
        if (pos == null || pos == -1 || pos >= getPrjmRenderer().getPlaylistSize()) {
            Log.w(getTag(),String.format("inconsistent model between android playlist browser and native projectM " +
                    "(pos=%d, size=%d)",
                    pos,getPrjmRenderer() != null ? getPrjmRenderer().getPlaylistSize() : 0));
        } else {
            getPrjmRenderer().selectPreset(pos);
        }
    }

    private void init() {
        // hook context menu into the array's view
        getArrayAdapter().registerOnClickListener(new AnyViewArrayAdapter.OnClickListener<Preset>() {
            public synchronized void onClick(ContentItem<Preset> item, Integer pos) {
                // A plain click also switches the renderer to the preset. A long click below only
                // records the row for the menu.
                updateSelectedItem(item,pos);
            }
        });
        getArrayAdapter().registerOnLongClickListener(new AnyViewArrayAdapter.OnLongClickListener<Preset>() {
            public synchronized void onLongClick(ContentItem<Preset> item, Integer pos) {
                selectedItem = new Pair<ContentItem<Preset>, Integer>(item, pos);
            }
        });
        // Registering the list view makes a long press on it open a context menu.
        getActivity().registerForContextMenu(getActivity().findViewById(R.id.preset_list));
    }

    protected AnyViewArrayAdapter<Preset> getArrayAdapter() {
        return arrayAdapter;
    }

    protected Activity getActivity() {
        return activity;
    }
}
