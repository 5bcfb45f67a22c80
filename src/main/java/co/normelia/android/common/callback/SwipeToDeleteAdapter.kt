/*
 * Lets a swipe handler tell an adapter which row position was swiped.
 */
package co.normelia.android.common.callback

interface SwipeToDeleteAdapter {
    fun onSwiped(position: Int)
}
