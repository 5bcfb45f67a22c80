/*
 * Sticky-header marker item for a list, carrying only a date string set at construction.
 */
package co.normelia.android.models;

import com.brandongogetap.stickyheaders.exposed.StickyHeader;

public class StoryHeaderItem implements StickyHeader {
    private String date;

    public StoryHeaderItem(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }
}
