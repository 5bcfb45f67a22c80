/*
 * Request body of a phone number and gate id, serialized under their property names.
 */
package co.normelia.android.pojos.v2

data class EmergencyRequest (
        val phone: String,
        val gateId: Int
)
