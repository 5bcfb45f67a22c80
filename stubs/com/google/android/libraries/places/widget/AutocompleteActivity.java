/*
 * Stand-in for the Places SDK for Android (not served): AutocompleteActivity, the place search
 * screen. It lists the places whose address matches the text typed, as the place source answers,
 * and gives back the one picked (RESULT_OK), or RESULT_ERROR with a Status when the source fails.
 * Its views are built in code (the stand-in has no resources); the app's manifest declares it.
 */
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.internal.PlaceSource;

import java.util.List;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;

    private ArrayAdapter<PlaceSource.Prediction> adapter;
    private EditText searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        searchView = new EditText(this);
        searchView.setHint("Search");
        searchView.setSingleLine(true);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        root.addView(searchView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
        listView.setOnItemClickListener((parent, view, position, id) -> pick(adapter.getItem(position)));
    }

    /** Lists the matches of the text, unless the text changed again meanwhile. */
    private void search(String input) {
        if (input.trim().isEmpty()) {
            adapter.clear();
            return;
        }
        PlaceSource.EXECUTOR.execute(() -> {
            try {
                List<PlaceSource.Prediction> predictions = PlaceSource.autocomplete(input);
                runOnUiThread(() -> {
                    if (!input.equals(searchView.getText().toString())) return;
                    adapter.clear();
                    adapter.addAll(predictions);
                });
            } catch (ApiException e) {
                runOnUiThread(() -> fail(e));
            }
        });
    }

    /** Loads the place's details, then answers with it. */
    private void pick(PlaceSource.Prediction prediction) {
        PlaceSource.EXECUTOR.execute(() -> {
            try {
                Intent data = new Intent().putExtra(Autocomplete.EXTRA_PLACE, PlaceSource.details(prediction.placeId));
                runOnUiThread(() -> {
                    setResult(RESULT_OK, data);
                    finish();
                });
            } catch (ApiException e) {
                runOnUiThread(() -> fail(e));
            }
        });
    }

    private void fail(ApiException e) {
        if (isFinishing()) return;
        setResult(RESULT_ERROR, new Intent().putExtra(Autocomplete.EXTRA_STATUS, new Status(e.getStatusCode(), e.getStatusMessage())));
        finish();
    }
}
