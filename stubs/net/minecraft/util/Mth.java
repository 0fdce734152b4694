// Stand-in for the game's math helpers.
package net.minecraft.util;

public final class Mth {
    public static final float PI = (float) Math.PI;

    public static float clamp(float value, float min, float max) { return Math.min(Math.max(value, min), max); }
    public static int clamp(int value, int min, int max) { return Math.min(Math.max(value, min), max); }
    /**
     * Exact sine; the game's reads a lookup table.
     */
    public static float sin(float radians) { return (float) Math.sin(radians); }
    public static double atan2(double y, double x) { return Math.atan2(y, x); }
}
