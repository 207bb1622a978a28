package com.calvetra.craftfall.client.camera;

import com.calvetra.craftfall.client.FovSteady;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * World-anchored aim reticle — a marker at the point the crosshair hits, projected
 * into screen space instead of a centred screen dot.
 *
 * <p>The anchor is the crosshair hit the client already computes every frame in
 * {@code Minecraft.hitResult} (block/entity under the view ray).
 */
public final class AimReticle {

    /** Whether the reticle is enabled. */
    public static final boolean ENABLED = true;

    /**
     * Static helpers only; never instantiated.
     */
    private AimReticle() {}

    /** Exponential smoothing rate — higher = follows the hit tighter, lower = floatier. */
    private static final double RESPONSE = 22.0;

    /** Snap (no smooth) when the target point jumps further than this in pixels. */
    private static final double SNAP_PIXELS = 240.0;

    /** If nothing is hit, project the point this far along the view ray. */
    private static final double MISS_DISTANCE = 64.0;

    // Smoothing state — exponentially eases the screen position toward the hit.
    private static double smoothX = Double.NaN;
    private static double smoothY = Double.NaN;
    private static long lastNanos = 0L;

    /** Forget smoothing history so the next position starts fresh. */
    public static void reset() {
        smoothX = Double.NaN;
        smoothY = Double.NaN;
        lastNanos = 0L;
    }

    /**
     * Smoothed on-screen position of the reticle, or {@code null} when it shouldn't
     * show. Shown whenever the reticle is on screen (not first-person, not the
     * menu) and the slide is non-zero.
     */
    public static double[] screenPos(Minecraft mc, int guiW, int guiH) {
        if (mc.player == null || mc.level == null) return null;
        if (guiW <= 0 || guiH <= 0) return null;
        if (CameraState.isFirstPerson() || MenuView.active()) return null;
        // A zero slide hides the reticle even in third person.
        if (CameraState.slide() == 0f) return null;

        // Yaw and pitch are interpolated to the render frame so the reticle tracks the drawn view,
        // not the last tick.
        float partial = mc.getTimer().getGameTimeDeltaPartialTick(true);
        float yaw = lerpDegrees(partial, mc.player.yRotO, mc.player.getYRot());
        // Pitch stays within ±90, so it needs no wrap handling.
        float pitch = mc.player.xRotO + (mc.player.getXRot() - mc.player.xRotO) * partial;

        // Camera basis at the current view angles: forward + right. Up is right×forward
        // (right is derived from yaw only, so it stays horizontal and roll-free).
        Vec3 f = Vec3.directionFromRotation(pitch, yaw);
        Vec3 r = Vec3.directionFromRotation(0f, yaw + 90f);
        // Because r is horizontal and perpendicular to f, r × f is a unit vector perpendicular to
        // both.
        Vec3 u = cross(r, f);

        Vec3 hitPos = aimPoint(mc, f);
        if (hitPos == null) return null;

        // Project the view-ray hit onto the camera basis (depth = dot with forward).
        Vec3 rel = hitPos.subtract(mc.gameRenderer.getMainCamera().getPosition());
        double depth = rel.dot(f);
        if (depth < 0.05) return null; // behind / at the camera plane

        double right = rel.dot(r);
        double up = rel.dot(u);

        // Perspective projection using the vertical field of view.
        double vFov = Math.toRadians(verticalFov(mc));
        double half = Math.tan(vFov / 2.0);
        // A near-zero FOV would make k blow up.
        if (half < 1e-6) return null;
        // Pixels per unit of tangent. For guiH 480 at 70 degrees, k ≈ 240 / 0.700 ≈ 343, so
        // right/depth 0.1 lands about 34 px right of centre.
        double k = (guiH / 2.0) / half;
        double targetX = guiW / 2.0 + (right / depth) * k;
        // Minus because screen Y grows downward.
        double targetY = guiH / 2.0 - (up / depth) * k;

        // Keep it at least partly visible on screen.
        targetX = Math.max(4, Math.min(guiW - 4, targetX));
        targetY = Math.max(4, Math.min(guiH - 4, targetY));

        return smooth(targetX, targetY);
    }

    private static double[] smooth(double targetX, double targetY) {
        long now = System.nanoTime();
        // On the first call after reset, dt is 0, which forces a snap.
        double dt = (lastNanos == 0L) ? 0.0 : (now - lastNanos) / 1.0e9;
        lastNanos = now;

        boolean snap = Double.isNaN(smoothX) || dt <= 0.0
                || dt > 0.5 // resume after a frame gap
                || Math.abs(targetX - smoothX) > SNAP_PIXELS
                || Math.abs(targetY - smoothY) > SNAP_PIXELS;
        if (snap) {
            smoothX = targetX;
            smoothY = targetY;
            return new double[] {smoothX, smoothY};
        }

        // Exponential ease toward the target (frame-rate independent).
        double t = 1.0 - Math.exp(-RESPONSE * dt);
        smoothX += (targetX - smoothX) * t;
        smoothY += (targetY - smoothY) * t;
        // Settles onto the target once within a quarter pixel, so the position stops drifting by
        // ever smaller steps.
        if (Math.abs(targetX - smoothX) < 0.25) smoothX = targetX;
        if (Math.abs(targetY - smoothY) < 0.25) smoothY = targetY;
        return new double[] {smoothX, smoothY};
    }

    /**
     * The world point the crosshair is pointing at — the game's own block/entity hit
     * result when present, otherwise a point at {@link #MISS_DISTANCE} along the view.
     */
    private static Vec3 aimPoint(Minecraft mc, Vec3 forward) {
        HitResult hr = mc.hitResult;
        if (hr != null && hr.getType() != HitResult.Type.MISS) return hr.getLocation();
        if (mc.player == null) return null;
        // A miss is projected from the eye, while screenPos measures depth from the camera
        // position.
        return mc.player.getEyePosition().add(forward.scale(MISS_DISTANCE));
    }

    private static double verticalFov(Minecraft mc) {
        // Base FOV scaled by the FovSteady modifier.
        return mc.options.fov().get() * FovSteady.modifier();
    }

    /** Right-handed cross product {@code a × b}. */
    private static Vec3 cross(Vec3 a, Vec3 b) {
        return new Vec3(a.y * b.z - a.z * b.y,
                a.z * b.x - a.x * b.z,
                a.x * b.y - a.y * b.x);
    }

    /** Lerp an angle in degrees, taking the shortest path so yaw never spins the long way. */
    private static float lerpDegrees(float partial, float from, float to) {
        // Reduces the difference to [-180, 180]. From 350 to 10, delta −340 becomes 20, so yaw
        // passes through 0 rather than back through 180.
        float delta = to - from;
        while (delta > 180f) delta -= 360f;
        while (delta < -180f) delta += 360f;
        return from + delta * partial;
    }
}
