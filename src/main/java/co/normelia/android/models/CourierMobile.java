package co.normelia.android.models;

/**
 * The "courier_mobile" object of a Delivery. No caller reads anything from it yet, so no fields
 * are mapped.
 */
public class CourierMobile {
}
