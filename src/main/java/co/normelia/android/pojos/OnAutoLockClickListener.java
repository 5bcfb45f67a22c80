package co.normelia.android.pojos;

import co.normelia.android.models.OptionsItem;

/**
 * Interface used to listen for clicks on Auto-Lock options
 *
 */
public interface OnAutoLockClickListener {
    /**
     * Receives the Auto-Lock option that was chosen.
     */
    void onClick(OptionsItem optionsItem);
}
