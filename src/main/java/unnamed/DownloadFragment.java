/*
 * Shows stored entries in a list that download broadcasts keep current, and narrows it by title
 * through the adapter's filter. onCreate builds the EntryListAdapter. onActivityCreated attaches
 * it to listView, makes this fragment its action listener and registers a receiver, which
 * onDestroyView unregisters. Each download broadcast reloads all entries, then stores the carried
 * progress in the adapter and redraws. Deletions and edits reported by the adapter rerun onResume,
 * which reloads the list with an empty search.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.wellalin.app.android.R;
import com.wellalin.app.android.download.DownloadService;
import com.wellalin.app.android.entry.Entry;
import com.wellalin.app.android.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class DownloadFragment extends BaseFragment
		implements TitledScreen, StringCallback, EntryListAdapter.EntryActionListener, AdapterView.OnItemClickListener {
	/**
	 * Pixel offset read in onCreate from the action bar height dimension.
	 */
	protected int actionBarHeight;
	private EntryListAdapter entryAdapter;
	private LocalBroadcastManager broadcaster;
	private BroadcastReceiver receiver;
	private boolean loaded;
	/**
	 * Filters on the full text after each edit; the other two callbacks do nothing.
	 */
	TextWatcher searchWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		public void afterTextChanged(Editable s) {
			entryAdapter.getEntryFilter().filter(s);
		}
	};
	/**
	 * Expects a DownloadService.DownloadUpdate under the "progress" extra. The adapter keys it by
	 * its URL, so a later update for the same URL replaces the earlier one before the redraw.
	 */
	private void updateProgress(Intent intent) {
		DownloadService.DownloadUpdate progress = (DownloadService.DownloadUpdate) intent.getSerializableExtra("progress");
		entryAdapter.putProgress(progress);
		entryAdapter.notifyDataSetChanged();
	}
	/**
	 * The same loaded list goes to three places: the adapter's source list, the filter's list to
	 * search, and a copy in the shown rows. The cast requires EntryStore to return an ArrayList.
	 */
	private void loadEntries(String search) {
		List<Entry> entries = EntryStore.loadAllEntries(getActivity(), search);
		entryAdapter.setSourceEntries((ArrayList<Entry>) entries);
		entryAdapter.getEntryFilter().setEntries(entries);
		entryAdapter.setEntries(entries);
	}
	private void loadAllEntries() {
		loadEntries("");
	}
	@Override
	public String getTitle() {
		return getString(R.string.download_titile);
	}

	/**
	 * Throws if a click arrives before the adapter exists; a null entry is ignored.
	 */
	public void onEntryClicked(Entry entry) {
		if (entryAdapter == null)
			throw new RuntimeException("Adapter null khi click vao mChannel Adapter");
		if (entry == null)
			return;
		RssHelper.openSplash(getActivity(), entry);
	}

	@Override
	public void onResult(String search) {
		entryAdapter.getEntryFilter().filter(search);
	}

	@Override
	protected String getScreenName() {
		return "Download View";
	}

	/**
	 * Reloads by calling onResume directly, so the base class's onResume also runs again.
	 */
	public void onEntryDeleted(Entry entry) {
		onResume();
	}
	/**
	 * Flips edit mode only when at least one row is shown; with an empty list nothing changes.
	 */
	public void toggleEditMode() {
		if (entryAdapter != null && entryAdapter.getCount() > 0) {
			entryAdapter.setEditMode(!entryAdapter.isEditMode());
		}
	}
	public void onEntryUpdated(Entry entry) {
		onResume();
	}
	/**
	 * Tells the Favorites screen that a bookmark changed, as EntryListFragment does.
	 */
	public void onFavoriteToggled(Entry entry) {
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("pis.android.rss.rssplayer.RECEIVE_FAVORITE_CHANGE"));
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView.setAdapter(entryAdapter);
		entryAdapter.setListener(this);
		// The registry returns the manager and receiver as a pair, and both are kept so
		// onDestroyView unregisters that same receiver.
		Pair<LocalBroadcastManager, BroadcastReceiver> adder = ReceiverRegistry.register(
				getActivity(), "pis.android.rss.rssplayer.RECEIVE_DOWNLOAD", new ReceiverRegistry.IntentCallback() {
					public void onReceive(Intent intent) {
						// Entries are reloaded first; updateProgress then stores the update and
						// redraws.
						loadAllEntries();
						updateProgress(intent);
					}
				});
		broadcaster = adder.first;
		receiver = adder.second;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		entryAdapter = new EntryListAdapter(getActivity());
		actionBarHeight = getResources().getDimensionPixelOffset(R.dimen.ab_height);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = super.onCreateView(inflater, container, savedInstanceState);
		// Cleared each time the view is built, so the following onResume loads the entries.
		loaded = false;
		showAd();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ReceiverRegistry.unregister(broadcaster, receiver);
	}

	/**
	 * Does nothing; row taps reach onEntryClicked through the adapter's own click handlers.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	@Override
	public void onResume() {
		super.onResume();
		// While loaded is false, resuming reloads every entry with an empty search.
		if (!loaded) {
			loadEntries("");
		}
	}
}
