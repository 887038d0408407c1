package blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

/**
 * Makes a blurred copy of what a view shows, e.g. a screenshot of the screen behind a dialog:
 * BlurBuilder.with(context).radius(24).sampling(8).capture(view).get(). The view is drawn into a
 * bitmap scaled down by the sampling factor, which is then blurred with a box blur of the given
 * radius (three passes, close to a Gaussian blur) and returned at that reduced size; the caller
 * scales it up as a background.
 */
public final class BlurBuilder {

    private int radius = 10;
    private int sampling = 1;
    private Bitmap captured;

    private BlurBuilder() {
    }

    public static BlurBuilder with(Context context) {
        return new BlurBuilder();
    }

    /** Blur radius in pixels of the sampled bitmap; 0 for none. */
    public BlurBuilder radius(int radius) {
        this.radius = Math.max(0, radius);
        return this;
    }

    /** Factor the view is scaled down by before blurring (1 keeps its size). */
    public BlurBuilder sampling(int sampling) {
        this.sampling = Math.max(1, sampling);
        return this;
    }

    /** Draws the view, scaled down by the sampling factor, into a new bitmap. */
    public BlurBuilder capture(View view) {
        int width = Math.max(1, view.getWidth() / sampling);
        int height = Math.max(1, view.getHeight() / sampling);
        captured = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(captured);
        canvas.drawColor(Color.BLACK);
        canvas.scale(1f / sampling, 1f / sampling);
        view.draw(canvas);
        return this;
    }

    /** The blurred bitmap of the captured view, or null when nothing was captured. */
    public Bitmap get() {
        if (captured == null) return null;
        if (radius == 0) return captured;
        int width = captured.getWidth();
        int height = captured.getHeight();
        int[] pixels = new int[width * height];
        captured.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        int r = Math.max(1, radius / 3);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, width, height, r, true);
            boxBlur(buffer, pixels, width, height, r, false);
        }
        captured.setPixels(pixels, 0, width, 0, 0, width, height);
        return captured;
    }

    /** One box-blur pass along rows (horizontal) or columns, from src into dst. */
    private static void boxBlur(int[] src, int[] dst, int width, int height, int r, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            long a = 0, red = 0, green = 0, blue = 0;
            int count = 0;
            for (int i = -r; i <= r; i++) {
                int p = src[index(line, clamp(i, length), width, horizontal)];
                a += p >>> 24; red += (p >> 16) & 0xff; green += (p >> 8) & 0xff; blue += p & 0xff;
                count++;
            }
            for (int i = 0; i < length; i++) {
                dst[index(line, i, width, horizontal)] = (int) (a / count) << 24 | (int) (red / count) << 16
                        | (int) (green / count) << 8 | (int) (blue / count);
                int out = src[index(line, clamp(i - r, length), width, horizontal)];
                int in = src[index(line, clamp(i + r + 1, length), width, horizontal)];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                green += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                blue += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int index(int line, int i, int width, boolean horizontal) {
        return horizontal ? line * width + i : i * width + line;
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
