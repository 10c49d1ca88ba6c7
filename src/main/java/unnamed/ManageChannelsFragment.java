/*
 * Lists RSS channels from the channel table and lets the user add and edit them through a dialog.
 * ChannelQueryHandler reads the rows asynchronously and either fills the adapter or shows the
 * empty state. Reloads are triggered by onResume, by a content observer on the channels URI and by
 * a local channel-add broadcast. Saving runs SaveChannelTask off the UI thread; it writes the
 * channel and then sends that same broadcast. The observer is registered in onCreate and the
 * receiver in onActivityCreated, and onDestroy removes both.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.wellalin.app.android.R;
import com.wellalin.app.android.database.ChannelTable;
import com.wellalin.app.android.entry.Channel;
import com.wellalin.app.android.ui.BaseFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ManageChannelsFragment extends BaseFragment implements TitledScreen, StringCallback, AdapterView.OnItemClickListener {
	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver receiver;
	private ChannelAdapter channelAdapter;
	private ChannelQueryHandler queryHandler;
	private AlertDialog dialog;
	private ChannelObserver contentObserver;
	/**
	 * Read from PreferenceStore in onCreate and passed along when a feed title has to be fetched.
	 */
	private String cachedIp;
	/**
	 * Inserts or updates one channel in the background, depending on updateMode, while a progress
	 * dialog covers the screen.
	 */
	public class SaveChannelTask extends AsyncTask<Channel, Void, String> {
		private boolean updateMode;
		private ProgressDialog progressDialog;
		public SaveChannelTask(boolean updateMode) {
			this.updateMode = updateMode;
		}
		/**
		 * Only the first channel passed to execute is used.
		 */
		protected String doInBackground(Channel... channels) {
			Channel channel = channels[0];
			String title = channel.getNameRss();
			// A blank name means the user left it empty, so the title is fetched from the feed at
			// the link, with cachedIp passed along; if that is still empty the task returns
			// null before any insert or update.
			if (TextUtils.isEmpty(title)) {
				title = RssHelper.fetchXml(channel.getLinkRss(), cachedIp);
				if (TextUtils.isEmpty(title)) return null;
				channel.setNameRss(title);
			}
			if (updateMode) {
				RssHelper.updateChannel(getActivity(), channel);
			} else {
				RssHelper.insertChannel(getActivity(), channel);
			}
			return title;
		}
		/**
		 * An empty title means nothing was written, so an error is shown; the add broadcast is
		 * sent either way, so the list reloads in every case.
		 */
		protected void onPostExecute(String title) {
			super.onPostExecute(title);
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (TextUtils.isEmpty(title)) {
				RssHelper.showLoadError(getActivity());
			}
			sendAddBroadcast();
		}
		/**
		 * Shown on the UI thread before doInBackground starts. setCancelable(false) blocks the
		 * default back dismissal, so the key listener dismisses on back itself and returns false
		 * to leave the key unconsumed.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.loading));
			progressDialog.setCancelable(false);
			progressDialog.show();
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialog.dismiss();
					}
					return false;
				}
			});
		}
	}

	private View.OnClickListener editClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			toggleEditMode();
		}
	};
	/**
	 * An empty link only shows a toast and leaves the dialog open; otherwise the dialog closes and
	 * the task starts. Update mode keeps the existing id so that row is overwritten. An empty name
	 * is allowed, and the task then fetches it.
	 */
	private void saveChannel(final EditText linkView, final EditText nameView, final boolean updateMode, final Channel channel) {
		final String link = linkView.getText().toString();
		if (TextUtils.isEmpty(link)) {
			Toast.makeText(getActivity(), R.string.toast_link_rss_null, Toast.LENGTH_LONG).show();
			return;
		}
		if (dialog != null) {
			dialog.dismiss();
		}
		String name = nameView.getText().toString();
		Channel newChannel;
		if (updateMode) {
			newChannel = new Channel(channel.getId(), name, link);
		} else {
			newChannel = new Channel(name, link);
		}
		SaveChannelTask task = new SaveChannelTask(updateMode);
		task.execute(newChannel);
		showAd();
	}
	/**
	 * This screen's own receiver hears this action and reloads, as does any other receiver
	 * registered for it.
	 */
	private void sendAddBroadcast() {
		Intent intentAdd = new Intent("pis.android.rss.rssplayer.RECEIVE_CHANNEL_ADD");
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intentAdd);
	}
	/**
	 * Starts an asynchronous query; the rows arrive in ChannelQueryHandler.onQueryComplete.
	 */
	private void loadChannels() {
		RssHelper.queryChannels(queryHandler);
	}
	@Override
	public String getTitle() {
		return getString(R.string.channel_titile);
	}
	@Override
	public void onResult(String result) {
		channelAdapter.getFilter().filter(result);
	}

	/**
	 * Show dialog save or update chanell
	 * 
	 * @param updateMode
	 *            true : update channel
	 *            false: add channel
	 * @param channel
	 */
	public void showChannelDialog(final boolean updateMode, final Channel channel) {
		// In update mode both fields are prefilled from channel, which must then be non-null; add
		// mode does not read channel.
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		final LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.add_channel_layout, null);
		final EditText nameView = (EditText) view.findViewById(R.id.name_rss);
		final EditText linkView = (EditText) view.findViewById(R.id.link_rss);
		if (updateMode) {
			nameView.setText(channel.getNameRss());
			linkView.setText(channel.getLinkRss());
		}
		Button cancel = (Button) view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		Button addButton = (Button) view.findViewById(R.id.add);
		addButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveChannel(linkView, nameView, updateMode, channel);
			}
		});
		b.setView(view);
		// Back and outside touches do nothing, so the dialog closes only through Cancel or an Add
		// with a link.
		b.setCancelable(false);
		dialog = b.create();
		dialog.show();
		// Keeps the soft keyboard open while the dialog is up.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	@Override
	protected String getScreenName() {
		return "Manage Channels View";
	}
	private class ChannelQueryHandler extends AsyncQueryHandler {

		public ChannelQueryHandler(ContentResolver cr) {
			super(cr);
		}
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			super.onQueryComplete(token, cookie, cursor);
			// A null or empty cursor clears the list and turns edit mode off.
			if (cursor == null || cursor.getCount() <= 0) {
				// show no content
				setEmptyState(true, R.string.nocontent);
				channelAdapter.setChannels(new ArrayList<Channel>());
				channelAdapter.setEditMode(false);
			} else {
				ArrayList<Channel> channels = new ArrayList<Channel>();
				// Leaves the position before the first row, so the moveToNext loop visits row 0
				// first.
				cursor.move(-1);
				while(cursor.moveToNext()) {
					// Columns are read by fixed indices from RssHelper, so the query's projection
					// must list them in that order.
					long id = cursor.getLong(RssHelper.COLUMN_ID);
					String name = cursor.getString(RssHelper.COLUMN_NAME);
					String link = cursor.getString(RssHelper.COLUMN_LINK);
					Channel channel = new Channel(id, name, link);
					channels.add(channel);
				}
				if (channels.size() > 0 && channelAdapter != null) {
					channelAdapter.setChannels(channels);
				}
				setEmptyState(false, R.string.nocontent);
			}
			// Closed in both branches once its rows have been copied into Channel objects.
			if (cursor != null) cursor.close();
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView.setAdapter(channelAdapter);
		listView.setOnItemClickListener(this);
		Pair<LocalBroadcastManager, BroadcastReceiver> adder = ReceiverRegistry.register(
				getActivity(), "pis.android.rss.rssplayer.RECEIVE_CHANNEL_ADD", new ReceiverRegistry.IntentCallback() {
					public void onReceive(Intent intent) {
						loadChannels();
					}
				});
		broadcastManager = adder.first;
		receiver = adder.second;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		channelAdapter = new ChannelAdapter(getActivity());
		queryHandler = new ChannelQueryHandler(getActivity().getContentResolver());
		// Changes to the channels URI or any URI below it (notifyForDescendants is true) reach the
		// observer, which reloads the list.
		contentObserver = new ChannelObserver(new Handler(), this);
		getActivity().getContentResolver().registerContentObserver(ChannelTable.channelsUri, true, contentObserver);
		PreferenceStore store = PreferenceStore.getInstance(getActivity());
		cachedIp = store.getIp();
	}

	public void toggleEditMode() {
		// Flips only when at least one channel is listed.
		if (channelAdapter != null && channelAdapter.getCount() > 0) {
			channelAdapter.setEditMode(!channelAdapter.isEditMode());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		showAd();

		return view;
	}
	/**
	 * Receives change callbacks on the Handler created in onCreate and reloads through the
	 * enclosing fragment's loadChannels.
	 */
	private class ChannelObserver extends ContentObserver {
		private WeakReference<ManageChannelsFragment> fragmentRef;

		public ChannelObserver(Handler handler, ManageChannelsFragment fragment) {
			super(handler);
			fragmentRef = new WeakReference<ManageChannelsFragment>(fragment);
		}
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			loadChannels();
		}
	}
	@Override
	public void onDestroy() {
		// Both registrations are removed here, after the super call.
		super.onDestroy();
		if (contentObserver != null) {
			getActivity().getContentResolver().unregisterContentObserver(contentObserver);
		}
		ReceiverRegistry.unregister(broadcastManager, receiver);
	}
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap opens the dialog in update mode for that row's channel; a null channel is ignored.
		if (channelAdapter != null) {
			Channel channel = channelAdapter.getChannel(position);
			if (channel != null) {
				showChannelDialog(true, channel);
			}
		}
	}
	@Override
	public void onResume() {
		// Reloads on every resume, on top of the observer and broadcast triggers.
		super.onResume();
		loadChannels();
	}
}
