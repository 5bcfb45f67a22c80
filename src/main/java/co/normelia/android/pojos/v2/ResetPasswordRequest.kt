/*
 * Reset body holding one private email, serialized under its property name.
 */
package co.normelia.android.pojos.v2

data class ResetPasswordRequest (
      private val email: String
)
