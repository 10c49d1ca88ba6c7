/*
 * Adapts a list of Channel objects to list rows and filters them by name. setChannels fills two
 * lists: sourceChannels, which the filter always searches, and channels, which getCount,
 * getChannel and getView read. A filter run replaces only channels, so clearing the query brings
 * back the full list. A later setChannels drops the filtered view until the next query runs. Edit
 * mode only decides whether each row's delete control is visible.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.wellalin.app.android.R;
import com.wellalin.app.android.entry.Channel;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel list rows: the channel name, and in edit mode a delete control. Rows use the
 * entry_list_item layout; its heart is not shown for channels.
 */
public class ChannelAdapter extends BaseAdapter implements Filterable {
    private Activity context;
    private LayoutInflater inflater;
    private List<Channel> channels = new ArrayList<Channel>();
    private List<Channel> sourceChannels = new ArrayList<Channel>();
    private boolean editMode = false;
    private ChannelFilter filter;

    public ChannelAdapter(Activity context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces both the shown rows and the rows the filter searches.
     */
    public void setChannels(List<Channel> channels) {
        // Both fields point to the same list, so the filter's empty-query result is this very
        // list.
        this.sourceChannels = channels;
        this.channels = channels;
        notifyDataSetChanged();
    }

    public Channel getChannel(int position) {
        return channels.get(position);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return getChannel(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an id does not stay with its channel when the list
        // changes or is filtered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.entry_list_item, parent, false);
            // Hidden only when the row is inflated; a recycled row was inflated here too, so it is
            // already hidden.
            convertView.findViewById(R.id.favorites_button).setVisibility(View.GONE);
        }
        final Channel channel = getChannel(position);
        ((TextView) convertView.findViewById(R.id.entry_name)).setText(channel.getNameRss());
        View deleteButton = convertView.findViewById(R.id.delete_iv);
        deleteButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // The list reloads through the channel observers once the row is deleted.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set again on every bind, so a recycled row deletes the channel
                // it shows now, not the one it first showed.
                RssHelper.deleteChannel(context, channel);
            }
        });
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ChannelFilter();
        }
        return filter;
    }

    /**
     * Matches the name case- and accent-insensitively, as EntryFilter does for entry titles.
     */
    private class ChannelFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();
            // The reference is read once, so a setChannels during this run does not change the
            // list being searched; Filter runs this method off the main thread.
            List<Channel> source = sourceChannels;
            // A null or empty query passes the whole source list through unchanged.
            if (constraint == null || constraint.length() <= 0) {
                result.values = source;
                return result;
            }
            // Both the query and each name are lowercased, then passed through stripAccents. For
            // example, the query "New" matches the name "Daily News".
            String query = EntryFilter.stripAccents(constraint.toString().toLowerCase());
            List<Channel> filtered = new ArrayList<Channel>();
            for (Channel channel : source) {
                // A null name is compared as the empty string rather than throwing.
                String name = channel.getNameRss() == null ? "" : channel.getNameRss();
                if (EntryFilter.stripAccents(name.toLowerCase()).contains(query)) {
                    filtered.add(channel);
                }
            }
            result.values = filtered;
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter delivers results on the main thread. Only the shown list is replaced;
            // sourceChannels stays as it was.
            channels = (List<Channel>) results.values;
            notifyDataSetChanged();
        }
    }
}
