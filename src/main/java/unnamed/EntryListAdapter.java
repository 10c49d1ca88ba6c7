/*
 * Binds entries to list rows of two view types. Type 0 rows show a title, thumbnail, download
 * progress, a favorite toggle and edit and delete buttons; any other type shows an ad. entries
 * holds what is displayed and is refilled in place by setEntries, called either by the screen or
 * by EntryFilter with its results. The filter is created lazily over sourceEntries. Progress
 * arrives through putProgress and is looked up by each row's film URL when drawn. User actions go
 * out through EntryActionListener, and deletion first asks for confirmation.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.wellalin.app.android.R;
import com.wellalin.app.android.download.DownloadService;
import com.wellalin.app.android.download.DownloadUtils;
import com.wellalin.app.android.entry.Entry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry adapter
 * 
 */
public class EntryListAdapter extends BaseAdapter implements Filterable {

	/**
	 * Caches a row's child views. Views absent from a layout stay null, which is why the thumbnail
	 * and progress views are checked before use.
	 */
	static class EntryViewHolder {
		LinearLayout entryLayout;
		ImageView thumbnail;
		ImageView favoritesButton;
		TextView nameView;
		LinearLayout adsLayout;
		ProgressBar progressBar;
		AdView adView;
		TextView downloadProgressText;
		View deleteButton;
		View editButton;
	}

	private LayoutInflater inflater;
	private ArrayList<Entry> entries;
	private ArrayList<Entry> sourceEntries;
	private Context context;
	private boolean editMode = false;
	private EntryFilter filter;
	private EntryActionListener listener;
	/**
	 * Latest update per download URL; each putProgress overwrites the update stored for that URL.
	 */
	private Map<String, DownloadService.DownloadUpdate> downloadProgress = new HashMap<String, DownloadService.DownloadUpdate>();
	public static final String TAG = "aln";

	public EntryListAdapter(Activity context) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		entries = new ArrayList<Entry>();
		sourceEntries = new ArrayList<Entry>();
	}
	/**
	 * Only OK deletes the video and then tells the listener; Cancel just closes the dialog.
	 */
	private void confirmDelete(final Entry entry) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.deletion_confirm);
		builder.setNegativeButton(R.string.cancel,  null);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				DownloadUtils.deleteVideo(context, entry);
				if (listener != null) {
					listener.onEntryDeleted(entry);
				}
			}
		});
		final Dialog dialog = builder.create();
		dialog.show();
	}
	public Entry getEntry(int position) {
		return entries.get(position);
	}
	public void setListener(EntryActionListener listener) {
		this.listener = listener;
	}

	public void putProgress(DownloadService.DownloadUpdate progress) {
		downloadProgress.put(progress.url, progress);
	}
	/**
	 * Stores the reference without copying. An existing filter keeps its own list, so callers also
	 * pass the list to EntryFilter.setEntries.
	 */
	public void setSourceEntries(ArrayList<Entry> entries) {
		this.sourceEntries = entries;
	}
	/**
	 * Copies into the existing entries list rather than adopting the one passed in, so the source
	 * list never becomes the displayed list; null is treated as an empty list.
	 */
	public void setEntries(List<Entry> entries) {
		if (entries == null || entries.size() < 0) {
			entries = new ArrayList<Entry>();
		}
		this.entries.clear();
		this.entries.addAll(entries);
		notifyDataSetChanged();
	}
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		notifyDataSetChanged();
	}
	public boolean isEditMode() {
		return editMode;
	}
	/**
	 * Built on first call over the sourceEntries held at that moment; later setSourceEntries calls
	 * do not reach it.
	 */
	public EntryFilter getEntryFilter() {
		if (filter == null) {
			filter = new EntryFilter(this, sourceEntries);
		}
		return filter;
	}
	public int getCount() {
		return entries.size();
	}
	public Filter getFilter() {
		return getEntryFilter();
	}
	public Object getItem(int position) {
		return getEntry(position);
	}
	public long getItemId(int position) {
		// Position doubles as id, so ids change when filtering reorders rows.
		return position;
	}
	public int getItemViewType(int position) {
		// Taken from the entry, and it must be 0 or 1 to fit the two types from getViewTypeCount.
		return entries.get(position).getTypeView();
	}

	/**
	 * Recycled views arrive only for the same view type, so the holder from the tag matches the
	 * layout. Ad rows use separate layouts at positions 0 and 8, and another one elsewhere.
	 */
	public View getView(final int position, View view, ViewGroup parent) {
		final EntryViewHolder viewHolder;
		final Entry entry = entries.get(position);
		if (view == null) {
			viewHolder = new EntryViewHolder();
			if (getItemViewType(position) == 0) {
				view = inflater.inflate(R.layout.entry_list_item, parent, false);
			} else {
				if (position == 0) {
					view = inflater.inflate(R.layout.entry_list_item_2, parent, false);
				} else if (position == 8) {
					view = inflater.inflate(R.layout.entry_list_item_8, parent, false);
				} else {
					view = inflater.inflate(R.layout.entry_list_item_15, parent, false);
				}
			}

			viewHolder.entryLayout = (LinearLayout) view.findViewById(R.id.entry_layout);
			viewHolder.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
			viewHolder.nameView = (TextView) view.findViewById(R.id.entry_name);
			viewHolder.favoritesButton = (ImageView) view.findViewById(R.id.favorites_button);
			viewHolder.adsLayout = (LinearLayout) view.findViewById(R.id.adsLayout);
			viewHolder.adView = (AdView) view.findViewById(R.id.adView);
			viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.progress);
			viewHolder.downloadProgressText = (TextView) view.findViewById(R.id.download_progress_tv);
			viewHolder.deleteButton = view.findViewById(R.id.delete_iv);
			viewHolder.editButton = view.findViewById(R.id.edit_iv);
			view.setTag(viewHolder);
		} else {
			viewHolder = (EntryViewHolder) view.getTag();
		}
		// Only type 0 rows bind content; the other type just requests an ad.
		if (getItemViewType(position) == 0) {

		if (viewHolder.thumbnail != null) {
			ImageLoader.load(context, viewHolder.thumbnail, entry.getThumbnailUrl(), R.drawable.ic_default);
		}
		viewHolder.nameView.setText(entry.getTitle());
		// Progress of a running download of this row's film URL, as DownloadService broadcasts it.
		DownloadService.DownloadUpdate update = downloadProgress.get(entry.getFilmUrl());
		// Both views must exist in the layout. They show only while the state is DOWNLOADING; for
		// example, progress 42 sets the bar to 42 and the text to "42%". No update or any other
		// state hides both.
		if (viewHolder.progressBar != null && viewHolder.downloadProgressText != null) {
			if (update != null && update.state == DownloadService.DownloadState.DOWNLOADING) {
				viewHolder.progressBar.setVisibility(View.VISIBLE);
				viewHolder.progressBar.setProgress(update.progress);
				viewHolder.downloadProgressText.setVisibility(View.VISIBLE);
				viewHolder.downloadProgressText.setText(update.progress + "%");
			} else {
				viewHolder.progressBar.setVisibility(View.GONE);
				viewHolder.downloadProgressText.setVisibility(View.GONE);
			}
		}
		// A bookmark value of "false" hides the favorite button. Any other value shows it, with
		// the icon chosen by whether EntryCache holds the entry's URL.
		if (entry.getBookmark().equals("false")) {
			viewHolder.favoritesButton.setVisibility(View.GONE);
		} else {
			viewHolder.favoritesButton.setVisibility(View.VISIBLE);
			// Read once at bind time, so the click handler decides between add and remove from
			// this snapshot; notifyDataSetChanged rebinds the rows and reads it again.
			final Entry cached = EntryCache.getInstance().getEntry(entry.getUrl());
			if (cached != null) {
				viewHolder.favoritesButton.setImageResource(R.drawable.ic_favorites_press);
			} else {
				viewHolder.favoritesButton.setImageResource(R.drawable.ic_favorites_normal);
			}
			viewHolder.favoritesButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (cached != null) {
						viewHolder.favoritesButton.setImageResource(R.drawable.ic_favorites_normal);
						notifyDataSetChanged();
						RssHelper.removeEntryByLink(context, getEntry(position).getUrl());
					} else {
						viewHolder.favoritesButton.setImageResource(R.drawable.ic_favorites_press);
						notifyDataSetChanged();
						RssHelper.saveEntry(context, getEntry(position));
					}
					if (listener != null) {
						listener.onFavoriteToggled(getEntry(position));
					}
				}
			});
		}
		// Handlers are reset on every bind because a recycled view would otherwise keep one for an
		// earlier position.
		viewHolder.entryLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onEntryClicked(getEntry(position));
				}
			}
		});

		if (editMode) {
			viewHolder.editButton.setVisibility(View.VISIBLE);
			viewHolder.deleteButton.setVisibility(View.VISIBLE);
		} else {
			viewHolder.editButton.setVisibility(View.GONE);
			viewHolder.deleteButton.setVisibility(View.GONE);
		}
		// Delete and edit capture this row's entry, while the row and favorite handlers look the
		// entry up again by position.
		viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				confirmDelete(entry);
			}
		});
		viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The edit button opens the rename dialog; the listener hears of it once the new
				// title is stored.
				DownloadUtils.showEditDialog(context, entry, new DownloadUtils.EditCallback() {
					public void onComplete() {
						if (listener != null) {
							listener.onEntryUpdated(entry);
						}
					}
				});
			}
		});
		} else {
			// A new AdRequest is sent on every bind of an ad row, including recycled views.
			viewHolder.adView.loadAd(new AdRequest.Builder().build());
		}
		return view;
	}


	public int getViewTypeCount() {
		// Must cover every value getItemViewType returns.
		return 2;
	}
	/**
	 * Implemented by the hosting screen; the adapter calls it only when a listener is set.
	 */
	public interface EntryActionListener {
		void onEntryClicked(Entry entry);
		void onEntryDeleted(Entry entry);
		void onEntryUpdated(Entry entry);
		void onFavoriteToggled(Entry entry);
	}
}
