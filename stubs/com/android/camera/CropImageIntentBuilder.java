/*
 * Stand-in for CropImageIntentBuilder of the android-cropimage library (outside code that is not
 * served): activities/CreateAccountActivity builds it with the output size and file, sets the
 * outline colour and the picked image, and starts getIntent(Context) for a result.
 *
 * The library's own crop screen is not here: the intent asks for the platform's crop action on the
 * source image, writing a JPEG of the given size to the output Uri.
 */
package com.android.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class CropImageIntentBuilder {
    private final int outputX;
    private final int outputY;
    private final Uri saveUri;
    private int outlineColor;
    private Uri sourceImage;

    public CropImageIntentBuilder(int outputX, int outputY, Uri saveUri) {
        this.outputX = outputX;
        this.outputY = outputY;
        this.saveUri = saveUri;
    }

    public CropImageIntentBuilder setOutlineColor(int outlineColor) {
        this.outlineColor = outlineColor;
        return this;
    }

    public CropImageIntentBuilder setSourceImage(Uri sourceImage) {
        this.sourceImage = sourceImage;
        return this;
    }

    public Intent getIntent(Context context) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(sourceImage, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", outputX);
        intent.putExtra("aspectY", outputY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("outlineColor", outlineColor);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, saveUri);
        intent.putExtra("outputFormat", "JPEG");
        return intent;
    }
}
