package unnamed;

import java.io.Serializable;
import java.util.TreeMap;

/**
 * The cues of one subtitle file, keyed by start time in milliseconds.
 */
public class TimedText implements Serializable {
    private static final long serialVersionUID = 1L;

    public String language;
    public String languageCode;
    public TreeMap<Integer, SubtitleCue> captions = new TreeMap<Integer, SubtitleCue>();
}
