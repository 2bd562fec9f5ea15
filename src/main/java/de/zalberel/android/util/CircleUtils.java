package de.zalberel.android.util;

public class CircleUtils {
    /**
     * Factor to convert radians to degrees.
     */
    private static final float CONV_CONST = (float) (180 / Math.PI);

    public static void normalize(int[] angles) {
        for (int i = 0; i < angles.length; i++) {
            angles[i] = normalize(angles[i]);
        }
    }

    /**
     * Non-negative input gives 0..359 and negative input gives 1..360. Examples: -90 gives 270,
     * 370 gives 10, -360 gives 360.
     */
    public static int normalize(int value) {
        int norm = Math.abs(value) % 360;
        if (value < 0) {
            norm = 360 - Math.abs(norm);
        }

        return norm;
    }

    /**
     * Calculates the required rotation to rotate from one angle to another. This considers the
     * shortest rotation (clockwise or counter clockwise).
     *
     * @param init   The initial angle.
     * @param target The target angle.
     * @param result The shortest rotation will be stored here.
     */
    public static void getRotationRequiredForNormalized(int[] init, int[] target, int[] result) {
        // The loop runs over result.length, so init and target must be at least that long.
        for (int i = 0; i < result.length; i++) {
            result[i] = getRotationRequiredForNormalized(init[i], target[i]);
        }
    }

    /**
     * Both angles are normalized first. Example: init 350 and target 10 give rotation -340 and alt
     * 20, so 20 is returned. Angles exactly 180 apart return -180.
     */
    public static int getRotationRequiredForNormalized(int init, int target) {
        init = normalize(init);
        target = normalize(target);
        int rotation = target - init;
        int alt = 360 - Math.abs(rotation);

        if (rotation < 0) {
            alt = Math.abs(alt);
        } else {
            alt = -Math.abs(alt);
        }

        rotation = Math.abs(rotation) < Math.abs(alt) ? rotation : alt;
        return rotation;
    }


    public static void convertRadToDegrees(float[] orientation, int[] result) {
        for (int i = 0; i < result.length; i++) {
            result[i] = convertRadToDegrees(orientation[i]);
        }
    }

    public static int convertRadToDegrees(float orientation) {
        // Example: 1.0 rad gives 57.
        return Math.round(CONV_CONST * orientation);
    }
}
