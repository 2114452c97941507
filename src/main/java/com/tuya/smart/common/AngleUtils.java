/*
 * Gives the angle of vector (x, y) from the positive x axis, in radians within (-π, π] or
 * converted to degrees.
 */
package com.tuya.smart.common;

/**
 * 计算角度辅助类
 *
 */
public final class AngleUtils {

    public static double polarAngle(double vec_x, double vec_y) {
        double angle;

        if (vec_x == 0)
            if (vec_y == 0)
                angle = 0.0;
            else
                angle = (vec_y > 0) ? (Math.PI / 2) : (-Math.PI / 2);
        else if (vec_x > 0)
            angle = Math.atan(vec_y / vec_x);
        else if (vec_x < 0)
            angle = (vec_y >= 0) ? Math.atan(vec_y / vec_x) + Math.PI : Math.atan(vec_y / vec_x) - Math.PI;
        else
            angle = 0.0;
        return angle;
    }

    public static double polarAngleDegrees(double vec_x, double vec_y) {
        return polarAngle(vec_x, vec_y) * 180 / Math.PI;
    }
}
