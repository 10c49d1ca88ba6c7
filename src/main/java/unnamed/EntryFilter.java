/*
 * Filters the adapter's entries by title, ignoring case and accents, and hands the matches back to
 * the adapter to display.
 */
package unnamed;

import android.widget.Filter;

import com.wellalin.app.android.entry.Entry;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class EntryFilter extends Filter {
	private List<Entry> entries;
	private EntryListAdapter adapter;
	public EntryFilter(EntryListAdapter adapter, List<Entry> entries) {
		this.adapter = adapter;
		this.entries = entries;
	}
	/**
	 * NFD splits accented letters into base letter plus combining mark, and the regex then drops
	 * the marks, so "é" becomes "e".
	 */
	public static String stripAccents(String s)
	{
	    s = Normalizer.normalize(s, Normalizer.Form.NFD);
	    s = Pattern.compile("\\p{InCombiningDiacriticalMarks}+").matcher(s).replaceAll("");
	    return s;
	}
	public void setEntries(List<Entry> entries) {
		this.entries = entries;
	}
	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		FilterResults result = new FilterResults();
		List<Entry> filteredEntries = new ArrayList<Entry>();
		// A null or empty constraint returns the whole list itself, not a copy.
		if (constraint == null || constraint.length() <= 0) {
			result.values = entries;
			return result;
		}

		for (int i=0; i< entries.size(); i++) {
			Entry entry = entries.get(i);
			String title = entry.getTitle().toLowerCase();
			title = stripAccents(title);
			// Both sides are lowercased and stripped before the substring test; for example, title
			// "Café Live" becomes "cafe live", which contains "cafe".
			constraint = stripAccents(constraint.toString());
			if (title.contains(constraint.toString().toLowerCase())) {
				filteredEntries.add(entry);
			}
		}
		result.values = filteredEntries;
		return result;
	}
	@SuppressWarnings("unchecked")
	protected void publishResults(CharSequence constraint, FilterResults results) {
		if (results != null) {
			adapter.setEntries((ArrayList<Entry>) results.values);
		}
	}

}
