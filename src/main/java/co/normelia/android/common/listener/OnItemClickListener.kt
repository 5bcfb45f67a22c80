/*
 * Callback that receives a clicked item of type T.
 */
package co.normelia.android.common.listener

interface OnItemClickListener<T> {

    fun onItemClick(item: T)

}
