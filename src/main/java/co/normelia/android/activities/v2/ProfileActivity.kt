/*
 * Displays the stored profile and uploads a new avatar. Taps on the name and email rows open
 * EditActivity with a "field" extra. An avatar tap leads through a dialog and permission-checked
 * wrappers to the camera or a content picker. The returned image is rotated by its EXIF tag for
 * camera shots, shrunk to the avatar view's size and shown at once. It is then encoded as a base64
 * JPEG data URI and sent with one of two API calls chosen by isV2User, and a failed upload reloads
 * the stored avatar, undoing the local preview.
 */
package co.normelia.android.activities.v2

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.view.View

import androidx.exifinterface.media.ExifInterface

import co.normelia.android.NormeLiaApplication
import co.normelia.android.R
import co.normelia.android.activities.BaseActivity
import co.normelia.android.activities.GateStoriesActivity
import co.normelia.android.models.Mobile
import co.normelia.android.pojos.MobileBody
import co.normelia.android.pojos.v2.EditProfileUser
import co.normelia.android.pojos.v2.EditProfileV2Request
import co.normelia.android.utils.parseErrorDetails
import co.normelia.android.utils.setGone
import co.normelia.android.utils.setVisible
import co.normelia.android.utils.showErrorPopup
import co.normelia.android.utils.splitName

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation

import java.io.ByteArrayOutputStream
import java.io.File

import kotlinx.android.synthetic.main.activity_profile.*

import permissions.dispatcher.NeedsPermission

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfileActivity : BaseActivity() {

    companion object {
        /**
         * Request codes used only with onActivityResult; permission requests use the separate
         * codes 3 and 4 in the dispatcher file.
         */
        const val REQUEST_IMAGE_CAPTURE = 0
        const val REQUEST_GALLERY = 1
    }

    /**
     * Camera output path, set by takePhoto before the camera starts and read back by
     * onImageCaptured, which is not given the path any other way.
     */
    private var avatarPath: String? = null
    /**
     * Data URI built by applyAvatar and read by saveAvatar, so it must be set before the upload
     * call is built.
     */
    private var encodedAvatar: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        loadAvatar()
        val onClickListener = View.OnClickListener { v ->
            when (v.id) {
                R.id.avatarContainer -> showAvatarOptionsDialog()
                R.id.fullNameContainer -> changeFullName()
                R.id.firstNameContainer -> changeFirstName()
                R.id.lastNameContainer -> changeLastName()
                R.id.emailContainer -> changeEmail()
            }
        }

        // V2 users see separate first and last name rows, and other users see one full-name row;
        // only the rows made visible here can be tapped.
        if (persistService.isV2User) {
            fullNameContainer.setGone()
            firstNameContainer.setVisible()
            lastNameContainer.setVisible()
        } else {
            fullNameContainer.setVisible()
            firstNameContainer.setGone()
            lastNameContainer.setGone()
        }

        fullNameContainer.setOnClickListener(onClickListener)
        firstNameContainer.setOnClickListener(onClickListener)
        lastNameContainer.setOnClickListener(onClickListener)
        emailContainer.setOnClickListener(onClickListener)
        avatarContainer.setOnClickListener(onClickListener)
    }

    override fun load() {
        val mobile = persistService.mobile

        if (persistService.isV2User) {
            // When neither a first nor a last name is stored, the full name is split and the first
            // two entries fill the fields; a null split result leaves both fields empty.
            if (mobile.firstName == null && mobile.lastName == null) {
                val fullName = splitName(mobile.name.orEmpty())
                firstNameView.text = fullName?.get(0)
                lastNameView.text = fullName?.get(1)
            } else {
                firstNameView.text = mobile.firstName
                lastNameView.text = mobile.lastName
            }
        } else {
            fullNameView.text = mobile.name
        }

        numberView.text = mobile.number
        emailView.text = mobile.email
    }

    /**
     * Back opens GateStoriesActivity flagged "from_profile" and closes this screen, instead of
     * returning to whatever started it.
     */
    override fun onBackPressed() {
        val intent = Intent(this, GateStoriesActivity::class.java)
        intent.putExtra("from_profile", true)
        startActivity(intent)
        finish()
    }

    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    fun takePhoto() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        takePictureIntent.flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        // The file name is the current time in milliseconds plus ".jpg", at the external storage
        // root; the path is kept before launch so the result handler can find the file.
        val path = Environment.getExternalStorageDirectory().absolutePath + "/" + System.currentTimeMillis() + ".jpg"
        avatarPath = path
        val file = File(path)
        val imageUri = Uri.fromFile(file)
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        // If no camera app resolves the intent, nothing starts and avatarPath still holds the
        // unused path.
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE)
        }
    }

    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun chooseFromGallery() {
        // Asks any content provider for a local, openable image; the result arrives in
        // onActivityResult under REQUEST_GALLERY.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "image/*"
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivityForResult(intent, REQUEST_GALLERY)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The two-argument call resolves to the dispatcher extension, not to this override, so it
        // forwards the grant results without recursion.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks are ignored, leaving the current avatar on screen.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_GALLERY -> onImageSelected(data)

                REQUEST_IMAGE_CAPTURE -> onImageCaptured()
            }
        }
    }

    private fun onImageSelected(data: Intent?) {
        // Requires the result intent and its Uri to be non-null; otherwise the !! operators throw.
        val inputStream = contentResolver.openInputStream(data!!.data!!)
        val bmp = BitmapFactoryInstrumentation.decodeStream(inputStream)
        inputStream?.close()
        applyAvatar(bmp)
    }

    private fun onImageCaptured() {
        // Does nothing if no camera path was recorded.
        if (avatarPath != null) {
            val rotation = getImageRotation(avatarPath!!)
            var bmp = BitmapFactoryInstrumentation.decodeFile(avatarPath)
            if (rotation != 0) {
                // Reassigning bmp matters because rotateImage recycles the bitmap it is given.
                bmp = rotateImage(bmp, rotation)
            }
            applyAvatar(bmp)
        }
    }

    private fun getImageRotation(filePath: String): Int {
        val exif: ExifInterface
        var rotation = 0
        exif = ExifInterface(filePath)
        val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)

        // Only the three pure rotations are mapped, so normal, undefined and mirrored orientations
        // all yield 0 and such images are used as decoded; for example, ORIENTATION_ROTATE_180
        // gives 180.
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> rotation = 90
            ExifInterface.ORIENTATION_ROTATE_180 -> rotation = 180
            ExifInterface.ORIENTATION_ROTATE_270 -> rotation = 270
        }

        return rotation
    }

    private fun rotateImage(img: Bitmap, rotation: Int): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(rotation.toFloat())
        // The filter flag smooths the resampled pixels; a 4000x3000 image rotated by 90 comes back
        // as 3000x4000.
        val rotatedImg = Bitmap.createBitmap(img, 0, 0, img.width, img.height, matrix, true)
        // The input bitmap is freed here, so callers must use only the returned one.
        img.recycle()
        return rotatedImg
    }

    private fun applyAvatar(bmp: Bitmap) {
        // Center-crops and scales to the view's current size; for example, a 4000x3000 photo in a
        // 200x200 view becomes a 200x200 square taken from the middle 3000x3000 region. The upload
        // therefore carries this reduced image, not the full photo.
        val avatar = ThumbnailUtils.extractThumbnail(bmp, avatarView.width, avatarView.height)
        Glide.with(this)
                .load(avatar)
                .apply(RequestOptions.circleCropTransform())
                .into(avatarView)
        encodedAvatar = encodeToBase64(avatar)
        // saveAvatar sends this whole string, header included, as the avatar field.
        encodedAvatar = "data:image/jpeg;base64,$encodedAvatar"
        saveAvatar()
    }

    private fun saveAvatar() {
        // Switches the API base link to match the user type before either call below is built.
        NormeLiaApplication.getInstance().changeApiBaselink(persistService.isV2User)

        val call: Call<Mobile>
        if (persistService.isV2User) {
            val user = EditProfileUser()
            user.avatar = encodedAvatar
            // A null mobile id is sent as 0.
            call = apiCalls.editProfileV2(persistService.accessKeyAsHeader, persistService.mobile.id
                    ?: 0, EditProfileV2Request(user))
        } else {
            val mobile = Mobile()
            mobile.avatar = encodedAvatar
            call = apiCalls.putMobileInformation(persistService.accessTokenAsHeader, MobileBody(mobile))
        }
        // The progress bar is hidden in both callbacks, so every outcome clears it.
        showProgress()
        call.enqueue(object : Callback<Mobile> {
            override fun onResponse(call: Call<Mobile>, response: Response<Mobile>) {
                hideProgress()
                val editedMobile = response.body()
                if (response.isSuccessful && editedMobile != null) {
                    // The returned Mobile replaces the stored one, and its avatar URL is preloaded
                    // into Glide's disk cache for later loads.
                    persistService.putMobile(editedMobile)
                    Glide.with(this@ProfileActivity)
                            .load(persistService.mobile.avatarUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .preload()
                    // Success is reported through showErrorPopup, using the success strings.
                    showErrorPopup(R.string.success, R.string.text_save_avatar_success, "")

                } else {
                    showErrorPopup(R.string.error_save_avatar, response.parseErrorDetails())
                    // Reloading the stored avatar replaces the unsaved preview set by applyAvatar.
                    loadAvatar()
                }
            }

            override fun onFailure(call: Call<Mobile>, t: Throwable) {
                hideProgress()
                // When ssidIsDevice() is true, the failure is dropped with no log, popup or avatar
                // reload, so the preview stays on screen.
                if (ssidIsDevice()) {
                    return
                }
                Log.e(TAG, "Error on avatar saving", t)
                showErrorPopup(R.string.error_no_internet, t)
                loadAvatar()
            }
        })
    }

    private fun changeFirstName() {
        val intent = Intent(this, EditActivity::class.java)
        intent.putExtra("field", "first_name")
        startActivity(intent)
    }

    private fun changeLastName() {
        val intent = Intent(this, EditActivity::class.java)
        intent.putExtra("field", "last_name")
        startActivity(intent)
    }

    private fun showAvatarOptionsDialog() {
        val options = resources.getStringArray(R.array.photo_options)
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(true)
        builder.setTitle(R.string.photo_options_title)
        // Item 0 starts the camera and item 1 opens the picker, so the order of
        // R.array.photo_options must match; both go through the permission-check wrappers rather
        // than calling takePhoto or chooseFromGallery directly.
        builder.setItems(options) { dialog, which ->
            when (which) {
                0 -> this@ProfileActivity.takePhotoWithPermissionCheck()

                1 -> this@ProfileActivity.chooseFromGalleryWithPermissionCheck()
            }
        }
        builder.setNegativeButton(getString(R.string.cancel), null)
        builder.show()
    }

    private fun changeEmail() {
        val intent = Intent(this, EditActivity::class.java)
        intent.putExtra("field", "email")
        startActivity(intent)
    }

    private fun changeFullName() {
        val intent = Intent(this, EditActivity::class.java)
        intent.putExtra("field", "full_name")
        startActivity(intent)
    }

    private fun loadAvatar() {
        // When no avatar URL is stored, a placeholder drawable is shown instead, cropped to a
        // circle like a real avatar.
        val avatarUrl = persistService.mobile?.avatarUrl

        if (avatarUrl != null) {
            Glide.with(this)
                    .asBitmap()
                    .load(avatarUrl)
                    .apply(RequestOptions.circleCropTransform())
                    .into(avatarView)
        } else {
            Glide.with(this)
                    .load(R.drawable.add_profile_image)
                    .apply(RequestOptions.circleCropTransform())
                    .into(avatarView)
        }
    }

    private fun encodeToBase64(image: Bitmap): String {
        val baos = ByteArrayOutputStream()
        // Quality 100 and NO_WRAP give a single-line string with no line breaks, which keeps the
        // data URI in one piece.
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP)
    }

    private fun showProgress() {
        progressBar.setVisible()
    }

    private fun hideProgress() {
        progressBar.setGone()
    }
}
