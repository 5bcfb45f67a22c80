/*
 * Request body wrapping the profile changes in a single user object.
 */
package co.normelia.android.pojos.v2

data class EditProfileV2Request (
    val user: EditProfileUser
)
