/*
 * Asks the user for a name and creates a new playlist. show() wraps an inflated PlaylistActionView
 * in an AlertDialog. Its OK callback checks the typed name against existing playlists, creates it
 * through PresetsContentHelper, and reports the outcome in a message dialog that closes itself
 * after a delay. When the Activity is also a PresetFileWatcher, it receives the new playlist's
 * presets.
 */
package com.mellator.prjM.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;

import com.mellator.prjM.R;
import com.mellator.prjM.contenthelpers.PresetsContentHelper;
import com.mellator.prjM.util.DialogUtils;
import com.mellator.prjM.util.PresetFileWatcher;
import com.mellator.prjM.views.PlaylistActionView.OkCancelListener;

public class AddNewPlaylist {

    /**
     * Time in milliseconds before each result message closes itself.
     */
    protected static final long DEFAULT_DIALOG_CLOSE_DELAY_MS = 4000;

	private Activity context;
	private String playlist;

	public AddNewPlaylist(Activity context, String playlist) {
		this.context = context;
		this.playlist = playlist;
	}

	public Activity getContext() {
		return context;
	}

	public String getPlaylist() {
		return playlist;
	}

	public void setPlaylist(String playlist) {
		this.playlist = playlist;
	}

	protected PlaylistActionView createPlaylistDialogView() {
		return PlaylistActionView.inflate(getContext());
	}

	/**
	 * Compares the name exactly as typed, with no trimming.
	 */
	protected boolean playlistExists(String playlist) {
		return getPresetsContentHelper().getPlaylists().contains(playlist);
	}

	/**
	 * Builds a new helper on every call; no instance is kept.
	 */
	public PresetsContentHelper getPresetsContentHelper() {
		return new PresetsContentHelper(getContext());
	}

	public boolean show() {
		Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(getContext().getResources()
				.getString(R.string.new_playlist));

		final PlaylistActionView playlistDialogView = createPlaylistDialogView();
		playlistDialogView.getPlaylistEditText().setHint(
				R.string.new_playlist_hint);
		builder.setView(playlistDialogView);
		final AlertDialog dialog = builder.create();

		// The listener is attached after create() so the callback can capture the final dialog and
		// close it.
		playlistDialogView.setOkCancelListener(new OkCancelListener() {
			@Override
			public void onOk() {
				// The input dialog is closed first, whatever the outcome, so only the result
				// message remains.
				dialog.dismiss();
				String newPlaylist = playlistDialogView.getPlaylistEditText()
						.getText().toString();
				// Empty input is not rejected here; an empty name goes on to createPlaylist unless
				// it already exists.
				if (playlistExists(newPlaylist)) {
					AlertDialog alertDialog = new Builder(getContext())
							.setTitle("Error")
							.setMessage(
									String.format(
											"Playlist \"%s\" already exists. Try creating a different playlist name.",
											newPlaylist)).show();
					DialogUtils.closeDialogAfterDelay(alertDialog,
							DEFAULT_DIALOG_CLOSE_DELAY_MS);
				} else {
					// createPlaylist's boolean result chooses between the success and failure
					// messages.
					if (getPresetsContentHelper()
							.createPlaylist(newPlaylist)) {
						AlertDialog alertDialog = new Builder(
								getContext())
								.setTitle(String.format(
										"Created new playlist %s",
										newPlaylist))
								.setMessage(
										"Add presets by copying and pasting them from other playlists.")
								.show();
						DialogUtils.closeDialogAfterDelay(alertDialog,
								DEFAULT_DIALOG_CLOSE_DELAY_MS);

						// getPresetFileWatcher() returns null unless the activity implements
						// PresetFileWatcher, and then there is no one to tell.
						if (getPresetFileWatcher() != null) getPresetFileWatcher().onPresetsInitialized(
								getPresetsContentHelper().getPresets(
										newPlaylist));
					} else {
						AlertDialog alertDialog = new Builder(getContext())
								.setTitle("Error")
								.setMessage(
										String.format(
												"Failed to create new playlist %s. Please contact projectM support",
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
		// Always true; the real outcome is known only later, inside the callbacks.
		return true;
	}
	
	protected PresetFileWatcher getPresetFileWatcher() {
		return getContext() instanceof PresetFileWatcher ? (PresetFileWatcher) getContext()
				: null;
	}
}
