/*
 * Base player screen that loads an entry's subtitles and shows the caption for the current
 * playback position. onCreate reads the entry from the intent, and the subclass calls
 * loadSubtitles, which takes each subtitle from local storage or a DownloadTask. Every subtitle
 * then passes through onSubtitleLoaded, which counts completions and calls onSubtitlesReady once
 * all are in. The subclass calls updateSubtitleText as playback progresses and calls
 * showSubtitleMenu to let the user pick a language, which ends in its refreshSubtitle.
 */
package com.wellalin.app.android.ui.videoView;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.wellalin.app.android.download.DownloadTask;
import com.wellalin.app.android.download.DownloadUtils;
import com.wellalin.app.android.entry.Entry;
import com.wellalin.app.android.entry.SubTitle;

import java.util.List;
import java.util.Map;

import unnamed.AnalyticsManager;
import unnamed.SubtitleCue;
import unnamed.SubtitleParser;
import unnamed.TimedText;

public abstract class SubtitleVideoActivity extends ImmersiveActivity {
    /**
     * Read from the intent in onCreate; every subtitle method dereferences it, so it must be set
     * before they run.
     */
    protected Entry entry;
    /**
     * Holds a language string or "None", and is the key for entry.getTimedTextObject;
     * loadSubtitles replaces "None" with the first subtitle's language.
     */
    protected String selectedSubtitle = "None";

    protected ImageView captionImage;
    protected ImageView downloadImage;
    protected ProgressBar loadingBar;

    protected long duration;

    /**
     * Counts subtitles finished, whether cached, downloaded or failed; compared with the subtitle
     * list size to detect completion.
     */
    private int completedSubtitleCount = 0;

    private void addLanguageItem(String language, PopupMenu popupMenu) {
        MenuItem menuItem = popupMenu.getMenu().add(language);
        menuItem.setCheckable(true);
        // The check mark reflects the selection at the moment the menu is built.
        if (language.equals(selectedSubtitle)) {
            menuItem.setChecked(true);
        } else {
            menuItem.setChecked(false);
        }

    }

    private void onSubtitleLoaded(String subtitlePath, SubTitle subTitle) {
        // With 3 subtitles where one download fails, the counts run 1, 2, 3 and onSubtitlesReady
        // fires on the third call whatever its outcome.
        completedSubtitleCount++;
        Log.e("checkSubtitleCompleted " + completedSubtitleCount, "");
        if (subtitlePath != null) {
            // A null path (failed download) or an unparsable file adds no TimedText, but still
            // counts.
            TimedText timedText = SubtitleParser.parse(subtitlePath);
            if (timedText != null) {
                // Both fields get the same language value, so the menu title and the lookup key
                // match.
                timedText.language = subTitle.getLang();
                timedText.languageCode = subTitle.getLang();
                entry.addTimedText(timedText);
            }
        }

        // every subtitle, loaded or failed, counts towards completion
        if (completedSubtitleCount == entry.getSubTitles().size()) {
            onSubtitlesReady();
        }
    }

    /**
     * Called once all subtitles are processed, or at once from loadSubtitles when the entry has
     * none; it may run synchronously inside loadSubtitles if every file is already stored.
     */
    protected abstract void onSubtitlesReady();

    protected void updateSubtitleText(int progress, int maxProgress, TextView textView) {
        // "None" clears the caption; otherwise a missing or empty caption list leaves the current
        // text untouched.
        if (selectedSubtitle.equals("None")) {
            textView.setText("");
            return;
        }

        TimedText timedText = entry.getTimedTextObject(selectedSubtitle);
        if (timedText == null || timedText.captions == null) {
            return;
        }
        if (timedText.captions.size() == 0) {
            return;
        }

        // Maps seek bar progress to media time, e.g. progress 250 of 1000 with a 120000 ms
        // duration gives 30000 ms.
        int timeMillis = (int) (progress * 1.0f / maxProgress * duration);

        SubtitleCue cue = SubtitleParser.findCue(timedText.captions, timeMillis);
        // When no cue covers this time, the previous caption text stays on screen.
        if (cue != null) {
            textView.setText(Html.fromHtml(cue.content));
        }
    }

    protected void showSubtitleMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        // "None" is always the first item, then one item per parsed language.
        addLanguageItem("None", popupMenu);
        Map<String, TimedText> timedTextMap = entry.getTimedTextObjects();
        if (timedTextMap != null && timedTextMap.size() > 0) {
            for (TimedText timedText : entry.getTimedTextObjects().values()) {
                addLanguageItem(timedText.language, popupMenu);
            }

        }
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The item title is the language string, so it doubles as the key used by
                // updateSubtitleText.
                selectedSubtitle = item.getTitle().toString();
                refreshSubtitle();
                return true;
            }
        });

    }

    protected void loadSubtitleFile(final SubTitle subtitle) {
        String link = subtitle.getLinkSub();
        // The file name derived from the link is passed to the task, and both success and error
        // report back through onSubtitleLoaded so the completion count always advances.
        new DownloadTask(DownloadUtils.getFileName(link),
                new DownloadTask.DownloadListener() {
                    @Override
                    public void onSuccess(final String result) {
                        onSubtitleLoaded(result, subtitle);
                    }

                    @Override
                    public void onError(final String errorString) {
                        onSubtitleLoaded(null, subtitle);
                    }
                }).execute(link);
    }

    protected abstract void refreshSubtitle();

    protected boolean hasSubtitles(){
        return entry.getSubTitles() != null && entry.getSubTitles().size() > 0;
    }
    protected void loadSubtitles() {
        List<SubTitle> subTitles = entry.getSubTitles();

        if(!hasSubtitles()){
            onSubtitlesReady();
        }else {
            for (final SubTitle subTitle : subTitles) {
                // Only the first subtitle is auto-selected, because after that selectedSubtitle is
                // no longer "None".
                if ("None".equals(selectedSubtitle)) {
                    selectedSubtitle = subTitle.getLang();
                }
                final String subtitlePath;
                // Stored files are parsed synchronously here; the others finish later on the
                // download callbacks.
                if (DownloadUtils.isSubtitleDownloaded(subTitle.getLinkSub())) {
                    subtitlePath = DownloadUtils.getSubtitlePath(subTitle.getLinkSub());
                    onSubtitleLoaded(subtitlePath, subTitle);
                } else {
                    loadSubtitleFile(subTitle);
                }
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        entry = (Entry) intent.getSerializableExtra("entry_extra");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Tracker tracker = AnalyticsManager.getInstance()
                .getTracker(AnalyticsManager.TrackerType.APP);
        tracker.setScreenName("Player View");
        // Sends a screen view hit on every resume, not only on first creation.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
