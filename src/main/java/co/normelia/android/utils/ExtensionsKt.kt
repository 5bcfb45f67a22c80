/*
 * Kotlin extensions on Context and BaseActivity for toasts, error popups, colors and opening
 * settings screens. Every showErrorPopup overload turns its arguments (string resources, a
 * Retrofit response or a Throwable) into title, message and detail strings, then calls the String
 * overload. That overload builds an ErrorDialog and hands it to showDialog, which chooses how to
 * attach it based on the fragment manager's state.
 */
@file:JvmName("ExtensionsKt")

package co.normelia.android.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import co.normelia.android.R
import co.normelia.android.activities.BaseActivity
import co.normelia.android.dialogs.ErrorDialog
import co.normelia.android.pojos.v2.HasErrors
import retrofit2.Response

fun Context.showShortToast(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

fun Context.showShortToast(@StringRes msgId: Int) {
    Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show()
}

fun BaseActivity.showErrorPopup(@StringRes title: Int, @StringRes errorMsg: Int, errorDetails: String, listener: ErrorDialog.OnDismissListener? = null) {
    showErrorPopup(getString(title), getString(errorMsg), errorDetails, listener)
}

fun BaseActivity.showDialog(dialog: DialogFragment, tag: String? = null) {
    // After onSaveInstanceState, DialogFragment.show() would throw IllegalStateException, so the
    // dialog is added through a transaction committed with state loss allowed, and it is added
    // with a null tag.
    if (supportFragmentManager.isStateSaved) {
        supportFragmentManager.beginTransaction().add(dialog, null).commitAllowingStateLoss()
    } else if (supportFragmentManager.isDestroyed) {
        // A destroyed activity cannot show the dialog
    } else {
        dialog.show(supportFragmentManager, tag)
    }
}

fun BaseActivity.showErrorPopup(title: String, errorMsg: String, errorDetails: String, listener: ErrorDialog.OnDismissListener? = null) {
    showDialog(ErrorDialog.newInstance(title, errorMsg, errorDetails, listener))
}

fun BaseActivity.showErrorPopup(@StringRes errorMsg: Int, errorDetails: String, listener: ErrorDialog.OnDismissListener? = null) {
    showErrorPopup(getString(R.string.title_error_dialog), getString(errorMsg), errorDetails, listener)
}

fun BaseActivity.showErrorPopup(errorMsg: String, errorDetails: String, listener: ErrorDialog.OnDismissListener? = null) {
    showErrorPopup(getString(R.string.title_error_dialog), errorMsg, errorDetails, listener)
}

/**
 * Retrofit's body() is null for non-2xx responses. Example: a 200 body whose errors list is
 * present gives the oops title, the joined errors and empty details. A 500 response gives the
 * default title, defaultErrorMsg and details parsed from the response.
 */
fun BaseActivity.showErrorPopup(@StringRes defaultErrorMsg: Int, response: Response<out HasErrors>, listener: ErrorDialog.OnDismissListener? = null) {
    val errorMsgBody = response.body()
    val title = if (errorMsgBody != null) getString(R.string.text_oops) else getString(R.string.title_error_dialog)
    val errorMsg = errorMsgBody?.errors?.let { it.concatElements() } ?: getString(defaultErrorMsg)
    showErrorPopup(title, errorMsg, if (errorMsgBody != null) "" else response.parseErrorDetails(), listener)
}

fun BaseActivity.showErrorPopup(@StringRes defaultErrorMsg: Int, t: Throwable, listener: ErrorDialog.OnDismissListener? = null) {
    // Throwable.getLocalizedMessage returns getMessage unless a subclass overrides it, so a null
    // message usually leaves the details empty.
    showErrorPopup(getString(R.string.title_error_dialog), getString(defaultErrorMsg), t.message ?: t.localizedMessage ?: "", listener)
}

/**
 * With a requestCode, the settings screen's result comes back to this activity's onActivityResult
 * with that code; without one, no result is delivered.
 */
fun BaseActivity.launchSettings(settingsAction: String = android.provider.Settings.ACTION_SETTINGS, requestCode: Int? = null) {
    val intent = Intent(settingsAction)
    if (requestCode != null) {
        startActivityForResult(intent, requestCode)
    } else {
        startActivity(intent)
    }
}

fun Context.getColorCompat(@ColorRes colorRes: Int): Int = ContextCompat.getColor(this, colorRes)

/**
 * Opens this app's page in the system settings, where its permissions are granted.
 */
fun startAppSettings(context: Context) {
    // The package URI points the settings screen at this app's own details page.
    val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
    context.startActivity(intent)
}
