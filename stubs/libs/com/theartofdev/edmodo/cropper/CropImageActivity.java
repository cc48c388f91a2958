// Stand-in for Android-Image-Cropper's CropImageActivity (com.theartofdev.edmodo.cropper): no crop UI, the source image is handed back as it is.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Finishes at once with RESULT_OK and the source Uri as the result image (in the result extra
 * CropImage.getActivityResult reads, and as the Intent data). Without a source it finishes
 * cancelled.
 */
public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        if (source == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.setData(source);
            result.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, source);
            result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
