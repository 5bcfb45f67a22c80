/*
 * Holds a list of Story items with an accompanying Meta, parsed from the stories and meta keys.
 * Either getter returns null when its key is absent.
 */
package co.normelia.android.pojos;

import co.normelia.android.models.Meta;
import co.normelia.android.models.Story;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseStories {

    @SerializedName("stories")
    private List<Story> stories;

    @SerializedName("meta")
    private Meta meta;

    public List<Story> getStories() {
        return stories;
    }

    public Meta getMeta() {
        return meta;
    }
}
