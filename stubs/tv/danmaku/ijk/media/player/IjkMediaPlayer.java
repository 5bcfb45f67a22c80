/*
 * Stand-in for the ijkplayer library (outside code that is not served): activities/LiveViewActivity
 * builds an IjkMediaPlayer in onCreate and gives it options with
 * setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, name, value); it never plays it. This player plays
 * nothing either: it only keeps the options, by category and name, in a map.
 */
package tv.danmaku.ijk.media.player;

import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer {
    /** The option category of the player itself (the only one the app uses). */
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final Map<Integer, Map<String, Long>> options = new HashMap<>();

    public IjkMediaPlayer() {
    }

    public void setOption(int category, String name, long value) {
        Map<String, Long> inCategory = options.get(category);
        if (inCategory == null) {
            inCategory = new HashMap<>();
            options.put(category, inCategory);
        }
        inCategory.put(name, value);
    }
}
