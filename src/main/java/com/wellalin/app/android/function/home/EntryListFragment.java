/*
 * Shows the entries of one channel in a filterable list and turns a tapped entry into the next
 * step. Entries come either preset through setEntries or, when none were set, from a
 * GetRssItemTask started in onActivityCreated; both paths end in showEntries, which wires up the
 * adapter. A download receiver registered in onActivityCreated redraws the rows and is
 * unregistered in onDestroy. Nested feeds and web content open as further EntryListFragments
 * pushed onto the parent container, so setParent and setChannel must be called before the fragment
 * is used.
 */
package com.wellalin.app.android.function.home;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.widget.BaseAdapter;

import com.wellalin.app.android.cast.CastHelper;
import com.wellalin.app.android.entry.Channel;
import com.wellalin.app.android.entry.Entry;
import com.wellalin.app.android.ui.NoEncloserActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseCastFragment;
import unnamed.BaseContainerFragment;
import unnamed.EntryListAdapter;
import unnamed.GetRssItemTask;
import unnamed.GetWebContentTask;
import unnamed.ReceiverRegistry;
import unnamed.RssHelper;
import unnamed.StringCallback;

public class EntryListFragment extends BaseCastFragment implements StringCallback,
        EntryListAdapter.EntryActionListener {
/**
 * The entry itself is not sent: the broadcast only says that favorites changed, so receivers must
 * reload their own data.
 */
@Override
    public void onFavoriteToggled(Entry entry) {
	    sendFavoriteChanged();
}
    /**
     * LocalBroadcastManager delivers the intent only inside this app's process.
     */
    private void sendFavoriteChanged() {
        Intent favoriteIntent = new Intent(
                "pis.android.rss.rssplayer.RECEIVE_FAVORITE_CHANGE");
        LocalBroadcastManager.getInstance(this.getActivity()).sendBroadcast(favoriteIntent);
    }
	private BaseContainerFragment parent;
	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver downloadReceiver;
	private Channel channel;
	/**
	 * The setters return this for chaining. parent must be set before any entry is selected,
	 * because onEntryClicked pushes onto it.
	 */
	public EntryListFragment setParent(BaseContainerFragment parentFragment) {
		this.parent = parentFragment;
		return this;
	}
	public EntryListFragment setChannel(Channel channel) {
		this.channel = channel;
		return this;
	}
	@Override
	public String getTitle() {
		return channel.getNameRss();
	}
	@Override
	public void onResult(String query) {
		((EntryListAdapter) this.adapter).getEntryFilter().filter(query);
	}
	/**
	 * Needs an EntryListAdapter in adapter, which createAdapter supplies, and entries must be an
	 * ArrayList at runtime because of the cast for setSourceEntries. The same list feeds the shown
	 * rows, the source list and the filter, so onResult filters against it.
	 */
	protected void showEntries(List<Entry> entries) {
		this.listView.setAdapter(adapter);
		((EntryListAdapter) adapter).setListener(this);
		((EntryListAdapter) adapter).setEntries(entries);
		((EntryListAdapter) adapter).setSourceEntries((ArrayList<Entry>) entries);
		((EntryListAdapter) adapter).getEntryFilter().setEntries(entries);
	}
	private List<Entry> entries;
	public EntryListFragment setEntries(List<Entry> entries) {
		this.entries = entries;
		return this;
	}
	@Override
	protected String getScreenName() {
		return "Item List View";
	}
	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);
		// Preset entries, as passed by the web-content path in onEntryClicked, skip the network
		// task entirely.
		if (entries != null) {
			showEntries(entries);
		} else {
			GetRssItemTask getRssItemTask = new GetRssItemTask(
					this.getActivity(), this.channel, this.cachedIp,
					new GetRssItemTask.TaskCallback() {
						@Override
						public void onLoaded(List<Entry> entries) {
                            EntryListFragment.this.showEntries(entries);
						}
					});
			getRssItemTask.execute();
		}
		// Both returned objects are kept so onDestroy can hand the same pair to unregister. Each
		// download notice redraws the rows without reloading the entries.
		Pair<LocalBroadcastManager, BroadcastReceiver> downloadReceiverPair = ReceiverRegistry.register(getActivity(),
				"pis.android.rss.rssplayer.RECEIVE_DOWNLOAD",
				new ReceiverRegistry.IntentCallback() {

					@Override
					public void onReceive(Intent intent) {
                        EntryListFragment.this.adapter.notifyDataSetChanged();
					}
				});
		this.broadcastManager = downloadReceiverPair.first;
		this.downloadReceiver = downloadReceiverPair.second;
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		ReceiverRegistry
				.unregister(this.broadcastManager,
						this.downloadReceiver);
	}
	/**
	 * Kept apart from createAdapter so a subclass can supply its own EntryListAdapter while the
	 * casts in showEntries still hold.
	 */
	protected EntryListAdapter createEntryListAdapter() {
		return new EntryListAdapter(this.getActivity());
	}
    @Override
    protected BaseAdapter createAdapter() {
        return createEntryListAdapter();
    }
	@Override
	public void onEntryClicked(Entry entry) {
		if (entry == null) {
			return;
		}
		// Only entries with view type 0 react to a tap, and any other value returns without
		// action. The checks run in order: a missing or empty film URL wins over the type, and a
		// type containing both rss and web/content is treated as rss.
		if (entry.getTypeView() == 0) {
			if (entry.getFilmUrl() == null || entry.getFilmUrl().isEmpty()) {
                Intent intent = new Intent(this.getActivity(), NoEncloserActivity.class);
                intent.putExtra("KEY", entry);
                getActivity().startActivity(intent);
			} else if (entry.getType().contains("rss")) {
				// The film URL becomes the feed address of a new channel named after the entry.
				// The child loads its own items because it has no entries set.
				Channel channel = new Channel(entry.getTitle(),
						entry.getFilmUrl());
				this.parent.pushFragment(new EntryListFragment()
						.setParent(this.parent).setChannel(channel));
			} else if (entry.getType().contains("web/content")) {
				// The child is pushed only when the task calls back, with the channel and entries
				// from the task already set.
				GetWebContentTask getWebContentTask = new GetWebContentTask(
						getActivity(), entry,
						new GetWebContentTask.TaskCallback() {
							@Override
							public void onLoaded(Channel channel,
									List<Entry> entries) {
								EntryListFragment.this.parent.pushFragment(new EntryListFragment()
										.setParent(EntryListFragment.this.parent)
										.setChannel(channel)
										.setEntries(entries));
							}
						});
				getWebContentTask.execute();
			} else {
                    // Remaining types play on the cast session when CastHelper accepts the entry;
                    // otherwise they go to RssHelper.openSplash.
                    if (CastHelper.isCastable(this.castSession, entry)) {
                        playEntry(entry);
                    } else { 
            			RssHelper.openSplash(this.getActivity(), entry);                 
                    }
			}
		}
	}
	// Entry lists offer no edit mode, so rows are never deleted or renamed here.
	@Override
	public void onEntryDeleted(Entry entry) {
	}
	/**
	 * Updates are ignored in the same way.
	 */
	@Override
	public void onEntryUpdated(Entry entry) {
	}
}
