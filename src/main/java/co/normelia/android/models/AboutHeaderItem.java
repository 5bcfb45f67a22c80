/*
 * Header row model with one fixed title. Implementing StickyHeader marks it for the sticky-headers
 * library to pin.
 */
package co.normelia.android.models;

import com.brandongogetap.stickyheaders.exposed.StickyHeader;

public class AboutHeaderItem implements StickyHeader {
    private String title;

    public AboutHeaderItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
