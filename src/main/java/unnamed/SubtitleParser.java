package unnamed;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads SRT and WebVTT subtitle files. Both have cues of a timing line
 * ("00:00:01,000 --> 00:00:04,000", WebVTT with '.' and optional hours) followed by text lines up
 * to a blank line; numbers, cue ids, the WEBVTT header and NOTE blocks are skipped.
 */
public class SubtitleParser {
    private static final Pattern TIME =
            Pattern.compile("(?:(\\d+):)?(\\d{1,2}):(\\d{1,2})[,.](\\d{1,3})");

    /**
     * Returns null when the file cannot be read or holds no cue.
     */
    public static TimedText parse(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            TimedText timedText = new TimedText();
            int[] times = null;
            StringBuilder content = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.replace("\uFEFF", "").trim();
                if (line.contains("-->")) {
                    addCue(timedText, times, content);
                    times = parseTiming(line);
                    content = new StringBuilder();
                } else if (line.isEmpty()) {
                    addCue(timedText, times, content);
                    times = null;
                    content = null;
                } else if (times != null) {
                    if (content.length() > 0) {
                        content.append("<br />");
                    }
                    content.append(line);
                }
            }
            addCue(timedText, times, content);
            return timedText.captions.isEmpty() ? null : timedText;
        } catch (IOException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The cue whose start <= ms <= end; the latest starting one when cues overlap. Null when none.
     */
    public static SubtitleCue findCue(TreeMap<Integer, SubtitleCue> captions, int ms) {
        for (SubtitleCue cue : captions.headMap(ms, true).descendingMap().values()) {
            if (cue.end >= ms) {
                return cue;
            }
        }
        return null;
    }

    private static void addCue(TimedText timedText, int[] times, StringBuilder content) {
        if (times != null && content != null && content.length() > 0) {
            timedText.captions.put(times[0], new SubtitleCue(times[0], times[1], content.toString()));
        }
    }

    private static int[] parseTiming(String line) {
        Matcher matcher = TIME.matcher(line);
        if (!matcher.find()) {
            return null;
        }
        int start = toMillis(matcher);
        if (!matcher.find()) {
            return null;
        }
        return new int[]{start, toMillis(matcher)};
    }

    private static int toMillis(Matcher matcher) {
        int hours = matcher.group(1) == null ? 0 : Integer.parseInt(matcher.group(1));
        int minutes = Integer.parseInt(matcher.group(2));
        int seconds = Integer.parseInt(matcher.group(3));
        String fraction = matcher.group(4);
        int millis = Integer.parseInt(fraction);
        // "5" and "50" are tenths and hundredths of a second.
        for (int i = fraction.length(); i < 3; i++) {
            millis *= 10;
        }
        return ((hours * 60 + minutes) * 60 + seconds) * 1000 + millis;
    }
}
