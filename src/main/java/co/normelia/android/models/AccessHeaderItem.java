/*
 * Holds one fixed title string and, unlike AboutHeaderItem, implements no header interface.
 */
package co.normelia.android.models;

public class AccessHeaderItem {

    private String title;

    public AccessHeaderItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

}
