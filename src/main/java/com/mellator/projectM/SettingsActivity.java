/*
 * Shows a settings screen whose spinners and checkbox edit a Settings object loaded through a
 * SettingsContentHelper. The helper's role depends on whether the activity was opened with
 * ACTION_VIEW. Each spinner is filled from standard values merged with the stored value, so a
 * stored value outside the standard list still appears and is preselected. Each spinner then gets
 * a listener that writes the picked value into the shared Settings and saves it at once through
 * onSettingsChange. Back navigation opens MainActivity only outside wallpaper mode.
 */
package com.mellator.projectM;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.Toast;

import com.mellator.projectM.contenthelpers.SettingsContentHelper;
import com.mellator.projectM.model.Settings;

import java.util.ArrayList;

public class SettingsActivity extends Activity {

	SettingsContentHelper settingsContentHelper;
	/**
	 * The one Settings instance loaded in onCreate. Every listener changes it and saves the whole
	 * object.
	 */
	private Settings settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Toast.makeText(this, "   example_user Presents\n-market.example -", Toast.LENGTH_LONG).show();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		Log.w(getTag(), "isWallPaper: " + isWallPaper() + ", intent action:"
				+ getIntent().getAction() + ", cats: "
				+ getIntent().getCategories() + ", extras: "
				+ getIntent().getExtras());
		// The launch mode decides which role the helper reads and writes settings under.
		if (isWallPaper()) {
			settingsContentHelper = new SettingsContentHelper("WALLPAPER_ROLE",
					getApplicationContext());
		} else {
			settingsContentHelper = new SettingsContentHelper("ACTIVITY_ROLE",
					getApplicationContext());
		}
		settings = settingsContentHelper.getSettings();
		// Beat sensitivity is cast to int for the spinner. A stored value between entries, such as
		// 7, is inserted in sorted place: 5, 7, 10.
		initializeSpinnner(getBeatSensitivitySpinner(), (int)settings.getBeatSensitivity(), 0, 1, 2, 5, 10,25, 50, 75, 100);
		 
		// Mesh sizes offer every integer from 8 to 64.
		initializeSpinnnerRange(getMeshXSpinner(), settings.getMeshX(), 8, 64);
		initializeSpinnnerRange(getMeshYSpinner(), settings.getMeshY(), 8, 64);
		// Texture sizes double from 256: 256, 512, 1024, 2048.
		initializeSpinnnerRangePower(getTextureSizeSpinner(), settings.getTextureSize(), 256, 2048, 2);
	
		// Preset duration lists 5 to 300 (296 entries); smooth duration lists 1 to 30.
		initializeSpinnnerRange(getPresetDurationSpinner(), settings.getPresetDuration(), 5, 300);
		initializeSpinnnerRange(getSmoothPresetDurationSpinner(), settings.getSmoothPresetDuration(), 1, 30);

		getFullScreenCheckBox().setChecked(settings.isFullScreenEnabled());
     
		// Listeners are attached after the initial selections are set, and every change is saved
		// immediately.
		getFullScreenCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { 
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				settings.setFullScreenEnabled(isChecked);
				onSettingsChange(settings);
			} 
		});
		getPresetDurationSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected( AdapterView<?> parent, View view, int position, long id) {
				// Items are the Integer values the adapter was built from. Each spinner's listener
				// writes its own field, then saves.
				Integer value = (Integer)parent.getAdapter().getItem(position);
				if (value != null) {
					settings.setPresetDuration(value);
					onSettingsChange(settings);
				} 
			} 
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		getSmoothPresetDurationSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected( AdapterView<?> parent, View view, int position, long id) {
				Integer value = (Integer)parent.getAdapter().getItem(position);
				if (value != null) {
					settings.setSmoothPresetDuration(value);
					onSettingsChange(settings);
				} 
			} 
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		getMeshXSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected( AdapterView<?> parent, View view, int position, long id) {
				Integer value = (Integer)parent.getAdapter().getItem(position);
				if (value != null) {
					settings.setMeshX(value);
					onSettingsChange(settings);
				} 
			} 
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		getMeshYSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected( AdapterView<?> parent, View view, int position, long id) {
				Integer value = (Integer)parent.getAdapter().getItem(position);
				if (value != null) {
					settings.setMeshY(value);
					onSettingsChange(settings);
				} 
			} 
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		getBeatSensitivitySpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected( AdapterView<?> parent, View view, int position, long id) {
				Integer value = (Integer)parent.getAdapter().getItem(position);
				if (value != null) {
					settings.setBeatSensitivity(value.intValue());
					onSettingsChange(settings);
				} 
			} 
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		getTextureSizeSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected( AdapterView<?> parent, View view, int position, long id) {
				Integer value = (Integer)parent.getAdapter().getItem(position);
				if (value != null) {
					settings.setTextureSize(value);
					onSettingsChange(settings);
				} 
			} 
			public void onNothingSelected(AdapterView<?> parent) {
 
			}

		});
	}

	private String getTag() {
		return getClass().getSimpleName();
	}
	/**
	 * Builds a geometric series by repeated multiplication. With start 256, step 2 and end 2048 it
	 * gives 256, 512, 1024, 2048. The loop ends only if start is positive and step is greater than
	 * 1; otherwise value never passes end.
	 */
	private void initializeSpinnnerRangePower(Spinner spinner, int selection,
			int start, int end, int step) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int value = start; value <= end; value *= step) {
			list.add(value);
		}
		int[] values = new int[list.size()];
		for (int i=0; i < values.length; i++) {
			values[i] = list.get(i);
		}
		initializeSpinnner(spinner, selection, values);
	}
	/**
	 * Persists the whole Settings object through the content resolver on every single change.
	 */
	protected void onSettingsChange(Settings settings) {
		settingsContentHelper.updateSettings(getContentResolver(), settings);

	}

	protected Pair<Integer, ? extends SpinnerAdapter> createSpinnerAdapterRange(Integer selection, int start, int end) {
		return createSpinnerAdapterRange(selection, start, end, 1);
	}
	/**
	 * Bounds given in reverse order are swapped, so (64, 8) yields the same 8 to 64 list as (8,
	 * 64).
	 */
	protected Pair<Integer, ? extends SpinnerAdapter> createSpinnerAdapterRange(Integer selection, int start, int end, int step) {
		// swap bounds if given in reverse order
		if (start > end) {
			int tmp = start;
			start = end;
			end = tmp;
		}
		int[] values = new int[end - start + 1];
		int i = 0;
		for (int value = start; value <= end; value += step) {
			values[i]  = value;
			++i;
		}
		return createSpinnerAdapter(selection, values);
	}
	/**
	 * Only the ACTION_VIEW launch reopens MainActivity after this activity finishes. In wallpaper
	 * mode the screen just closes.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (!isWallPaper()) {
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * Any action other than ACTION_VIEW, including none, counts as wallpaper mode. A null intent
	 * gives false.
	 */
	protected boolean isWallPaper() {
		return getIntent() != null && !Intent.ACTION_VIEW.equals(getIntent().getAction());
	}

	/**
	 * Merges the ascending standard values with the current selection and returns the selection's
	 * adapter position, or null if the selection was null. A value is skipped when it equals the
	 * last item added, so adjacent duplicates collapse. Example: selection 7 with 0, 1, 2, 5, 10
	 * gives 0, 1, 2, 5, 7, 10 and index 4. Selection 5 gives 0, 1, 2, 5, 10 and index 3, pointing
	 * at the existing 5.
	 */
	protected Pair<Integer, ArrayAdapter<Integer>> createSpinnerAdapter(Integer selection, int... values) {
		ArrayAdapter<Integer>  spinnerAdapter = new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Integer index = null;
		for (int i=0; i< values.length; i++) {

			// While the selection is at or above this value, the standard value goes in first.
			if (selection == null || selection >= values[i]) {
				// add standard preset value
				if (spinnerAdapter.getCount() <= 0 || values[i] != spinnerAdapter.getItem(spinnerAdapter.getCount() - 1)) {
					spinnerAdapter.add(values[i]);
				}

			} else {
				// insert the current selection in sorted position before this value
				if (spinnerAdapter.getCount() <= 0 || selection.intValue() != spinnerAdapter.getItem(spinnerAdapter.getCount() - 1).intValue()) {
					spinnerAdapter.add(selection);
				}
				// Clearing the selection means only the first larger value triggers insertion. The
				// index is the last item, whether the selection was just added or an equal value
				// was already there.
				selection = null;
				index = spinnerAdapter.getCount() - 1;
				if (spinnerAdapter.getCount() <= 0 || values[i] != spinnerAdapter.getItem(spinnerAdapter.getCount() - 1)) {					
					spinnerAdapter.add(values[i]);
				}
			}
		}
		if (selection != null) {
			// selection is above all standard values: append it
			if (spinnerAdapter.getCount() <= 0 || !selection.equals(spinnerAdapter.getItem(spinnerAdapter.getCount() - 1))) {
				spinnerAdapter.add(selection);
			}
			// Points at the appended selection, or at the equal last value when it was already
			// present: 100 with a maximum of 100 gives the existing 100.
			index = spinnerAdapter.getCount() - 1;
		}
		return new Pair<Integer, ArrayAdapter<Integer>>(index, spinnerAdapter);
	}

	protected void initializeSpinnnerRange(Spinner spinner, Integer selection,
			int start, int end) {
		initializeSpinnnerRange(spinner, selection, start, end, 1);
	}
	/**
	 * Sets the adapter, then selects the merged position only when one was found. With a null
	 * selection the spinner keeps its default first item.
	 */
	protected void initializeSpinnnerRange(Spinner spinner, Integer selection,
			int start, int end, int step) {
		Pair<Integer, ? extends SpinnerAdapter> spinnerAdapter = createSpinnerAdapterRange(selection, start, end, step);
		spinner.setAdapter(spinnerAdapter.second);
		if (spinnerAdapter.first != null) {
			spinner.setSelection(spinnerAdapter.first);
		}

	}
	protected void initializeSpinnner(Spinner spinner, Integer selection, int... values) {

		Pair<Integer, ArrayAdapter<Integer>> spinnerAdapter = createSpinnerAdapter(selection, values);
		spinner.setAdapter(spinnerAdapter.second);
		if (spinnerAdapter.first != null) {
			spinner.setSelection(spinnerAdapter.first);

		}
	}
	/**
	 * Each getter looks the view up again on every call rather than caching it.
	 */
	protected Spinner getTextureSizeSpinner() {
		return (Spinner) findViewById(R.id.texture_size_spinner);
	}

	protected Spinner getPresetDurationSpinner() {
		return (Spinner) findViewById(R.id.preset_duration_spinner);
	}

	protected Spinner getSmoothPresetDurationSpinner() {
		return (Spinner) findViewById(R.id.smooth_preset_duration_spinner);
	}

	protected Spinner getMeshXSpinner() {
		return (Spinner)findViewById(R.id.meshx_spinner);
	}

	protected Spinner getMeshYSpinner() {
		return (Spinner)findViewById(R.id.meshy_spinner);
	}

	protected Spinner getBeatSensitivitySpinner() {
		return  (Spinner)findViewById(R.id.beat_sensitivity_spinner);
	}

	protected CheckBox getFullScreenCheckBox() {
		return (CheckBox) findViewById(R.id.fullscreen_on_startup_checkbox);
	}

}
