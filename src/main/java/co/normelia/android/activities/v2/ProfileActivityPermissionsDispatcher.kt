/*
 * Gates ProfileActivity's camera and picker actions behind runtime permissions. Each wrapper runs
 * its action at once when every listed permission is held, and otherwise requests them under its
 * own code. The activity forwards the results to onRequestPermissionsResult, which reruns the
 * matching action only if all were granted.
 */
@file:JvmName("ProfileActivityPermissionsDispatcher")

package co.normelia.android.activities.v2

import android.Manifest

import androidx.core.app.ActivityCompat

import permissions.dispatcher.PermissionUtils

private const val REQUEST_TAKEPHOTO = 4
private const val REQUEST_CHOOSEFROMGALLERY = 3

/**
 * The camera path asks only for read access; the picker asks for read and write.
 */
private val PERMISSION_TAKEPHOTO = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

private val PERMISSION_CHOOSEFROMGALLERY = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
/**
 * Extension for [ProfileActivity].
 */
fun ProfileActivity.takePhotoWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_TAKEPHOTO)) {
        takePhoto()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_TAKEPHOTO, REQUEST_TAKEPHOTO)
    }
}

/**
 * Extension for [ProfileActivity].
 */
fun ProfileActivity.chooseFromGalleryWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_CHOOSEFROMGALLERY)) {
        chooseFromGallery()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_CHOOSEFROMGALLERY, REQUEST_CHOOSEFROMGALLERY)
    }
}

/**
 * Extension for [ProfileActivity].
 */
fun ProfileActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    // Unknown codes, including the activity's own 0 and 1, are ignored, and a denial leaves the
    // action unrun without any message.
    when (requestCode) {
        REQUEST_TAKEPHOTO -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                takePhoto()
            }
        }
        REQUEST_CHOOSEFROMGALLERY -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                chooseFromGallery()
            }
        }
    }
}
