/*
 * Draws a toolbar made of a back icon and a title, inflated from its own layout, with public
 * properties whose setters push each value straight onto the matching child view. Construction
 * inflates the layout first and then reads any XML attributes through those same setters, so
 * attribute values go down the same path as values set in code. Every setter looks its child up by
 * id on each call, so none of them may run before the layout is inflated.
 */
package co.normelia.android.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import co.normelia.android.R
import co.normelia.android.utils.getColorCompat
import co.normelia.android.utils.setGone
import co.normelia.android.utils.setVisible

/**
 * JvmOverloads makes the one, two and three argument constructors that XML inflation and Java
 * callers need.
 */
class NormeliaToolbar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Attribute to set the back icon
     */
    var backIconDrawable: Drawable? = null
        set(value) {
            field = value
            // Property initializers do not call setters, so defaults such as the back resource or
            // a zero tint are never pushed to the views until they are assigned.
            findViewById<AppCompatImageView>(R.id.icBack)
                .setImageDrawable(field)
        }

    /**
     * Attribute to set the back icon
     */
    @DrawableRes
    var backIconResId: Int = R.drawable.back
        set(value) {
            // This and backIconDrawable write to the same image view, so the last one assigned is
            // what is shown, while the other field keeps its older value.
            field = value
            findViewById<AppCompatImageView>(R.id.icBack)
                .setImageResource(field)
        }

    /**
     * Attribute to set the back icon tint
     */
    @ColorInt
    var iconTint: Int = 0
        set(value) {
            field = value
            findViewById<AppCompatImageView>(R.id.icBack)
                .setColorFilter(field)
        }

    /**
     * Attribute to show back icon
     */
    var showBackIcon: Boolean = true
        set(value) {
            field = value
            // The icon view is toggled in place and keeps its image, tint and listener while
            // hidden.
            if (field) findViewById<AppCompatImageView>(R.id.icBack).setVisible()
            else findViewById<AppCompatImageView>(R.id.icBack).setGone()
        }

    /**
     * Attribute to set the title color
     */
    @ColorInt
    var titleColor: Int = 0
        set(value) {
            field = value
            findViewById<AppCompatTextView>(R.id.tvTitle)
                .setTextColor(field)
        }

    /**
     * Attribute to set the title
     */
    var titleText: String? = null
        set(value) {
            field = value
            findViewById<AppCompatTextView>(R.id.tvTitle).text = field
        }

    /**
     * Attribute to set the back icon click listener
     */
    var onBackIconClickListener: OnClickListener? = null
        set(value) {
            field = value
            // Assigning null passes null to setOnClickListener, so the icon no longer gets this
            // toolbar's back action.
            findViewById<AppCompatImageView>(R.id.icBack).setOnClickListener(field)
        }

    init {
        // Passing this as the root attaches the inflated children to the toolbar. That must happen
        // before applyAttributes, whose setters find the children by id.
        View.inflate(context, R.layout.toolbar_normelia, this)
        attrs?.let { applyAttributes(it) }
    }

    /**
     * Apply layout attributes
     * @param attrs Attribute set
     */
    private fun applyAttributes(attrs: AttributeSet) {
        val attributes = context.theme.obtainStyledAttributes(
            attrs, R.styleable.NormeliaToolbar, 0, 0
        )
        // Each hasValue check leaves the layout's own look for any attribute not given, so the
        // fallback colors are used only when a value is present but cannot be read as a color.
        if (attributes.hasValue(R.styleable.NormeliaToolbar_backIconDrawable)) {
            backIconDrawable = attributes
                .getDrawable(R.styleable.NormeliaToolbar_backIconDrawable)
        }
        if (attributes.hasValue(R.styleable.NormeliaToolbar_showBackIcon)) {
            showBackIcon = attributes.getBoolean(R.styleable.NormeliaToolbar_showBackIcon, true)
        }
        if (attributes.hasValue(R.styleable.NormeliaToolbar_backIconTint)) {
            iconTint = attributes.getColor(
                R.styleable.NormeliaToolbar_backIconTint, context.getColorCompat(R.color.white)
            )
        }
        if (attributes.hasValue(R.styleable.NormeliaToolbar_titleText)) {
            titleText = attributes.getString(R.styleable.NormeliaToolbar_titleText)
        }
        if (attributes.hasValue(R.styleable.NormeliaToolbar_titleTextColor)) {
            titleColor = attributes.getColor(
                R.styleable.NormeliaToolbar_titleTextColor, context.getColorCompat(R.color.black)
            )
        }
        // Recycle must come after the last read, because the TypedArray cannot be read once it is
        // recycled.
        attributes.recycle()
    }
}
