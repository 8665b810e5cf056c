/*
 * Shows a picked image in a square crop view, lets the user rotate it in 90 degree steps, and on
 * Done crops it asynchronously. The crop is stretched to a screen-width square, written as a PNG
 * into the app's external pictures directory, and its absolute path is stored in shared
 * preferences before the activity closes with RESULT_OK. The OrderFlag extra chooses which of two
 * file names is written. The activity also registers as the ads listener, and closing an
 * interstitial finishes it.
 */
package com.example.application.photo.blender;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.example.application.photo.blender.Manager.AdsManager;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The crop flow runs onCreate, then a Done tap, then onCropImageComplete, then
 * saveToInternalStorage.
 */
public class CropperActivity extends Activity implements View.OnClickListener, AdsManager.AdManagerListener {

    CropImageView cropImageView;
    View cropBtn, rotLeftBtn, rotRightBtn;
    Intent intent, cropIntent;
    /**
     * Set when a crop is requested and cleared in the completion callback, so extra Done taps
     * while a crop runs are ignored.
     */
    boolean cropStarted;
    /**
     * False writes the first_img_name file and true writes the second_img_name file, so two picks
     * in a row do not overwrite each other.
     */
    boolean orderFlag;
    /**
     * Set by saveToInternalStorage and read by the completion callback to store the saved path.
     */
    File imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If inflating the layout fails, including running out of memory, the activity closes
        // before any view lookup could fail.
        try {
            setContentView(R.layout.activity_cropper);
        } catch (Exception | OutOfMemoryError e) {
            finish();
            return;
        }

        cropIntent = getIntent();
        // An AdsManager is built only when none exists, and the listener is registered only if an
        // instance exists after that.
        if (AdsManager.getInstance() == null)
            new AdsManager(this, false);
        if (AdsManager.getInstance() != null)
            AdsManager.getInstance().setAdManagerListener(this);

        rotLeftBtn = findViewById(R.id.rotate_left_btn);
        rotRightBtn = findViewById(R.id.rotate_right_btn);
        cropBtn = findViewById(R.id.image_crop_done_btn);
        cropImageView = findViewById(R.id.crop_image_view);
        cropImageView.setAspectRatio(1, 1);
        rotLeftBtn.setOnClickListener(this);
        rotRightBtn.setOnClickListener(this);
        cropBtn.setOnClickListener(this);

        intent = getIntent();
        String imageName = intent.getStringExtra(getString(R.string.extra_image_path_name));
        orderFlag = intent.getBooleanExtra("OrderFlag", false);
        // True, the default, treats the extra as a file system path; false parses it as a URI
        // string.
        boolean cameraOrGallery = intent.getBooleanExtra("CamOrGallery", true);

        Uri cropUri;
        if (cameraOrGallery) {
            cropUri = Uri.fromFile(new File(imageName));
        } else {
            cropUri = Uri.parse(imageName);
        }
        cropImageView.setImageUriAsync(cropUri);

        cropImageView.setOnCropImageCompleteListener(new CropImageView.OnCropImageCompleteListener() {

            @Override
            public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
                try {
                    Bitmap cropped = result.getBitmap();

                    int width = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
                    cropped = Bitmap.createScaledBitmap(cropped, width, width, false);
                    saveToInternalStorage(cropped);

                    // RESULT_OK is set only after saving returns, so a failed save leaves the
                    // RESULT_CANCELED set in onCreate and goes to the toast branch.
                    setResult(RESULT_OK);
                    getSharedPreferences(getString(R.string.image_path_name), MODE_PRIVATE).edit().
                            putString(getString(R.string.extra_image_path_name),imagePath.getAbsolutePath()).
                            apply();

                    onBackPressed();
                } catch (Exception | OutOfMemoryError e) {
                    Toast.makeText(CropperActivity.this, getString(R.string.crop_error_text), Toast.LENGTH_SHORT).show();
                    finish();
                }
                // Cleared on both the success and the failure path, so Done works again
                // afterwards.
                cropStarted = false;
            }

        });

        // Leaving without a finished crop reports a cancel to the caller.
        setResult(RESULT_CANCELED);
    }

    /**
     * The file name is the package name plus a string resource, so each pick replaces the earlier
     * file of the same order.
     */
    private void saveToInternalStorage(Bitmap bitmapImage) {
        FileOutputStream fos = null;
        try {
            if (!orderFlag) {
                imagePath = createImageFile(getPackageName() + getString(R.string.first_img_name));
            } else {
                imagePath = createImageFile(getPackageName() + getString(R.string.second_img_name));
            }
        } catch (IOException e) {
            e.printStackTrace();
            finish();
        }
        try {
            fos = new FileOutputStream(imagePath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            if (!bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos))
                throw new IOException("The crop was not written.");
        } catch (Exception e) {
            e.printStackTrace();
            // The caller then shows crop_error_text instead of returning a missing or partial file.
            throw new IllegalStateException(e);
        } finally {
            // Closing happens whether or not the write succeeded; a close failure is only logged.
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_crop_done_btn:
                // A second tap during a running crop does nothing until the callback clears the
                // flag.
                if (!cropStarted) {
                    cropStarted = true;
                    cropImageView.getCroppedImageAsync();
                }
                break;
            case R.id.rotate_left_btn:
                // Each rotate button turns the image by 90 degrees, one in each direction.
                cropImageView.rotateImage(-90);
                break;
            case R.id.rotate_right_btn:
                cropImageView.rotateImage(90);
                break;
        }
    }

    /**
     * The directory is created when missing, and the result of mkdirs is not checked; if
     * getExternalFilesDir returns null, the File constructor uses the name on its own as the path.
     */
    private File createImageFile(String name) throws IOException {
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (storageDir != null && !storageDir.exists()) {
            storageDir.mkdirs();
        }
        return new File(storageDir, name);
    }

    @Override
    public void onResume() {
        super.onResume();
        // inApp is true only while this screen is in the foreground.
        AdsManager.inApp = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        AdsManager.inApp = false;
    }

    /**
     * The remaining ad callbacks have no effect on this screen, except that an interstitial
     * closing finishes it.
     */
    @Override
    public void onNativeLoaded(UnifiedNativeAd ad) {
    }

    @Override
    public void onInterstitialLoaded(String placement) {
    }

    @Override
    public void onBannerLoaded() {

    }

    @Override
    public void onBannerFailedToLoad() {

    }

    @Override
    public void onInterstitialShow(String placement) {

    }

    @Override
    public void onInterstitialClose(String placement) {
        finish();
    }

    @Override
    public void onNativeClicked() {

    }

    @Override
    public void onBannerClicked() {

    }
}
