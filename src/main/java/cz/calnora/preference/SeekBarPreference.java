/*
 * Shows an int range on a seek bar whose progress starts at zero. onBindView sets the bar's max to
 * maxValue - minValue and its progress to value - minValue. Each progress change adds minValue
 * back, persists the value and rewrites the summary view. The min, max and units setters take
 * effect only if they are called before the view is bound, because that is when they are read.
 */
package cz.calnora.preference;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import cz.calnora.meteoradarwidget.R;

/**
 * A seek bar from the min to the max value; the value is stored as an int under the key and shown
 * with its units as the summary.
 */
public class SeekBarPreference extends Preference
{
	private int minValue = 0;
	private int maxValue = 100;
	private String units = "";
	private int value;

	public SeekBarPreference(Context context)
	{
		super(context);
		setLayoutResource(R.layout.preference_seekbar);
	}

	public void setMinValue(int minValue)
	{
		this.minValue = minValue;
	}

	public void setMaxValue(int maxValue)
	{
		this.maxValue = maxValue;
	}

	public void setUnits(String units)
	{
		this.units = units;
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue)
	{
		// Reads the stored int and falls back to minValue when none is stored; defaultValue is not
		// used.
		value = getPersistedInt(minValue);
	}

	@Override
	public CharSequence getSummary()
	{
		return value + " " + units;
	}

	@Override
	protected void onBindView(View view)
	{
		super.onBindView(view);
		final TextView summary = view.findViewById(android.R.id.summary);
		SeekBar seekBar = view.findViewById(R.id.seekBar);
		// The old listener is cleared before setProgress, so restoring the progress does not run a
		// listener left over from an earlier binding.
		seekBar.setOnSeekBarChangeListener(null);
		// With minValue 10 and maxValue 50, the bar's max is 40, and a stored 25 is shown at
		// progress 15.
		seekBar.setMax(maxValue - minValue);
		seekBar.setProgress(value - minValue);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// fromUser is ignored, so any progress change after binding persists, including
				// one made in code.
				value = minValue + progress;
				persistInt(value);
				summary.setText(getSummary());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}
}
