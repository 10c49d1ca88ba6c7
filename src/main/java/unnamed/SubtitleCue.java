package unnamed;

import java.io.Serializable;

/**
 * One subtitle cue: times in milliseconds, content as HTML with lines joined by "<br />".
 */
public class SubtitleCue implements Serializable {
    private static final long serialVersionUID = 1L;

    public int start;
    public int end;
    public String content;

    public SubtitleCue(int start, int end, String content) {
        this.start = start;
        this.end = end;
        this.content = content;
    }
}
