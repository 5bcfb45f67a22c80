/*
 * Reply holding an id and a status, both non-null strings in Kotlin.
 */
package co.normelia.android.pojos.v2

data class EmergencyResponse (
        val id: String,
        val status: String
)
