/*
 * Single callback handing one Boolean flag to its implementer.
 */
package co.normelia.android.models;

public interface PlaceArrayAdapterListener {
    void placeArrayAdapterListenerCallback(Boolean aBoolean);
}
