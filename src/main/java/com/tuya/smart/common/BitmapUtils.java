package com.tuya.smart.common;

import android.graphics.Bitmap;

import com.google.zxing.common.BitMatrix;

/**
 * Colour model and bitmap helpers: the HSV colour sent to lamps, a rate limiter for the colour
 * stream, and the QR code bitmap.
 */
public class BitmapUtils {

    /** Black for set modules, white for the rest, one pixel per module. */
    public static Bitmap matrixToBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // Row-major: module (x, y) is pixels[y * width + x].
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Hue in degrees (0..360), saturation and value 0..1, as AppUtils.rgbToHsb gives them.
     */
    public static class HsvColor {
        private final int red;
        private final int green;
        private final int blue;

        public HsvColor(double hue, double saturation, double value) {
            // Any hue, even negative, wraps into 0..360 before splitting into six sectors; hue -30
            // gives 330, h 5.5, sector 5, f 0.5.
            double h = ((hue % 360) + 360) % 360 / 60.0;
            int sector = (int) Math.floor(h);
            double f = h - sector;
            double p = value * (1 - saturation);
            double q = value * (1 - saturation * f);
            double t = value * (1 - saturation * (1 - f));
            double r, g, b;
            // Worked: s 1, v 1, h 5.5 gives p 0, q 0.5, t 0.5, so sector 5 yields (255, 0, 128).
            switch (sector) {
                case 0: r = value; g = t; b = p; break;
                case 1: r = q; g = value; b = p; break;
                case 2: r = p; g = value; b = t; break;
                case 3: r = p; g = q; b = value; break;
                case 4: r = t; g = p; b = value; break;
                default: r = value; g = p; b = q; break;
            }
            // Channels land in 0..255 only while saturation and value stay within 0..1.
            red = (int) Math.round(r * 255);
            green = (int) Math.round(g * 255);
            blue = (int) Math.round(b * 255);
        }

        public int getRed() {
            return red;
        }

        public int getGreen() {
            return green;
        }

        public int getBlue() {
            return blue;
        }

        /** Opaque ARGB int. */
        public int getArgb() {
            // (255, 0, 128) packs to 0xFFFF0080.
            return 0xFF000000 | (red << 16) | (green << 8) | blue;
        }
    }

    /**
     * Lets a call through at most once per interval.
     */
    public static class Throttle {
        private final long intervalMs;
        private long lastMs;

        public Throttle(long intervalMs) {
            this.intervalMs = intervalMs;
        }

        /**
         * Synchronized, so two threads cannot both pass within one interval.
         */
        public synchronized boolean allow() {
            long now = System.currentTimeMillis();
            // lastMs starts at 0, so the first call passes; a clock set back makes the difference
            // negative and blocks calls until it catches up.
            if (now - lastMs >= intervalMs) {
                lastMs = now;
                return true;
            }
            return false;
        }
    }
}
