/*
 * Holds a password-reset reply: its status, message and any errors.
 */
package co.normelia.android.pojos.v2

data class ResetPasswordResponse (val status: Status?, val message: String?, override val errors: List<String>?) : HasErrors
