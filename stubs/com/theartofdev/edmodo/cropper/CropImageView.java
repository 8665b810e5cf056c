/*
 * A small replacement for the cropping library's CropImageView, written for this app's
 * CropperActivity. It shows a picture loaded from a uri, turns it by whole degrees, and crops
 * the largest centred rectangle of the set aspect ratio from the turned picture. Loading and
 * cropping run in order on one background thread; results come back on the main looper.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class CropImageView extends ImageView {

    /** One worker for all views, so a crop always runs after the load asked for before it. */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "CropImageView");
            t.setDaemon(true);
            return t;
        }
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The picture as loaded, not turned; written by the worker, null if it could not be read. */
    private volatile Bitmap source;
    private int rotation;
    private int aspectX;
    private int aspectY;
    private OnCropImageCompleteListener listener;

    public CropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** Crops to x:y from now on; zero or negative values crop the whole picture. */
    public void setAspectRatio(int x, int y) {
        aspectX = x;
        aspectY = y;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        this.listener = listener;
    }

    /** Reads the picture on the worker thread, then shows it on the main looper. */
    public void setImageUriAsync(final Uri uri) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                source = decode(uri);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        show();
                    }
                });
            }
        });
    }

    /** Turns the picture by the given degrees (added to the current turn, modulo 360). */
    public void rotateImage(int degrees) {
        rotation = ((rotation + degrees) % 360 + 360) % 360;
        show();
    }

    /** Crops on the worker thread, after any pending load, and hands the result to the listener. */
    public void getCroppedImageAsync() {
        final int turn = rotation;
        final int x = aspectX;
        final int y = aspectY;
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap cropped;
                try {
                    cropped = crop(source, turn, x, y);
                } catch (Exception | OutOfMemoryError e) {
                    cropped = null;
                }
                final CropResult result = new CropResult(cropped);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onCropImageComplete(CropImageView.this, result);
                        }
                    }
                });
            }
        });
    }

    private Bitmap decode(Uri uri) {
        InputStream in = null;
        try {
            in = getContext().getContentResolver().openInputStream(uri);
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception | OutOfMemoryError e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                    // nothing to do
                }
            }
        }
    }

    private void show() {
        Bitmap picture = source;
        try {
            setImageBitmap(picture == null ? null : rotated(picture, rotation));
        } catch (Exception | OutOfMemoryError e) {
            setImageBitmap(picture);
        }
    }

    private static Bitmap rotated(Bitmap picture, int degrees) {
        if (degrees == 0) {
            return picture;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);
    }

    private static Bitmap crop(Bitmap picture, int degrees, int x, int y) {
        if (picture == null) {
            return null;
        }
        Bitmap turned = rotated(picture, degrees);
        int w = turned.getWidth();
        int h = turned.getHeight();
        int cw = w;
        int ch = h;
        if (x > 0 && y > 0) {
            ch = (int) ((long) w * y / x);
            if (ch > h) {
                ch = h;
                cw = (int) ((long) h * x / y);
            }
        }
        cw = Math.max(1, Math.min(cw, w));
        ch = Math.max(1, Math.min(ch, h));
        return Bitmap.createBitmap(turned, (w - cw) / 2, (h - ch) / 2, cw, ch);
    }

    /** Called on the main looper when a crop asked for by getCroppedImageAsync is done. */
    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /** The outcome of a crop: the cropped picture, or null if the picture could not be read. */
    public static class CropResult {
        private final Bitmap bitmap;

        CropResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }
}
