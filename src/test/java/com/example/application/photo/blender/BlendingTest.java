/*
 * Checks the blending screen end to end with two flat-colour test pictures: the blend shown for
 * each effect, the frame list, a failed load, saving to the public Pictures folder, sharing, and
 * what back does with and without a save. open builds the activity from the two path extras and
 * idles the looper before the view is read. shown reads one pixel of the displayed bitmap, which
 * stands for the whole blend because both inputs are one colour.
 */
package com.example.application.photo.blender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.application.photo.blender.Manager.AdsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BlendingTest extends AppTestBase {

    /**
     * Each channel differs between the two colours, so the effects' results can be told apart by
     * one pixel.
     */
    private static final int FIRST = Color.rgb(200, 100, 50), SECOND = Color.rgb(50, 150, 200);

    private static BlendingActivity open(String first, String second) {
        Intent intent = new Intent(app(), BlendingActivity.class)
                .putExtra("FirstPath", first).putExtra("SecondPath", second);
        BlendingActivity activity = Robolectric.buildActivity(BlendingActivity.class, intent).setup().get();
        // Runs the work posted during set-up before any view is read.
        idle();
        return activity;
    }

    private static BlendingActivity open() throws Exception {
        return open(writePng("a.png", FIRST).getPath(), writePng("b.png", SECOND).getPath());
    }

    private static int shown(BlendingActivity a) {
        ImageView view = a.findViewById(R.id.image_view_for_blending);
        // A view without a BitmapDrawable fails the cast; the pixel at (50, 50) is the centre of a
        // 100 x 100 picture.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(50, 50);
    }

    private static void click(BlendingActivity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * Alpha is ignored; each of red, green and blue may be off by up to tolerance.
     */
    private static void assertClose(int expected, int actual, int tolerance) {
        String msg = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
        assertTrue(msg, Math.abs(Color.red(expected) - Color.red(actual)) <= tolerance
                && Math.abs(Color.green(expected) - Color.green(actual)) <= tolerance
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= tolerance);
    }

    /**
     * Expected ADD result at alpha 135: each source channel is scaled by 135/255 with integer
     * division, added to the destination and clamped at 255. For FIRST over SECOND: red 200 +
     * 50*135/255 = 200 + 26 = 226, green 100 + 79 = 179, blue 50 + 105 = 155.
     */
    private static int add(int dst, int src) {
        return Color.rgb(Math.min(255, Color.red(dst) + Color.red(src) * 135 / 255),
                Math.min(255, Color.green(dst) + Color.green(src) * 135 / 255),
                Math.min(255, Color.blue(dst) + Color.blue(src) * 135 / 255));
    }

    private static File[] saved() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                app().getString(R.string.app_name));
        // Only files named IMG_*.jpg count as saves; anything else in the folder is ignored.
        File[] files = dir.listFiles((d, n) -> n.startsWith("IMG_") && n.endsWith(".jpg"));
        // listFiles gives null when the folder does not exist yet, which counts as no saves.
        return files == null ? new File[0] : files;
    }

    // Effect 0 is ADD at alpha 135; the seven effects differ and next/prev wrap around.
    @Test
    public void blendsWithSevenEffectsThatWrapAround() throws Exception {
        BlendingActivity a = open();
        // Tolerance 2 leaves room for rounding in the rendered blend.
        assertClose(add(FIRST, SECOND), shown(a), 2);
        int[] seen = new int[7];
        Set<Integer> distinct = new HashSet<>();
        // Records each effect's colour, then steps to the next; after seven steps the effect index
        // is back at 0.
        for (int fx = 0; fx < 7; fx++) {
            seen[fx] = shown(a);
            distinct.add(seen[fx]);
            click(a, R.id.fx_next_button);
        }
        // Seven distinct colours show that no two effects give the same result for these inputs.
        assertEquals(7, distinct.size());
        assertEquals(seen[0], shown(a));
        click(a, R.id.fx_prev_button);
        // prev from effect 0 wraps to effect 6.
        assertEquals(seen[6], shown(a));
    }

    // The frames list shows number_of_frames items; item N lays frameN over the picture, 0 removes it.
    @Test
    public void framesListSetsAndClearsTheFrame() throws Exception {
        BlendingActivity a = open();
        RecyclerView list = a.findViewById(R.id.image_list_recycler);
        ImageView frame = a.findViewById(R.id.image_view_for_frame);
        assertEquals(4, list.getAdapter().getItemCount());
        // All four items are laid out as children, so getChildAt(3) exists.
        assertEquals(4, list.getChildCount());
        list.getChildAt(3).findViewById(R.id.list_item_image).performClick();
        // Robolectric's drawable shadow records the resource id the drawable came from.
        assertEquals(R.drawable.frame3, shadowOf(frame.getDrawable()).getCreatedFromResId());
        list.getChildAt(0).findViewById(R.id.list_item_image).performClick();
        assertNull(frame.getDrawable());
    }

    // Unreadable paths give a toast and close the screen.
    @Test
    public void missingPicturesToastAndClose() {
        File dir = app().getExternalFilesDir(null);
        // Neither file is ever written, so both paths are unreadable.
        BlendingActivity a = open(new File(dir, "none1.png").getPath(), new File(dir, "none2.png").getPath());
        assertEquals("Could not load selected images, please try again", latestToast());
        assertTrue(a.isFinishing());
    }

    // Save writes the picture as shown once; unchanged says already saved; a change saves again.
    @Test
    public void saveWritesTheShownPictureOnce() throws Exception {
        BlendingActivity a = open();
        // Counted before saving so pictures already in the folder do not upset the count.
        int before = saved().length;
        click(a, R.id.button_save);
        assertEquals(a.getString(R.string.messageSaved), latestToast());
        File[] files = saved();
        assertEquals(before + 1, files.length);
        Bitmap jpg = BitmapFactory.decodeFile(files[0].getPath());
        assertTrue(jpg.getWidth() > 0 && jpg.getHeight() > 0);
        // The larger tolerance of 6 allows for JPEG compression; only the centre pixel is
        // compared.
        assertClose(shown(a), jpg.getPixel(jpg.getWidth() / 2, jpg.getHeight() / 2), 6);

        click(a, R.id.button_save);
        assertEquals(a.getString(R.string.messageAlReadySaved), latestToast());
        assertEquals(before + 1, saved().length);

        // Changing the effect makes the picture unsaved again.
        click(a, R.id.fx_next_button);
        click(a, R.id.button_save);
        assertEquals(a.getString(R.string.messageSaved), latestToast());
        File newest = saved()[0];
        // Takes the file whose name sorts last, which assumes later saves get names that sort
        // later.
        for (File f : saved()) {
            if (f.getName().compareTo(newest.getName()) > 0) newest = f;
        }
        jpg = BitmapFactory.decodeFile(newest.getPath());
        assertClose(shown(a), jpg.getPixel(jpg.getWidth() / 2, jpg.getHeight() / 2), 6);
    }

    // A save that cannot be written says so, and the next tap saves.
    @Test
    public void failedSaveIsNotShownAsSaved() throws Exception {
        BlendingActivity a = open();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // A plain file with the folder's name keeps the folder from being created, so the write
        // fails.
        File blocker = new File(pictures, a.getString(R.string.app_name)); // a file where the folder goes
        // The parent folder must exist for createNewFile to succeed.
        pictures.mkdirs();
        // True only if nothing of that name was there before.
        assertTrue(blocker.createNewFile());
        click(a, R.id.button_save);
        assertEquals(a.getString(R.string.messageNotSaved), latestToast());
        assertTrue(blocker.delete());
        click(a, R.id.button_save);
        assertEquals(a.getString(R.string.messageSaved), latestToast());
        // Exactly one file: the failed attempt left nothing behind.
        assertEquals(1, saved().length);
    }

    // Share puts the picture into the media store and starts a chooser with ACTION_SEND and its uri.
    @Test
    public void shareStartsChooserWithStreamUri() throws Exception {
        BlendingActivity a = open();
        click(a, R.id.button_share);
        // The chooser is started for a result; its EXTRA_INTENT carries the send intent.
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    // Unsaved, system back asks with ExitDialog; no stays, yes leaves.
    @Test
    public void unsavedBackAsksBeforeLeaving() throws Exception {
        BlendingActivity a = open();
        a.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(a.getString(R.string.exit_without_saving),
                ((TextView) dialog.findViewById(R.id.txt_dia)).getText().toString());
        dialog.findViewById(R.id.btn_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(a.isFinishing());

        a.onBackPressed();
        // Each back press shows a fresh dialog, so the latest one is read again.
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_yes).performClick();
        assertTrue(a.isFinishing());
    }

    // Saved, system back closes at once; the back button's fireRate-th request shows the ad first.
    @Test
    public void savedBackClosesAndBackButtonShowsAdFirst() throws Exception {
        BlendingActivity first = open();
        // Saving first lets system back finish without a dialog.
        click(first, R.id.button_save);
        first.onBackPressed();
        assertTrue(first.isFinishing());

        BlendingActivity a = open();
        // The shared AdsManager exists by now; this spends one Back request, so the button's
        // request is the fireRate-th and shows the interstitial.
        AdsManager.getInstance().showAd(a.getString(R.string.Back));
        click(a, R.id.button_save);
        a.findViewById(R.id.button_back).performClick();
        // Right after the tap the ad is showing and the screen is still open.
        assertFalse(a.isFinishing());
        idle();
        // Idling runs the ad to its close, and only then does the screen finish.
        assertTrue(a.isFinishing());
    }
}
