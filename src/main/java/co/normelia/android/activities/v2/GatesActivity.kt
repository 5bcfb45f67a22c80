/*
 * Shows the gates in a horizontal carousel with the selected gate's name beneath it. onCreate
 * hides the content and starts refreshGatesCache with this activity as RefreshListener. response()
 * then fills the adapter, selects the stored gate and shows its name. Tapping another item updates
 * currentPosition and scrolls to it with animation.
 */
package co.normelia.android.activities.v2

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import co.normelia.android.R
import co.normelia.android.activities.BaseActivity
import co.normelia.android.adapters.GatesAdapter
import co.normelia.android.models.Gate
import co.normelia.android.pojos.RefreshListener
import co.normelia.android.widgets.HorizontalCarouselRecyclerView

class GatesActivity : BaseActivity(), RefreshListener {
    /**
     * lazy lets the click lambda refer to gateAdapter itself, since it runs only on clicks after
     * initialization. A tap on the already selected position does nothing.
     */
    private val gateAdapter: GatesAdapter by lazy {
        GatesAdapter { pos ->
            if (gateAdapter.currentPosition != pos) {
                gateAdapter.apply { currentPosition = pos }
                showGate(pos, true)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gates)
        showProgress(true)

        findViewById<HorizontalCarouselRecyclerView>(R.id.gateList).apply {
            alpha = 0f
        }
        findViewById<HorizontalCarouselRecyclerView>(R.id.gateList).initialize(gateAdapter)
        findViewById<HorizontalCarouselRecyclerView>(R.id.gateList).setViewsToChangeColor(listOf(R.id.gateName))

        refreshGatesCache(this)
    }

    /**
     * A null list leaves the adapter empty, though the content is made visible again.
     */
    override fun response(gates: ArrayList<Gate>?) {
        showProgress(false)
        gates?.let {
            gateAdapter.setItems(it)
            getPersistService().apply {
                // The position comes from the persisted selectedGateId, and the first display does
                // not animate the scroll.
                gateAdapter.currentPosition = gateAdapter.findPos(selectedGateId)
            }
            showGate(gateAdapter.currentPosition, false)
            findViewById<HorizontalCarouselRecyclerView>(R.id.gateList).updateUI()
        }
    }

    private fun showProgress(show: Boolean) {
        findViewById<RelativeLayout>(R.id.content).visibility = if (show) View.GONE else View.VISIBLE
    }

    internal fun showGate(pos: Int, animate: Boolean) {
        if (animate) findViewById<HorizontalCarouselRecyclerView>(R.id.gateList).smoothScrollToPosition(pos)
        findViewById<TextView>(R.id.gateName).apply {
            // An empty name is shown when no gate exists at pos.
            text = gateAdapter.getGateByPosition(pos)?.displayName ?: ""
        }
    }
}
