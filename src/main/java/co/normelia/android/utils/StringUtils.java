/*
 * Loads the bundled icon font from the assets; isEmpty returns true for null or zero-length text.
 */
package co.normelia.android.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

public class StringUtils {
    public static Typeface getMaterialIconsFont(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "material-icons-font.ttf");
    }

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }
}
