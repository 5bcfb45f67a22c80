package co.normelia.android.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.normelia.android.R

/**
 * Horizontal list of gates (v2.GatesActivity). Written from what that screen calls: initialize,
 * setViewsToChangeColor and updateUI. The item nearest the middle is the current one: it is shown
 * full size and the listed text views inside it take the primary colour; the others are smaller
 * and grey.
 */
class HorizontalCarouselRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var viewsToChangeColor: List<Int> = listOf()

    fun <T : ViewHolder> initialize(newAdapter: Adapter<T>) {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                updateUI()
            }
        })
        adapter = newAdapter
    }

    fun setViewsToChangeColor(viewIds: List<Int>) {
        viewsToChangeColor = viewIds
    }

    /**
     * Runs after the next layout pass, so the children of new items are measured.
     */
    fun updateUI() {
        post {
            val middle = width / 2
            val current = (0 until childCount).map { getChildAt(it) }
                    .minByOrNull { Math.abs((it.left + it.right) / 2 - middle) }
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                val scale = if (child == current) 1f else 0.8f
                child.scaleX = scale
                child.scaleY = scale
                val color = ContextCompat.getColor(context, if (child == current) R.color.colorPrimary else R.color.newGrayLight)
                viewsToChangeColor.forEach { id -> child.findViewById<TextView>(id)?.setTextColor(color) }
            }
            // The list starts hidden (alpha 0) and shows itself once its items are laid out.
            alpha = 1f
        }
    }
}
