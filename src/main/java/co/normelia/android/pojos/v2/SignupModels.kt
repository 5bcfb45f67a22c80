/*
 * Treats any HasErrors reply as a success when its error list is null or empty.
 */
package co.normelia.android.pojos.v2

fun HasErrors.isSuccess(): Boolean {
    return this.errors?.isEmpty() ?: true
}
