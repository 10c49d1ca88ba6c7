package com.wellalin.app.android.function.home;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseAdapter;

import com.wellalin.app.android.cast.CastHelper;
import com.wellalin.app.android.entry.Channel;
import com.wellalin.app.android.entry.Entry;
import com.wellalin.app.android.ui.NoEncloserActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseCastFragment;
import unnamed.BaseContainerFragment;
import unnamed.EntryAdapter;
import unnamed.GetRssItemTask;
import unnamed.GetWebContentTask;
import unnamed.LocalBroadcaster;
import unnamed.ReceiverPair;
import unnamed.ReceiverRegistry;
import unnamed.RssHelper;
import unnamed.StringCallback;

/**
 * Lists one channel's entries. Search text filters the list. A selected entry opens according to
 * its type and target.
 */
public class EntryListFragment extends BaseCastFragment implements StringCallback,
        EntryAdapter.EntryClickListener {
@Override
    public void onFavoriteToggled(Entry entry) {
	    sendFavoriteChanged();
}
    private void sendFavoriteChanged() {
        // Carries no extras; receivers only learn that some favorite changed.
        Intent favoriteIntent = new Intent(
                "pis.android.rss.rssplayer.RECEIVE_FAVORITE_CHANGE");
        LocalBroadcaster.getInstance(this.getActivity()).sendBroadcast(favoriteIntent);
    }
	private BaseContainerFragment parent;
	private LocalBroadcaster broadcastManager;
	private BroadcastReceiver downloadReceiver;
	private Channel channel;
	/**
	 * The setters return this for chaining. parent must be set before any entry is selected,
	 * because onEntrySelected pushes onto it.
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
	public String getFragmentTitle() {
		return channel.getNameRss();
	}
	@Override
	public void onResult(String query) {
		((EntryAdapter) this.adapter).getEntryFilter().filter(query);
	}
	/**
	 * The cast to ArrayList requires callers to pass an ArrayList. The filter source is the same
	 * list, so filtering always starts from the full set.
	 */
	protected void showEntries(List<Entry> entries) {
		this.listView.setAdapter(adapter);
		((EntryAdapter) adapter).setEntryClickListener(this);
		((EntryAdapter) adapter).setEntries(entries);
		((EntryAdapter) adapter).setAllEntries((ArrayList<Entry>) entries);
		((EntryAdapter) adapter).getEntryFilter().setSourceEntries(entries);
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
		// Entries supplied through setEntries (the web/content path) are shown directly; otherwise
		// they are loaded for channel. The download receiver registered here is released in
		// onDestroy.
		if (entries != null) {
			showEntries(entries);
		} else {
			GetRssItemTask getRssItemTask = new GetRssItemTask(
					this.getActivity(), this.channel, this.listener,
					new GetRssItemTask.TaskCallback() {
						@Override
						public void onLoaded(List<Entry> List) {
                            EntryListFragment.this.showEntries(List);
						}
					});
			getRssItemTask.execute();
		}
		ReceiverPair downloadReceiverPair = ReceiverRegistry.register(getActivity(),
				"pis.android.rss.rssplayer.RECEIVE_DOWNLOAD",
				new ReceiverRegistry.IntentCallback() {

					@Override
					public void onIntentReceived(Intent intent) {
                        ((EntryAdapter) EntryListFragment.this.adapter).notifyDataSetChanged();
					}
				});
		this.broadcastManager = (LocalBroadcaster) downloadReceiverPair.first;
		this.downloadReceiver = (BroadcastReceiver) downloadReceiverPair.second;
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
	protected EntryAdapter createCastListener() {
		return new EntryAdapter(this.getActivity());
	}
    @Override
    protected BaseAdapter createAdapter() {
        return createCastListener();
    }
	@Override
	public void onEntrySelected(Entry entry) {
		if (entry == null) {
			return;
		}
		// Only typeView 0 is handled. Checks run in order: empty film URL, then "rss", then
		// "web/content", then cast or splash. getType() is used only after the URL check.
		if (entry.getTypeView() == 0) {
			if (entry.getFilmUrl() == null || entry.getFilmUrl().isEmpty()) {
                Intent intent3 = new Intent(this.getActivity(), NoEncloserActivity.class);
                intent3.putExtra("KEY", entry);
                getActivity().startActivity(intent3);
			} else if (entry.getType().contains("rss")) {
				Channel channel = new Channel(entry.getTitle(),
						entry.getFilmUrl());
				this.parent.pushFragment(new EntryListFragment()
						.setParent(this.parent).setChannel(channel));
			} else if (entry.getType().contains("web/content")) {
				GetWebContentTask getWebContentTask = new GetWebContentTask(
						getActivity(), entry,
						new GetWebContentTask.TaskCallback() {
							@Override
							public void onLoaded(Channel channel,
									List<Entry> List) {
								EntryListFragment.this.parent.pushFragment(new EntryListFragment()
										.setParent(EntryListFragment.this.parent)
										.setChannel(channel)
										.setEntries(List));
							}
						});
				getWebContentTask.execute();
			} else {
                    if (CastHelper.isCastable(this.castSession, entry)) {
                        playEntry(entry);
                    } else { 
            			RssHelper.openSplash(this.getActivity(), entry);                 
                    }
			}
		}
	}
}
