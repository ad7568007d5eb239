/*
 * A LinearLayout inflated from playlist_action_view that holds a playlist-name field and OK and
 * Cancel buttons. setOkCancelListener wires both buttons to a caller's listener and records which
 * one was pressed last, and isCanceled and isOk report that.
 */
package com.mellator.prjM.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mellator.prjM.R;

public class PlaylistActionView extends LinearLayout {

	/**
	 * Inflated with no parent; the cast works only while the layout's root element is this class.
	 */
	public static PlaylistActionView inflate(Context context) {
		return (PlaylistActionView) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.playlist_action_view, null);
	}

	/**
	 * Starts true, so a view closed without pressing either button reads as canceled.
	 */
	private boolean canceled = true;

	public PlaylistActionView(Context context) {
		super(context);
	}

	public PlaylistActionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlaylistActionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The flag is set before the listener runs, so code inside onOk or onCanceled can already
	 * query isOk. Calling this again replaces both click handlers.
	 */
	public void setOkCancelListener(final OkCancelListener listener) {
		getOkButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				canceled = false;
				listener.onOk();
			}
		});
		getCancelButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				canceled = true;
				listener.onCanceled();
			}
		});
	}

	/**
	 * Looks the button up by id on every call; findViewById returns null if the layout has no such
	 * id.
	 */
	public Button getOkButton() {
		return (Button) findViewById(R.id.playlist_ok_button);
	}

	public Button getCancelButton() {
		return (Button) findViewById(R.id.playlist_cancel_button);
	}

	public EditText getPlaylistEditText() {
		return (EditText) findViewById(R.id.playlist_edit_text);
	}

	public boolean isCanceled() {
		return this.canceled;
	}

	public boolean isOk() {
		return !isCanceled();
	}

	public String getPlaylist() {
		return getPlaylistEditText().getText().toString();
	}

	/**
	 * TextUtils.isEmpty only catches null or zero length, so a name made only of spaces counts as
	 * present.
	 */
	public boolean hasPlaylist() {
		return !TextUtils.isEmpty(getPlaylist());
	}

	public void setPlaylist(CharSequence text) {
		getPlaylistEditText().setText(text);
	}

	public void setHint(CharSequence hint) {
		getPlaylistEditText().setHint(hint);
	}

	public static interface OkCancelListener {
		void onOk();

		void onCanceled();
	}
}
