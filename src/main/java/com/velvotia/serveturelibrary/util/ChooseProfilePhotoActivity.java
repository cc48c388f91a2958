/*
 * Lets the user pick a profile photo from the camera or the gallery, crop it, and return the
 * cropped image's URI to the caller. onCreate shows a source-choice dialog and prepares a
 * FileProvider URI for the camera to write to. The chosen option launches the camera or a picker,
 * whose result comes back to onActivityResult. That method reads the EXIF orientation and starts
 * the crop screen; on the crop result it sets RESULT_OK with the URI and finishes. sourceChosen
 * and outputUri are saved across recreation, so a restored instance waits for the pending result
 * instead of showing the dialog again.
 */
package com.velvotia.serveturelibrary.util;

import android.content.Intent;
import android.support.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.velvotia.serveturelibrary.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ChooseProfilePhotoActivity extends AppCompatActivity {

    private static final String TAG = "ChooseProfilePhoto";
    /**
     * The camera and gallery request codes are told apart from the crop result, which arrives
     * under any other request code in onActivityResult.
     */
    private static final int CHOOSE_PICTURE_REQUEST = 2;
    private static final int TAKE_PICTURE_REQUEST = 3;
    /**
     * Starts as the camera's target file and is replaced by the crop result's URI before it is
     * returned.
     */
    private Uri outputUri; //to provide the uri within file provider
    /**
     * Raw EXIF orientation constant, not degrees; exifToDegrees converts it only for the log line.
     */
    private int outputRotation;
    /**
     * Set once an option is picked in the dialog; only a true value changes the restore path in
     * onCreate.
     */
    private boolean sourceChosen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation with a source already picked, skip the dialog and the new file so the
        // URI the camera writes to stays the one the result will read.
        if (savedInstanceState != null && savedInstanceState.getBoolean("sourceChosen")) {
            sourceChosen = true;
            outputUri = savedInstanceState.getParcelable("outputUri");
            return;
        }

        showSelectIntentDialog();
        try {
            // mkdirs succeeds silently if the folder already exists, and its return value is not
            // checked.
            final File rootFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Stratus" + File.separator);
            rootFolder.mkdirs();
            // createTempFile makes an empty file in the default temp directory; only its generated
            // unique name is reused, so each run gets a distinct file name in the folder.
            final String uniqueImageName = File.createTempFile("Profile-Cropped", ".jpg").getName();
            final File uniqueFile = new File(rootFolder, uniqueImageName);
            // getUriForFile needs a FileProvider registered under the package name as authority;
            // on IOException outputUri stays null.
            outputUri = FileProvider.getUriForFile(this, DataManager.getContext().getPackageName(), uniqueFile);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("sourceChosen", sourceChosen);
        outState.putParcelable("outputUri", outputUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == TAKE_PICTURE_REQUEST || requestCode == CHOOSE_PICTURE_REQUEST) {
                Uri sourceUri;
                // A gallery pick returns the chosen URI in data, while the camera writes to
                // EXTRA_OUTPUT and usually returns no data, so the prepared outputUri is used.
                if (data != null && data.getData() != null) { // case of Choose from gallery
                    sourceUri = data.getData();
                } else {
                    sourceUri = outputUri;
                }
                // Try-with-resources closes the stream; a read failure is only logged and cropping
                // still starts.
                try (InputStream in = getContentResolver().openInputStream(sourceUri)) {
                    ExifInterface exif = new ExifInterface(in);
                    int currentRotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    Log.i(TAG, "exif rotation before crop = " + exifToDegrees(currentRotation));
                    outputRotation = currentRotation;
                } catch (IOException e) {
                    e.printStackTrace();
                }

                CropImage.activity(sourceUri).setGuidelines(CropImageView.Guidelines.ON)
                        .start(this);

            } else { //case of Cropped Image Result
                // Any other successful request code is taken as the crop screen's result, which
                // carries the cropped file's URI.
                outputUri = CropImage.getActivityResult(data).getUri();
                Intent resultIntent = new Intent();
                resultIntent.setData(outputUri);
                setResult(RESULT_OK, resultIntent);
                finish();
            }

        } else { //RESULT_CANCEL
            if (resultCode == RESULT_CANCELED && requestCode == TAKE_PICTURE_REQUEST) { //Case of no storage permission
                Toast.makeText(this, "Storage permission missing", Toast.LENGTH_SHORT).show();
            }
            // Finishing without setResult leaves the caller with the default RESULT_CANCELED,
            // including when the crop screen is cancelled.
            finish();
        }
    }

    private void showSelectIntentDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String[] options = new String[]{"Take Picture", "From Gallery"};
        builder.setItems(options, (dialog, index) -> {
            // Set before launching so that onSaveInstanceState records it if the activity is
            // destroyed while the camera or picker is open.
            sourceChosen = true;
            if (index == 0) {
                startTakePictureIntent();
            } else {
                startChoosePictureIntent();
            }
        });
        builder.setTitle("Select Image Source");
        builder.setOnCancelListener((dialogInterface) -> { //used if the user presses outside of the dialog
            finish();
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void startTakePictureIntent() { //TAKE_PICTURE_REQUEST
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Launch only when some app can handle the capture intent; otherwise a localized toast is
        // shown.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) { //resolve takePictureIntent
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            startActivityForResult(takePictureIntent, TAKE_PICTURE_REQUEST);
        } else {
            Toast.makeText(this, LanguageManager.getInstance().getString(R.string.toast_no_image_capture_activity_found), Toast.LENGTH_LONG).show();
        }

    }

    private void startChoosePictureIntent() { //CHOOSE_PICTURE_REQUEST
        Intent choosePictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (choosePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(choosePictureIntent, CHOOSE_PICTURE_REQUEST);
        } else {
            Toast.makeText(this, LanguageManager.getInstance().getString(R.string.toast_no_image_picker_activity_found), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps only the three rotate constants to degrees; every other value, including flips and
     * transposes, gives 0, e.g. ORIENTATION_ROTATE_270 gives 270.
     */
    private static int exifToDegrees(int exifOrientation) {
        int degrees = 0;
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            degrees = 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            degrees = 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            degrees = 270;
        }
        return degrees;
    }
}
