package com.tuya.smart.common;

/**
 * Turns a stream of sound levels into lamp colours. The converter keeps the lowest and highest
 * level it has seen; a level's place in that range picks the hue, from red (quietest) to
 * magenta (loudest, 300 degrees). A level that is not a finite number (log of silence or of a
 * negative mean) changes nothing: the range stays and the last colour is given again.
 */
public class DbColorConverter {

    private double min = Double.MAX_VALUE;
    private double max = -Double.MAX_VALUE;
    private BitmapUtils.HsvColor last = new BitmapUtils.HsvColor(0, 1.0, 1.0);

    public BitmapUtils.HsvColor toHsvColor(double level) {
        if (Double.isNaN(level) || Double.isInfinite(level)) {
            return last;
        }
        min = Math.min(min, level);
        max = Math.max(max, level);
        // The first finite level sets min equal to max, giving position 0 and red. With min 10 and
        // max 50, level 30 gives 0.5 and hue 150.
        double position = max > min ? (level - min) / (max - min) : 0;
        // Hue spans 0..300 only, so the loudest level never wraps back to red.
        last = new BitmapUtils.HsvColor(position * 300, 1.0, 1.0);
        return last;
    }
}
