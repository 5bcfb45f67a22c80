package co.normelia.android.pojos;

/**
 * Callback interface that receives the message of a clicked item.
 */
public interface OnItemClickListener {
    /**
     * Receives the message of the clicked item.
     */
    void onItemClicked(String message);
}
