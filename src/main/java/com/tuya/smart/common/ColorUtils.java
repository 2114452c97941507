package com.tuya.smart.common;

/**
 * Colour arithmetic on ARGB ints.
 */
public class ColorUtils {

    /**
     * Per-channel linear blend: ratio 0 gives color1, ratio 1 gives color2.
     */
    public static int blendColors(int color1, int color2, float ratio) {
        float inverse = 1f - ratio;
        // Each channel is masked to 0..255 before blending, so the sign of color1 or color2 does
        // not leak in.
        int a = (int) (((color1 >>> 24) & 0xFF) * inverse + ((color2 >>> 24) & 0xFF) * ratio);
        int r = (int) (((color1 >> 16) & 0xFF) * inverse + ((color2 >> 16) & 0xFF) * ratio);
        int g = (int) (((color1 >> 8) & 0xFF) * inverse + ((color2 >> 8) & 0xFF) * ratio);
        int b = (int) ((color1 & 0xFF) * inverse + (color2 & 0xFF) * ratio);
        // Channels truncate: halfway between 0x00 and 0xFF gives 0x7F.
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
