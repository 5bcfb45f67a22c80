/*
 * Paging metadata; isLastPage reads "is_last_page" and is false when the key is absent.
 */
package co.normelia.android.models;

import com.google.gson.annotations.SerializedName;

public class Meta {
    @SerializedName("is_last_page")
    private boolean is_last_page;

    public boolean isLastPage() {
        return is_last_page;
    }
}
