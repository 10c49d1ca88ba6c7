/*
 * Lists the saved RSS channels and lets the user filter them, add or edit one, and open one.
 * Channels are queried asynchronously through ChannelQueryHandler, which turns the cursor into
 * Channel objects for the ChannelAdapter. The list reloads in onResume, when the ContentObserver
 * on the channels URI fires, and when the local channel-add broadcast arrives. The add/edit dialog
 * hands its input to SaveChannelTask, which saves off the main thread and then sends that
 * broadcast. onCreate must run before onActivityCreated and onResume, because it creates the query
 * handler that loadChannels uses.
 */
package com.wellalin.app.android.function.home;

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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.wellalin.app.android.R;
import com.wellalin.app.android.database.ChannelTable;
import com.wellalin.app.android.entry.Channel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.ChannelAdapter;
import unnamed.BaseCastFragment;
import unnamed.EntryStore;
import unnamed.ReceiverRegistry;
import unnamed.RssHelper;
import unnamed.StringCallback;

public class HomeChannelsFragment extends BaseCastFragment implements StringCallback, AdapterView.OnItemClickListener {
    public static final String TAG = "c";
    /**
     * Holds the dialog most recently built by showAddChannelDialog, so the cancel button and
     * saveChannel can dismiss it. Each new call replaces it.
     */
    private AlertDialog addDialog;
    /**
     * Must be set through setCallback before a channel is tapped outside edit mode, because
     * onItemClick pushes the entry list through it.
     */
    private HomeFragment callback;
    private ChannelObserver observer;
    /**
     * This receiver and its manager come from ReceiverRegistry in onActivityCreated. They are kept
     * so onDestroy can unregister the receiver.
     */
    private BroadcastReceiver channelReceiver;
    private LocalBroadcastManager broadcastManager;
    private ChannelQueryHandler queryHandler;


    /**
     * Only starts the query and returns at once. The list changes later, when
     * ChannelQueryHandler.onQueryComplete runs.
     */
    private void loadChannels() {
        RssHelper.queryChannels(queryHandler);
    }

    /**
     * Returns this so creating and wiring the fragment can be chained.
     */
    public HomeChannelsFragment setCallback(HomeFragment homeFragment) {
        this.callback = homeFragment;
        return this;
    }

    /**
     * Passes search text to the adapter's filter, which narrows the shown channels asynchronously.
     */
    @Override
    public void onResult(String query) {
        ((ChannelAdapter) adapter).getFilter().filter(query);
    }

    /**
     * With isEdit true the fields are filled from item, which must then be non-null. The dialog is
     * not cancelable, so only its cancel and add buttons close it.
     */
    public void showAddChannelDialog(boolean isEdit, final Channel item) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.add_channel_layout, null);
        final EditText titleEditText = (EditText) view.findViewById(R.id.name_rss);
        final EditText rssEditText = (EditText) view.findViewById(R.id.link_rss);
        if (isEdit) {
            titleEditText.setText(item.getNameRss());
            rssEditText.setText(item.getLinkRss());
        }
        Button cancel = (Button) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (addDialog != null)
                    addDialog.dismiss();
            }
        });

        Button add = (Button) view.findViewById(R.id.add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveChannel(rssEditText, titleEditText, isEdit, item);
            }
        });
        builder.setView(view);
        builder.setCancelable(false);
        addDialog = builder.create();
        addDialog.show();
        // The window is set after show so the keyboard opens with the dialog.
        addDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }


    /**
     * Only the link is required. An empty link shows a toast and leaves the dialog open so it can
     * be corrected. An empty name is accepted and SaveChannelTask resolves it from the feed.
     */
    private void saveChannel(EditText rssEditText, EditText titleEditText, boolean isEdit, Channel item) {
        String link = rssEditText.getText().toString();
        if (TextUtils.isEmpty(link)) {
            Toast.makeText(getActivity(), R.string.toast_link_rss_null, Toast.LENGTH_LONG).show();
            return;
        }
        if (addDialog != null)
            addDialog.dismiss();
        String name = titleEditText.getText().toString();
        // When editing, the new Channel keeps the item's id, so the stored row is updated rather
        // than duplicated.
        Channel mChannel = isEdit ? new Channel(item.getId(), name, link) : new Channel(name, link);
        SaveChannelTask mTask = new SaveChannelTask(isEdit);
        mTask.execute(mChannel);
        hideKeyboard();
    }

    @Override
    protected String getScreenName() {
        return "Home View";
    }

    protected ChannelAdapter createChannelAdapter() {
        return new ChannelAdapter(getActivity());
    }

    /**
     * Flips edit mode only when the adapter holds at least one channel. With an empty list the
     * mode stays as it is.
     */
    public void toggleEditMode() {
        if (adapter == null) {
            return;
        }
        if (((ChannelAdapter) adapter).getCount() > 0) {

            ((ChannelAdapter) adapter).setEditMode(((ChannelAdapter) adapter).isEditMode()? false:true);
        }
    }

    @Override
    protected BaseAdapter createAdapter() {
        return createChannelAdapter();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // listView and adapter come from the base classes and exist by this point.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Reloads the list whenever sendChannelAddBroadcast fires this action, which includes the
        // end of every save.
        Pair<LocalBroadcastManager, BroadcastReceiver> pair = ReceiverRegistry.register(getActivity(), "pis.android.rss.rssplayer.RECEIVE_CHANNEL_ADD", new ReceiverRegistry.IntentCallback() {
            @Override
            public void onReceive(Intent data) {
                loadChannels();
            }
        });
        broadcastManager = pair.first;
        channelReceiver = pair.second;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        queryHandler = new ChannelQueryHandler(getActivity().getContentResolver(), this);
        // The observer posts onChange through a Handler on the thread running onCreate. Passing
        // true also reports changes to URIs below channelsUri.
        observer = new ChannelObserver(new Handler(), this);
        getActivity().getContentResolver().registerContentObserver(ChannelTable.channelsUri, true, observer);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        hideKeyboard();
        return v;
    }

    @Override
    public void onDestroy() {
        // Undoes the registrations made in onActivityCreated and onCreate.
        broadcastManager.unregisterReceiver(channelReceiver);
        if (observer != null)
            getActivity().getContentResolver().unregisterContentObserver(observer);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter == null) {
            throw new RuntimeException("Adapter null khi click vao mChannel Adapter");
        }
        // In edit mode a tap opens the edit dialog for that channel. Otherwise it pushes an
        // EntryListFragment for the channel.
        final Channel item = ((ChannelAdapter) adapter).getChannel(position);
        if (((ChannelAdapter) adapter).isEditMode()) {
            showAddChannelDialog(true, item);
            return;
        }
        callback.pushFragment(new EntryListFragment().setParent(callback).setChannel(item));


    }

    @Override
    public void onResume() {
        super.onResume();
        loadChannels();
        // Each return to the screen reloads the channels and asks EntryStore to remove invalid
        // entries.
        EntryStore.removeInvalidEntries(getActivity());
    }


    /**
     * Holds the fragment only weakly. AsyncQueryHandler delivers onQueryComplete on the thread
     * that created it.
     */
    private class ChannelQueryHandler extends AsyncQueryHandler {
        private WeakReference<HomeChannelsFragment> fragmentRef;

        ChannelQueryHandler(ContentResolver cr, HomeChannelsFragment fragment) {
            super(cr);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
            // A non-empty cursor rebuilds the whole list and hides the empty view. A null or empty
            // cursor clears the adapter and shows the "no content" text instead.
            if (cursor != null && cursor.getCount() > 0) {
                ArrayList<Channel> list = new ArrayList<>();
                // keep the cursor before the first row so the loop reads every row
                cursor.move(-1);
                while (cursor.moveToNext()) {
                    // Columns are read by fixed indexes from RssHelper, so they must match the
                    // column order of the query issued by queryChannels.
                    long id = cursor.getLong(RssHelper.COLUMN_ID);
                    String nameRss = cursor.getString(RssHelper.COLUMN_NAME);
                    String linkRss = cursor.getString(RssHelper.COLUMN_LINK);
                    list.add(new Channel(id, nameRss, linkRss));
                }
                if (list.size() > 0) {
                    if (fragmentRef.get().adapter != null) {
                        ((ChannelAdapter) fragmentRef.get().adapter).setChannels(list);
                    }
                }
                fragmentRef.get().setEmptyState(false, R.string.nocontent);

            } else {
                if (fragmentRef.get().adapter != null) ((ChannelAdapter) fragmentRef.get().adapter).setChannels(new ArrayList<Channel>());
                fragmentRef.get().setEmptyState(true, R.string.nocontent);
            }
            // The cursor is closed here, after its rows have been copied into Channel objects.
            if (cursor != null)
                cursor.close();
        }
    }

    private class ChannelObserver extends ContentObserver {
        private WeakReference<HomeChannelsFragment> fragmentRef;

        public ChannelObserver(Handler handler, HomeChannelsFragment fragment) {
            super(handler);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Any change under the channels URI triggers a full reload.
            loadChannels();
        }
    }

    private void sendChannelAddBroadcast() {
        // Sent through LocalBroadcastManager, so only receivers in this app process get it.
        Intent mIntent = new Intent("pis.android.rss.rssplayer.RECEIVE_CHANNEL_ADD");
        LocalBroadcastManager mb = LocalBroadcastManager.getInstance(getActivity());
        mb.sendBroadcast(mIntent);
    }

    /**
     * onPreExecute shows a progress dialog. doInBackground resolves the name and saves the
     * channel. onPostExecute dismisses the dialog, reports failure and broadcasts.
     */
    public class SaveChannelTask extends AsyncTask<Channel, Void, String> {


        private boolean isEdit;
        private ProgressDialog pDialog;

        public SaveChannelTask(boolean isEdit) {
            this.isEdit = isEdit;
        }

        /**
         * Example: name "" and link L makes fetchXml(L, cachedIp) run. If it returns "News", the
         * channel is saved as "News" and "News" is returned. If it returns empty, nothing is saved
         * and null is returned. A channel that already has a name skips the fetch.
         */
        protected String resolveAndSave(final Channel... sources) {
            Channel channel = sources[0];
            String rssName = channel.getNameRss();
            if (TextUtils.isEmpty(rssName)) {
                rssName = RssHelper.fetchXml(channel.getLinkRss(), cachedIp);
                if (TextUtils.isEmpty(rssName)) {
                    return null;
                }
                channel.setNameRss(rssName);
            }
            // isEdit chooses between updating the existing row by id and inserting a new one.
            if (isEdit) {
                RssHelper.updateChannel(getActivity(), channel);
            } else {
                RssHelper.insertChannel(getActivity(), channel);
            }
            return rssName;
        }


        /**
         * The broadcast is sent even after a failure, so the list reloads either way. An empty
         * result shows the load error first.
         */
        protected void onResult(String result) {
            super.onPostExecute(result);
            if (pDialog.isShowing())
                pDialog.dismiss();
            if (TextUtils.isEmpty(result)) {
                RssHelper.showLoadError(getActivity());
            }
            sendChannelAddBroadcast();
        }


        @Override
        protected String doInBackground(Channel... channels) {
            return resolveAndSave(channels);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage(getString(R.string.loading));
            pDialog.setCancelable(false);
            pDialog.show();
            // Back dismisses the progress dialog even though it is not cancelable. Returning false
            // lets the key event go on, and the task itself keeps running.
            pDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                    }
                    return false;
                }
            });

        }


        @Override
        protected void onPostExecute(String result) {
            onResult(result);
        }


    }
}
