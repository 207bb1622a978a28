package com.calvetra.craftfall.client.camera;

import net.minecraft.client.Minecraft;

/**
 * Aim line convergence for the third-person camera. Currently disabled:
 * {@link #rotationFor} always returns {@code null}.
 */
public final class CameraConverge {

    /** Whether convergence is enabled. */
    public static final boolean ENABLED = false;

    /**
     * Static helpers only; never instantiated.
     */
    private CameraConverge() {}

    private static final double FALLBACK = 48.0;
    private static final double MIN_D = 1.5;
    private static final double MAX_D = 96.0;
    private static final double EASE = 0.35;

    /**
     * Starts at FALLBACK, and reset() returns it there.
     */
    private static double smoothed = FALLBACK;

    /** Camera yaw/pitch override, or {@code null} for none. */
    public static float[] rotationFor(Minecraft mc) {
        // Always null, so the caller never overrides the camera angles.
        return null;
    }

    public static void reset() {
        smoothed = FALLBACK;
    }

    /**
     * Reduces an angle difference to [-180, 180].
     */
    private static float wrap(float d) {
        while (d > 180f) d -= 360f;
        while (d < -180f) d += 360f;
        return d;
    }
}
