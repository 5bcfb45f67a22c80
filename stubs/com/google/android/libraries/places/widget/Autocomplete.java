/*
 * Stand-in for the Places SDK for Android (not served): Autocomplete, which starts the place
 * search screen (AutocompleteActivity) and reads its answer.
 */
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

public final class Autocomplete {
    static final String EXTRA_PLACE = "places/selected_place";
    static final String EXTRA_STATUS = "places/status";
    static final String EXTRA_MODE = "places/mode";

    private Autocomplete() {
    }

    /** The place picked, from a RESULT_OK answer. */
    public static Place getPlaceFromIntent(Intent intent) {
        return intent.getParcelableExtra(EXTRA_PLACE);
    }

    /** Why the search failed, from a RESULT_ERROR answer. */
    public static Status getStatusFromIntent(Intent intent) {
        return intent.getParcelableExtra(EXTRA_STATUS);
    }

    public static class IntentBuilder {
        private final AutocompleteActivityMode mode;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
        }

        public Intent build(Context context) {
            return new Intent(context, AutocompleteActivity.class).putExtra(EXTRA_MODE, mode.name());
        }
    }
}
