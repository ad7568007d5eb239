/*
 * Hosts the visualizer surface and a preset browser panel, and wires the renderer, the preset list
 * adapter, the playlist drawer and the context menus together. onCreate reads the saved playlist,
 * builds the adapter and drawer, and registers this activity as the preset file manager's
 * listener. When the renderer reports it is initialized, presets for the playlist are requested
 * from the file manager. The watcher callback onPresetsInitialized then fills the list, hands the
 * same rows to the renderer, and restores the saved lock flag and preset index. Shared preferences
 * carry the current playlist, the preset index and the lock flag across runs.
 */
package com.mellator.prjM;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellator.prjM.adapters.DrawerAdapter;
import com.mellator.prjM.adapters.PresetViewArrayAdapter;
import com.mellator.prjM.contenthelpers.PresetsContentHelper;
import com.mellator.prjM.model.ContentItem;
import com.mellator.prjM.model.DrawerModel;
import com.mellator.prjM.model.Preset;
import com.mellator.prjM.util.PresetFileManager;
import com.mellator.prjM.util.PresetFileWatcher;
import com.mellator.prjM.util.Utils;
import com.mellator.prjM.views.AddNewPlaylist;
import com.mellator.prjM.views.ContextMenuClientManager;
import com.mellator.prjM.views.PlaylistContextMenuClient;
import com.mellator.prjM.views.PresetContextMenuClient;
import com.mellator.prjM.views.ProjectMGLSurfaceView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class MainActivity extends Activity implements PresetFileWatcher
{
    public static final String INTENT_RELOAD_PROJECTM = "INTENT_RELOAD_PROJECTM";

    /**
     * Name of the playlist being shown. onCreate reads it from preferences, and drawer clicks and
     * updatePresetListModel replace it; initializePresets and the drawer's selected row both use
     * it.
     */
    private String playlist;

    private PresetViewArrayAdapter arrayAdapter;

    /**
     * Default shared preferences. They are assigned in onCreate before updateTheme, because the
     * theme depends on the "fullscreen" key.
     */
    private volatile SharedPreferences prefs;

    private PresetsContentHelper presetsContentHelper;

    /**
     * Surface found in onCreate. Its renderer reports preset switches and taps, and receives
     * playlist, lock and selection changes.
     */
    private volatile ProjectMGLSurfaceView mGLView;

    private PresetFileManager presetFileManager;

    private PresetContextMenuClient presetContextMenuClient;

    private PlaylistContextMenuClient playlistContextMenuClient;

    /**
     * Context menu events are dispatched by view: the preset list goes to the preset client and
     * the panel title to the playlist client.
     */
    private final ContextMenuClientManager contextMenuClientManager = new ContextMenuClientManager();

    final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

    /**
     * A landscape orientation lays the main layout out horizontally; portrait or undefined lays it
     * out vertically. The null check covers a lookup made before the layout is set.
     */
    private void setOrientation(int orientation)
    {
        LinearLayout layout = getMainLayout();

        if (layout != null)
        {
            layout.setOrientation(orientation == Configuration.ORIENTATION_LANDSCAPE ? LinearLayout.HORIZONTAL
                : LinearLayout.VERTICAL);
        }
    }

    public LinearLayout getMainLayout()
    {
        return (LinearLayout) findViewById(R.id.projectM_main);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        setOrientation(newConfig.orientation);
    }

    /**
     * Back first hides the control panel. Only when it is already GONE does the default back
     * handling run; an INVISIBLE panel counts as open and is set to GONE.
     */
    @Override
    public void onBackPressed()
    {
        if (getControlPanel().getVisibility() == View.GONE)
        {
            super.onBackPressed();
        }
        else
        {
            getControlPanel().setVisibility(View.GONE);
        }
    }

    /**
     * Posting to the list's queue makes notifyDataSetChanged run on the UI thread, whichever
     * thread calls this.
     */
    protected void notifyBrowserUpdated()
    {
        getPresetList().post(new Runnable()
        {
            @Override
            public void run()
            {
                arrayAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Called when the activity is first created.
     */

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The bundled presets are copied into the preset folder the first time.
        Utils.copyPresetsIfNeeded(getAssets(), this);

        presetsContentHelper = new PresetsContentHelper(this);

        // The theme is set before super.onCreate and setContentView, because Android applies a
        // theme only to views created after it is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        updateTheme();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);
        // The starting orientation is applied once here; later changes arrive through
        // onConfigurationChanged, which uses the same method.
        setOrientation(getResources().getConfiguration().orientation);

        mGLView = (ProjectMGLSurfaceView) findViewById(R.id.projectM_surface);

        // The list and the surface both forward typed keys to the search helper, so typing a
        // letter in either opens search prefilled with that letter.
        getPresetList().setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                return startSearchHelper(keyCode, event);
            }
        });

        getProjectMGLSurfaceView().setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                return startSearchHelper(keyCode, event);
            }
        });

        presetFileManager = new PresetFileManager(this);
        // Registering as the listener routes the file manager's callbacks, onPresetsInitialized
        // and onPresetFileIteration, to this activity.
        presetFileManager.registerListener(this);

        mGLView.getRenderer().setListener(new ProjectMListener()
        {
            @Override
            public void onInitialized(PrjmRenderer renderer)
            {
                // Loading waits until the renderer is initialized, so the renderer exists when the
                // playlist is later handed to it in onPresetsInitialized.
                presetFileManager.initializePresets(MainActivity.this, playlist);
            }

            @Override
            public void onPresetSwitchEvent(final boolean hardCut, final int index)
            {
                // Reported on the renderer's executor thread; the adapter is touched on the UI
                // thread.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The renderer's index can fall outside the adapter when the two lists
                        // disagree. For example, index 5 with 3 rows gives null, which is logged
                        // and ignored, and nothing is persisted.
                        ContentItem<Preset> item = index >= 0 && index < arrayAdapter.getCount() ? arrayAdapter.getItem(index) : null;

                        if (item == null)
                        {
                            Log.w(getTag(), "null item at index: " + index + ", hardCut=" + hardCut);
                            return;
                        }

                        arrayAdapter.onPresetSwitchEvent(hardCut, index);

                        // The current index is persisted so onPresetsInitialized can restore the
                        // same preset on the next start.
                        prefs.edit().putInt("preset_index", index).commit();

                        notifyBrowserUpdated();
                    }
                });
            }

            @Override
            public void doubleTap()
            {
                // On a double tap, shuffle mode jumps to a random preset; otherwise playback moves
                // to the next one in order.
                if (getPrjmRenderer().isShuffleEnabled())
                {
                    getPrjmRenderer().randomPreset();
                }
                else
                {
                    getPrjmRenderer().nextPreset();
                }
            }

            @Override
            public void audioSourceChanged(final boolean isMic)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(MainActivity.this, isMic ? "Audio input: microphone" : "Audio input: music playback",
                            Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void updateFps(double fps)
            {
            }

            @Override
            public void showUpgradeToast()
            {
            }
        });

        // Uses the same key and "All Presets" default as updatePresetListModel, so both agree on
        // the current playlist.
        playlist = prefs.getString("current_preset_playlist", "All Presets");

        arrayAdapter = new PresetViewArrayAdapter(this, R.layout.preset_item, getPrjmRenderer())
        {
            @Override
            protected synchronized void onLongClick(ContentItem<Preset> item, Integer pos)
            {
                // The listeners record the selection without switching presets, so the context
                // menu acts on this row.
                super.onLongClick(item, pos);
                openContextMenu(getPresetList());
            }
        };

        getPresetList().setAdapter(arrayAdapter);

        // The preset client holds the adapter so its menu actions work on the long-pressed row.
        presetContextMenuClient = new PresetContextMenuClient(this, arrayAdapter);
        contextMenuClientManager.register(getPresetList(), presetContextMenuClient);

        // The playlist client receives the title view and preferences; it is registered on the
        // title, so context menus on the title act on playlists.
        playlistContextMenuClient = new PlaylistContextMenuClient(this, getControlPanelTitle(), prefs);
        contextMenuClientManager.register(getControlPanelTitle(), playlistContextMenuClient);

        getDrawerList().setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The clicked position is resolved to its DrawerModel through the DrawerAdapter
                // and passed to onDrawerItemClick.
                onDrawerItemClick(((DrawerAdapter) parent.getAdapter()).getDrawerModel(position));
            }
        });
        updateDrawer();

        getOpenPlayListButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Toggles the drawer: GONE becomes VISIBLE, and any other state, including
                // INVISIBLE, becomes GONE.
                getDrawerList().setVisibility(getDrawerList().getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });

        getOpenPlayListButton().setImageResource(R.drawable.icon);
        getControlPanelCloseButton().setImageResource(R.drawable.close);

        getControlPanelCloseButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getControlPanel().setVisibility(View.GONE);
            }
        });

        // This is always false here, so the browser opens at start only where
        // isPresetSelectionMode is overridden.
        if (isPresetSelectionMode())
        {
            showPresetBrowser();
        }
    }

    protected void updateTheme()
    {
        // Both themes are translucent without a title bar; the "fullscreen" preference (default
        // false) only adds fullscreen.
        setTheme(prefs.getBoolean("fullscreen", false) ?
            android.R.style.Theme_Translucent_NoTitleBar_Fullscreen
            : android.R.style.Theme_Translucent_NoTitleBar);
    }

    public ImageView getOpenPlayListButton()
    {
        return (ImageView) findViewById(R.id.playlist_open_button);
    }

    public ImageView getControlPanelCloseButton()
    {
        return (ImageView) findViewById(R.id.control_panel_close_button);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.menu, menu);
        updateOptionsMenu(menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Titles are refreshed only when super allows the menu to show, so each opening reflects
        // the renderer's current lock and shuffle state.
        if (super.onPrepareOptionsMenu(menu))
        {
            updateOptionsMenu(menu);

            return true;
        }

        return false;
    }

    /**
     * Each title names the action the item will take: a locked renderer shows "Unlock" and enabled
     * shuffle shows "Shuffle Off".
     */
    protected void updateOptionsMenu(Menu menu)
    {
        MenuItem presetLockMenuItem = menu.findItem(R.id.lock_preset);

        if (presetLockMenuItem != null)
        {
            if (getPrjmRenderer().isPresetLocked())
            {
                presetLockMenuItem.setTitle("Unlock");
            }
            else
            {
                presetLockMenuItem.setTitle("Lock");
            }
        }

        MenuItem shuffleMenuItem = menu.findItem(R.id.toggle_shuffle);

        if (shuffleMenuItem != null)
        {
            if (getPrjmRenderer().isShuffleEnabled())
            {
                shuffleMenuItem.setTitle("Shuffle Off");
            }
            else
            {
                shuffleMenuItem.setTitle("Shuffle On");
            }
        }
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu)
    {
        // Always returns true without calling super, so the menu opens in every case.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        case R.id.lock_preset:

            mGLView.getRenderer().lockPreset();

            // The flag is read back from the renderer after lockPreset, so the stored value
            // matches whatever state the renderer ends in; updatePresetLock restores it on the
            // next load.
            prefs.edit().putBoolean("preset_locked", mGLView.getRenderer().isPresetLocked()).commit();

            notifyBrowserUpdated();

            return true;

        case R.id.toggle_shuffle:

            // Shuffle flips in the renderer only and is not written to preferences, unlike the
            // lock.
            getPrjmRenderer().setShuffleEnabled(!getPrjmRenderer().isShuffleEnabled());

            return true;

        case R.id.settings:

            showSettings();

            return true;

        case R.id.browse_presets:

            // The browse item toggles the panel: it opens with the current preset scrolled into
            // view when hidden, and closes otherwise.
            if (getControlPanel().getVisibility() == View.GONE)
            {
                showPresetBrowser();
            }
            else
            {
                getControlPanel().setVisibility(View.GONE);
            }

            return true;

        case R.id.help:

            startActivity(new Intent(this, HelpActivity.class));

            return true;

        default:

            return super.onOptionsItemSelected(item);

        }
    }

    protected void showSettings()
    {
        Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        // With NO_HISTORY and the finish() below, this activity closes, so preferences and theme
        // are read again by onCreate when it is next created.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        finish();
    }

    protected void showPresetBrowser()
    {
        // The renderer may have no selection (null); the list scrolls only when an index is known.
        Integer index = getPrjmRenderer().getSelectedPresetIndex();

        if (index != null)
        {
            getPresetList().setSelection(index);
        }

        getControlPanel().setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // The surface is paused and resumed along with the activity lifecycle.
        mGLView.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        mGLView.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // The renderer is told it is done after the framework's own destroy handling.
        mGLView.getRenderer().done();
    }

    protected void updatePresetListModel(Collection<ContentItem<Preset>> presets)
    {
        // The browser shows the current (saved) playlist. A non-empty collection of it replaces the
        // adapter content directly; anything else, such as an empty collection or the presets of a
        // copy, falls back to querying the content provider.
        String current = prefs.getString("current_preset_playlist", "All Presets");

        // Only the first item's playlist is compared. With current "Chill", a first item from
        // "Chill" fills the adapter directly; a first item from any other playlist, an empty
        // collection or null takes the query path.
        if (presets != null && !presets.isEmpty() && current.equals(presets.iterator().next().getContent().getPlaylist()))
        {
            arrayAdapter.clear();

            for (ContentItem<Preset> contentItem : presets)
            {
                // A sort hands the playlist's deleted rows too; the browser leaves them out.
                if (!contentItem.getContent().isDeleted())
                {
                    arrayAdapter.add(contentItem);
                }
            }

            String playlist = presets.iterator().next().getContent().getPlaylist();

            // This name equals current by the condition above, so the field and title match the
            // saved playlist.
            setPlaylist(playlist);
            getControlPanelTitle().setText(playlist);
        }
        else
        {
            // The field is reset to the saved playlist, so a collection from another playlist does
            // not change what is shown.
            playlist = current;

            // With no playlist name every non-deleted preset is loaded; otherwise only non-deleted
            // presets of that playlist are loaded.
            String selection = TextUtils.isEmpty(playlist) ? "not deleted" : "playlist=? and not deleted";

            String[] selectionArgs = TextUtils.isEmpty(playlist) ? null : new String[] { playlist };

            // Cleared first, so an empty playlist shows empty.
            arrayAdapter.clear();

            getPresetsContentHelper().updateArrayAdapter(selection, selectionArgs, arrayAdapter);

            String title = playlist == null ? "default" : playlist;
            getControlPanelTitle().setText(title);
        }
    }

    protected void setPlaylist(String playlist)
    {
        this.playlist = playlist;
    }

    public ListView getPresetList()
    {
        return (ListView) findViewById(R.id.preset_list);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu)
    {
        // Calls this activity's onResume directly when the options menu closes, so super.onResume
        // and the surface's onResume run again.
        onResume();
    }

    public ProjectMGLSurfaceView getProjectMGLSurfaceView()
    {
        return mGLView;
    }

    public RelativeLayout getControlPanel()
    {
        return (RelativeLayout) findViewById(R.id.control_panel);
    }

    public TextView getControlPanelTitle()
    {
        return (TextView) findViewById(R.id.control_panel_title);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        if (info != null)
        {
            Log.v(getTag(), info.toString());
        }

        // The manager gets first chance at the item; the framework's handling runs only when no
        // client consumed it.
        return contextMenuClientManager.onContextItemSelected(item) || super.onContextItemSelected(item);
    }

    protected String getTag()
    {
        return getClass().getSimpleName();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        contextMenuClientManager.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * The selection is whatever the preset context client last recorded, from a long press or from
     * handleIntent.
     */
    protected Pair<ContentItem<Preset>, Integer> selectedItem()
    {
        return presetContextMenuClient.selectedItem();
    }

    public PresetsContentHelper getPresetsContentHelper()
    {
        return presetsContentHelper;
    }

    public PrjmRenderer getPrjmRenderer()
    {
        return getProjectMGLSurfaceView().getRenderer();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Non-system keys never reach super: they go to the search helper, which consumes them,
        // except ENTER, which returns false without opening search.
        return !event.isSystem() ? startSearchHelper(keyCode, event) : super.onKeyDown(keyCode, event);
    }

    private boolean startSearchHelper(String text)
    {
        // Opens the search UI with the text as the initial query, not preselected, with no extra
        // app data, and as a local rather than global search.
        startSearch(text, false, null, false);

        return true;
    }

    private boolean startSearchHelper(int keyCode, KeyEvent event)
    {
        // Null events, system keys and ENTER are left unhandled (false). For any other key, for
        // example A, search opens with the key's display label as the query.
        if (event != null && !event.isSystem() && keyCode != KeyEvent.KEYCODE_ENTER)
        {
            return startSearchHelper(String.valueOf(event.getDisplayLabel()));
        }

        return false;
    }

    protected final void updateSelectedItem(ContentItem<Preset> item, Integer pos)
    {
        presetContextMenuClient.updateSelectedItem(item, pos);
    }

    /**
     * Hook for subclasses; returning true makes onCreate open the preset browser immediately.
     */
    protected boolean isPresetSelectionMode()
    {
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        handleIntent(intent);
    }

    /**
     * Only VIEW and SEARCH actions are handled. The intent's data URI is resolved to a preset; the
     * query string is only logged.
     */
    protected void handleIntent(Intent intent)
    {
        if (Intent.ACTION_VIEW.equals(intent.getAction()) || Intent.ACTION_SEARCH.equals(intent.getAction()))
        {
            String query = intent.getStringExtra(SearchManager.QUERY);

            Uri uri = intent.getData();

            Log.i(getTag(), "uri for intent: " + uri + ", query string: " + query);

            ContentItem<Preset> preset = getPresetsContentHelper().getPreset(uri);

            int position = arrayAdapter.getPosition(preset);

            Log.i(getTag(), "position: " + position);

            // A preset found in the browser becomes the context-menu selection; a negative
            // position, meaning it is not in the current list, is only logged.
            if (position >= 0)
            {
                updateSelectedItem(preset, position);
            }
            else
            {
                Log.e(getTag(), "position is negative: " + position);
            }
        }
    }

    @Override
    public void onPresetsInitialized(final Collection<ContentItem<Preset>> presets)
    {
        // Work is moved to the UI thread because it changes the adapter, the list title and the
        // drawer.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The adapter is bound to the renderer before the list model is filled.
                arrayAdapter.onInitialized(getPrjmRenderer());
                updatePresetListModel(presets);

                // The renderer gets the rows the browser shows, so list positions and renderer
                // indices refer to the same presets.
                List<ContentItem<Preset>> shown = new ArrayList<ContentItem<Preset>>();

                for (int i = 0; i < arrayAdapter.getCount(); i++)
                {
                    shown.add(arrayAdapter.getItem(i));
                }

                // The rows are copied from the adapter after filtering, so renderer indices match
                // list positions; this also makes onPresetSwitchEvent's index lookups line up.
                getPrjmRenderer().refreshPlaylist(shown);

                // The lock is restored after the playlist is set, so it applies to the renderer's
                // new state.
                updatePresetLock();

                // -1 means no index was saved. A saved index is reselected only if it differs from
                // the current selection and fits the playlist; for example, saved 7 with 5 presets
                // is skipped.
                int presetIndex = prefs.getInt("preset_index", -1);

                if (presetIndex != -1
                    && !Integer.valueOf(presetIndex).equals(
                        getPrjmRenderer().getSelectedPresetIndex())
                    && presetIndex < getPrjmRenderer().getPlaylistSize())
                {
                    getPrjmRenderer().selectPreset(presetIndex);
                }

                // Rebuilt last so preset counts and the selected playlist reflect the load that
                // just finished.
                updateDrawer();
            }
        });
    }

    protected void updatePresetLock()
    {
        // Calls lockPreset only when exactly one of renderer-locked and saved-locked is true; when
        // both or neither are true, nothing happens. For example, saved true with an unlocked
        // renderer calls lockPreset once.
        boolean locked = prefs.getBoolean("preset_locked", false);

        if (!(getPrjmRenderer().isPresetLocked() && locked))
        {
            if (getPrjmRenderer().isPresetLocked() || locked)
            {
                getPrjmRenderer().lockPreset();
            }
        }
    }

    @Override
    public void onPresetFileIteration(int fileNo, int totalFiles)
    {
    }

    public ListView getDrawerList()
    {
        return (ListView) findViewById(R.id.drawer_list);
    }

    /**
     * The drawer: every playlist with its count of presets, the current one selected, then the
     * actions.
     */
    protected void updateDrawer()
    {
        ArrayList<DrawerModel> models = new ArrayList<DrawerModel>();

        // One row per playlist with its preset count. A row is marked selected only when its name
        // equals the playlist field, so a null field selects none.
        for (String name : getPresetsContentHelper().getPlaylists())
        {
            models.add(new DrawerModel(name, String.valueOf(getPresetsContentHelper().countPresets(name)),
                name.equals(playlist), R.drawable.icon));
        }

        models.add(new DrawerModel(R.drawable.icon, getString(R.string.new_playlist), DrawerModel.ActionType.NEW_PLAYLIST));
        models.add(new DrawerModel(R.drawable.icon, "Browse Presets", DrawerModel.ActionType.BROWSE_PRESETS));
        models.add(new DrawerModel(R.drawable.icon, "Search Presets", DrawerModel.ActionType.SEARCH_PRESETS));
        models.add(new DrawerModel(R.drawable.icon, "Settings", DrawerModel.ActionType.SETTINGS));
        models.add(new DrawerModel(R.drawable.icon, getString(R.string.help), DrawerModel.ActionType.HELP));

        getDrawerList().setAdapter(new DrawerAdapter(this, models));
    }

    protected void onDrawerItemClick(DrawerModel model)
    {
        // The drawer is hidden before any item is handled, so every choice closes it.
        getDrawerList().setVisibility(View.GONE);

        if (model.getItemType() == DrawerModel.ItemType.PLAYLIST)
        {
            // Switching playlists saves the choice and reloads the browser and the renderer.
            playlist = model.getTitle();
            prefs.edit().putString("current_preset_playlist", playlist).commit();
            playlistContextMenuClient.setPlaylist(playlist);
            // Presets for the new playlist are requested again. The list, the renderer and the
            // drawer are then refreshed when onPresetsInitialized runs.
            presetFileManager.initializePresets(this, playlist);
            return;
        }

        switch (model.getActionType())
        {
        case NEW_PLAYLIST:
            // The dialog receives the current playlist name.
            new AddNewPlaylist(this, playlist).show();
            break;
        case BROWSE_PRESETS:
            showPresetBrowser();
            break;
        case SEARCH_PRESETS:
            onSearchRequested();
            break;
        case SETTINGS:
            showSettings();
            break;
        case HELP:
            startActivity(new Intent(this, HelpActivity.class));
            break;
        default:
            break;
        }
    }
}
