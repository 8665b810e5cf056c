/*
 * Blends two photos whose file paths come in the launching intent, shows the result under a
 * selectable frame, and lets the user save or share the composed view. initialize() decodes both
 * bitmaps and calls BlendImages(), which draws the first image and then paints the second over it
 * through the Porter-Duff mode chosen by currentFx; the prev and next buttons step currentFx
 * through 0 to 6 and redraw. Saving and sharing both capture imageHolder, the layout holding the
 * blended image and the frame, not the source bitmaps. The imageSaved flag, cleared by every
 * effect or frame change, decides whether back leaves at once or shows ExitDialog first, and
 * AdsManager callbacks manage the banner and close the screen after an interstitial.
 */
package com.example.application.photo.blender;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.InflateException;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.application.photo.blender.Manager.AdsManager;
import com.example.application.photo.blender.adapters.FramesAdapter;
import com.example.application.photo.blender.customComponents.ExitDialog;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BlendingActivity extends Activity implements View.OnClickListener, FramesAdapter.RecyclerViewClickListener, AdsManager.AdManagerListener{

    Intent mIntent;
    /**
     * Request code passed with the share chooser to startActivityForResult.
     */
    public static final int SHARE_REQUEST_CODE = 3000;

    /**
     * Both sources are decoded once in initialize() and reused by every BlendImages() call;
     * imageOne fixes the size of the output.
     */
    Bitmap imageOne, imageTwo;
    /**
     * Blend mode index, kept in 0..6 by the wraparound in onClick; each value matches one case in
     * BlendImages().
     */
    int currentFx = 0;

    ImageView backButton, fxButton, fxPrevButton, fxNextButton, saveButton, shareButton, frameHolder;

    RecyclerView recyclerView;
    RelativeLayout BannerHolder, imageHolder;

    ImageView imageViewForBlending;

    FramesAdapter itemsAdapterRecycle;

    /**
     * True after a successful save until the next effect or frame change; it blocks repeat saves
     * and lets back skip ExitDialog.
     */
    private boolean imageSaved;
    /**
     * Public and static, so one value is shared by every instance; initialize() resets it to 0
     * before the first blend.
     */
    public static int dialogCloseResponse;
    /**
     * Set to true by onBackPressed and to false by the on-screen back button; showAd() reads it to
     * pick between finishing at once and trying an interstitial.
     */
    private boolean fromSystemBack;

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blending);

        // AdsManager is constructed only when getInstance() returns null; the check below then
        // registers this activity for its callbacks.
        if (AdsManager.getInstance() == null) {
            new AdsManager(this, false);
        }

        if (AdsManager.getInstance() != null) {
            AdsManager.getInstance().setAdManagerListener(this);
        }

        // get intent data
        mIntent = this.getIntent();

        // Initialize the Views
        initialize();

        // Runs after initialize() because it uses the BannerHolder looked up there.
        initBannerAM();
    }

    private void initBannerAM() {

        if (BannerHolder != null) {
            if (AdsManager.getInstance() != null) {
                BannerHolder.addView(AdsManager.getInstance().getBanner(this));
            } else {
                BannerHolder = findViewById(R.id.BannerHolder);
                BannerHolder.removeAllViews();
                if (AdsManager.getInstance() != null) {
                    BannerHolder.addView(AdsManager.getInstance().getBanner(this));
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // inApp goes true here and false in onPause, so it tracks whether this screen is in the
        // foreground; re-registering points AdsManager callbacks back to this activity on each
        // resume.
        AdsManager.inApp = true;
        if (AdsManager.getInstance() != null) {
            AdsManager.getInstance().setAdManagerListener(this);
        }
    }

    public void initialize() {

        // Banner view
        BannerHolder = findViewById(R.id.BannerHolder);

        imageHolder = findViewById(R.id.layout_for_image);
        frameHolder = findViewById(R.id.image_view_for_frame);

        // get the recycler view
        recyclerView = findViewById(R.id.image_list_recycler);
        // The adapter gets this activity as click listener, so a tap on a frame arrives in
        // recyclerViewListClicked with its position.
        itemsAdapterRecycle = new FramesAdapter(this, this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setAdapter(itemsAdapterRecycle);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        fxButton = findViewById(R.id.fx_button);
        fxPrevButton = findViewById(R.id.fx_prev_button);
        fxPrevButton.setOnClickListener(this);
        fxNextButton = findViewById(R.id.fx_next_button);
        fxNextButton.setOnClickListener(this);

        backButton = findViewById(R.id.button_back);
        backButton.setOnClickListener(this);

        saveButton = findViewById(R.id.button_save);
        saveButton.setOnClickListener(this);

        shareButton = findViewById(R.id.button_share);
        shareButton.setOnClickListener(this);

        imageViewForBlending = findViewById(R.id.image_view_for_blending);

        // Decoding and the first blend share one try, so any failure here, out-of-memory included,
        // ends the activity with a toast instead of leaving an empty screen.
        try {

            // first photo
            imageOne = BitmapFactory.decodeFile(mIntent.getStringExtra("FirstPath"));
            // second photo
            imageTwo = BitmapFactory.decodeFile(mIntent.getStringExtra("SecondPath"));

            dialogCloseResponse = 0;
            currentFx = 0;
            BlendImages();

        } catch (Exception | OutOfMemoryError e) {
            Toast.makeText(this, "Could not load selected images, please try again", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Position 0 clears the frame; any position n above 0 loads the drawable named "frame" + n, so
     * position 3 shows frame3.
     */
    public void setFrame(int frameIndex) throws OutOfMemoryError {
        if (frameIndex > 0) {
            frameHolder.setImageResource(getResources().getIdentifier("frame" + frameIndex, "drawable", getPackageName()));
        } else {
            frameHolder.setImageDrawable(null);
        }
    }


    @Override
    public void onBackPressed() {
        // Marks the back as coming from the system, so showAd() finishes without an interstitial.
        fromSystemBack = true;
        onBack();
    }

    private void onBack() {

        // A saved picture can be left straight away through showAd(); otherwise ExitDialog is
        // shown, and if it fails to build the error is only logged and the activity stays open.
        if (imageSaved) {
            showAd();
        } else {

            // Show ExitDialog
            try {

                ExitDialog exitDialog = new ExitDialog(this);
                exitDialog.show();

            } catch (OutOfMemoryError | InflateException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * For system back it always finishes; for the on-screen button it finishes here only when
     * AdsManager is missing or showAd returns false, and otherwise onInterstitialClose finishes
     * once the ad is closed.
     */
    public void showAd() {
        if (fromSystemBack) {
            finish();
        } else if (!(AdsManager.getInstance() != null && AdsManager.getInstance().showAd(getString(R.string.Back)))) {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fx_next_button:
                imageSaved = false;
                // Wraps around: next from 6 gives 0, and prev from 0 gives 6.
                currentFx = currentFx < 6 ? currentFx + 1 : 0;
                BlendImages();
                break;
            case R.id.fx_prev_button:
                imageSaved = false;
                currentFx = currentFx > 0 ? currentFx - 1 : 6;
                BlendImages();
                break;
            case R.id.button_back:
                fromSystemBack = false;
                onBack();
                break;
            case R.id.button_save:
                saveImage();
                break;
            case R.id.button_share:
                shareImage();
                break;
            default:
                break;
        }
    }

    public void saveImage() {
        if (!imageSaved) {
            // Target folder is an app-named subfolder of the public Pictures directory.
            if (!saveBlendingImage(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator
                    + this.getString(R.string.app_name), imageHolder, this)) {
                // Nothing was written, so the picture stays unsaved and can be saved again.
                Toast.makeText(this, getString(R.string.messageNotSaved), Toast.LENGTH_SHORT).show();
                return;
            }

            Toast.makeText(this, getString(R.string.messageSaved), Toast.LENGTH_SHORT).show();
            imageSaved = true;
            // Static flag read elsewhere; set only after the file was written.
            ChooseImagesActivity.showInAppReview = true;
            // A saved blend comes back to ChooseImagesActivity as RESULT_OK for the review check.
            setResult(RESULT_OK);
        } else {
            // image already saved.
            Toast.makeText(this, getString(R.string.messageAlReadySaved), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Second-resolution name, so two saves within one second get the same name and the later write
     * replaces the earlier file; Locale.US keeps the digits ASCII on any device locale.
     */
    private static String createFileName() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",Locale.US).format(new Date());
        return "IMG_" + timeStamp + ".jpg";
    }

    public static boolean saveBlendingImage(String folderPath, RelativeLayout container, final Context context){
        // The file holds the container as drawn on screen, blended image plus frame, at the view's
        // size rather than the source resolution. Returns false when it could not be written.
        container.setDrawingCacheEnabled(true);
        // The cache bitmap stays owned by the view; the finally block turns caching off again on
        // every path.
        Bitmap bitmap = container.getDrawingCache();
        // initialize File
        String fileName = createFileName();

        File folder = new File(folderPath);
        // mkdir creates only the last folder level and its result is ignored; if the folder is
        // still missing, opening the stream throws and the method returns false.
        folder.mkdir();
        File file = new File(folder, fileName);
        // initialize FileOutputStream
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            // Quality 100 is the highest JPEG setting; a false return is turned into an exception
            // so the caller sees false.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream))
                throw new IOException("The picture was not written.");
            fileOutputStream.flush();
            fileOutputStream.close();
            // make the saved image visible to the media store

            MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri)
                        {
                        }
                    });

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            container.setDrawingCacheEnabled(false);
        }
    }

    /**
     * insertImage stores the bitmap in MediaStore and returns its content URI string, or null;
     * Uri.parse(null) throws a NullPointerException, which is caught so the caller gets null, as
     * it does for a null bitmap.
     */
    public static Uri getImageUri(Context inContext, Bitmap inImage) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "", "");
            return Uri.parse(path);

        } catch (NullPointerException e)
        {
            return null;
        }
    }

    /**
     * Copies the view's drawing into an independent bitmap and restores the view's caching
     * settings; returns null when no cache can be built or the copy runs out of memory.
     */
    private Bitmap getViewBitmap(View v)
    {
        v.clearFocus();
        v.setPressed(false);

        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);

        // Reset the drawing cache background color to fully transparent
        // for the duration of this operation
        int color = v.getDrawingCacheBackgroundColor();
        // A transparent background keeps undrawn areas transparent; a cache built with another
        // color is destroyed so it is rebuilt with this one.
        v.setDrawingCacheBackgroundColor(0);

        if (color != 0)
        {
            v.destroyDrawingCache();
        }

        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        if (cacheBitmap == null)
        {
            return null;
        }

        Bitmap bitmap;
        try{
            // The copy is needed because the cache is destroyed below, before the bitmap is
            // returned.
            bitmap = Bitmap.createBitmap(cacheBitmap);
        }
        catch (OutOfMemoryError e)
        {
            // The settings are restored on this early return too, so the view is left as it was
            // found.
            v.destroyDrawingCache();
            v.setWillNotCacheDrawing(willNotCache);
            v.setDrawingCacheBackgroundColor(color);
            return null;
        }

        // Restore the view
        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);
        return bitmap;
    }


    @Override
    protected void onPause() {
        super.onPause();
        AdsManager.inApp = false;
    }

    public void shareImage()
    {
        // Show Share options
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // A null snapshot makes getImageUri return null, which leads to the toast below.
        Uri imageURI = getImageUri(this, getViewBitmap(imageHolder));
        if (imageURI != null) {
            intent.putExtra(Intent.EXTRA_STREAM, imageURI);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_app_to_share)), SHARE_REQUEST_CODE );
        }
        else
            Toast.makeText(this, "Sharing image is not available at the moment, please try again later", Toast.LENGTH_LONG).show();
    }

    /**
     * Output takes imageOne's size; the CLAMP shader draws imageTwo at its own size from the
     * top-left corner, and if it is smaller its edge pixels stretch across the rest of the
     * rectangle.
     */
    public void BlendImages() {
        try {
            //create a mutable mBitmap
            Bitmap bmOverlay = imageOne.copy(Bitmap.Config.ARGB_8888, true);

        /* Paint objects have colour, stroke and other information.
         * When we call drawBitmap or drawText, we pass in a paint */
            Paint paint = new Paint();

            //change the fx here
            switch (currentFx) {
                case 0:
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
                    break;
                case 1:
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
                    break;
                case 2:
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
                    break;
                case 3:
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
                    break;
                case 4:
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
                    break;
                case 5:
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
                    break;
                case 6:
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    break;
            }

            // Alpha 135 of 255 draws the second image at about 53% opacity before the blend mode
            // applies.
            paint.setAlpha(135);
            paint.setShader(new BitmapShader(imageTwo, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

            Canvas canvas = new Canvas();
            canvas.setBitmap(bmOverlay);
            //draw the first image, then the second one blended over it
            canvas.drawBitmap(imageOne, 0, 0, null);
            // The rectangle covers all of imageOne, so the shader paints imageTwo over the whole
            // canvas through the chosen mode.
            canvas.drawRect(0, 0, imageOne.getWidth(), imageOne.getHeight(), paint);

            imageViewForBlending.setImageBitmap(bmOverlay);
            System.gc();

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // On failure the previous result stays in the image view.
            Toast.makeText(this, "Error occurred, images to large, please try again", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void recyclerViewListClicked(View v, int position) {
        try {
            // A frame change alters the picture, so it counts as unsaved again.
            imageSaved = false;
            setFrame(position);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInterstitialClose(String placement) {
        // Completes the back path begun in showAd() once the interstitial closes.
        finish();
    }
    @Override
    public void onInterstitialShow(String placement) {
    }

    @Override
    public void onInterstitialLoaded(String placement) {
    }

    @Override
    public void onBannerClicked() {
        // Destroys the clicked banner and puts a fresh one from AdsManager in its place; the cast
        // expects the first child to be an AdView.
        if (BannerHolder.getChildCount() > 0) {

            ((AdView) BannerHolder.getChildAt(0)).destroy();
            BannerHolder.removeAllViews();
            if (AdsManager.getInstance() != null) {
                BannerHolder.addView(AdsManager.getInstance().getBanner(this));
            }
        }
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd unifiedNativeAd) {
    }

    @Override
    public void onNativeClicked() {

    }
    @Override
    public void onBannerLoaded() {
        // Shows the holder once a banner loads; a failed load hides it with GONE so it takes no
        // space.
        if (BannerHolder != null) {
            BannerHolder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBannerFailedToLoad() {
        if (BannerHolder != null) {
            BannerHolder.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner added to the holder, if any, as the activity ends.
        if (BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
        }
    }
}
