/*
 * Lets the user pick two pictures, each from the gallery or the camera, sends each through
 * CropperActivity, shows the cropped results as previews and then opens BlendingActivity with both
 * cropped paths. orderFlag is set just before any picker is launched and records which slot the
 * pending result belongs to: false is the first slot, true the second. It is forwarded to the
 * cropper and read again in onActivityResult. Ads come from the shared AdsManager through listener
 * callbacks, and an interstitial shown on Back or Next decides later whether to finish or
 * continue. Each successful return from blending advances a stored counter that decides when to
 * launch the in-app review.
 */
package com.example.application.photo.blender;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.example.application.photo.blender.Manager.AdsManager;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.io.IOException;

public class ChooseImagesActivity extends Activity implements View.OnClickListener, AdsManager.AdManagerListener {

    /**
     * Request codes that tell onActivityResult which child activity returned; they must stay
     * distinct.
     */
    private final int BLENDING_CODE = 6354,
            CAMERA_PICK = 1496,
            CROPPER = 6968,
            GALLERY_PICK = 2317;
    ImageView addPicture1, addPicture2, picturePreview1, picturePreview2, cameraBtn1, cameraBtn2, galleryBtn1, galleryBtn2, backButton, nextButton;
    LinearLayout imageMode1, imageMode2;
    /**
     * nextTapped records that Next showed an interstitial, so onInterstitialClose continues to
     * blending instead of finishing; the picture flags gate the Next button and which files
     * DeleteFiles removes.
     */
    boolean nextTapped, picture1added, picture2added;
    /**
     * imagePath_1 and imagePath_2 hold the cropped file paths; the _camera fields hold the files
     * handed to the camera app as its output target.
     */
    private String imagePath_1, imagePath_2, imagePath_1_camera, imagePath_2_camera;
    private boolean nativeLoaded = false;
    File path;
    Bitmap imageOne, imageTwo;
    private boolean orderFlag;
    RelativeLayout BannerHolder, NativeHolder, nativeAdHolder;
    Drawable addImageDrawable, replaceImageDrawable;
    public static boolean showInAppReview;

    private ReviewInfo reviewInfo;
    private ReviewManager reviewManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_image);

        showInAppReview = false;

        // An AdsManager is created only when getInstance returns null; the new object is not kept
        // here, and all later code reaches the manager through getInstance.
        if (AdsManager.getInstance() == null) {
            new AdsManager(this, false);
        }

        // initialize binds every view, so it must run before the banner and listener code that
        // touches BannerHolder.
        initialize();

        if (AdsManager.getInstance() != null)
            AdsManager.getInstance().setAdManagerListener(this);

        initBannerAM();

        // Defaults are cleared before the saved state is read, so restored camera paths and slot
        // win over the empty strings.
        setDefaults();

        // A screen recreated while the camera or cropper is open keeps the slot and camera paths.
        if (savedInstanceState != null) {
            orderFlag = savedInstanceState.getBoolean("OrderFlag");
            imagePath_1_camera = savedInstanceState.getString("FirstCameraPath", "");
            imagePath_2_camera = savedInstanceState.getString("SecondCameraPath", "");
        }

        createReviewManager();

    }

    /**
     * Adds the banner to the holder bound in initialize; nothing happens when the holder was not
     * found in the layout.
     */
    private void initBannerAM() {
        if (BannerHolder != null) {
            if (AdsManager.getInstance() != null)
                BannerHolder.addView(AdsManager.getInstance().getBanner(this));
            else {
                BannerHolder = findViewById(R.id.BannerHolder);
                BannerHolder.removeAllViews();
                if (AdsManager.getInstance() != null)
                    BannerHolder.addView(AdsManager.getInstance().getBanner(this));
            }
        }
    }

    public void initialize() {
        BannerHolder = findViewById(R.id.BannerHolder);
        NativeHolder = findViewById(R.id.nativeHolder);
        nativeAdHolder = findViewById(R.id.native_ad_holder);

        // load our directory
        path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        backButton = findViewById(R.id.image_picker_back);
        backButton.setOnClickListener(this);

        nextButton = findViewById(R.id.image_picker_next);
        nextButton.setOnClickListener(this);
        // Hidden until both slots hold a cropped picture; see activateNextButton.
        nextButton.setVisibility(View.INVISIBLE);

        addImageDrawable = getResources().getDrawable(R.drawable.btn_add_image, getTheme());
        replaceImageDrawable = getResources().getDrawable(R.drawable.btn_replace, getTheme());

        addPicture1 = findViewById(R.id.add_image_1);
        addPicture1.setOnClickListener(this);

        addPicture2 = findViewById(R.id.add_image_2);
        addPicture2.setOnClickListener(this);

        picturePreview1 = findViewById(R.id.image_1_preview);
        picturePreview2 = findViewById(R.id.image_2_preview);

        imageMode1 = findViewById(R.id.image_1_mode);
        // The camera and gallery rows start fully transparent and are only faded in by
        // shutDownOrShowImageChooser.
        imageMode1.setAlpha(0);

        imageMode2 = findViewById(R.id.image_2_mode);
        imageMode2.setAlpha(0);

        cameraBtn1 = findViewById(R.id.camera_btn_1);
        cameraBtn1.setOnClickListener(this);

        cameraBtn2 = findViewById(R.id.camera_btn_2);
        cameraBtn2.setOnClickListener(this);

        galleryBtn1 = findViewById(R.id.gallery_btn_1);
        galleryBtn1.setOnClickListener(this);

        galleryBtn2 = findViewById(R.id.gallery_btn_2);
        galleryBtn2.setOnClickListener(this);

    }

    public void setDefaults() {
        picture1added = false;
        picture2added = false;
        nextTapped = false;
        imagePath_1 = "";
        imagePath_2 = "";
        imagePath_1_camera = "";
        imagePath_2_camera = "";
    }


    /**
     * Sets inApp while the screen is in the foreground (cleared in onPause), re-registers this
     * screen as the ad listener and requests a native ad each time it resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        AdsManager.inApp = true;

        if(AdsManager.getInstance()!=null){
            AdsManager.getInstance().setAdManagerListener(this);
            AdsManager.getInstance().getNativeAd();
        }

        if (BannerHolder == null) {
            BannerHolder = findViewById(R.id.BannerHolder);
            BannerHolder.removeAllViews();

            if (AdsManager.getInstance() != null)
                BannerHolder.addView(AdsManager.getInstance().getBanner(this));
        }
    }

    /**
     * Each of these four helpers sets orderFlag before launching, so the eventual result lands in
     * the right slot.
     */
    private void openGallery1() {
        orderFlag = false;
        openGallery();
    }

    private void openGallery2() {
        orderFlag = true;
        openGallery();
    }

    private void openCamera1() {
        orderFlag = false;
        openCamera();
    }

    private void openCamera2() {
        orderFlag = true;
        openCamera();
    }

    @Override
    public void onClick(View v) {
            // Tapping one slot's add button swaps it for that slot's camera/gallery row and
            // restores the other slot's add button, so at most one chooser row is open at a time.
            switch (v.getId()) {
                case R.id.add_image_1:
                    shutDownOrShowImageChooser(addPicture1, imageMode1);
                    shutDownOrShowImageChooser(imageMode2, addPicture2);
                    break;
                case R.id.add_image_2:
                    shutDownOrShowImageChooser(addPicture2, imageMode2);
                    shutDownOrShowImageChooser(imageMode1, addPicture1);
                    break;
                case R.id.camera_btn_1:
                    openCamera1();
                    break;
                case R.id.camera_btn_2:
                    openCamera2();
                    break;
                case R.id.gallery_btn_1:
                    openGallery1();
                    break;
                case R.id.gallery_btn_2:
                    openGallery2();
                    break;
                case R.id.image_picker_back:
                    // Finishes at once when there is no AdsManager or showAd returns false; when
                    // an interstitial is shown, onInterstitialClose finishes later because
                    // nextTapped stays false.
                    if (AdsManager.getInstance() != null && !AdsManager.getInstance().showAd(getString(R.string.Back)))
                        finish();
                    else if(AdsManager.getInstance() == null)
                        finish();
                    break;
                case R.id.image_picker_next:
                    // When an interstitial is shown, nextTapped makes its close callback open
                    // blending; both buttons pass the Back placement string.
                    if (AdsManager.getInstance() != null && AdsManager.getInstance().showAd(getString(R.string.Back)))
                        nextTapped = true;
                    else
                        startEditorActivityIntent();
                    break;
            }
    }

    /**
     * Fades the first view to transparent and sets it GONE when the fade ends, while making the
     * second visible and fading it in. The cancel handlers set the final alpha and visibility
     * directly, because a cancelled fade would otherwise leave a half-transparent view.
     * setListener replaces any listener left from an earlier call on the same view.
     */
    private void shutDownOrShowImageChooser(final View imageViewMode, final View layout) {
        imageViewMode.animate().alpha(0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                imageViewMode.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                imageViewMode.setAlpha(0);
                imageViewMode.setVisibility(View.GONE);
            }
        });
        layout.setVisibility(View.VISIBLE);
        layout.animate().alpha(1f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                layout.setVisibility(View.VISIBLE);
                layout.setAlpha(1);
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The cropped file path is read from this preferences file under the extra_image_path_name
        // key.
        SharedPreferences pref = getSharedPreferences(getString(R.string.image_path_name),
                Context.MODE_PRIVATE);

        // Results chain as gallery or camera, then cropper, then preview; any result that is not
        // RESULT_OK is ignored, but activateNextButton still runs.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case GALLERY_PICK:
                    Uri selectedImageUri = data.getData();
                    openCropper(selectedImageUri, false);
                    break;
                case CAMERA_PICK:
                    Uri u;
                    // The camera path is a plain absolute file path, so the parsed Uri has no
                    // scheme; the cropper is told via camOrGallery=true that it came from the
                    // camera.
                    if (orderFlag)
                        u = Uri.parse(imagePath_2_camera);
                    else
                        u = Uri.parse(imagePath_1_camera);
                    openCropper(u, true);
                    break;
                case CROPPER:
                    // The slot is picked from orderFlag, which survives recreation through
                    // onSaveInstanceState.
                    if (orderFlag) {
                        picture2added = true;
                        imagePath_2 = pref.getString(getString(R.string.extra_image_path_name), "");
                        BitmapFactory.Options options1 = new BitmapFactory.Options();
                        // Decoded with default options, so the bitmap is read at full resolution.
                        imageTwo = BitmapFactory.decodeFile(imagePath_2, options1);
                        picturePreview2.setImageBitmap(imageTwo);
                        // Closes the chooser row, brings back the slot's button and swaps its icon
                        // to the replace drawable.
                        shutDownOrShowImageChooser(imageMode2, addPicture2);
                        addPicture2.setImageDrawable(replaceImageDrawable);
                    } else {
                        picture1added = true;
                        imagePath_1 = pref.getString(getString(R.string.extra_image_path_name), "");
                        BitmapFactory.Options options1 = new BitmapFactory.Options();
                        imageOne = BitmapFactory.decodeFile(imagePath_1, options1);
                        picturePreview1.setImageBitmap(imageOne);
                        shutDownOrShowImageChooser(imageMode1, addPicture1);
                        addPicture1.setImageDrawable(replaceImageDrawable);
                    }
                    break;
                case BLENDING_CODE:
                    // Only a successful return from blending can lead to the review prompt.
                    checkIfToShowReview();
                    break;
            }
        }
        activateNextButton();
    }



    /**
     * Creates the review manager and asks for the review info once, when the screen is created.
     */
    private void createReviewManager(){
        reviewManager = ReviewManagerFactory.create(this);
        requestReviewInfo();

    }

    /**
     * Requested once at startup. A failed request leaves reviewInfo null, which makes
     * launchReviewFlow do nothing.
     */
    private void requestReviewInfo(){
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                reviewInfo = task.getResult();
            } else {
                reviewInfo = null;
            }
        });
    }


    /**
     * The counter advances only when the review flow task succeeds; with reviewInfo null nothing
     * runs and the counter stays put. The same reviewInfo object is reused for every launch.
     */
    private void launchReviewFlow(){
        if(reviewInfo!=null && reviewManager!=null){
            Task<Void> flow = reviewManager.launchReviewFlow(this, reviewInfo);
            flow.addOnCompleteListener(task -> {
                if(task.isSuccessful()){
                    incCount();
                }
            });
        }
    }

    /**
     * Launches the review when the stored counter is a multiple of the threshold resource, else
     * just increments. With a threshold of 3, count 0 launches and on success becomes 1; the next
     * returns move it to 2 and 3, and at 3 the review launches again. A launch that does not
     * succeed leaves the count on the multiple, so it retries on the next return.
     */
    private void checkIfToShowReview(){
        SharedPreferences pref = getSharedPreferences(getPackageName()+getString(R.string.inAppReviewAPISpName),
                Context.MODE_PRIVATE);

        if(pref.getInt(getString(R.string.inAppReviewAPICounterKey),0)%getResources().getInteger(R.integer.inAppReviewAPIThresholdValue)==0){
            launchReviewFlow();
        }
        else {
            incCount();
        }

    }

    /**
     * Read-increment-write on the same counter key; apply updates memory at once and writes to
     * disk in the background.
     */
    private void incCount(){
        SharedPreferences pref = getSharedPreferences(getPackageName()+getString(R.string.inAppReviewAPISpName),
                Context.MODE_PRIVATE);
        int counter = pref.getInt(getString(R.string.inAppReviewAPICounterKey),0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(getString(R.string.inAppReviewAPICounterKey),++counter);
        editor.apply();
    }


    /**
     * Builds a chooser whose main entry is ACTION_GET_CONTENT for images, with ACTION_PICK on the
     * media store added as an extra choice; a failure to start shows a toast.
     */
    void openGallery() {
        try {
            Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
            getIntent.setType("image/*");

            Intent pickIntent = new Intent(Intent.ACTION_PICK);
            pickIntent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

            Intent chooserIntent = Intent.createChooser(getIntent, "Select Image");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});

            startActivityForResult(chooserIntent, GALLERY_PICK);
        } catch (SecurityException | ActivityNotFoundException e) {
            Toast.makeText(this, "Error occurred please try again", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }


    /**
     * The file name is the package name twice followed by the slot's name resource, so each slot
     * reuses its own file. The absolute path is stored before launch so onActivityResult and saved
     * state can find it.
     */
    void openCamera() {

        if (hasCamera()) {
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                String name = getPackageName() + getPackageName() +
                        (orderFlag ? getString(R.string.second_img_name) : getString(R.string.first_img_name));
                File file = createImageFile(name);
                if (orderFlag) {
                    imagePath_2_camera = file.getAbsolutePath();
                } else {
                    imagePath_1_camera = file.getAbsolutePath();
                }
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(this, getString(R.string.app_id_string), file);
                } else {
                    uri = Uri.fromFile(file);
                }
                i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(i, CAMERA_PICK);
            } catch (IOException | ActivityNotFoundException e) {
                e.printStackTrace();
            }

        } else {
            Toast.makeText(getApplicationContext(), "You have no camera on your device.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the directory is created here, not the file. If getExternalFilesDir returns null, the
     * File gets a null parent and resolves as a relative path.
     */
    private File createImageFile(String name) throws IOException {
        File storageDir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (storageDir != null) {
            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }
        }
        return new File(storageDir, name);
    }

    /**
     * FEATURE_CAMERA_ANY counts a front, back or external camera.
     */
    public boolean hasCamera() {
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Passes the source type, the slot and the image Uri string to the cropper; any exception
     * while starting it shows a retry toast.
     */
    public void openCropper(Uri uri, boolean camOrGallery) {
        try {
            Intent intent = new Intent(this, CropperActivity.class);
            intent.putExtra("CamOrGallery", camOrGallery);
            intent.putExtra("OrderFlag", orderFlag);
            intent.putExtra(getString(R.string.extra_image_path_name), uri.toString());
            startActivityForResult(intent, CROPPER);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Please try again.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdsManager.inApp = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putBoolean("OrderFlag", orderFlag);
        outState.putString("FirstCameraPath", imagePath_1_camera);
        outState.putString("SecondCameraPath", imagePath_2_camera);
    }

    /**
     * Only ever shows the button; once both flags are true it stays visible.
     */
    public void activateNextButton() {
        if (picture1added && picture2added) {
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends both cropped paths; the BLENDING_CODE result later triggers the review check.
     */
    public void startEditorActivityIntent() {
        Intent i = new Intent(this, BlendingActivity.class);
        i.putExtra("FirstPath", imagePath_1);
        i.putExtra("SecondPath", imagePath_2);

        startActivityForResult(i, BLENDING_CODE);
    }


    @Override
    public void onInterstitialLoaded(String placement) {

    }

    @Override
    public void onInterstitialShow(String placement) {

    }

    /**
     * Both Back and Next can lead here; nextTapped alone decides whether to open blending or
     * finish.
     */
    @Override
    public void onInterstitialClose(String placement) {
        if (nextTapped) {
            nextTapped = false;
            startEditorActivityIntent();
        } else
            finish();
    }


    @Override
    public void onNativeClicked() {
        // A click on the native ad requests a fresh one.
        if(AdsManager.getInstance()!=null)
            AdsManager.getInstance().getNativeAd();
    }


    /**
     * A loaded native ad replaces the banner, and nativeLoaded stops onBannerLoaded from showing
     * the banner again. Headline, body and call-to-action text are cut to 30, 90 and 15 characters
     * by reformatText. A null ad hides the native holder.
     */
    @Override
    public void onNativeLoaded(UnifiedNativeAd unifiedNativeAd) {
        if (unifiedNativeAd != null && NativeHolder != null) {
            nativeLoaded = true;
            if (BannerHolder != null)
                BannerHolder.setVisibility(View.GONE);
            UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.main_native_ad, null);

            adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
            adView.setMediaView(adView.findViewById(R.id.contentad_image));
            adView.setBodyView(adView.findViewById(R.id.contentad_body));
            adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));

            ((TextView) adView.getHeadlineView()).setText(reformatText(unifiedNativeAd.getHeadline(), 30));
            ((TextView) adView.getBodyView()).setText(reformatText(unifiedNativeAd.getBody(), 90));
            ((TextView) adView.getCallToActionView()).setText(reformatText(unifiedNativeAd.getCallToAction(), 15));

            // Set after the asset views are registered on adView so the ad is bound to those
            // views.
            adView.setNativeAd(unifiedNativeAd);

            NativeHolder.removeAllViews();
            NativeHolder.setVisibility(View.VISIBLE);
            NativeHolder.addView(adView);

        } else if (NativeHolder != null) {
            NativeHolder.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBannerClicked() {
        // Treats the holder's first child as an AdView, destroys it and adds a fresh banner in its
        // place.
        if (BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
            BannerHolder.removeAllViews();
            if (AdsManager.getInstance() != null)
                BannerHolder.addView(AdsManager.getInstance().getBanner(this));
        }
    }

    @Override
    public void onBannerLoaded() {
        if (BannerHolder != null && !nativeLoaded) {
            BannerHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cuts text longer than length and appends "...": with length 15, a 20-character call to
     * action becomes its first 15 characters plus "...", 18 in all. Text at or under the limit is
     * returned unchanged, and null gives "".
     */
    public CharSequence reformatText(CharSequence text, int length) {
        if (text != null) {
            if (text.length() > length) {
                final CharSequence subSequence = text.subSequence(0, length);
                StringBuilder builder = new StringBuilder();
                return builder.append(subSequence).append("...");
            }
            return text;
        }
        return "";
    }

    @Override
    public void onBannerFailedToLoad() {
        if (BannerHolder != null)
            BannerHolder.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the banner's AdView, then starts deleting the cropped files in the background.
        if (BannerHolder.getChildCount() > 0)
            ((AdView) BannerHolder.getChildAt(0)).destroy();

        try {
            new DeleteFiles().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes the cropped file of each slot that is still flagged as added and clears the flag;
     * the camera capture files are not touched. It runs on a background thread and reads the
     * activity's fields directly.
     */
    class DeleteFiles extends AsyncTask<Integer, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }

        @Override
        protected String doInBackground(Integer... params) {
            if (picture1added) {
                File file1 = new File(imagePath_1);
                file1.delete();
                picture1added = false;
            }
            if (picture2added) {
                File file2 = new File(imagePath_2);
                file2.delete();
                picture2added = false;
            }

            return null;
        }
    }
}
