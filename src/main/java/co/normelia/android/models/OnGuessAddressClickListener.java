/*
 * Callback for a chosen suggested android.location.Address; implementers receive the picked
 * address.
 */
package co.normelia.android.models;

import android.location.Address;

public interface OnGuessAddressClickListener {
    void onClick(Address address);
}
