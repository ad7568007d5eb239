/*
 * Supplies the rename, copy, delete and four sort actions of a playlist spinner's context menu.
 * The constructor registers the spinner for context menus and loads the current playlist from the
 * "current_preset_playlist" preference. Each action either opens a PlaylistActionView dialog or
 * starts an async task on that playlist. Rename and delete adjust the playlist field, write it
 * back to the preference, and pass the refreshed preset list to the Activity when it implements
 * PresetFileWatcher. "All Presets" is treated as the default playlist, and both rename and delete
 * refuse it.
 */
package com.mellator.prjM.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.mellator.prjM.CopyPlaylistAsyncTask;
import com.mellator.prjM.R;
import com.mellator.prjM.SortPlaylistAsyncTask;
import com.mellator.prjM.contenthelpers.PresetSortType;
import com.mellator.prjM.contenthelpers.PresetsContentHelper;
import com.mellator.prjM.util.DialogUtils;
import com.mellator.prjM.util.PresetFileWatcher;
import com.mellator.prjM.views.PlaylistActionView.OkCancelListener;

import java.util.Collection;

public class PlaylistContextMenuClient implements ContextMenuClient {

	/**
	 * Time in milliseconds before each result message closes itself.
	 */
	private static final long DEFAULT_DIALOG_CLOSE_DELAY_MS = 5000;

	private final Activity activity;
    private final SharedPreferences prefs;

	/**
	 * The playlist every menu action works on; it starts as the stored current playlist.
	 */
	private String playlist;

    public PlaylistContextMenuClient(Activity activity, View playlistSpinner, SharedPreferences prefs) {
		super();
		this.playlist = "All Presets";
		// Only activity is checked; a null prefs fails at the getString call below.
		if (activity == null) {
			throw new NullPointerException("activity");
		}
		this.activity = activity;
        this.prefs = prefs;
        setPlaylist(prefs.getString("current_preset_playlist", "All Presets"));
		// The Activity must register the spinner before openContextMenu in show(View) can bring up
		// a menu for it.
		getActivity().registerForContextMenu(playlistSpinner);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		getMenuInflater().inflate(R.menu.playlist_context_menu, menu);
		menu.setHeaderIcon(R.drawable.icon);
        // The title resource is formatted with the playlist name, so it needs a %s placeholder.
        menu.setHeaderTitle(String.format(getContext().getResources()
                .getString(R.string.playlist_options_menu_title), getPlaylist()));
	}

	protected MenuInflater getMenuInflater() {
		return getActivity().getMenuInflater();
	}

	protected Activity getActivity() {
		return this.activity;
	}

	private boolean startSort(PresetFileWatcher watcher, PresetSortType type,
			boolean ascending) {
		// The task gets the sort key and direction; start takes the playlist to sort and the text
		// shown while it runs.
		SortPlaylistAsyncTask sortTask = new SortPlaylistAsyncTask(watcher,
				getContext());
		sortTask.setPresetSortType(type);
		sortTask.setAscending(ascending);
		sortTask.start(getPlaylist(), "Starting Playlist Sort...");
		// Always true, so the menu item counts as handled whatever the task later does.
		return true;
	}

	public Context getContext() {
		return getActivity();
	}

	public PresetsContentHelper getPresetsContentHelper() {
		return new PresetsContentHelper(getContext());
	}

	public String getPlaylist() {
		return this.playlist;
	}

	public void setPlaylist(String playlist) {
		this.playlist = playlist;
	}

	protected Collection<String> getPlaylists() {
		return getPresetsContentHelper().getPlaylists();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// An id not listed here returns false, which lets ContextMenuClientManager offer the item
		// to the next client.
		switch (item.getItemId()) {
		case R.id.context_rename_playlist: {
			renamePlaylist();
			return true;
		}

		case R.id.context_copy_playlist: {
			copyPlaylist();
			return true;
		}
		case R.id.context_delete_playlist: {
			deletePlaylist();
			return true;
		}
		// The four sort ids are the combinations of two keys, alphabetic or rating, and two
		// directions.
		case R.id.context_sort_alpha_asc:
			return startSort(getPresetFileWatcher(), PresetSortType.Alphabetic,
					true);
		case R.id.context_sort_alpha_desc: {
			return startSort(getPresetFileWatcher(), PresetSortType.Alphabetic,
					false);
		}
		case R.id.context_sort_rating_asc: {
			return startSort(getPresetFileWatcher(), PresetSortType.Rating,
					true);
		}
		case R.id.context_sort_rating_desc: {
			return startSort(getPresetFileWatcher(), PresetSortType.Rating,
					false);
		}
		default: {
			return false;
		}
		}

	}

	private void copyPlaylist() {

		Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(String.format(
				getContext().getResources()
						.getString(R.string.copy_playlist_title), getPlaylist()));

		final PlaylistActionView playlistDialogView = createPlaylistDialogView();
		playlistDialogView.getPlaylistEditText().setHint(
				R.string.new_playlist_hint);
		builder.setView(playlistDialogView);
		final AlertDialog dialog = builder.create();
		playlistDialogView.setOkCancelListener(new OkCancelListener() {
			@Override
			public void onOk() {
				dialog.dismiss();
				// Unlike rename, the copy target is not trimmed or checked for emptiness.
				String newPlaylist = playlistDialogView.getPlaylistEditText()
						.getText().toString();

				if (playlistExists(newPlaylist)) {
					AlertDialog alertDialog = new Builder(getContext())
							.setTitle("Error")
							.setMessage(
									String.format(
											"Playlist \"%s\" already exists. Try copying to a different playlist name.",
											newPlaylist)).show();
					DialogUtils.closeDialogAfterDelay(alertDialog,
							DEFAULT_DIALOG_CLOSE_DELAY_MS);
				} else {

					// The copy runs as a task: setTarget gives the new name, and start gives the
					// source playlist and a progress message.
					CopyPlaylistAsyncTask task = new CopyPlaylistAsyncTask(
							getPresetFileWatcher(), getContext());
					task.setTarget(newPlaylist);
					task.start(
							getPlaylist(),
							String.format("Copying Playlist %s...",
									getPlaylist()));
				}
			}

			@Override
			public void onCanceled() {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	private void renamePlaylist() {
		Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(R.string.rename_playlist);

		// Checked before any dialog is built, so the default playlist never reaches the rename
		// dialog.
		if (getPlaylist().equals("All Presets")) {
			AlertDialog alertDialog = new Builder(getContext())
					.setTitle("Error")
					.setMessage("Cannot rename the default playlist.").show();
			DialogUtils.closeDialogAfterDelay(alertDialog,
					DEFAULT_DIALOG_CLOSE_DELAY_MS);
			return;
		}
		final PlaylistActionView playlistDialogView = createPlaylistDialogView();
		playlistDialogView.setHint("Type a new playlist name here");
		// The field is prefilled with the current name, ready to edit.
		playlistDialogView.setPlaylist(getPlaylist());
		builder.setView(playlistDialogView);
		final AlertDialog dialog = builder.create();
		playlistDialogView.setOkCancelListener(new OkCancelListener() {
			@Override
			public void onOk() {
				dialog.dismiss();
				// Trimmed first, so " Jazz " becomes "Jazz", and input of only spaces becomes ""
				// and is rejected below.
				String newPlaylist = playlistDialogView.getPlaylistEditText()
						.getText().toString().trim();
				if (newPlaylist.equals("")) {
					AlertDialog alertDialog = new Builder(getContext())
							.setTitle("Error")
							.setMessage("Invalid playlist name.").show();
					DialogUtils.closeDialogAfterDelay(alertDialog,
							DEFAULT_DIALOG_CLOSE_DELAY_MS);
				} else {
					if (playlistExists(newPlaylist)) {
						AlertDialog alertDialog = new Builder(getContext())
								.setTitle("Error")
								.setMessage(
										String.format(
												"Playlist %s already exists. Please try again with a different name.",
												newPlaylist.trim())).show();
						DialogUtils.closeDialogAfterDelay(alertDialog,
								DEFAULT_DIALOG_CLOSE_DELAY_MS);
					} else {
						// Order matters: rename in storage, then follow the rename in the field
						// only if this playlist is the stored current one, then persist the field.
						getPresetsContentHelper().renamePlaylist(getPlaylist(),
								newPlaylist);
						// Example: with the preference at "Mix", renaming "Mix" to "Party" sets
						// the field to "Party", which updateSettings then stores.
						if (getPresetPlaylistPreference().equals(getPlaylist())) {
							setPlaylist(newPlaylist);
						}
						updateSettings();
						// Reads the preference just written by updateSettings, so the watcher gets
						// the presets under the new name.
						getPresetFileWatcher().onPresetsInitialized(
								getPresetsContentHelper().getPresets(
										getPresetPlaylistPreference()));
						AlertDialog alertDialog = new Builder(getContext())
								.setTitle("Success")
								.setMessage(
										String.format(
												"Playlist renamed to %s.",
												newPlaylist)).show();
						DialogUtils.closeDialogAfterDelay(alertDialog,
								DEFAULT_DIALOG_CLOSE_DELAY_MS);
					}

				}
			}

			@Override
			public void onCanceled() {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	private String getPresetPlaylistPreference() {
        // Falls back to "All Presets" when nothing is stored.
        return this.prefs.getString("current_preset_playlist", "All Presets");
	}

    protected void updateSettings() {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("current_preset_playlist", getPlaylist());
        // commit writes synchronously, so a preference read right after this returns the new
        // value.
        editor.commit();
    }
	
	private void deletePlaylist() {
		Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(String.format(
				"Are you sure you want to delete playlist %s?",
				getPlaylist()));
		PlaylistActionView view = createPlaylistDialogView();
		// The delete dialog uses the view only for its OK and Cancel buttons, so the name field is
		// hidden.
		view.getPlaylistEditText().setVisibility(View.GONE);
		builder.setView(view);
		final AlertDialog dialog = builder.create();
		view.setOkCancelListener(new OkCancelListener() {
			@Override
			public void onOk() {
				dialog.dismiss();
				
				String playlist = getPlaylist();
				// Unlike rename, the default-playlist check runs only after the user confirms.
				if (playlist.equals("All Presets")) {
					AlertDialog alertDialog = new Builder(getContext())
							.setTitle("Error")
							.setMessage("Cannot delete the default playlist.").show();
					DialogUtils.closeDialogAfterDelay(alertDialog,
							DEFAULT_DIALOG_CLOSE_DELAY_MS);
				} else {
					getPresetsContentHelper().deletePlaylist(playlist);
					PresetFileWatcher fileWatcher = getPresetFileWatcher();
					// Deleting the stored current playlist switches the selection back to "All
					// Presets"; otherwise the field keeps its value.
					if (playlist.equals(prefs.getString(
							"current_preset_playlist", "All Presets"))) {
						setPlaylist("All Presets");
					}
					updateSettings();
					// Loads the presets of the selection, not of the deleted name.
					fileWatcher.onPresetsInitialized(getPresetsContentHelper()
							.getPresets(getPlaylist()));
					dialog.dismiss();
					AlertDialog alertDialog = new Builder(getContext())
							.setTitle("Success")
							.setMessage(
									String.format("Deleted playlist %s.",
											playlist)).show();
					DialogUtils.closeDialogAfterDelay(alertDialog,
							DEFAULT_DIALOG_CLOSE_DELAY_MS);
				}
			}

			@Override
			public void onCanceled() {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * Protected factory for the dialog content, shared by copy, rename and delete.
	 */
	protected PlaylistActionView createPlaylistDialogView() {
		return PlaylistActionView.inflate(getContext());
	}

	
	/**
	 * Returns null when the Activity does not implement PresetFileWatcher.
	 */
	protected PresetFileWatcher getPresetFileWatcher() {
		return getActivity() instanceof PresetFileWatcher ? (PresetFileWatcher) getActivity()
				: null;
	}

	/**
	 * Exact match against the names PresetsContentHelper returns; callers pass the text trimmed
	 * for rename but untrimmed for copy.
	 */
	protected boolean playlistExists(String playlist) {
		return getPresetsContentHelper().getPlaylists().contains(playlist);
	}
	
	
	public boolean show(View v) {

		// Opens the menu registered for v; the result is always true.
		getActivity().openContextMenu(v);
		return true;
	}
}
