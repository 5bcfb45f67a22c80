/*
 * A TextView that sets its typeface to StringUtils.getMaterialIconsFont in every constructor, so
 * the font applies whether the view is built in code or inflated from XML, with or without a style
 * attribute.
 */
package co.normelia.android.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import co.normelia.android.utils.StringUtils;

public class FontIconTextView extends TextView {
    public FontIconTextView(Context context) {
        super(context);
        setTypeface(StringUtils.getMaterialIconsFont(getContext()));
    }

    public FontIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(StringUtils.getMaterialIconsFont(getContext()));
    }

    public FontIconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(StringUtils.getMaterialIconsFont(getContext()));
    }
}
