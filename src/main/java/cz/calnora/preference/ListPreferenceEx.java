package cz.calnora.preference;

import android.content.Context;
import android.preference.ListPreference;

/**
 * A list preference whose summary is its chosen entry.
 */
public class ListPreferenceEx extends ListPreference
{
	public ListPreferenceEx(Context context)
	{
		super(context);
	}

	@Override
	public CharSequence getSummary()
	{
		// This is null while the stored value matches no entry.
		return getEntry();
	}
}
