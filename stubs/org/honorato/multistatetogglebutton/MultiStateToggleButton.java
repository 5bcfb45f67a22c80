/*
 * Stand-in for the MultiStateToggleButton library (outside code that is not served): the
 * four-state sensitivity toggle (off, low, medium, high = values 0..3) that
 * activities/GateSensitivitySettingsActivity binds as R.id.sensitivityMagnitudeToggle in
 * activity_gate_sensitivity_settings.xml; the members it calls are in ToggleButton.
 *
 * A row of buttons, one selected at a time: pressing one selects it and calls the listener with
 * its index. The button texts come from the layout, as a string-array reference in
 * android:entries or in app:values (when the app declares a `values` attribute), or from
 * setElements.
 */
package org.honorato.multistatetogglebutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

public class MultiStateToggleButton extends ToggleButton {

    private final List<Button> buttons = new ArrayList<>();

    public MultiStateToggleButton(Context context) {
        this(context, null);
    }

    public MultiStateToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            CharSequence[] elements = elementsFromLayout(context, attrs);
            if (elements != null) {
                setElements(elements);
            }
        }
    }

    /** Makes one button per text; the current value stays selected if it is still in range. */
    public void setElements(CharSequence[] texts) {
        removeAllViews();
        buttons.clear();
        if (texts != null) {
            for (int i = 0; i < texts.length; i++) {
                final int index = i;
                Button button = new Button(getContext());
                button.setText(texts[i]);
                button.setAllCaps(false);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setValue(index, true);
                    }
                });
                buttons.add(button);
                addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
        }
        refreshStates();
    }

    @Override
    void refreshStates() {
        for (int i = 0; i < buttons.size(); i++) {
            Button button = buttons.get(i);
            boolean selected = i == value;
            button.setSelected(selected);
            button.setBackgroundColor(selected ? colorPressed : colorNotPressed);
            button.setTextColor(selected ? colorNotPressed : colorPressed);
        }
    }

    /** The string array named by android:entries, or else by app:values. */
    private static CharSequence[] elementsFromLayout(Context context, AttributeSet attrs) {
        int valuesAttr = context.getResources().getIdentifier("values", "attr", context.getPackageName());
        // obtainStyledAttributes wants the ids in ascending order: framework 0x01..., app 0x7f...
        int[] ids = valuesAttr != 0
                ? new int[]{android.R.attr.entries, valuesAttr}
                : new int[]{android.R.attr.entries};
        TypedArray array = context.obtainStyledAttributes(attrs, ids);
        try {
            CharSequence[] elements = array.getTextArray(0);
            if (elements == null && ids.length > 1) {
                elements = array.getTextArray(1);
            }
            return elements;
        } finally {
            array.recycle();
        }
    }
}
