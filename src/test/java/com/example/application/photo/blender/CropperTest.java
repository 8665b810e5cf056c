/*
 * Drives CropperActivity through Robolectric with pictures saved by writePng. open passes the
 * source path or uri with the CamOrGallery and OrderFlag extras. loadedThenDone waits for the crop
 * view's drawable, presses rotate-right and done, then waits for finishing. saved checks the path
 * stored in shared preferences and decodes the PNG found there.
 */
package com.example.application.photo.blender;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CropperTest extends AppTestBase {

    // A camera file path is cropped centred 1:1, scaled to screen width, saved as slot 1's PNG, RESULT_OK.
    @Test
    public void filePathCropsCentredSquareAtScreenWidth() throws Exception {
        // Bands green | red | blue | yellow at x 0, 50, 100, 250: the centred square is 1/4 red, 3/4 blue.
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        fill(picture, 50, 100, 200, Color.RED);
        fill(picture, 100, 250, 200, Color.BLUE);
        fill(picture, 250, 300, 200, Color.YELLOW);
        // The extras mark a camera source for the first slot.
        CropperActivity a = open(writePng(picture, "wide.png").getAbsolutePath(), true, false);
        loadedThenDone(a, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Bitmap out = saved(R.string.first_img_name);
        // The output must be a square as wide as the screen.
        int w = app().getResources().getDisplayMetrics().widthPixels;
        assertEquals(w, out.getWidth());
        assertEquals(w, out.getHeight());
        int y = w / 2;
        // The square spans x 50 to 250, so red covers output columns 0 to w/4 and blue the rest;
        // the probes at w/5 and 3w/10 stay clear of that border.
        assertEquals(Color.RED, out.getPixel(1, y));
        assertEquals(Color.RED, out.getPixel(w / 5, y));
        assertEquals(Color.BLUE, out.getPixel(w * 3 / 10, y));
        assertEquals(Color.BLUE, out.getPixel(w - 2, y));
    }

    // A gallery uri for slot 2, turned right once, is saved under second_img_name turned clockwise.
    @Test
    public void uriTurnedRightIsSavedClockwiseForSecondSlot() throws Exception {
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        // Red fills rows 0 to 100, the top half.
        fill(picture, 0, 200, 100, Color.RED);
        CropperActivity a = open(Uri.fromFile(writePng(picture, "halves.png")).toString(), false, true);
        loadedThenDone(a, 1);
        Bitmap out = saved(R.string.second_img_name);
        // Probes at (q, q) and (3q, q) sit in the upper-left and upper-right quadrants, away from
        // the red-blue border.
        int q = out.getWidth() / 4;
        // Clockwise, the red top goes to the right and the blue bottom to the left.
        assertEquals(Color.BLUE, out.getPixel(q, q));
        assertEquals(Color.RED, out.getPixel(3 * q, q));
    }

    // An unreadable picture gives the crop_error_text toast, closes and stays RESULT_CANCELED.
    @Test
    public void unreadablePathShowsCropErrorAndCancels() throws Exception {
        // Nothing is written to none.png, so loading fails; done is pressed without waiting for a
        // drawable.
        CropperActivity a = open(new File(app().getExternalFilesDir(null), "none.png").getPath(), true, false);
        a.findViewById(R.id.image_crop_done_btn).performClick();
        // Waits until the activity finishes before the toast and the result code are read.
        waitUntil(a::isFinishing);
        assertEquals(app().getString(R.string.crop_error_text), latestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    private static void fill(Bitmap picture, int left, int right, int bottom, int color) {
        Canvas canvas = new Canvas(picture);
        // clipRect limits drawColor to columns left to right and rows 0 to bottom; without it the
        // whole bitmap would be filled.
        canvas.clipRect(left, 0, right, bottom);
        canvas.drawColor(color);
    }

    private static CropperActivity open(String source, boolean camera, boolean second) {
        Intent intent = new Intent(app(), CropperActivity.class)
                .putExtra("CamOrGallery", camera)
                .putExtra("OrderFlag", second)
                .putExtra(app().getString(R.string.extra_image_path_name), source);
        // setup runs create, start and resume and makes the activity visible, so its views exist
        // on return.
        return Robolectric.buildActivity(CropperActivity.class, intent).setup().get();
    }

    private static void loadedThenDone(CropperActivity a, int rightTurns) throws Exception {
        ImageView view = a.findViewById(R.id.crop_image_view);
        // A non-null drawable marks the picture as loaded; turns and done must come after it.
        waitUntil(() -> view.getDrawable() != null);
        for (int i = 0; i < rightTurns; i++) {
            a.findViewById(R.id.rotate_right_btn).performClick();
        }
        a.findViewById(R.id.image_crop_done_btn).performClick();
        waitUntil(a::isFinishing);
    }

    private static Bitmap saved(int nameRes) throws Exception {
        // The activity is expected to store the saved file's path under extra_image_path_name in
        // the image_path_name preferences.
        String path = app().getSharedPreferences(app().getString(R.string.image_path_name), 0)
                .getString(app().getString(R.string.extra_image_path_name), null);
        // The saved file sits in the external Pictures directory, named by the package name plus
        // the slot's name string, such as second_img_name for slot 2.
        File expected = new File(app().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                app().getPackageName() + app().getString(nameRes));
        assertEquals(expected.getAbsolutePath(), path);
        // Bytes 1 to 3 of every PNG signature spell PNG, so this check proves the format.
        assertEquals("PNG", new String(Files.readAllBytes(expected.toPath()), 1, 3, StandardCharsets.US_ASCII));
        return BitmapFactory.decodeFile(path);
    }
}
