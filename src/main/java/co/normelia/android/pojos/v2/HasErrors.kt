/*
 * Contract for responses that expose an optional list of error messages.
 */
package co.normelia.android.pojos.v2

interface HasErrors {
    val errors:List<String>?
}
