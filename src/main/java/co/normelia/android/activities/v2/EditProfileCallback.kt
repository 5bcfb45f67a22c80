/*
 * Handles the result of both profile-edit requests from EditActivity. Every outcome first hides
 * the progress overlay. A successful response with a body is then stored and confirmed, and
 * anything else is shown as an error.
 */
package co.normelia.android.activities.v2

import android.util.Log

import co.normelia.android.R
import co.normelia.android.dialogs.ErrorDialog
import co.normelia.android.models.Mobile
import co.normelia.android.utils.parseErrorDetails
import co.normelia.android.utils.showErrorPopup

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditProfileCallback(private val editActivity: EditActivity) : Callback<Mobile> {

    override fun onResponse(call: Call<Mobile>, response: Response<Mobile>) {
        editActivity.hideProgress()
        Log.d(editActivity.TAG, "onResponse: ")
        val mobile = response.body()
        // A 2xx status with an empty body is treated as an error. On success the returned Mobile
        // replaces the stored one, and the activity finishes only after the success popup is
        // dismissed.
        if (response.isSuccessful && mobile != null) {
            editActivity.getPersistService().putMobile(mobile)
            editActivity.showErrorPopup(R.string.success, R.string.text_account_updated, "",
                    object : ErrorDialog.OnDismissListener {
                        override fun onDismiss() {
                            editActivity.finish()
                        }
                    })
        } else {
            editActivity.run {
                showErrorPopup(getString(R.string.error_edit_account), response.parseErrorDetails())
            }
        }
    }

    override fun onFailure(call: Call<Mobile>, t: Throwable) {
        editActivity.hideProgress()
        Log.d(editActivity.TAG, "onFailure: ", t)
        editActivity.showErrorPopup(R.string.error_no_internet, t)
    }
}
