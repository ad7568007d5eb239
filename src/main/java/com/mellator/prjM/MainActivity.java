package com.mellator.projectM;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellator.projectM.contenthelpers.PresetsContentHelper;
import com.mellator.projectM.contenthelpers.SettingsContentHelper;
import com.mellator.projectM.model.ContentItem;
import com.mellator.projectM.model.Preset;
import com.mellator.projectM.model.Settings;
import com.mellator.projectM.providers.ContentItemObserver;
import com.mellator.projectM.util.PresetFileManager;
import com.mellator.projectM.util.PresetFileWatcher;
import com.mellator.projectM.views.ProjectMGLSurfaceView;
import com.mellator.projectM.widget.PresetViewArrayAdapter;

import java.io.File;
import java.util.Collection;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class MainActivity extends Activity implements PresetFileWatcher
{
    public static final String INTENT_RELOAD_PROJECTM = "INTENT_RELOAD_PROJECTM";

    private String playlist;

    private PresetViewArrayAdapter arrayAdapter;

    private volatile Settings settings;

    private volatile SettingsContentHelper settingsContentHelper;

    private PresetsContentHelper presetsContentHelper;

    private volatile ProjectMGLSurfaceView mGLView;

    private volatile Pair<ContentItem<Preset>, Integer> selectedItem;

    private ContentItem<Preset> clipboardItem;

    final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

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

    @Override
    public void onBackPressed()
    {
        // Back first hides an open control panel and only leaves the activity when the panel is
        // already hidden.
        if (getControlPanel().getVisibility() == View.GONE)
        {
            super.onBackPressed();
        }
        else
        {
            getControlPanel().setVisibility(View.GONE);
        }
    }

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

        File presetFolder = new File(PrjmRenderer.getPresetFolder());

        if (!presetFolder.exists())
        {
            if (!presetFolder.mkdir())
            {
                Log.e("projectM", "Could not create: " + presetFolder);
            }
        }

        // Without the preset archive, a download starts and shows its progress dialog.
        File presetZip = new File(PrjmRenderer.getPresetZipFilename());

        if (!presetZip.exists())
        {
            showPopUp("https://projectm.sf.net/presets.zip");
        }

        presetsContentHelper = new PresetsContentHelper(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Settings are read before super.onCreate because updateTheme relies on them and setTheme
        // must run before the window is created.
        settingsContentHelper = new SettingsContentHelper("ACTIVITY_ROLE", getApplicationContext());
        settings = getSettingsContentHelper().getSettings();

        updateTheme();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);
        setOrientation(getResources().getConfiguration().orientation);

        View v = findViewById(R.id.projectM_surface);

        mGLView = ((ProjectMGLSurfaceView) v);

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

        mGLView.getRenderer().setListener(new ProjectMListener()
        {
            @Override
            public void onInitialized(PrjmRenderer renderer)
            {
                PresetFileManager presetFileManager = new PresetFileManager(MainActivity.this);
                presetFileManager.initializePresets(MainActivity.this);
            }

            @Override
            public void onPresetSwitchEvent(final boolean hardCut, final int index)
            {
                // The renderer may report an index the adapter has not loaded yet; such events are
                // logged and dropped instead of updating settings.
                ContentItem<Preset> item = arrayAdapter.getItem(index);

                if (item == null)
                {
                    Log.w(getTag(), "null item at index: " + index + ", hardCut=" + hardCut);
                    return;
                }

                arrayAdapter.onPresetSwitchEvent(hardCut, index);

                // The current index is persisted so onInitialized can restore the same preset on
                // the next start.
                getSettings().setPresetIndex(index);
                getSettingsContentHelper().updateSettings(getContentResolver(), getSettings());

                notifyBrowserUpdated();
            }
        });

        Intent intent = getIntent();

        // A search intent starts with the query as playlist name; a view intent leaves the
        // playlist null; anything else uses the empty name, which loads all presets.
        if (Intent.ACTION_SEARCH.equals(intent.getAction()))
        {
            playlist = intent.getStringExtra(SearchManager.QUERY);
        }
        else if (Intent.ACTION_VIEW.equals(intent.getAction()))
        {
            // do nothing
        }
        else
        {
            playlist = "";
        }

        arrayAdapter = new PresetViewArrayAdapter(this, R.layout.preset_item, getPrjmRenderer())
        {
            @Override
            protected synchronized void onClick(ContentItem<Preset> item, Integer pos)
            {
                updateSelectedItem(item, pos);
            }

            @Override
            protected synchronized void onLongClick(ContentItem<Preset> item, Integer pos)
            {
                // A long click only records the selection without switching presets, so the
                // context menu acts on this row.
                selectedItem = new Pair<ContentItem<Preset>, Integer>(item, pos);
                openContextMenu(getPresetList());
            }
        };

        registerForContextMenu(getPresetList());

        getPresetList().setAdapter(arrayAdapter);

        // Icons are set in code after setContentView, once the views exist.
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
    }

    public void updateTheme()
    {
        setTheme(getSettings().isFullScreenEnabled() ?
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
        if (super.onPrepareOptionsMenu(menu))
        {
            updateOptionsMenu(menu);

            return true;
        }

        return false;
    }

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
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Intent intent;

        switch (item.getItemId())
        {
        case R.id.lock_preset:

            // lockPreset toggles the lock, so the saved flag is read back from the renderer rather
            // than assumed.
            mGLView.getRenderer().lockPreset();

            getSettings().setLocked(mGLView.getRenderer().isPresetLocked());
            getSettingsContentHelper().updateSettings(getContentResolver(), getSettings());

            notifyBrowserUpdated();

            return true;

        case R.id.toggle_shuffle:

            getPrjmRenderer().setShuffleEnabled(!getPrjmRenderer().isShuffleEnabled() ? true : false);

            return true;

        case R.id.settings:

            intent = new Intent(getApplicationContext(), SettingsActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
            // The settings screen is opened without history and this activity finishes, so it is
            // rebuilt with the new settings on return.
            finish();

            return true;

        case R.id.browse_presets:

            // Opening the browser scrolls to the renderer's current preset when it has one.
            if (getControlPanel().getVisibility() == View.GONE)
            {
                Integer index = getPrjmRenderer().getSelectedPresetIndex();

                if (index != null)
                {
                    getPresetList().setSelection(index);
                }

                getControlPanel().setVisibility(View.VISIBLE);
            }
            else
            {
                getControlPanel().setVisibility(View.GONE);
            }

            return true;

        case R.id.help:

            showHelp();

            return true;

        default:

            return super.onOptionsItemSelected(item);

        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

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

        mGLView.getRenderer().done();
    }

    protected void updatePresetListModel(Collection<ContentItem<Preset>> presets)
    {
        // A non-empty collection replaces the adapter content directly and takes its playlist name
        // from the first preset; an empty or null collection falls back to querying the content
        // provider.
        if (presets != null && !presets.isEmpty())
        {
            arrayAdapter.clear();

            for (ContentItem<Preset> contentItem : presets)
            {
                arrayAdapter.add(contentItem);
            }

            String playlist = presets.iterator().next().getContent().getPlaylist();

            setPlaylist(playlist);
            getControlPanelTitle().setText(playlist);
        }
        else
        {
            // With no playlist name the query has no filter at all; otherwise only non-deleted
            // presets of that playlist are loaded.
            String selection = TextUtils.isEmpty(playlist) ? null : "playlist=? and not deleted";

            String[] selectionArgs = TextUtils.isEmpty(playlist) ? null : new String[] { playlist };

            getPresetsContentHelper().updateArrayAdapter(getContentResolver(), selection, selectionArgs, arrayAdapter);

            // The playlist name is re-derived from the first loaded row, so it becomes null when
            // nothing was loaded and the title then shows "default".
            playlist = arrayAdapter.isEmpty() ? null : arrayAdapter.getItem(0).getContent().getPlaylist();

            setPlaylist(playlist);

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
        // Closing the options menu resumes the activity and the GL view.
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

        final Pair<ContentItem<Preset>, Integer> selectedItem = selectedItem();

        switch (item.getItemId())
        {
        case R.id.context_soft_cut_to_preset:

            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {

                    getPrjmRenderer().selectPreset(selectedItem.second, false);

                }
            });

            return true;

        case R.id.context_remove_preset:

            removePreset(selectedItem);

            return true;

        case R.id.context_cut_preset:

            // Cut copies the item to the clipboard before removing it so it can be pasted later at
            // another position.
            setClipboardItem(selectedItem.first);
            removePreset(selectedItem);

            return true;

        case R.id.context_paste_preset:
            // Returning false here leaves the item unhandled when nothing has been cut yet.
            if (getClipboardItem() == null)
            {
                return false;
            }
            else
            {
                // The database insert is positioned between the neighbours of the selected row,
                // and the renderer and adapter insert at the selected index, so all three keep the
                // same order.
                getPresetsContentHelper().insertPresetAt(getContentResolver(), getPrevPreset(), getNextPreset(),
                    getClipboardItem().getContent());
                Preset content = clipboardItem.getContent();
                getPrjmRenderer().insertPresetURL(selectedItem.second, content.getUrl(),
                    content.getFileNameNoSuffix(), 3);
                arrayAdapter.insert(clipboardItem, selectedItem.second);
                return true;
            }

        default:

            return super.onContextItemSelected(item);

        }
    }

    public void removePreset(Pair<ContentItem<Preset>, Integer> selectedItem)
    {
        // Removal is finished asynchronously: the observer drops the preset from the renderer and
        // adapter only after the provider reports the change caused by the update below, so the
        // observer must be registered before that update.
        getContentResolver().registerContentObserver(selectedItem.first.getUri(), false,
            new ContentItemObserver<Preset>(selectedItem)
            {
                @Override
                public void onChange(ContentItem<Preset> contentItem, Integer pos)
                {
                    getPrjmRenderer().removePreset(pos);
                    arrayAdapter.remove(contentItem);
                }
            });

        // Presets are marked deleted rather than removed; list queries filter them out with "not
        // deleted".
        selectedItem.first.getContent().setDeleted(true);

        getPresetsContentHelper().updatePreset(getContentResolver(), selectedItem.first.getContent());
    }

    private ContentItem<Preset> getNextPreset()
    {
        int pos = selectedItem.second;

        // At the last row there is no following preset; the paste then appends after the previous
        // one.
        if (pos == arrayAdapter.getCount() - 1)
        {
            return null;
        }

        return arrayAdapter.getItem(pos + 1);
    }

    private ContentItem<Preset> getPrevPreset()
    {
        int pos = selectedItem.second;

        // At row 0 or an unset negative position there is no previous preset.
        if (pos <= 0)
        {
            return null;
        }

        return arrayAdapter.getItem(pos - 1);
    }

    protected String getTag()
    {
        return getClass().getSimpleName();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.preset_context_menu, menu);
        menu.setHeaderIcon(R.drawable.icon);
        menu.setHeaderTitle(selectedItem().first.getContent().getFileNameNoSuffix());

        MenuItem pastePrestMenuItem = menu.findItem(R.id.context_paste_preset);

        if (clipboardItem == null)
        {
            pastePrestMenuItem.setTitle("Paste");
            pastePrestMenuItem.setEnabled(false);
        }
        else
        {
            pastePrestMenuItem.setEnabled(true);
            pastePrestMenuItem.setTitle("Paste " + clipboardItem.getContent().getFileNameNoSuffix());
        }
    }

    private Pair<ContentItem<Preset>, Integer> selectedItem()
    {
        return selectedItem;
    }

    public PresetsContentHelper getPresetsContentHelper()
    {
        return presetsContentHelper;
    }

    public ContentItem<Preset> getClipboardItem()
    {
        return clipboardItem;
    }

    public void setClipboardItem(ContentItem<Preset> clipboardItem)
    {
        this.clipboardItem = clipboardItem;
    }

    public PrjmRenderer getPrjmRenderer()
    {
        return getProjectMGLSurfaceView().getRenderer();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Non-system keys open the search dialog pre-filled with the pressed key's label; system
        // keys keep their default handling.
        return !event.isSystem() ? startSearchHelper(keyCode, event) : super.onKeyDown(keyCode, event);
    }

    private boolean startSearchHelper(String text)
    {
        Bundle appSearchData = null;

        startSearch(String.valueOf(text), false, appSearchData, false);

        return true;
    }

    private boolean startSearchHelper(int keyCode, KeyEvent event)
    {
        // Enter is excluded so it can activate the focused list row instead of starting a search.
        if (event != null && !event.isSystem() && keyCode != KeyEvent.KEYCODE_ENTER)
        {
            return startSearchHelper(String.valueOf(event.getDisplayLabel()));
        }

        return false;
    }

    protected final SettingsContentHelper getSettingsContentHelper()
    {
        return settingsContentHelper;
    }

    protected final Settings getSettings()
    {
        return settings;
    }

    protected final void updateSelectedItem(ContentItem<Preset> item, Integer pos)
    {
        selectedItem = new Pair<ContentItem<Preset>, Integer>(item, pos);

        // The selection is always remembered, but the renderer is only asked to switch when the
        // position is valid for its current playlist, e.g. pos 5 with a playlist of 5 presets is
        // ignored.
        if (pos != null && pos != -1 && pos < mGLView.getRenderer().getPlaylistSize())
        {
            mGLView.getRenderer().selectPreset(pos);
        }
    }

    Dialog dialog;

    public void showHelp()
    {
        try
        {
            dialog = new Dialog(this);

            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vi = inflater.inflate(R.layout.help, null);
            dialog.setContentView(vi);

            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            dialog.setTitle("projectM v" + packageInfo.versionName);
            dialog.setCancelable(true);
            dialog.show();
            WebView webview = (WebView) vi.findViewById(R.id.helpwebview);
            String summary = "<html><body><a href=http://projectM.sf.net>http://projectm.sf.net</a><br/></br>"

                + "<font size=-1>Developed by <a href=mailto:author@mail.example>Alex Example</a> and Sam Sample<br/><br/></font>"

                + "<font size=+2><b>Usage</b><br/></font>"

                + "<b> Tap</b> the screen to change preset</br>"

                + "<b> Long Tap</b> the screen to smoothly transition to a new preset</br>"

                + "<b> Shuffle</b> controls whether to select a random preset or the next one in the playlist<br>"

                + "<b> Lock</b> prevents projectM from changing the preset periodically<br/></br>"

                + "<font size=+2><b>Preset Browser</b></font><br/>"

                + "<b>Long Press</b> on a preset to bring up an advanced options menu<br/></br>"

                + "<font size=+2><b>Is projectM slow?</b></font><br/>"

                + "Chances are your <b>Texture Size</b> (in Settings) is too high.  Texture size is directly related to <b>GPU</b> performance.  Lowering this number to 512, or even 256 can help with slow performance. Increasing it can make the visuals sharper, up until it is larger than your screen resolution."

                + "<br /><br/><b>Mesh Size</b> controls the precision of certain stretching and warping effects and is <b>CPU</b> dependent.  If changing the texsize doesn't help, or if only certain presets are slow, then lowering the mesh size could help."

                + "<br /><br/><font size=-1><b>Known Issues</b><br/><br/>"

                + "Only one program can use the Microphone Input at a time, so if you are running projectM as a live wallpaper or using a voice recorder, Mic Input will not work in the standalone app. We are working on this as well."

                + "</font></body></html>";

            webview.loadData(summary, "text/html", null);
        }
        catch (Exception e)
        {
            Log.e("projectM", "Exception while showing download popup: " + e.getMessage());
        }
    }

    public void showPopUp(String url)
    {
        try
        {
            dialog = new Dialog(this);

            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vi = inflater.inflate(R.layout.download_popup, null);
            dialog.setContentView(vi);
            dialog.setTitle("Starting Preset Download...");
            dialog.setCancelable(true);
            mProgressDialog = (ProgressBar) vi.findViewById(R.id.progressbar_Horizontal);
            mProgressDialog.setIndeterminate(false);

            // The bar maximum is one above 100.
            mProgressDialog.setMax(101);

            DownloadFile downloadFile = new DownloadFile(this);
            downloadFile.execute(url);
            dialog.show();
        }
        catch (Exception e)
        {
            Log.e("projectM", "Exception while showing download popup: " + e.getMessage());
        }
    }

    ProgressBar mProgressDialog;

    @Override
    protected void onNewIntent(Intent intent)
    {
        handleIntent(intent);
    }

    protected void handleIntent(Intent intent)
    {
        if (Intent.ACTION_VIEW.equals(intent.getAction()) || Intent.ACTION_SEARCH.equals(intent.getAction()))
        {
            String query = intent.getStringExtra(SearchManager.QUERY);

            Uri uri = intent.getData();

            Log.i(getTag(), "uri for intent: " + uri + ", query string: " + query);

            ContentItem<Preset> preset = getPresetsContentHelper().getPreset(getContentResolver(), uri);

            // A preset not present in the adapter gives a negative position and is only logged, so
            // the selection is left unchanged.
            int position = arrayAdapter.getPosition(preset);

            Log.i(getTag(), "position: " + position);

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
    public void onInitialized(final Collection<ContentItem<Preset>> presets)
    {
        // Preset initialization can report from a background thread, while the adapter and list
        // views may only be touched on the UI thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The adapter is bound to the renderer before the list model is filled, and the
                // renderer playlist is refreshed from the same collection afterwards so list
                // positions and renderer indices refer to the same presets.
                arrayAdapter.onInitialized(getPrjmRenderer());
                updatePresetListModel(presets);
                getPrjmRenderer().refreshPlaylist(presets);

                // Runs only when the renderer lock and the saved lock disagree; lockPreset is used
                // as a toggle here, so calling it when both are already locked would unlock the
                // preset.
                if (!(getPrjmRenderer().isPresetLocked() && getSettings().isLocked()))
                {
                    // Either side being locked while the other is not means the renderer is
                    // currently unlocked and the saved setting asks for a lock, or the reverse;
                    // one toggle brings them back in line.
                    if (getPrjmRenderer().isPresetLocked() || getSettings().isLocked())
                    {
                        getPrjmRenderer().lockPreset();
                    }
                }

                // Restores the saved preset only when one was stored (not -1), it differs from
                // what the renderer already shows, and it is still inside the current playlist, so
                // a shorter playlist never gets an out-of-range index.
                if (getSettings().getPresetIndex() != -1
                    && !Integer.valueOf(getSettings().getPresetIndex()).equals(
                        getPrjmRenderer().getSelectedPresetIndex())
                    && getSettings().getPresetIndex() < getPrjmRenderer().getPlaylistSize())
                {
                    getPrjmRenderer().selectPreset(getSettings().getPresetIndex());
                }
            }
        });
    }
}
