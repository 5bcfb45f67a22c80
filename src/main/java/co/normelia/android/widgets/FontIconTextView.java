/*
 * Displays icon glyphs by giving a TextView the typeface from StringUtils.getMaterialIconsFont.
 * Each of the three constructors applies it after super, so the font is set whether the view is
 * built in code or inflated from XML with attributes or a style.
 */
package co.normelia.android.widgets;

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

    public FontIconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(StringUtils.getMaterialIconsFont(getContext()));
    }
}
