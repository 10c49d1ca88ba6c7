package unnamed;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;

import com.wellalin.app.android.R;
import com.wellalin.app.android.database.BookmarkTable;
import com.wellalin.app.android.entry.Entry;
import com.wellalin.app.android.function.home.EntryListFragment;

import java.util.ArrayList;

/**
 * Root of the favorites tab: lists the bookmarked entries. A tap opens an entry as in a channel's
 * list, and the list reloads whenever a favorite changes.
 */
public class FavoritesListFragment extends EntryListFragment {
	private LocalBroadcastManager favoriteManager;
	private BroadcastReceiver favoriteReceiver;

	/**
	 * Starts with an empty list, so no feed is loaded, also when Android re-creates it.
	 */
	public FavoritesListFragment() {
		setEntries(new ArrayList<Entry>());
	}

	/**
	 * Opened entries are pushed onto container.
	 */
	public FavoritesListFragment setContainer(BaseContainerFragment container) {
		setParent(container);
		return this;
	}

	public void search(String query) {
		onResult(query);
	}

	/**
	 * Reads the bookmarks again and shows them; does nothing before the view exists.
	 */
	public void reload() {
		if (getActivity() == null || getView() == null) {
			return;
		}
		ArrayList<Entry> favorites = new ArrayList<Entry>();
		Cursor cursor = getActivity().getContentResolver().query(BookmarkTable.bookmarksUri,
				RssHelper.ENTRY_COLUMNS, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				favorites.add(new Entry(
						cursor.getString(cursor.getColumnIndex(BookmarkTable.COLUMN_NAME)),
						cursor.getString(cursor.getColumnIndex(BookmarkTable.COLUMN_ENTRY_LINK)),
						cursor.getString(cursor.getColumnIndex(BookmarkTable.COLUMN_TYPE)),
						cursor.getString(cursor.getColumnIndex(BookmarkTable.COLUMN_THUMBNAIL_LINK))));
			}
			cursor.close();
		}
		for (Entry favorite : favorites) EntryCache.getInstance().addEntry(favorite);
		showEntries(favorites);
		setEmptyState(favorites.isEmpty(), R.string.nocontent);
	}

	@Override
	public String getTitle() {
		return getString(R.string.favorites_title);
	}

	@Override
	protected String getScreenName() {
		return "Favorites View";
	}

	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);
		Pair<LocalBroadcastManager, BroadcastReceiver> pair = ReceiverRegistry.register(getActivity(),
				"pis.android.rss.rssplayer.RECEIVE_FAVORITE_CHANGE",
				new ReceiverRegistry.IntentCallback() {
					@Override
					public void onReceive(Intent intent) {
						reload();
					}
				});
		favoriteManager = pair.first;
		favoriteReceiver = pair.second;
		reload();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ReceiverRegistry.unregister(favoriteManager, favoriteReceiver);
	}
}
