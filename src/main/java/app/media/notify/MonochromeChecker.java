/*
 * Decides whether an icon is grayscale. Vector drawables always count as grayscale, and an
 * animation is judged by its first frame. A bitmap is scanned pixel by pixel, but only if it fits
 * within the notification large-icon size. Scan results are cached per bitmap and reused while the
 * bitmap's generation id is unchanged, so a bitmap that has been modified is scanned again.
 */
package app.media.notify;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.util.Pair;

import com.logic.ultravolumepro.R;

import java.util.WeakHashMap;

public final class MonochromeChecker {

    /**
     * Guards generationCache on its own, so cache reads do not wait behind a running scan. The
     * scan itself locks the checker instance.
     */
    public static final Object lock = new Object();
    public static MonochromeChecker instance;
    public final Matrix scaleMatrix = new Matrix();
    /**
     * Weak keys let an entry disappear once its bitmap is garbage collected. The stored Integer is
     * the generation id the result was computed for.
     */
    public final WeakHashMap<Bitmap, Pair<Boolean, Integer>> generationCache = new WeakHashMap<>();
    public final int iconSize;
    /**
     * The scratch bitmap, canvas, paint and pixel buffer are reused across calls. Two calls
     * therefore must not run at the same time, and isGrayscaleDrawable holds this object's lock
     * around each scan.
     */
    public Bitmap scaledBitmap;
    public Canvas scaleCanvas;
    public Paint scalePaint;
    public int[] pixelBuffer;

    public MonochromeChecker(Resources res) {
        iconSize = res.getDimensionPixelSize(R.dimen.notification_large_icon_width);
    }

    /**
     * Returns false at the first pixel that is opaque enough and colored. Returns true only if
     * every pixel is either nearly transparent or gray.
     */
    public boolean isGrayscale(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap toProcess = source;
        // large bitmaps are scaled down to 64x64 before the pixels are checked
        if (height > 64 || width > 64) {
            if (scaledBitmap == null) {
                scaledBitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
                scaleCanvas = new Canvas(scaledBitmap);
                scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                scalePaint.setFilterBitmap(true);
            }
            scaleMatrix.reset();
            // The scale factors are set separately for each axis. A 128x256 bitmap is drawn at 0.5
            // by 0.25 to fill the whole 64x64 scratch bitmap.
            scaleMatrix.setScale(64f / width, 64f / height, 0, 0);
            // Clearing with SRC mode wipes the previous image, including its alpha, so earlier
            // pixels cannot affect this check.
            scaleCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
            scaleCanvas.drawBitmap(source, scaleMatrix, scalePaint);
            toProcess = scaledBitmap;
            width = height = 64;
        }
        int size = width * height;
        // The buffer grows when needed but never shrinks.
        if (pixelBuffer == null || pixelBuffer.length < size) {
            pixelBuffer = new int[size];
        }
        toProcess.getPixels(pixelBuffer, 0, width, 0, 0, width, height);
        for (int index = 0; index < size; index++) {
            int pixel = pixelBuffer[index];
            boolean isGrey;
            final int alpha = (pixel >> 24) & 0xff;
            // Pixels with alpha below 50 are treated as gray because they are nearly invisible.
            if (alpha < 50) {
                isGrey = true;
            } else {
                int r = (pixel >> 16) & 0xff;
                int g = (pixel >> 8) & 0xff;
                int b = pixel & 0xff;
                // A pixel is gray when every pair of channels differs by less than 20. For
                // example, 0xFF808A80 gives 128, 138, 128, so the differences are 10, 0 and 10 and
                // it is gray. 0xFFFF0000 differs by 255 and is not.
                isGrey = Math.abs(r - g) < 20 &&
                        Math.abs(r - b) < 20 &&
                        Math.abs(g - b) < 20;
            }
            if (!isGrey) {
                return false;
            }
        }
        return true;
    }

    public boolean isGrayscaleDrawable(Drawable d) {
        if (d == null) {
            return false;
        }
        if (d instanceof VectorDrawable) {
            return true;
        }
        if (d instanceof BitmapDrawable) {
            final Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            if (bitmap != null) {
                final int width = bitmap.getWidth();
                final int height = bitmap.getHeight();
                final boolean grayscale;
                // don't check large bitmaps for grayscale
                if (width > iconSize || height > iconSize) {
                    grayscale = false;
                } else {
                    Pair<Boolean, Integer> cached;
                    synchronized (lock) {
                        cached = generationCache.get(bitmap);
                    }
                    if (cached != null && cached.second == bitmap.getGenerationId()) {
                        grayscale = cached.first;
                    } else {
                        int generationId;
                        synchronized (this) {
                            grayscale = isGrayscale(bitmap);
                            // The generation id is read together with the scan under the same
                            // lock, so the cached result matches the pixels that were checked.
                            generationId = bitmap.getGenerationId();
                        }
                        synchronized (lock) {
                            generationCache.put(bitmap, Pair.create(grayscale, generationId));
                        }
                    }
                }
                return grayscale;
            }
        } else if (d instanceof AnimationDrawable) {
            final AnimationDrawable ad = (AnimationDrawable) d;
            // An animation with no frames is not grayscale.
            return ad.getNumberOfFrames() > 0 && isGrayscaleDrawable(ad.getFrame(0));
        }
        // Other drawable types, and a BitmapDrawable with no bitmap, return false.
        return false;
    }
}
