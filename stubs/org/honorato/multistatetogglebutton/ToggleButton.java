/*
 * Stand-in for the MultiStateToggleButton library (outside code that is not served): the base of
 * MultiStateToggleButton, which activities/GateSensitivitySettingsActivity uses through
 * setColorRes, setOnValueChangedListener (an anonymous ToggleButton.OnValueChangedListener),
 * setValue and isDirty.
 *
 * A horizontal LinearLayout that holds a value, the colours of the selected and other states, and
 * the listener. isDirty() tells whether the latest value came from the user pressing a button
 * (true) or from setValue (false); the activity sends a change to the server only in the first case.
 */
package org.honorato.multistatetogglebutton;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class ToggleButton extends LinearLayout {

    /** Called with the new value each time it is set, by the user or by setValue. */
    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }

    private OnValueChangedListener listener;
    private boolean changedByUser;
    int value = -1;
    int colorPressed;
    int colorNotPressed;

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        colorPressed = 0xFF444444;
        colorNotPressed = 0xFFFFFFFF;
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    /** Colours, as colour resource ids, of the selected button and of the others. */
    public void setColorRes(int colorPressedRes, int colorNotPressedRes) {
        colorPressed = color(colorPressedRes);
        colorNotPressed = color(colorNotPressedRes);
        refreshStates();
    }

    /** Selects `value` (a button index, or -1 for none) as the program's choice, not the user's. */
    public void setValue(int value) {
        setValue(value, false);
    }

    /** true if the latest value was chosen by the user pressing a button. */
    @Override
    public boolean isDirty() {
        return changedByUser;
    }

    void setValue(int value, boolean byUser) {
        this.value = value;
        this.changedByUser = byUser;
        refreshStates();
        if (listener != null) {
            listener.onValueChanged(value);
        }
    }

    /** Shows the current value and colours on the buttons. */
    abstract void refreshStates();

    @SuppressWarnings("deprecation")
    private int color(int resId) {
        if (Build.VERSION.SDK_INT >= 23) {
            return getResources().getColor(resId, getContext().getTheme());
        }
        return getResources().getColor(resId);
    }
}
