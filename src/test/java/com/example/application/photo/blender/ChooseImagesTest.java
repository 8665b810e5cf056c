/*
 * Checks the screen that gathers two pictures for a blend: each slot's gallery or camera choice
 * goes to the cropper, the cropped files fill the previews and unlock Next, and Next opens the
 * blending screen with both paths. Results are fed back through Robolectric's activity shadow, and
 * cropped writes a file and stores its path in shared preferences before returning RESULT_OK from
 * the cropper. Further tests cover recreation during a camera shot, a device without a camera,
 * back, the ad before the editor, the review counter and the result the blending screen returns.
 */
package com.example.application.photo.blender;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.example.application.photo.blender.Manager.AdsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ChooseImagesTest extends AppTestBase {

    // Chooser row, gallery and camera to the cropper, two crops, Next with both paths, clean-up.
    @Test
    public void picksTwoPicturesOpensBlendingAndDeletesCropsOnClose() throws Exception {
        // With a camera reported, the camera buttons start the capture intent instead of showing
        // the no-camera toast.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ActivityController<ChooseImagesActivity> c = Robolectric.buildActivity(ChooseImagesActivity.class).setup();
        ChooseImagesActivity a = c.get();
        click(a, R.id.add_image_1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.image_1_mode).getVisibility());

        click(a, R.id.gallery_btn_1);
        Intent chooser = nextForResult(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent get = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());
        // Only passed on: the cropper intent must carry it as its source, as picked.toString().
        Uri picked = Uri.parse("content://media/7");
        // receiveResult matches the chooser intent to the request that started it.
        shadowOf(a).receiveResult(chooser, RESULT_OK, new Intent().setData(picked));
        File crop1 = cropped(a, cropper(a, picked.toString(), false, false), "c1.png", Color.GREEN);
        // One picture is not enough, so Next stays hidden.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.image_picker_next).getVisibility());

        click(a, R.id.camera_btn_2);
        Intent camera = nextForResult(a);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture target is a content uri of the app's FileProvider authority, and its last
        // segment names the file in the external Pictures folder that the cropper then receives by
        // absolute path.
        assertEquals(app().getString(R.string.app_id_string), output.getAuthority());
        File shot = new File(app().getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        // The camera returns no data, so the activity has to find the picture from the uri it
        // handed out.
        shadowOf(a).receiveResult(camera, RESULT_OK, null);
        // Slot 2 from the camera: both flags true.
        File crop2 = cropped(a, cropper(a, shot.getAbsolutePath(), true, true), "c2.png", Color.MAGENTA);

        assertEquals(Color.GREEN, preview(a, R.id.image_1_preview).getPixel(0, 0));
        assertEquals(Color.MAGENTA, preview(a, R.id.image_2_preview).getPixel(0, 0));
        // Filled slots swap their add icon for the replace drawable, compared pixel by pixel.
        Bitmap replace = ((BitmapDrawable) a.getDrawable(R.drawable.btn_replace)).getBitmap();
        assertTrue(preview(a, R.id.add_image_1).sameAs(replace));
        assertTrue(preview(a, R.id.add_image_2).sameAs(replace));
        assertEquals(View.VISIBLE, a.findViewById(R.id.image_picker_next).getVisibility());

        click(a, R.id.image_picker_next);
        Intent blend = nextForResult(a);
        assertEquals(BlendingActivity.class.getName(), blend.getComponent().getClassName());
        assertEquals(crop1.getAbsolutePath(), blend.getStringExtra("FirstPath"));
        assertEquals(crop2.getAbsolutePath(), blend.getStringExtra("SecondPath"));

        // Destroying the screen deletes the cropped files; waitUntil polls because the deletion
        // completes off the main thread.
        c.pause().stop().destroy();
        waitUntil(() -> !crop1.exists() && !crop2.exists());
    }

    // A picture taken while the screen was recreated still goes to its slot's cropper.
    @Test
    public void cameraResultAfterRecreateKeepsSlotAndPath() {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ActivityController<ChooseImagesActivity> c = Robolectric.buildActivity(ChooseImagesActivity.class).setup();
        click(c.get(), R.id.camera_btn_2);
        Uri output = nextForResult(c.get()).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // recreate gives the same controller a new instance; the slot and the output uri must
        // outlive the old one.
        ChooseImagesActivity a = c.recreate().get();
        // The request code is read from the new instance by reflection.
        int code = ReflectionHelpers.getField(a, "CAMERA_PICK");
        // Delivers the result straight to onActivityResult, as the system would after recreation.
        shadowOf(a).callOnActivityResult(code, RESULT_OK, null);
        File shot = new File(app().getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        // Still the second slot's cropper, with the path of the picture asked for before
        // recreation.
        cropper(a, shot.getAbsolutePath(), true, true);
    }

    // Without a camera the camera button only shows the toast.
    @Test
    public void cameraWithoutCameraShowsToastAndStartsNothing() {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
        ChooseImagesActivity a = choose();
        click(a, R.id.camera_btn_1);
        assertEquals("You have no camera on your device.", latestToast());
        // Neither a capture intent nor any other screen is started.
        assertNull(nextStarted(a));
    }

    // Back closes at once: the first Back request (fireRate 2) shows no ad.
    @Test
    public void backClosesAtOnceOnFirstRequest() {
        // This click does not idle, so the finish happens within the click itself.
        ChooseImagesActivity a = choose();
        click(a, R.id.image_picker_back);
        assertTrue(a.isFinishing());
    }

    // When Next's request shows the interstitial, the editor opens only once the ad closes.
    @Test
    public void nextAfterInterstitialOpensEditorWhenAdCloses() {
        ChooseImagesActivity a = choose();
        idle(); // the interstitials load
        AdsManager.getInstance().showAd(a.getString(R.string.Back)); // fireRate 2: the next request shows
        click(a, R.id.image_picker_next);
        // While the ad shows, the editor is not started yet.
        assertNull(nextStarted(a));
        // Idling shows the ad and runs its close, which starts the editor.
        idle();
        assertEquals(BlendingActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        // The chooser screen stays open, so the blend's result can come back to it.
        assertFalse(a.isFinishing());
    }

    // Blending RESULT_OK returns count, launching the review at 0 and 3; a cancel does not count.
    @Test
    public void blendingReturnsCountAndLaunchReviewEveryThreshold() {
        ChooseImagesActivity a = choose();
        // Request code of the blending screen, read by reflection.
        int code = ReflectionHelpers.getField(a, "BLENDING_CODE");
        // The review counter's preferences file is named by the package name plus the resource
        // string.
        SharedPreferences prefs = app().getSharedPreferences(
                app().getPackageName() + app().getString(R.string.inAppReviewAPISpName), 0);
        // {result, counter at once, after idling}: a launched review counts when its flow completes.
        int[][] steps = {{RESULT_OK, 0, 1}, {RESULT_CANCELED, 1, 1}, {RESULT_OK, 2, 2}, {RESULT_OK, 3, 3}, {RESULT_OK, 3, 4}};
        String key = app().getString(R.string.inAppReviewAPICounterKey);
        for (int[] step : steps) {
            // Trace: OK at 0 launches the review and the counter stays 0 until idling completes
            // its flow (1); a cancel leaves 1; OK at 1 counts to 2 at once; OK at 2 to 3 at once;
            // OK at 3 launches again, so 3 becomes 4 only after idling.
            shadowOf(a).callOnActivityResult(code, step[0], null);
            assertEquals(step[1], prefs.getInt(key, 0));
            // Idling lets a launched review flow finish and count.
            idle();
            assertEquals(step[2], prefs.getInt(key, 0));
        }
    }

    // Only a saved blend returns RESULT_OK to the chooser screen.
    @Test
    public void savedBlendReturnsOkUnsavedStaysCanceled() throws Exception {
        Intent intent = new Intent(app(), BlendingActivity.class)
                .putExtra("FirstPath", writePng("one.png", Color.RED).getPath())
                .putExtra("SecondPath", writePng("two.png", Color.BLUE).getPath());
        BlendingActivity b = Robolectric.buildActivity(BlendingActivity.class, intent).setup().get();
        click(b, R.id.fx_next_button);
        assertEquals(RESULT_CANCELED, shadowOf(b).getResultCode());
        click(b, R.id.button_save);
        // The save sets RESULT_OK right away, without idling.
        assertEquals(RESULT_OK, shadowOf(b).getResultCode());
    }

    /**
     * setup() runs create, start and resume and makes the activity visible.
     */
    private static ChooseImagesActivity choose() {
        return Robolectric.buildActivity(ChooseImagesActivity.class).setup().get();
    }

    /**
     * Unlike BlendingTest's helper, this click does not idle the looper; tests idle where posted
     * work must run.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static Intent nextForResult(Activity a) {
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // A request code of 0 or more shows the intent was started for a result.
        assertTrue(started.requestCode >= 0);
        return started.intent;
    }

    private static Bitmap preview(Activity a, int id) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
    }

    /**
     * Checks that the next intent starts the cropper with its source path extra, CamOrGallery
     * (true for the camera) and OrderFlag (true for the second slot). Each default is the opposite
     * of the expected value, so a missing extra fails.
     */
    private static Intent cropper(Activity a, String source, boolean camera, boolean second) {
        Intent i = nextForResult(a);
        assertEquals(CropperActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(source, i.getStringExtra(app().getString(R.string.extra_image_path_name)));
        assertEquals(camera, i.getBooleanExtra("CamOrGallery", !camera));
        assertEquals(second, i.getBooleanExtra("OrderFlag", !second));
        return i;
    }

    /** Does what CropperActivity's Done does. */
    private static File cropped(Activity a, Intent cropper, String name, int color) throws Exception {
        File file = writePng(name, color);
        // commit writes synchronously, so the path is stored before the result below is delivered
        // and read.
        app().getSharedPreferences(app().getString(R.string.image_path_name), 0).edit()
                .putString(app().getString(R.string.extra_image_path_name), file.getAbsolutePath()).commit();
        // The result carries no data; the chooser screen takes the path from the preferences.
        shadowOf(a).receiveResult(cropper, RESULT_OK, null);
        return file;
    }
}
